/*
 * Lists the short notification codes, grouped by numeric block: peer details at 0, editor sessions
 * and unknown peers at 20 to 24, materials at 60 to 66, play-list auditing at 90 to 96, templates
 * at 120 to 122, peer groups at 150 to 161, saved play lists at 210 to 211, permission groups,
 * users and modules at 240 to 250, the 280 to 283 block, peer extras at 320 to 321 and group CDN
 * at 350. Every value is unique, but declaration order often differs from numeric order, so
 * reading the source top to bottom does not give the sorted sequence.
 */
package com.meltevan.command.packhead.protolcolhandshake;

public final class NotifyMgrCmd
{
	public static final short NOTIFY_MGR_UPDATE_PEER_INFO							=0;					// 更新设备详情
	public static final short NOTIFY_MGR_EDITOR_NEW_USER_LOG_IN   =20 ;               // 编辑用户新上线
	public static final short NOTIFY_MGR_EDITOR_USER_LOG_OFF       =21  ;                 // 编辑用户下线
	public static final short NOTIFY_MGR_EDITOR_USER_LOG_IN_AGAIN    =22   ;                        // 重复登陆
	public static final short NOTIFY_MGR_UNKNOW_PEER_RENAME   =23    ;                      // 未知设备更名
	public static final short NOTIFY_MGR_ADD_NEW_UNKNOW_PEER	    =24   ;                      // 发现新的未知设备 
	/**
	 * 210 and 211 are declared beside the editor and unknown-peer codes, but by value they come
	 * after the peer-group block that ends at 161.
	 */
	public static final short NOTIFY_MGR_A_NEW_SAVED_PLAY_LIST   =210 ;                    // 一个新排期
	public static final short NOTIFY_MGR_DELETED_SAVED_PLAY_LIST  =211  ; // 删除一个排期
	/**
	 * The auditing block takes the values 90, 91, 93, 94, 95 and 96, leaving 92 unassigned; its
	 * declarations begin with 91 rather than 90.
	 */
	public static final short NOTIFY_MGR_NEW_PLAY_LIST_WAIT_AUDITING   =91   ;               // 一个新排期等待审核
	public static final short NOTIFY_MGR_ISSUE_PLAY_LIST_REFUSED   =93   ;                 // 排期被拒绝通过
	public static final short NOTIFY_MGR_PLAY_LIST_AUDITING_PASS	 =90  ;             // 排期审核通过
	public static final short NOTIFY_MGR_PLAY_LIST_AUDITING_PASS_LEVEL   =96   ;            // 排期审核通过、分级 
	public static final short NOTIFY_MGR_HAS_NEW_PLAY_LIST   =94          ;       // 一个新的排期
	public static final short NOTIFY_MGR_WAIT_AUDITING_PLAY_LIST_DELETED   =95   ;           // 待审核的播放列表被删除
	/**
	 * The material block spans 60 to 66 with 64 unassigned, and 66 is declared first.
	 */
	public static final short NOTIFY_MGR_MATERIAL_INDEX_CONTENT_UPDATE       =66       ;       // 素材目录更新
	public static final short NOTIFY_MGR_ADD_NEW_WAIT_AUDITING_MATERIAL        =60      ;      // 增加新的待审核素材
	public static final short NOTIFY_MGR_ADD_NEW_WAIT_AUDITING_MATERIAL_ERROR   =61   ;         // 增加新的待审核素材失败
	public static final short NOTIFY_MGR_MATERIAL_AUDITING_PASS   =62   ;                   // 素材审核通过
	public static final short NOTIFY_MGR_MATERIAL_DELETED   =63     ;                     // 素材被删除
	public static final short NOTIFY_MGR_MATERIAL_MOVED       =65    ;                    // 素材被移动
	public static final short NOTIFY_MGR_ADD_NEW_TEMPLATE        =120     ;                   // 增加新的模板
	public static final short NOTIFY_MGR_ADD_NEW_TEMPLATE_ERROR    =121    ;                 // 增加新的模板失败
	public static final short NOTIFY_MGR_TEMPLATE_DELETED    =122     ;                     // 模板被删除
	/**
	 * Codes 150 to 161 are consecutive with no gaps, each for a change to a group or a peer.
	 */
	public static final short NOTIFY_MGR_ADD_GROUP_TO_GROUP  =150    ;
	public static final short NOTIFY_MGR_MOVE_GROUP_TO_GROUP =151      ;
	public static final short NOTIFY_MGR_DELETE_GROUP    =152      ;
	public static final short NOTIFY_MGR_CHANGE_GROUP_NAME     =153  ;
	public static final short NOTIFY_MGR_MOVE_PEER_TO_GROUP    =154                ;
	public static final short NOTIFY_MGR_COPY_PEER_TO_GROUP   =155            ;
	public static final short NOTIFY_MGR_DELETE_PEER_FROM_GROUP  =156    ;//  delete peer from a group; 
	public static final short NOTIFY_MGR_DELETE_UNAUTHORIZATION_PEER  =157   ; //delete unaccredited peer 
	public static final short NOTIFY_MGR_CHANGE_PEER_NAME   =158         ; //change unaccredited peer's name 
	public static final short NOTIFY_MGR_PEER_STATE_CHANGED   =159    ;
	public static final short NOTIFY_MGR_NEW_PEER_ACCREDITED     =160   ;
	public static final short NOTIFY_MGR_PEER_POSITON_CHANGED =161   ;

