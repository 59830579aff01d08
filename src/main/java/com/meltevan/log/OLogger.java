/*
 * Copies this process's logcat output into size-capped text files inside a per-day folder under a
 * root log directory. Construction creates the root and takes the level from logConfig.properties,
 * writing a WARNING default when that file is absent. It then creates today's folder and deletes
 * dated folders older than the retention limit. start() runs a LogDumper thread that clears
 * logcat, reads a level-filtered stream, keeps the lines holding the process id, timestamps them
 * and rolls over to the next numbered file at FILE_SIZE_MB. stop() and setLogLevel end the thread
 * only through a flag.
 */
package com.meltevan.log;

import android.util.Log;

import com.evnetix.utils.DateUtil;
import com.evnetix.utils.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

public class OLogger {

	public static final String LOG_PRO_NAME_LEVEL = "level";
	/**
	 * Written as raw bytes ahead of the stored properties; every line begins with '#', so
	 * Properties.load treats it as comment text.
	 */
	public static final String LOG_COMMENT = "#  日志配置文件使用说明\n# level		value\n# debug		0\n# info		1\n# warning	2\n# error		3\n# 填写对应的级别,输出相应级别的日志";

	/** 日志配置文件路径 */
	public String LOGGER_CONFIG_PATH;

	/** 调试日志输出控制 debug */
	static final int LOG_LEVEL_DEBUG = 0;
	/** 调试日志输出控制 info */
	static final int LOG_LEVEL_INFO = 1;
	/** 调试日志输出控制 warning */
	static final int LOG_LEVEL_WARNING = 2;
	/** 调试日志输出控制 error */
	static final int LOG_LEVEL_ERROR = 3;

	/** 日志文件夹 */
	private String LOG_DIR, LOG_CHILDREN_DIR;
	/** 应用名 */
	private String APP_NAME;

	/** 日志对象 */
	private LogDumper logDumper = null;
	/** 当前进程的id */
	private int pid = android.os.Process.myPid();

	/** 日志级别 */
	private int logLevel = 0;
	
	/** 日志文件达到多少m的时候另行创建 */
	private int FILE_SIZE_MB = 10;
	
	/** 日志保存天数 **/
	private int limit = 3;
	
	public OLogger(String path, String appName) {
		this.LOG_DIR = path;
		this.APP_NAME = appName;
		init();
	}

	public void setFileMaxSize(int fileSizeMB) {
		FILE_SIZE_MB = fileSizeMB;
	}

	/**
	 * Order matters here: the root folder exists before the config is read or written, and
	 * LOG_CHILDREN_DIR is set before start() can hand it to a LogDumper.
	 */
	private void init() {
		File pathFile = new File(LOG_DIR);
		pathFile.mkdirs();
		loadConfig();
		LOG_CHILDREN_DIR = LOG_DIR + File.separator + DateUtil.getDate();
		File logDirFile = new File(LOG_CHILDREN_DIR);
		logDirFile.mkdirs();
		clearOld();
	}
	
	/**
	 * stop() drops the old dumper, so start() builds a new one whose thread reads the new level;
	 * the level is not written back to the config file.
	 */
	public void setLogLevel(int level) {
		stop();
		logLevel = level;
		start();
	}

	/** 设置日志保存天数 **/
	public void setSaveDay(int day) {
		// Affects only later clearOld calls, because the constructor has already pruned using the
		// default of 3.
		limit = day;
	}
	
	/** 清理已保存更久的日志 **/
	public void clearOld() {
		File file = new File(LOG_DIR);
		File files[] = file.listFiles();
		
		// Counted in calendar days: folders are kept back to the day limit days before today.
		Calendar limitDay = Calendar.getInstance();
		limitDay.add(Calendar.DAY_OF_MONTH, -limit);
		// With limit 3, the cutoff is the yyyyMMdd number for three days ago; a folder from
		// exactly that day stays, because only smaller numbers are deleted.
		int dLimit = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(limitDay.getTime()));
		
