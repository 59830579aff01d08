/*
 * Holds the two int result codes for device-management requests: 200 for success and 400 for an
 * unknown command.
 */
package com.meltevan.command.packhead.protolcolhandshake;

public final class CouplerMgrRequestReturn
{
	public static final int ENUM_COUPLER_MGR_REQUEST_RETURN_SUCCESS     		  	=200; 		 // 成功返回
	public static final int ENUM_COUPLER_MGR_REQUEST_RETURN_INVALID_CMD         =400; 	 // 无效的命令字
}
