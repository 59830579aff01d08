/*
 * Reads and writes java.util.Properties files; a missing file makes getProperties throw
 * FileNotFoundException rather than return empty properties.
 */
package com.meltevan.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PropertiesParser {

	// 获取properties
	public static Properties getProperties(String propertiesPath) throws IOException {
		Properties properties = new Properties();
		File file = new File(propertiesPath);
		if (file.exists()) {
			try (FileInputStream fis = new FileInputStream(file)) {
				properties.load(fis);
			}
			return properties;
		} else
			throw new FileNotFoundException();
	}

	public static void saveProperties(String propertiesPath, Properties properties) throws IOException {
		// The stream is opened with append false, so each save replaces the whole file; the empty
		// comment still produces a '#' line before store's timestamp line.
		try (FileOutputStream fos = new FileOutputStream(propertiesPath, false)) {
			properties.store(fos, "");
		}
	}
}
