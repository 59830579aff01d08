/*
 * Loads a properties file from a path and writes one back, overwriting it.
 */
package com.evvato.net.processor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 配置文件读写
 */  
public class PropertiesParser {
	/**
	 * 读取配置文件
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public static Properties getProperties(String path) throws IOException {
		Properties p = new Properties();
		File f = new File(path);
		// Checked up front so a missing file raises FileNotFoundException before any stream is
		// opened.
		if(!f.exists()){
			throw new FileNotFoundException();
		}
		// try-with-resources closes the stream even when load fails.
		try (InputStream s = new FileInputStream(f)) {
			p.load(s);
		}
		return p;
	}
	/**
	 * 保存配置文件
	 * @param path
	 * @param p
	 * @throws IOException
	 */
	public static void saveProperties(String path,Properties p) throws IOException {
		// false truncates the file, so it is overwritten, not appended to.
		try (FileOutputStream f = new FileOutputStream(path, false)) {
			p.store(f, "");
		}
	}
}
