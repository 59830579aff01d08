/*
 * User management command codes 0 through 5 as short constants: list, add, delete, change
 * password, reset password and log in.
 */
package com.meltevan.command.packhead.protolcolhandshake;

public final class UserMgrCmd {

	public final static short USER_MGR_GET_LIST = 0x0000;

	public final static short USER_MGR_ADD_USER = 0x0001;

	public final static short USER_MGR_DEL_USER = 0x0002;

	public final static short USER_MGR_MODIFY_PASSWORD = 0x0003;

	public final static short USER_MGR_RESET_PASSWORD = 0x0004;

	public final static short USER_MGR_LOG_IN = 0x0005;
}
