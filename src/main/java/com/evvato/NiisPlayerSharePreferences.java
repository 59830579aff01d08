/*
 * Singleton around the "NiisPlayerConfig" SharedPreferences that holds server address, port, ID,
 * name and other player settings. Its constructor reads defaults from the NetConfig.xml asset into
 * fields, and getIP and getPort write those defaults back when the stored value is unset. The
 * device ID is kept both in preferences and in a text file, and is made from an MD5 hash of the
 * MAC address when neither has one. Static helpers convert IPv4 strings, bytes and ints, and
 * resolve host names.
 */
package com.evvato;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.evnetix.utils.StringUtil;
import com.meltevan.preference.NiisPlayerFilePath;
import com.meltevan.preference.MeltevanProviderPreference;
import com.evvato.netservice.MacUtil;
import com.evvato.netservice.Netlog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 矩阵配置文件
 * 
 * 
 */
public class NiisPlayerSharePreferences {
	private static final int INADDRSZ = 4;
	private static Context mContext;
	public static final String PREFERENCESNAME = "NiisPlayerConfig";
	private static NiisPlayerSharePreferences instance;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String ip;
	private int port;
	private boolean cut;
	private String isUrl;
	private String domain;

	public static synchronized NiisPlayerSharePreferences getInstance(
			Context context) {
		// mContext is replaced on every call, but the instance keeps the preferences it opened
		// with the first context.
		mContext = context;
		if (instance == null) {
			instance = new NiisPlayerSharePreferences(context);
		}
		return instance;
	}

	private NiisPlayerSharePreferences(Context context) {
		preferences = context.getSharedPreferences(PREFERENCESNAME,
				Context.MODE_MULTI_PROCESS);
		editor = preferences.edit();
		editor.commit();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream inputStream = context.getAssets().open("NetConfig.xml");
			Document document = builder.parse(inputStream);
			Element rootEl = document.getDocumentElement();
			NodeList nodeList = rootEl.getChildNodes();

			// Children are read by position (1, 3, 5), so the element order in the asset decides
			// which value becomes ip, port and domain.
			ip = nodeList.item(1).getTextContent();
			Netlog.i("---------ip解析成功----------" + ip);
			// An empty port element becomes 0, which getPort treats as unset.
			port = StringUtil.isNull(nodeList.item(3).getTextContent()) ? 0
					: Integer.parseInt(nodeList.item(3).getTextContent());

			// The asset port is written unconditionally, replacing any stored port each time the
			// singleton is built.
			setPort(port);
			// port更新
			Netlog.i("---------port解析成功----------" + port);
			// getIP here may already store the asset ip, since an unset "IP" reads as "0".
			isUrl = "http://" + getIP() + ":" + getPort() + "/player";
			// 要连接的服务器ip和port
			try {
				domain = nodeList.item(5).getTextContent();
				if (!TextUtils.isEmpty(domain)) {
					Log.e("NiisSharePreferences", domain);
					MeltevanProviderPreference.setMeltevanPreference(mContext,
							"realm_host", domain);
					// The domain also goes to the provider preference realm_host, which
					// NetActivity shows in place of the IP.
					editor.putString("domain", domain);
					editor.commit();
					new Thread(new Runnable() {
						@Override
						public void run() {
						}
					}).start();
				}
			} catch (DOMException e) {
			}

			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		// One exact address and port pair is replaced by another pair before any caller sees it.
		if (getIP().endsWith("203.0.113.102") && getPort() == 3538) {
			setIP("203.0.113.101");
			setPort(9090);
		}
	}
	/**
	 * set current connection address
	 * @param value the IP&port
	 */
	public void setCurIpAndPort(String value) {
		editor.putString("IpPort", value);
		editor.commit();
	}
	/**
	 * get current connection address
	 * 
	 * @return
	 */
	public String getCurIpAndPort() {
		return preferences.getString("IpPort", "0.0.0.0:0");
	}
	/**
	 * get configuration data domain
	 * 
	 * @return
	 */
	public String getDomain() {
		return preferences.getString("domain", "");
	}
	/**
	 * 设置IS地址
	 * 
	 * @param value
	 */
	public void setISurl(String value) {
		editor.putString("ISurl", value);
		editor.commit();
	}

	/**
	 * 获取IS地址
	 * 
	 * @return
	 */
	public String getISurl() {
		return preferences.getString("ISurl", isUrl);
	}

	/**
	 * 获取IP
	 * 
	 * @return
	 */
	public String getIP() {
		// "0" is the unset marker; the asset ip is stored, then read back.
		if (preferences.getString("IP", "0").equals("0")) {
			setIP(ip);
		}
		return preferences.getString("IP", ip);
	}

	public String getIp2() {
		// Writes the asset ip back over any stored value.
		setIP(ip);
		return ip;
	}

	public int getPort2() {
		setPort(port);
		return port;
	}

	public void setIP(String ip) {
		editor.putString("IP", ip);
		editor.commit();
	}

	/**
	 * 获取端口
	 * 
	 * @return
	 */
	public int getPort() {
		// A stored port of 0 counts as unset and is replaced by the asset port.
		if (preferences.getInt("PORT", 0) == 0) {
			setPort(port);
		}
		return preferences.getInt("PORT", port);
	}

	/**
	 * 设置端口
	 * 
	 * @param value
	 */
	public void setPort(int value) {
		editor.putInt("PORT", value);
		editor.commit();
	}

	/**
	 * 获取读取文件IP
	 * 
	 * @return
	 */
	public String getIP4File() {

		return preferences.getString("IP4FILE", "192.168.1.254");
	}

