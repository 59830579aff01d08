/*
 * Callback contract to clean disk, refresh a file's time and record a file in a database.
 */
package com.evvato.filetransfer.notify;

public interface ICleanDiskNotify {

	boolean cleanDisk(String md5FileName);
	
	void updateFileTime(String md5FileName);
	
	void add2DB(String md5FileName);
}
