/*
 * Formats the current time as "yyyy-MM-dd HH:mm:ss" and compares the date part of such strings
 * against today.
 */
package com.evvato.filetransfer.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
	
	public static String getTime(){
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 String nowtime = sdf.format(new Date());
		 return nowtime;
	}
	
	public static int[] parserTime(String string) throws ParseException{    
		// Reads fixed character positions, so the input must start with a "yyyy-MM-dd" date; e.g.
		// "2020-03-15 10:00:00" gives {2020, 3, 15}.
		String first = string.substring(0, 4);
		String second = string.substring(5, 7);
		String third = string.substring(8,10);
        int year = Integer.parseInt(first);
        int month = Integer.parseInt(second);
        int day = Integer.parseInt(third);
        return new int[]{year,month,day};
	 }  
	/**
	 * 判断保存日期是否早于当前日期
	 * @param savedTime 保存时间
	 * @return true表示可以删除，false表示不可删除
	 */
	public static boolean canDelete(String savedTime){
		boolean flag = false;		
			try {
				int[] parserTime = TimeUtils.parserTime(savedTime);
				int[] parserTime2 = TimeUtils.parserTime(getTime());
				Log.d("dbfuck", parserTime[0] +"  "+parserTime[1]
           				+"  "+parserTime[2] +"  parserTime  "+parserTime2[0] +"  "+parserTime2[1] +"  "+parserTime2[2]);
				// Compares year, then month, then day, so the result is true only for a date
				// strictly before today; a time earlier on the same day gives false.
				if(parserTime[0]  < parserTime2[0]){
					flag = true;
				}else if(parserTime[0] == parserTime2[0]){
					if(parserTime[1] < parserTime2[1]){
						flag =true;
					}else if(parserTime[1] == parserTime2[1]){
						if(parserTime[2] < parserTime2[2]){
							flag =true;
						}
					}
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
		return flag;
	}
}
