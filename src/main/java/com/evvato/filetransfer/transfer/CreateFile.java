/*
 * Makes sure a regular file exists at a path, creating it and any missing parent directories if
 * needed. A directory path gives false, an existing file gives true, and a failed creation gives
 * false.
 */
package com.evvato.filetransfer.transfer;

import android.util.Log;

import java.io.File;
import java.io.IOException;

public class CreateFile {

	public boolean checkFile(String path, String fileName) {
		File f = new File(path);
		if (f.isDirectory()) {
			return false;
		}

		if (!f.exists()) {
			return isFile(path, fileName);
		}
		return true;
	}

	private boolean isFile(String path, String fileName) {

		// The parent is everything before the last "/", e.g. "/sdcard/dl/a.bin" gives
		// "/sdcard/dl". A path without "/" returns true without creating anything.
		int fileIndex = path.lastIndexOf("/");
		String lastPath;
		if (fileIndex != -1) {
			lastPath = path.substring(0, fileIndex);

			File f = new File(lastPath);
			boolean created;
			if (f.exists()) {
				try {
					f = new File(path);
					created = f.createNewFile();
					if (created) {
						return true;
					}
					Log.d("", "创建下载文件失败");
					return false;

				} catch (IOException e) {
					// 创建失败时返回 false
				}
			} else {
				created = f.mkdirs();
				if (created) {
					try {
						f = new File(path);
						created = f.createNewFile();
						if (created) {
							return true;
						}
						Log.i("", "创建下载文件失败");

					} catch (IOException e) {
						// 创建失败时返回 false
					}
				}
			}

		} else {
			return true;
		}

		return false;
	}
}
