/*
 * Callback receiving the File once its MD5 work is complete.
 */
package com.evvato.filetransfer.notify;

import java.io.File;

public interface IMD5CompleteNotify {

	void md5FileCompleteNotify(File file);
}