		if (files == null)
			return;
		for (File f : files) {
			try {
				// Dashes are stripped so that a dash-separated date name compares as yyyyMMdd;
				// names that do not parse, such as logConfig.properties, throw and are skipped.
				int fDay = Integer.parseInt(f.getName().replace("-", ""));
				if (fDay < dLimit)
					FileUtil.deleteFile(f);
			} catch (NumberFormatException e) {
			}
		}
	}

	/** 从日志配置文件读取日志级别设置 */
	private void loadConfig() {
		LOGGER_CONFIG_PATH = LOG_DIR + File.separator + "logConfig.properties";
		File config = new File(LOGGER_CONFIG_PATH);
		if (!config.exists()) {
			setDefaultConfig();
			writeDefaultConfig();
		} else {
			setConfigFromFile();
		}
	}

	/** 设置默认的配置信息 */
	private void setDefaultConfig() {
		logLevel = LOG_LEVEL_WARNING;
	}

	/** 将默认的配置文件写为本地文件 */
	private void writeDefaultConfig() {
		FileOutputStream fos = null;
		File file = new File(LOGGER_CONFIG_PATH);
		log("config file path: " + LOGGER_CONFIG_PATH);
		// create file
		try {
			if (!file.exists()) {
				if(!file.getParentFile().exists()){
					file.getParentFile().mkdirs();
				}
				file.createNewFile();
				
			}
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Properties properties = new Properties();
		properties.setProperty(LOG_PRO_NAME_LEVEL, logLevel + "");
		try {
			if (fos != null) {
				fos.write(LOG_COMMENT.getBytes());
				properties.store(fos, "");
			} else {
				log("fos  为空!");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 从配置文件解析数据 */
	private void setConfigFromFile() {
		Properties properties = null;
		try {
			properties = PropertiesParser.getProperties(LOGGER_CONFIG_PATH);
		} catch (IOException e) {
			e.printStackTrace();
			setDefaultConfig();
			return;
		}
		// If the level key is missing, getProperty gives null, which parseInt turns into 0, the
		// debug level.
		logLevel = parseInt(properties.getProperty(LOG_PRO_NAME_LEVEL));
	}

	/** 类型转换 */
	private int parseInt(String value) {
		try {
			// Drops any fraction: "2.5" becomes "2" and parses to 2, while unparseable text
			// returns 0.
			int index = value.indexOf(".");
			if (index >= 0) {
				value = value.substring(0, index);
			}
			return Integer.parseInt(value);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** 启动日志收集工具 */
	public void start() {
		if (logDumper == null)
			logDumper = new LogDumper(String.valueOf(pid), LOG_CHILDREN_DIR);
		if (!logDumper.isAlive())
			logDumper.start();
	}

	/** 暂停日志收集 */
	public void stop() {
		if (logDumper != null) {
			// stopLog only clears a flag; the thread exits once its blocking readLine returns, and
			// then it closes its own streams.
			logDumper.stopLog();
			logDumper = null;
		}
	}

	/** 写入日志文件的后台线程 */
	class LogDumper extends Thread {

		private Process logcatProcess;
		private BufferedReader mReader = null;
		private boolean mRunning = true;
		private String pid;
		String cmds = null;
		private FileOutputStream out = null;
		private String dir;
		private int txtNum = 0;
		private File txt = null;

		public LogDumper(String pid, String dir) {
			this.pid = pid;
			this.dir = dir;
			try {
				// Finds the highest-numbered existing file. With name_1 and name_2 present, txtNum
				// ends at 2 and writing appends to name_2; with neither present, it creates
				// name_0.
				while (new File(dir, APP_NAME + "_" + (txtNum + 1) + ".txt").exists()) {
					txtNum++;
				}
				txt = new File(dir, APP_NAME + "_" + txtNum + ".txt");
				if (!txt.exists())
					txt.createNewFile();
				out = new FileOutputStream(txt, true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void stopLog() {
			mRunning = false;
		}

		@Override
		public void run() {
			writeToFile();
		}

		private synchronized void writeToFile() {
			String myPid = String.valueOf(android.os.Process.myPid());
			// Maps the level to a logcat minimum priority of D, I, W or E.
			switch (logLevel) {
			case LOG_LEVEL_DEBUG:
				cmds = "logcat  *:D | grep " + myPid;
				break;
			case LOG_LEVEL_INFO:
				cmds = "logcat  *:I | grep " + myPid;
				break;
			case LOG_LEVEL_WARNING:
				cmds = "logcat  *:W | grep " + myPid;
				break;
			case LOG_LEVEL_ERROR:
				cmds = "logcat  *:E | grep " + myPid;
				break;
			}
			
			try {
				try {
					// Clears logcat's buffer and waits for that to finish, so entries written
					// before this start are not captured again.
					Process process = Runtime.getRuntime().exec("logcat -c");
					process.waitFor();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				logcatProcess = Runtime.getRuntime().exec(cmds);
				mReader = new BufferedReader(new InputStreamReader(logcatProcess.getInputStream()), 1024);
				String line = null;
				while (mRunning) {
					line = mReader.readLine();
					// A null line means logcat's output has ended; a null out means the file could
					// not be opened, so nothing can be written.
					if (line == null || out == null) {
						break;
					}
					// 只记录本进程的日志行
					if (!line.contains(myPid)) {
						continue;
					}
					out.write((DateUtil.getDateAndTime() + "  " + line + "\n").getBytes());
					// Integer division counts whole megabytes: with the default of 10, a file of
					// 10485759 bytes gives 9 and writing continues, while 10485760 bytes triggers
					// a new file.
					if (txt.length() / 1024 / 1024 >= FILE_SIZE_MB) {
						out.close();
						// The do-while always moves past the current number and skips any name
						// already on disk, so no existing file is overwritten.
						do {
							txtNum++;
							txt = new File(dir, APP_NAME + "_" + txtNum + ".txt");
						} while (txt.exists());
						out = new FileOutputStream(txt);
						log("----------------------");
						log("创建新日志文件 " + txt);
						log("----------------------");
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (logcatProcess != null) {
					logcatProcess.destroy();
					logcatProcess = null;
				}
				if (mReader != null) {
					try {
						mReader.close();
						mReader = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					out = null;
				}
			}
		}
	}

	private void log(String s){
		Log.d(OLogger.class.getSimpleName(), s);
	}
}
