/*
 * Receives server configuration XML as bytes, saves a copy on external storage, parses it with the
 * stored real IP and port into the shared preferences, and finally starts the file-transfer
 * service. Call regist before unRegist.
 */
package com.evvato.initnetstate.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evnetix.utils.FileUtil;
import com.meltevan.preference.IPXmlParser;
import com.meltevan.preference.NiisPlayerFilePath;
import com.meltevan.preference.MeltevanProviderPreference;

import java.io.ByteArrayInputStream;

/**
 * 获取serviceConfig 服务器配置文件
 */
public class GetServerConfigReceive extends BroadcastReceiver {

	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {

		byte[] result = intent.getByteArrayExtra("param0");

		// The file is written before parsing, so a copy is kept even when parsing below fails.
		FileUtil.writeFile(NiisPlayerFilePath.getSDcard() + "/Meltevan/ServerConfig.xml", (result));

		try {
			String realIp = MeltevanProviderPreference.getMeltevanPreference(
					context, "niis_real_ip");
			// A missing or non-numeric port makes Integer.parseInt throw; the catch then skips
			// setAllConfig, but the service is still started.
			String realPort = MeltevanProviderPreference.getMeltevanPreference(
					context, "niis_real_port");

			MeltevanProviderPreference.setAllConfig(context, IPXmlParser
					.parseDOM(realIp,
							Integer.parseInt(realPort),
							new ByteArrayInputStream(result)));
		} catch (Exception e) {

			e.printStackTrace();
		}
		
		
		Intent fileTransferIntent=new Intent("com.evvato.NiisFileTransferService");
		// Setting the package makes the intent explicit, which startService requires on Android
		// 5.0 and later.
		fileTransferIntent.setPackage("com.evvato.netservice");
		context.startService(fileTransferIntent);
	}

	public void regist(Context context) {
		this.context = context;

		context.registerReceiver(this, new IntentFilter(
				"Action.NIIS.network.273.100"), "com.permission.MyBroadcast",
				null);
	}

	public void unRegist() {
		context.unregisterReceiver(this);
	}

}