	/**
	 * 设置读取文件IP
	 * 
	 * @param ip
	 */
	public void setIP4File(String ip) {
		editor.putString("IP4FILE", ip);
		editor.commit();
	}

	/**
	 * 获取读取文件端口
	 * 
	 * @return
	 */
	public int getPort4File() {

		return preferences.getInt("PORT4FILE", 9999);
	}

	/**
	 * 设置读取文件端口
	 * 
	 * @param value
	 */
	public void setPort4File(int value) {
		editor.putInt("PORT4FILE", value);
		editor.commit();
	}
	/**
	 * Path fixed once when the class loads; the file holds the device ID on its first line.
	 */
	static final File file = new File(NiisPlayerFilePath.getPlayListPath()+"/"+"NIIS_ID.txt");
	/**
	 * 获取ID
	 * 
	 * @return
	 */

	public String getID() {
		// Looks in preferences, then the ID file, then hashes the MAC address; a value from the
		// file or the hash is stored with setID.
		String id = preferences.getString("ID", "");
		if ("".equals(id)) {

			if (file.exists()) {
				String rid =readIdFromSdCard();
				if(rid != null && !rid.equals("")){
					setID(rid);
					return rid;
				}
				
			}
			
			id = StringUtil.md5(MacUtil.getMacAdress(mContext)).toUpperCase();
			writeIdToSdcard(id);
			setID(id);
		} else {
			writeIdToSdcard(id);
		}
		return id;
	}

	private String readIdFromSdCard() {

		FileReader fr = null;
		BufferedReader br = null;
		String id="";
		try {
			fr = new FileReader(file);
			br = new BufferedReader(fr);
			// Only the first line is read; an empty file gives null and a read error leaves "",
			// and getID handles both.
			id = br.readLine();

		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			if (br != null){
				try {
					// Closing the BufferedReader also closes the FileReader it wraps.
					br.close();
				} catch (IOException e) {
			
					e.printStackTrace();
				}
			}

		}	
		return id;
	}

	public static void writeIdToSdcard(String id) {
		// Returns at once when the file exists, so the file is written only when absent.
		if(file.exists()) return;
		FileWriter fw = null;
		try {
			fw = new FileWriter(file);
			fw.write(id);
		} catch (IOException e) {

			e.printStackTrace();
		}finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}	
		}
	}

	public void setID(String value) {
		editor.putString("ID", value);
		editor.commit();
	}

	/**
	 * 获取名字
	 * 
	 * @return
	 */
	public String getName() {
		return preferences.getString("name", "NIIS_ANDROID");
	}

	/**
	 * 设置名字
	 * 
	 * @param value
	 */
	public void setName(String value) {
		editor.putString("name", value);
		editor.commit();
	}

	/**
	 * 设置权限
	 * 
	 * @param value
	 */
	public void setAuthor(int value) {

		int author = preferences.getInt("Author", 0);
		// Writes only when the value differs from what is stored.
		if (author != value) {
			editor.putInt("Author", value).commit();
		}
	}

	/**
	 * 获取权限
	 * 
	 * @return
	 */
	public int getAuthor() {
		return preferences.getInt("Author", 5);
	}

	public static byte[] ipToBytesByReg(String ipAddr) {
		byte[] ret = new byte[4];
		try {
			String[] ipArr = ipAddr.split("\\.");
			// Each part is cut to its low 8 bits, so "256" gives 0; fewer than four parts or a
			// non-number throws IllegalArgumentException, and parts past the fourth are ignored.
			ret[0] = (byte) (Integer.parseInt(ipArr[0]) & 0xFF);
			ret[1] = (byte) (Integer.parseInt(ipArr[1]) & 0xFF);
			ret[2] = (byte) (Integer.parseInt(ipArr[2]) & 0xFF);
			ret[3] = (byte) (Integer.parseInt(ipArr[3]) & 0xFF);
		} catch (Exception e) {
			throw new IllegalArgumentException(ipAddr + " is invalid IP");
		}
		return ret;
	}

	public static String bytesToIp(byte[] ipAddress) {
		// Masking with 0xFF turns signed bytes back into 0 to 255, e.g. (byte)200 is -56 and
		// prints as 200.
		return new StringBuffer().append(0xFF & ipAddress[0]).append('.')
				.append(0xFF & ipAddress[1]).append('.')
				.append(0xFF & ipAddress[2]).append('.')
				.append(0xFF & ipAddress[3]).toString();
	}

	public void refreshId() {
		// Rebuilds the ID from the MAC hash and stores it in the provider and in preferences; the
		// file is only written if it does not exist yet.
		String id = StringUtil.md5(MacUtil.getMacAdress(mContext)).toUpperCase();
		MeltevanProviderPreference.setMeltevanPreference(mContext, "niis_ID", id);
		setID(id);
		writeIdToSdcard(id);
	}

	public boolean getCut() {
		return cut;
	}

	public static String GetNetAddress(String host) {
		InetAddress address;
		try {
			address = InetAddress.getByName(host);
			String ip = address.getHostAddress();// 获取原IP
			return ip;
		} catch (UnknownHostException e) {

			e.printStackTrace();
		}
		// "" on an unknown host, as in NetActivity.GetNetAddress.
		return "";
	}

	public static byte[] intToBytes(int value) {
		byte[] src = new byte[4];
		// Big-endian order: 0x01020304 gives {1, 2, 3, 4}.
		src[0] = (byte) ((value >>> 24) & 0xFF);
		src[1] = (byte) ((value >>> 16) & 0xFF);
		src[2] = (byte) ((value >>> 8) & 0xFF);
		src[3] = (byte) (value & 0xFF);
		return src;
	}
}
