package systeminfo;

/**
 * Plain holder of Wi-Fi connection fields; nothing here checks their values.
 */
public class WifiInfo {
	public int wifiState;//ap状态
	public String SSID;
	public int linkSpeed;//速度
	public int rssi;// 信号强度
	public String macAddress;//热点mac地址
	public int ipAddress;//ip地址
}
