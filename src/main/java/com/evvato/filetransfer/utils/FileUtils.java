/*
 * Static file and app helpers: free space at a path, deletion of a file together with its ".md5"
 * and ".tp_" companions, and the installed app's version name.
 */
package com.evvato.filetransfer.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

public class FileUtils {

	/**
	   * 获取文件系统的可用容量
	   * @return 单位字节
	   */
	  public static long getFileFreesize(String filePath) {
	    File file = new File(filePath);
	    if(file.exists()){
	    	// Reports the usable bytes of the file system holding the path; a path that does not
	    	// exist yields 0.
	    	return file.getUsableSpace();
	    }else{
	    	 return 0L;
	    }
	   
	  }
	  
	  //删除指定文件
	  public static long deleteFile(String filePath) {
		  long deletedSize = 0L;
		  File file = new File(filePath);
		  if(file.exists() && file.isFile()){
			  long length = file.length();
			  // Companion files are removed whether or not this delete succeeds, but only when the
			  // main path is an existing regular file.
			  boolean deleted = file.delete();
			  //删除md5文件
			  File md5file = new File(filePath + ".md5");
			  if(md5file.exists() && md5file.isFile()){
				  md5file.delete();
			  }
			  //删除临时下载文件
			  file = new File(filePath + ".tp_");
			  if(file.exists() && file.isFile()){
				  file.delete();
			  }
			  // Returns the bytes freed by the main file only; missing paths, directories and
			  // failed deletes give 0.
			  if(deleted){
				  deletedSize = length;
			  }
		  }
		  return deletedSize;
	  }
	  
	  public static String getSoftwareVersion(Context context){
			String versionName = "0.0.0.0";
			PackageManager pm = context.getPackageManager();
			PackageInfo pi;
			try {
				pi = pm.getPackageInfo(context.getPackageName(), 0);
				versionName = pi.versionName;			
			} catch (PackageManager.NameNotFoundException e) {
			}
			  return versionName;
	  }
}
