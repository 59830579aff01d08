package com.evvato.filetransfer.notify;

import java.io.File;

/**
 * Reports how many of a file's blocks have their MD5 (-1 when the digests failed), and whether
 * the MD5 file is finished.
 */
public interface IRecvMD5StateChangeNotify {

	void md5FileStateChange(File file, int completeBlockCount, int blockCount, boolean isFinished);
}
