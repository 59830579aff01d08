/*
 * Asks an IS server, over one HTTP POST, for the IP address and port to use. link sends the JSON
 * built by request as GBK bytes, joins the response lines and reads retData.ip and retData.port
 * into an IpAndPort. A URL, network or JSON failure is logged and the IpAndPort is still returned,
 * so callers must expect a null ip, a port of 0, or an ip with no port.
 */
package com.evvato.netservice.is;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpIS {
	/**
	 * 请求报文必须的参数
	 */
	private static final String VERCODE = "YOUR_VERCODE";
	
	/**
	 * 进行HTTP请求IS服务器
	 * 
	 * @param isUrl
	 *            请求的服务器地址
	 * @return 解析及结果
	 */
	public static IpAndPort link(String isUrl) {
		// Created before the request so every exit path has an object to return, holding null and
		// 0 until filled.
		IpAndPort ipAndPort = new IpAndPort();
		HttpURLConnection conn = null;
		try {
			URL url = new URL(isUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// 5 * 1000 = 5000 ms, and it limits only how long connecting may take.
			conn.setConnectTimeout(5 * 1000);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			OutputStream out = conn.getOutputStream();
			String data = HttpIS.request().toString(); // 请求报文
			byte[] dataBytes = data.getBytes("GBK");
			out.write(dataBytes);
			out.close();
			// readLine drops line breaks, so a JSON body split over several lines is joined into
			// one string before parsing.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line = "";
			StringBuilder builder = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			JSONObject object = new JSONObject(builder.toString());
			// Throws JSONException if retData is missing, which leaves both fields unset.
			object = object.getJSONObject("retData");
			ipAndPort.ip = object.getString("ip");
			// If port is missing or not numeric, ip is already set while port stays 0.
			ipAndPort.port = object.getInt("port");
			reader.close();
			conn.disconnect();
		} catch (MalformedURLException e) {
			Log.w("", "IS服务器URL错误");
		} catch (IOException e) {
			Log.w("", "IS服务器   读取网络信息错误");
		} catch (JSONException e) {
			Log.w("", "JSON 加密错误");
		}
		return ipAndPort;
	}

	/**
	 * Builds {"reqStatus":{"busid":"B0001","vercode":VERCODE},"reqParam":{"clTp":"00","info":""}}.
	 */
	private static JSONObject request() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		JSONObject reqStatus = new JSONObject();
		reqStatus.put("busid", "B0001");
		reqStatus.put("vercode", VERCODE);
		JSONObject reqParam = new JSONObject();
		reqParam.put("clTp", "00");
		reqParam.put("info", "");
		
		jsonObject.put("reqStatus", reqStatus);
		jsonObject.put("reqParam", reqParam);
		return jsonObject;
	}
}
