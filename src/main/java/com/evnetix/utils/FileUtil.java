/*
 * Provides a depth-first recursive delete and a whole-file write.
 */
package com.evnetix.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	/** Deletes a file, or a folder with everything in it. */
	public static void deleteFile(File file) {
		// listFiles is null for a plain file or an unreadable folder, so recursion stops there;
		// children go first because a folder must be empty to be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		// The result of delete is not checked, so failures pass silently.
		file.delete();
	}

	/** Writes data to path, replacing the file and creating its folders. */
	public static void writeFile(String path, byte[] data) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
