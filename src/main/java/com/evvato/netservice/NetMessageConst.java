/*
 * Holds key names for a network ip, a port and a new-connection flag.
 */
package com.evvato.netservice;

public class NetMessageConst
{
    public static String NET_IP = "NET_IP";
    
    public static String NET_PORT = "NET_PORT";
    
    public static String IS2NEW_FLAG = "IS_TO_NEW_CONNECT_FLAG";
    
}
