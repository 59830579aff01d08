/*
 * Both values are fixed at construction. modifyTime stays as text in a fixed-width pattern, so
 * comparing the strings gives the same order as comparing the times.
 */
package com.evvato.transfer.db;

/**
 * One row of filetransfer.db: a file and the time it was last recorded (yyyy-MM-dd HH:mm:ss).
 */
public class FileBean {
	private String fileName;
	private String modifyTime;

	public FileBean(String fileName, String modifyTime) {
		this.fileName = fileName;
		this.modifyTime = modifyTime;
	}

	public String getFileName() {
		return fileName;
	}

	public String getModifyTime() {
		return modifyTime;
	}
}
