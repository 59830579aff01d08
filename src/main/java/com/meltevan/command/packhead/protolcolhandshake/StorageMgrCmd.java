/*
 * Command codes, as short constants, for storage requests: issue submission, play lists, saved
 * lists, auditing, materials, templates, calendar schedules and device or group changes. Every
 * code is unique within the class, but the codes are not declared in numeric order.
 */
package com.meltevan.command.packhead.protolcolhandshake;

public class StorageMgrCmd 
{
	/**
	 * All values fit easily in a short; the largest here is 0x3CB.
	 */
	public  final static short STORAGE_MGR_CMD_SAVE_NEW_ISSUE_TEMPLATE_LIST_FILE = 0x02;
	public final static short STORAGE_MGR_CMD_SAVE_NEW_ISSUE_ZONE_PLAYLIST_FILE = 0x03;
	public final static short STORAGE_MGR_CMD_GET_PLAYER_PLAY_LIST = 0x05;

	public final static short STORAGE_MGR_CMD_GET_ISSUE_TEMPLATE_LIST_FILE = 0x06;
	public final static short STORAGE_MGR_CMD_GET_ISSUE_ZONE_PLAY_LIST_FILE = 0x07;
	/**
	 * SUBMIT_ISSUE is 0x04 but is declared after 0x07, so lookups must compare values rather than
	 * rely on declaration order.
	 */
	public final static short STORAGE_MGR_CMD_SUBMIT_ISSUE = 0x04;
	public final static short STORAGE_MGR_CMD_SUBMIT_ISSUE_DEFAULT_PLAYLIST = 0x0A;
	public final static short STORAGE_MGR_CMD_GET_APPOINTED_PLAYER_PLAY_LIST = 0x08;	
	public final static short STORAGE_MGR_CMD_GET_APPOINTED_PLAYER_LAST_PLAY_LIST = 0x09;
	
	/**
	 * Jumps to 0x18; the saved play list codes below use 0x14 to 0x17, which leaves 0x0B to 0x13
	 * unused in this class.
	 */
	public final static short STORAGE_MGR_CMD_DEL_PEER_ISSUE = 0x18;	
	
	public final static short STORAGE_MGR_CMD_SAVE_PLAY_LIST = 0x14;
	
	/**
	 * Together with SAVE_PLAY_LIST at 0x14, the codes 0x15 to 0x17 list, read and delete saved
	 * play lists.
	 */
	public final static short STORAGE_MGR_CMD_GET_SAVED_PLAY_LIST_LIST = 0x15;
	public final static short STORAGE_MGR_CMD_GET_SAVED_PLAY_LIST_CONTENT = 0x16;
	public final static short STORAGE_MGR_CMD_DEL_SAVED_PLAY_LIST = 0x17;
	
	

	
	//获取待审核发布列表
	public final static short STORAGE_MGR_CMD_GET_WAIT_AUDITING_ISSUE_LIST = 0x28;
	//设置问询答案
	public final static short STORAGE_MGR_CMD_SET_ISSUE_AUDITING_GUAGE = 0x29;
	//删除待审核发布信息
	public final static short STORAGE_MGR_CMD_DEL_WAIT_AUDITING_ISSUE= 0x2A;
	
	
	//素材增删改查列表
	public final static short STORAGE_MGR_CMD_GET_MATERIAL_LIST = 0x3C;
	//添加素材
	public final static short STORAGE_MGR_CMD_ADD_MATERIAL = 0x3D;	
	//删除素材
	public final static short STORAGE_MGR_CMD_DEL_MATERIAL = 0x3E;	
	//移动素材
	public final static short STORAGE_MGR_CMD_MOVE_MATERIAL = 0x3F;	
	//重命名素材
	public final static short STORAGE_MGR_CMD_RENAME_MATERIAL = 0x40;
	//获得素材外用时间列表
	public final static short STORAGE_MGR_CMD_GET_MATERIAL_ISSUE_TIME_LIST = 0x41;
	//获取素材内含素材文件列表
	public final static short STORAGE_MGR_CMD_GET_MATERIAL_INDEX_FILE_CONTENT = 0x42;
	//获取素材的保存路径
	public final static short STORAGE_MGR_CMD_GET_MATERIAL_SAVED＿PATH = 0x43;
	//获取等待审核列表
	public final static short STORAGE_MGR_CMD_GET_WAIT_AUDITING_MATERIAL_LIST = 0x50;
	//删除等待审核源素材
	public final static short STORAGE_MGR_CMD_DEL_WAIT_AUDITING_MATERIAL = 0x51;
	//设置源素材审核问询问题答案
	public final static short STORAGE_MGR_CMD_SET_MATERIAL_AUDITING_GUAGE = 0x52;	
	
	//模板新增	
	public final static short STORAGE_MGR_CMD_GET_TEMPLATE_LIST = 0x64;
	/**
	 * The template codes take 0x64 to 0x66.
	 */
	public final static short STORAGE_MGR_CMD_ADD_TEMPLATE = 0x65;	
	//模板删除
	public final static short STORAGE_MGR_CMD_DEL_TEMPLATE = 0x66;	
	
	
	//日程表的读取与保存
	public final static short STORAGE_MGR_CMD_GET_CALENDAR_SCHEDULE = 0x3CB;
	/**
	 * Declared after the get code, although its value, 0x3CA, is one lower.
	 */
	public final static short STORAGE_MGR_CMD_SAVE_CALENDAR_SCHEDULE = 0x3CA;	
	
	/***设备调整时分组停用消息***/
	public final static short STORAGE_MGR_CMD_PEER_POSITION_CHANGED = 0x3B6;
	/**
	 * 0x3B6 to 0x3B8 form one block of device and group change messages.
	 */
	public final static short STORAGE_MGR_CMD_DELETE_PEER_FROM_AUTHORIZATION = 0x3B7;
	public final static short STORAGE_MGR_CMD_DELETE_GROUP = 0x3B8;
}