	/**
	 * All eleven values from 240 to 250 are assigned, but they are declared out of order, starting
	 * at 243.
	 */
	public static final short NOTIFY_MGR_ADD_NEW_POPEDOM_GROUP    =243    ;           // 增加权限组
	public static final short NOTIFY_MGR_POPEDOM_GROUP_CONTENT_CHANGED   =242   ;             // 权限组设置内容改变
	public static final short NOTIFY_MGR_POPEDOM_GROUP_CHANGED_FORCE_OFF_LINE    =240  ;       // 权限组修改，用户强制下线
	public static final short NOTIFY_MGR_USER_POPEDOM_GROUP_CHANGED      =245     ;       // 用户权限组改变
	public static final short NOTIFY_MGR_USER_DELETED_FORCE_OFF_LINE   =241   ;               // 用户被删除，强制下线
	public static final short NOTIFY_MGR_POPEDOM_GROUP_DELETED    =244     ;               // 权限组被删除
	public static final short NOTIFY_MGR_ADD_NEW_USER       =247  ;                    // 用户被新增
	public static final short NOTIFY_MGR_USER_DELETED       =246          ;       // 用户被删除
	public static final short NOTIFY_MGR_DEL_MODULE      =249    ;                  // 数据管理模块，被删除
	public static final short NOTIFY_MGR_ADD_NEW_MODULE   =248       ;                 // 新增数据管理模块
	public static final short NOTIFY_MGR_MODIFY_USEFUL_LIFE   =250  ;
	/**
	 * After 280, the declarations jump to 320 and 321 before 281 to 283 continue the 280s.
	 */
	public static final short NOTIFY_MGR_NEW_CALENDAR_SCHEDULE  =280;
	public static final short NOTIFY_MGR_UPDATE_PEER_PLUSINFO   =320;
	public static final short NOTIFY_MGR_UPDATE_PEER_GROUP_INFO   =321;
	public static final short NOTIFY_MGR_CALENDAR_SCHEDULE_CHANGED=281;
	public static final short NOTIFY_MGR_BEHAVIOR                        =282;
	public static final short NOTIFY_MGR_EXCEPTION                        =283;
	/**
	 * 350 is the highest notification code and stays far inside the short range.
	 */
	public static final short NOTIFY_MGR_UPDATE_GROUP_CDN =350;
}
