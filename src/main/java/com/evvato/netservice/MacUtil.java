/*
 * Collects the device's MAC addresses from two sources: java.net.NetworkInterface, found through
 * the first non-loopback IPv4 address or by interface name, and WifiManager's connection info.
 * getMacAddressArray is the combined entry point. It calls getMacAdress for Wi-Fi, then
 * getLocalMacAddress, which depends on getLocalInetAddress. The helpers format addresses
 * differently, with dash or colon separators in upper or lower case, so getMacAddressArray
 * converts everything to uppercase dashes. Most failures are caught and printed rather than
 * thrown, so callers get null or "" instead of an exception.
 */
package com.evvato.netservice;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Reads device MAC addresses from network interfaces and from the Wi-Fi service.
 */
public class MacUtil
{
    
    private static String TAG = MacUtil.class.getSimpleName();
    
    /**
     * Returns uppercase, dash-separated addresses, the local interface first and Wi-Fi second.
     * Returns null, not an empty list, when neither is found.
     */
    public static List<String> getMacAddressArray(Context context)
    {
        List<String> macAddressArray = new ArrayList<String>();
        
        String wifi = null;
        try
        {
            // A Wi-Fi failure is logged, and the local interface is still tried.
            wifi = getMacAdress(context);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Runs even when the Wi-Fi lookup threw, because that exception was caught above.
        String ethernet = getLocalMacAddress();
        
        if (null != ethernet && !ethernet.equals(""))
        {
            macAddressArray.add(ethernet.toUpperCase());
        }
        // getMacAdress returns null for the placeholder address, so that case adds nothing here.
        if (null != wifi && !wifi.equals(""))
        {
            // Wi-Fi reports colons; dashes make it match getLocalMacAddress, e.g. "aa:bb" becomes
            // "AA-BB".
            macAddressArray.add(wifi.replaceAll("\\:", "-").toUpperCase());
        }
        
        // A list size is never negative, so this is the empty case; callers must check for null
        // rather than for an empty list.
        if (macAddressArray.size() <= 0)
        {
            return null;
            
        }
        else
        {
            return macAddressArray;
        }
        
    }
    
    /**
     * Returns the address of the interface displayed as eth0. Returns null when there is none or
     * enumeration fails.
     */
    private static String getLocalEthernetMacAddress()
    {
        String mac = null;
        
        try
        {
            
            // Interfaces are visited in enumeration order, and the first whose display name is
            // exactly "eth0" is used.
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            
            while (interfaces.hasMoreElements())
            {
                NetworkInterface networkInterface = interfaces.nextElement();
                String temp = networkInterface.getDisplayName();
                
                if (null != temp && temp.equals("eth0"))
                {
                    mac = convertToMac(networkInterface.getHardwareAddress());
                    
                    if (mac.startsWith("0:"))
                    {
                        mac = "0" + mac;
                    }
                    // Returns on the first match; later interfaces are not examined.
                    return mac;
                }
            }
            
        }
        catch (SocketException e)
        {
            e.printStackTrace();
        }
        
        // Reached only when no eth0 was found or the enumeration threw, so mac is still null.
        return mac;
        
    }
    
    /**
     * Formats each byte as two lowercase hex digits joined by '-'.
     */
    private static String convertToMac(byte[] rawBytes)
    {
        StringBuilder builder = new StringBuilder();
        
        for (int i = 0; i < rawBytes.length; i++)
        {
            
            // Widening to int keeps the sign, so bytes 0x80 to 0xFF arrive as -128 to -1 and take
            // the last branch.
            int temp = rawBytes[i];
            // Values below 16 are padded, e.g. 10 becomes "0a".
            if (temp >= 0 && temp < 16)
            {
                builder.append("0" + Integer.toHexString(rawBytes[i]));
            }
            else if (temp >= 16)
            {
                builder.append(Integer.toHexString(rawBytes[i]));
            }
            else
            {
                // Negative bytes map to 128–255, e.g. -1 becomes 255, "ff".
                temp += 256;
                builder.append(Integer.toHexString(temp));
            }
            
            // A separator follows every byte but the last, so {0, 26} gives "00-1a".
            if (i != rawBytes.length - 1)
            {
                builder.append("-");
            }
            
        }
        
        return builder.toString();
    }
    
    /**
     * Returns the Wi-Fi address uppercase and dash-separated, or null.
     */
    private static String getWifiMacAddr(Context context)
    {
        // Uses the passed context directly, not its application context.
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        
        // getConnectionInfo can be null, hence the check.
        WifiInfo winfo = wifiManager.getConnectionInfo();
        
        if (null != winfo)
        {
            String wifiMac = winfo.getMacAddress();
            if (null != wifiMac && !wifiMac.equals(""))
            {
                return wifiMac.replaceAll("\\:", "-").toUpperCase();
            }
            
        }
        
        // Null also covers an empty address string.
        return null;
    }
    
    /**
     * 获取MAC地址
     * 
     * @param context
     * @return
     */
    public static String getMacAdress(Context context)
    {
        // "" is the result when the service or its connection info is missing; if the catch runs,
        // whatever mac held at that point is returned.
        String mac = "";
        try
        {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            if (null == wifiManager)
            {
                return "";
            }
            
            WifiInfo winfo = wifiManager.getConnectionInfo();
            
            if (null == winfo)
            {
                return "";
            }
            
            mac = winfo.getMacAddress();
            // A null address becomes "" so the equals checks below cannot throw.
            if (mac == null) mac = "";
            // Android reports 02:00:00:00:00:00 when the real hardware address is withheld.
            if (mac.equals("02:00:00:00:00:00") || mac.equals("")) return null;
        }
        catch (Exception e)
        {
        }
        // The result is the colon-separated address as Wi-Fi reports it, "" when no service or
        // info exists, or null for an empty or withheld address.
        return mac;
    }
    
    /**
     * Reads the first line of wlan0's sysfs address. Falls back to macAddress() when nothing was
     * read.
     */
    private static String getMac()
    {
        // "" also marks "nothing read", which the check below tests.
        String macSerial = "";
        try
        {
            // Starts cat as a separate process and reads its standard output; the path is the
            // Linux sysfs file holding wlan0's hardware address.
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String lineStr = "";
            // Ends after the first non-null line or at end of stream; only that first line is
            // kept, trimmed of its newline and spaces.
            while (null != lineStr)
            {
                lineStr = input.readLine();
                if (lineStr != null)
                {
                    macSerial = lineStr.trim();
                    break;
                }
            }
            
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // The fallback runs when the file was absent or empty or the process failed. If macAddress
        // throws, the result stays ""; if it finds neither interface, the result is null.
        if ("".equals(macSerial))
        {
            try
            {
                macSerial = macAddress();
            }
            catch (Exception ex)
            {
            }
        }
        return macSerial;
    }
    
    /**
     * Returns the MAC address of wlan0 or eth0, whichever of them is enumerated last.
     */
    public static String macAddress() throws SocketException
    {
        // Every interface is walked, and each later wlan0 or eth0 match overwrites the one before.
        Enumeration<NetworkInterface> list = NetworkInterface.getNetworkInterfaces();
        String macAddr = null;
        while (list.hasMoreElements())
        {
            NetworkInterface iF = list.nextElement();
            
            byte[] mac = iF.getHardwareAddress();
            // Interfaces without a hardware address, such as loopback, are skipped.
            if (mac == null || mac.length == 0)
            {
            }
            else
            {
                StringBuilder buf = new StringBuilder();
                for (byte b : mac)
                {
                    // Each byte becomes two uppercase hex digits followed by a colon; a negative
                    // byte prints as its unsigned value, e.g. -1 gives "FF".
                    buf.append(String.format("%02X:", b));
                }
                // Always true in this branch because mac has at least one byte; {0x0A, 0xFF} gives
                // "0A:FF".
                if (buf.length() > 0)
                {
                    // Drops the trailing colon.
                    buf.deleteCharAt(buf.length() - 1);
                }
                String macString = buf.toString();
                // The string is built for every interface that has an address, but only the wlan0
                // and eth0 strings are kept.
                if (iF.getName().equals("wlan0"))
                {
                    
                    macAddr = macString;
                }
                if (iF.getName().equals("eth0"))
                {
                    
                    macAddr = macString;
                }
                
            }
            
        }
        // Null when neither wlan0 nor eth0 has a hardware address.
        return macAddr;
    }
    
    /**
     * Address of the interface holding the first non-loopback IPv4 address. Any failure, including
     * no such address, gives null.
     */
    private static String getLocalMacAddress()
    {
        String macSerial = null;
        
        try
        {
            // A null from getLocalInetAddress, a null from getByInetAddress or a null hardware
            // address throws here or on the next lines, and the catch below turns it into a null
            // result.
            byte[] mac = NetworkInterface.getByInetAddress(getLocalInetAddress()).getHardwareAddress();
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < mac.length; i++)
            {
                // Dashes go before every byte but the first, so {0x0A, 0xBC} becomes "0a-bc" and
                // then "0A-BC".
                if (i != 0)
                {
                    buf.append('-');
                }
                // 将十六进制byte转化为字符串
                String s = Integer.toHexString(mac[i] & 0xFF);
                // Single hex digits are padded: 0 + s is string concatenation, so 0x0A gives "0a".
                buf.append(s.length() == 1 ? 0 + s : s);
            }
            macSerial = buf.toString();
            // The uppercase form matches the other entries in getMacAddressArray's list.
            macSerial = macSerial.toUpperCase();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return macSerial;
    }
    
    /**
     * Returns the first non-loopback address without ':', which excludes IPv6, or null.
     */
    protected static InetAddress getLocalInetAddress()
    {
        InetAddress ip = null;
        try
        {
            // Interfaces and their addresses are scanned in enumeration order, and the first match
            // wins, so the interface chosen depends on that order.
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            while (en_netInterface.hasMoreElements())
            {
                NetworkInterface ni = en_netInterface.nextElement();
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();
                while (en_ip.hasMoreElements())
                {
                    ip = en_ip.nextElement();
                    // Resetting to null keeps an interface with only loopback or IPv6 addresses
                    // from ending the outer loop.
                    if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1) break;
                    else ip = null;
                }
                
                // Ends the outer loop once the inner loop has broken out on a match.
                if (ip != null)
                {
                    break;
                }
            }
        }
        catch (SocketException e)
        {
            // Only getNetworkInterfaces throws SocketException here, before any address is read,
            // so a failure returns null.
            e.printStackTrace();
        }
        return ip;
    }
    
}
