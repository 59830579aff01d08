/*
 * Protocol identifiers as short constants, one per manager or message family; every value is
 * distinct, so code can switch on them.
 */
package com.meltevan.command.packhead.protolcolhandshake;

public final class ProtocolName {
	
	/**
	 * The two CALL_NO codes are consecutive, 0x0200 and 0x0201, and sit apart from the other
	 * manager codes.
	 */
	public final static short CALL_NO_PROTOCOL_NAME_SENDNAME_MGR = 0x0200;
	public final static short CALL_NO_PROTOCOL_NAME_SENDDATA_MGR = 0x0201;
	
	public final static short PROTOCOL_NAME_ACCREDIT_MGR = 0x0100;
	public final static short PROTOCOL_NAME_STORAGE_MGR = 0x0101;
	/**
	 * 0x00FB is the only identifier below 0x0100.
	 */
	public final static short PROTOCOL_NAME_TOUCHQUERY_MGR=0x00FB;
	public final static short PROTOCOL_NAME_COUPLER_MGR=0x0111;
	//排序叫号的信号处理
	public final static short PROTOCOL_NAME_DISPENSER_MGR=0x0117;	

	public final static short PROTOCOL_NAME_SERVER_PROCESS_START=0x0110;	
	
	public final static short PROTOCOL_NAME_NOTIFY_MGR=0x0114;	
	public final static short PROTOCOL_NAME_PEER_MGR = 0x0113;
	
	public final static short PROTOCOL_NAME_USER_MGR=0x0112;
	
	public final static short PROTOCOL_NAME_LOG_MGR=0x0115;
	public final static short PROTOCOL_NAME_INTERACTIVE_MODE_MGR = 0x0116;
	
	public final static short PROTOCOL_NAME_RECORD_BEHAVIOR_LOG_MGR = 0x0118;
	public final static short PROTOCOL_NAME_STATISTICS_MGR = 0x0119;
	/**
	 * The codes from 0x0110 through this 0x011A fill that range with no gaps, so 0x011B is the
	 * first unused value after it.
	 */
	public final static short PROTOCOL_NAME_WEATHER_MGR = 0x011A;
	
	//景点管理从0x0161开始
	public final static short PROTOCOL_NAME_SYX_SCENIC_MGR = 0x0161;
	//用户管理从0x0160开始
	public final static short PROTOCOL_NAME_SYX_USER_MGR = 0x0160;
	//记录卷相关的管理从0x0162开始
	public final static short PROTOCOL_NAME_SYX_COUPON_MGR = 0x0162;
	
	/**
	 * ELEVATOR的命名
	 */
	//ELEVATOR_PROTOCOL_NAME_MGR从0x0450开始
	public final static short ELEVATOR_PROTOCOL_NAME_MGR = 0x0450;
	
	//PROTOCOL_NAME_NEW_WEATHER_MGR从0x0480开始
	public final static short PROTOCOL_NAME_NEW_WEATHER_MGR = 0x0480;
	/**
	 * Directly follows the 0x0480 weather code.
	 */
	public final static short PROTOCOL_NAME_RSS_MGR = 0x0481;
	
	
	public final static short PROTOCOL_NAME_EBOOK_MGR = 0x0250;
	
	/**
	 * 0x0163 extends the 0x0160 to 0x0162 run of SYX codes declared above.
	 */
	public final static short PROTOCOL_NAME_SYX_SETTING_MGR = 0x0163;
}
