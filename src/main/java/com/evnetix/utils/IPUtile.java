/*
 * Reads the device's Wi-Fi IPv4 address and parses dotted text into the same int layout, so both
 * kinds of value can be compared or written alike.
 */
package com.evnetix.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.evvato.NiisPlayerSharePreferences;

/**
 * IPv4 addresses as int in the order WifiInfo.getIpAddress() gives: the first octet in the low
 * byte, so the bytes stand in network order when written little-endian.
 */
public class IPUtile {

	public static int getIpAddressInt(Context context) {
		// The application context keeps the service lookup from being tied to a short-lived
		// caller.
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getIpAddress();
	}

	/** "1.2.3.4" gives 0x04030201; null, "" (a failed lookup) or a malformed address give 0. */
	public static int strToIntForIP(String ip) {
		try {
			// Only IllegalArgumentException becomes 0; any other exception from the parser
			// propagates.
			return ByteUtil.byte2Int_C(NiisPlayerSharePreferences.ipToBytesByReg(ip));
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}
}
