/*
 * Stores string settings as name/value rows in the content provider at uri and reads them back, so
 * every component using that provider sees the same values. setMeltevanPreference writes one key
 * by querying for it, inserting the row when it is absent, and then updating it.
 * getMeltevanPreference returns the stored text, or an empty string. setAllConfig copies the
 * fields of an IPXmlParser.IPInfo into these keys and builds combined server URLs from the host
 * and port pairs. registNotify lets a ContentObserver hear about changes under the same uri.
 */
package com.meltevan.preference;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class MeltevanProviderPreference {
	/**
	 * Column names of the provider's table: name is the key used in every selection, and value
	 * holds the text.
	 */
	private static final String COL_NAME = "name";
	private static final String COL_VALUE = "value";

	/**
	 * Every read, write and observer registration here goes through this one URI, so writers and
	 * readers must agree on it.
	 */
	public static final Uri uri = Uri.parse("content://com.evvato.netservice/preference");
	
	/**
	 * 要写的key值
	 */
	public static final String REDIRECT_URL = "redirect_url";
	public static final String NIIS_ID = "niis_ID";
	
	public static final String NIIS_PORT = "niis_port";//niis 端口
	public static final String NIIS_NAME = "niis_name";//别名
	public static final String NIIS_IP = "niis_ip";//niisIP
	public static final String NIIS_AUTHOR = "niis_author";//授权码
	public static final String NIIS_REAL_IP = "niis_real_ip";//niisIP  实时图像ip
	public static final String NIIS_REAL_PORT = "niis_real_port";//实时图像端口
	public static final String NIIS_GROUP = "niis_group";
	
	public static final String SECOND_DISPLAY_ORIENTATION = "second_display_orientation";
	public static final String SECOND_DISPLAY_ROTATION = "second_display_rotation";
	public static final String FTP_IP = "ftp_ip";
	public static final String FTP_PORT = "ftp_port";
	public static final String NIIS_CAMERA_NUMBER = "camera_number";
	public static final String NIIS_INTALLATION_ADDRESS = "installation_address";
	public static final String NIIS_OWN_CITY = "own_city";
	
	public static final String HTTP_IP = "http_ip";
	public static final String HTTP_PORT = "http_port";
	public static final String PEER_SERVER_IP = "peerServerIp";
	public static final String PEER_SERVER_PORT = "peerServerPort";
	public static final String FEIXIAN_IP = "feixianDownloadIp";
	public static final String FEIXIAN_PORT = "feixianDownloadPort";
	/**
	 * Same key string as NIIS_AUTHOR, so both constants read and write one row.
	 */
	public static final String NIIS_ADDRESS = "niis_author";
	public static final String DEMAND_PORT = "demand_port";
	public static final String DEMAND_IP = "demand_ip";
	public static final String DEMAND_WEBPAGE_URL = "demand_webPage_url";
	public static final String NGINX_PORT = "nginx_port";
	public static final String NGINX_IP = "nginx_ip";

	public static final String ICS_PORT_2 = "ics_port_2";
	public static final String ICS_IP_2 = "ics_ip_2";
	public static final String ICS_PORT = "ics_port";
	public static final String ICS_IP = "ics_ip";
	public static final String HLS_PORT = "hls_port";
	public static final String HLS_IP = "hls_ip";
	public static final String DAUS_IP = "daus_ip";
	public static final String DAUS_PORT = "daus_port";	
	public static final String RTDA_PORT = "rtda_port";
	public static final String RTDA_IP = "rtda_ip";
	public static final String LOG_PORT_2 = "log_port2";
	public static final String LOG_IP_2 = "log_ip2";
	public static final String LOG_PORT = "log_port";
	public static final String LOG_IP = "log_ip";
	
	public static final String LOG_SERVER_2 = "log_server2";
	public static final String LOG_SERVER = "log_server";
	public static final String NGINX_LIVENAME = "nginx_liveName";
	public static final String NGINX_SERVER = "nginx_server";
	public static final String HLS_CDN = "hls_cdn";
	public static final String HLS_SERVER = "hls_server";
	public static final String DEMAND_SERVER = "demand_server";
	public static final String HTTP_CDN = "http_cdn";
	public static final String HTTP_SERVER = "http_server";
	public static final String AD_JSON = "ad_json";

    public static final String WEB_IP = "web_ip";

    public static final String ISCLEANCOOKIE = "is_clean_cookie";
	public static final String DEMAND_ISDOWNLOAD = "demand_isdownload";
	public static final String DEMAND_SERVER_TYPE = "demand_server_type";
	public static final String LOG_SERVER_TYPE = "log_server_type";

	public static final String AISERVER = "ai_server";
	public static final String AIPORT = "ai_port";
    /**
     * 点播更新时间
     */
    public static final String DEMNAD_UPDATE_TIME = "demnad_updatetime";

	public static final String ICS_DOWNLOAD_IP = "icsDownloadIp";
	public static final String ICS_DOWNLOAD_PORT = "icsDownloadPort";
	
	public static void setMeltevanPreference(Context context, String name, String value) {
		ContentValues contentValues = null;
		ContentResolver contentResolver = null;
		Cursor cursor = null;
		try {
			contentValues = new ContentValues();
			contentValues.put(COL_NAME, name);
			contentValues.put(COL_VALUE, value);
			contentResolver = context.getContentResolver();
			
			// The key is placed between single quotes in the selection text; every constant above
			// is a plain word with no quotes.
			cursor  = contentResolver.query(uri, null,
					COL_NAME + " = '" + name + "'", null,null);
			// Inserts only when the cursor exists and is empty; a null cursor skips the insert and
			// leaves only the update.
			if(cursor != null && cursor.getCount() <=0){
				contentResolver.insert(uri, contentValues);
			}
		 // Runs on every call: after a fresh insert it writes the same values to that row again,
		 // and for an existing key it is the step that changes the value.
		 contentResolver.update(uri, contentValues,
					COL_NAME + " = '" + name + "'", null);
		} catch (Exception e) {
			// Any provider error is printed and dropped, so callers get no sign that the write
			// failed.
			e.printStackTrace();
		}finally{
			try{
				if(cursor != null)
					cursor.close();	
				}catch (NullPointerException e) {
				}
			
		}
		
	}

	/**
	 * Returns the value from the first row whose name matches, or an empty string when the cursor
	 * is null or no row matches.
	 */
	public static String getMeltevanPreference(Context context, String name) {
		String value="";
		Cursor cursor = context.getContentResolver().query(uri, null,
				COL_NAME + " = '" + name + "'", null,null);
		
		if(null != cursor){
			try{
				if (cursor.moveToFirst()) {
					// Reads column index 1 of the full-projection row and returns it at once; the
					// finally block still closes the cursor.
					value = cursor.getString(1);
					return value;
				}else{
					return "";
				}	
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				try{
				if(cursor != null)
					cursor.close();	
				}catch (NullPointerException e) {
				}
			}
		}else{
			return "";
		}
		
		// Reached only when reading the cursor threw, so a read error also gives an empty string.
		return "";
	}
	
	//注册数据库变化观察者
	public static void registNotify(Context context, ContentObserver observer){
		ContentResolver cr = context.getContentResolver();
		// Passing true also delivers changes made to URIs below this path.
		cr.registerContentObserver(MeltevanProviderPreference.uri, true, observer);
	}
	
	//设置各个服务的ip和端口
	public static void setAllConfig(Context context,IPXmlParser.IPInfo info){
        // Each key is a separate provider round trip, and a failed write is dropped, so the writes
        // that follow still run.
        setMeltevanPreference(context, MeltevanProviderPreference.FTP_IP, info.ip);
        setMeltevanPreference(context, MeltevanProviderPreference.FTP_PORT, info.port);
        setMeltevanPreference(context, MeltevanProviderPreference.RTDA_IP, info.rtdaip);
        setMeltevanPreference(context, MeltevanProviderPreference.RTDA_PORT, info.rtdaport);
        setMeltevanPreference(context, MeltevanProviderPreference.ICS_IP, info.icsip);
        setMeltevanPreference(context, MeltevanProviderPreference.ICS_PORT, info.icsport);
        setMeltevanPreference(context, MeltevanProviderPreference.DAUS_IP, info.dausip);
        setMeltevanPreference(context, MeltevanProviderPreference.DAUS_PORT, info.dausport);
        setMeltevanPreference(context, MeltevanProviderPreference.ICS_IP_2, info.icsip2);
        setMeltevanPreference(context, MeltevanProviderPreference.ICS_PORT_2, info.icsport2);
        setMeltevanPreference(context, MeltevanProviderPreference.REDIRECT_URL, info.redirect_url);
        setMeltevanPreference(context, MeltevanProviderPreference.HTTP_IP, info.httpip);
        setMeltevanPreference(context, MeltevanProviderPreference.HTTP_PORT, info.httpport);
		setMeltevanPreference(context, MeltevanProviderPreference.HTTP_CDN, info.httpcdn);
		if (info.httpcdn != null && !info.httpcdn.equals("")){
			setMeltevanPreference(context, MeltevanProviderPreference.HTTP_SERVER, "http://"+info.httpcdn+"/");
		}else{
			setMeltevanPreference(context, MeltevanProviderPreference.HTTP_SERVER, "http://"+info.httpip+":"+info.httpport+"/");
		}
		setMeltevanPreference(context, MeltevanProviderPreference.LOG_IP, info.logip);
        setMeltevanPreference(context, MeltevanProviderPreference.LOG_PORT, info.logport);
		// Log, demand and nginx URLs are always built from host and port, with no CDN choice as
		// HTTP and HLS have.
		setMeltevanPreference(context, MeltevanProviderPreference.LOG_SERVER, "http://"+info.logip+":"+info.logport+"/");
		setMeltevanPreference(context, MeltevanProviderPreference.LOG_SERVER_TYPE,info.logservertype);
        setMeltevanPreference(context, MeltevanProviderPreference.DEMAND_IP, info.demandip);
        setMeltevanPreference(context, MeltevanProviderPreference.DEMAND_PORT, info.demandport);
		setMeltevanPreference(context, MeltevanProviderPreference.DEMAND_SERVER, "http://"+info.demandip+":"+info.demandport+"/");
		setMeltevanPreference(context, MeltevanProviderPreference.DEMAND_ISDOWNLOAD, info.isdownload);
		setMeltevanPreference(context, MeltevanProviderPreference.DEMNAD_UPDATE_TIME, info.updatetime);
		setMeltevanPreference(context, MeltevanProviderPreference.DEMAND_SERVER_TYPE,info.demandtype);
		setMeltevanPreference(context, MeltevanProviderPreference.NGINX_IP, info.nginxip);
		setMeltevanPreference(context, MeltevanProviderPreference.NGINX_PORT, info.nginxport);
		setMeltevanPreference(context, MeltevanProviderPreference.NGINX_LIVENAME, info.nginxLiveName);
		setMeltevanPreference(context, MeltevanProviderPreference.NGINX_SERVER, "http://"+info.nginxip+":"+info.nginxport+"/"+info.nginxLiveName+"/");
		setMeltevanPreference(context, MeltevanProviderPreference.HLS_IP, info.hlsip);
		setMeltevanPreference(context, MeltevanProviderPreference.HLS_PORT, info.hlsport);
		setMeltevanPreference(context, MeltevanProviderPreference.HLS_CDN, info.hlscdn);
		// Same CDN-first rule as HTTP_SERVER: a non-empty hlscdn replaces the host and port pair.
		if (info.hlscdn != null && !info.hlscdn.equals("")){
			setMeltevanPreference(context, MeltevanProviderPreference.HLS_SERVER, "http://"+info.hlscdn+"/");
		}else{
			setMeltevanPreference(context, MeltevanProviderPreference.HLS_SERVER, "http://"+info.hlsip+":"+info.hlsport+"/");
		}
		setMeltevanPreference(context, MeltevanProviderPreference.LOG_IP_2, info.logip2);
		setMeltevanPreference(context, MeltevanProviderPreference.LOG_PORT_2, info.logport2);
		setMeltevanPreference(context, MeltevanProviderPreference.LOG_SERVER_2, "http://"+info.logip2+":"+info.logport2+"/");
		// The stored JSON is read before any ad write, so the comparison sees the previous value.
		String oldAdJson = getMeltevanPreference(context,MeltevanProviderPreference.AD_JSON);

		// Only a non-empty JSON that differs from the stored one is saved and broadcast. An empty
		// new value keeps the stored JSON, and an unchanged one sends no broadcast.
		if(!TextUtils.isEmpty(info.adjson) && !info.adjson.equals(oldAdJson) ){
			setMeltevanPreference(context, MeltevanProviderPreference.AD_JSON, info.adjson);
			AdConfigBroadcastReceiver.sendSDKMsgBroadCast(info.adjson,context);
		}

        // The remaining keys are copied as they are, with no derived URL.
        setMeltevanPreference(context, MeltevanProviderPreference.WEB_IP, info.webIp);
        setMeltevanPreference(context, MeltevanProviderPreference.ISCLEANCOOKIE, info.isCleanCookie);

        setMeltevanPreference(context, MeltevanProviderPreference.AISERVER, info.aiServer);
        setMeltevanPreference(context, MeltevanProviderPreference.AIPORT, info.aiPort);

        setMeltevanPreference(context, MeltevanProviderPreference.ICS_DOWNLOAD_IP, info.icsDownIP);
        setMeltevanPreference(context, MeltevanProviderPreference.ICS_DOWNLOAD_PORT, info.icsDownPort);

        setMeltevanPreference(context, MeltevanProviderPreference.FEIXIAN_IP, info.feixianDownIP);
        setMeltevanPreference(context, MeltevanProviderPreference.FEIXIAN_PORT, info.feixianDownPort);

	}
}
