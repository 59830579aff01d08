package com.evvato.filetransfer.notify;

import java.io.File;

/**
 * Reports success or failure for one group and index of a file.
 */
public interface IRecvMD5StateChangeNotify {

	void md5FileStateChange(File file, int group, int index, boolean isSuccess);
}
