/*
 * Collects the short command codes for remote control of player devices and LEDs, including power,
 * display, volume, logs, updates and sensor features. The codes are unique within the class but
 * are neither contiguous nor declared in numeric order: a dense run from 0 to 25, then separate
 * blocks at 30 to 31, 102 to 103, 201 to 202, 300 to 317 and 1001 to 1005. Only an exact-value
 * match, not a range check, tells these commands apart.
 */
package com.meltevan.command.packhead.protolcolhandshake;

public final class InteractiveModeMgr
{
public static final short		     INTERACTIVE_MODE_MGR_FORWARD_DATA_TO_ALL_EDITOR			=	0		   ;  // 设备转发数据到所有编辑客户端
/**
 * Declared second, but its value 24 falls between PROTOCOL_NAME_COM_CONTROL (23) and
 * INTERACTIVE_MODE_MGR_PLAYER_REBOOT_APP (25); declaration order has no effect on the values.
 */
public static final short		     SET_ICS_GROUPID     = 24;
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_POWER_OFF			           =	1		; // 关机命令，APK忽略
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_TIMER_POWER_OFF                =   2       ; // 定时关机，APK忽略
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_RESTART                         =  3       ; // 重启设备
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_RUN_CLIENT_PROGRAMS                 =  4       ; // 运行已安装的程序
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_CLOSE_CLIENT_PROGRAMS                =   5      ; // 关闭已安装的程序
public static final short		     INTERACTIVE_MODE_MGR_LED_CONTROL                                 =    6     ; // LED显示命令
public static final short		     INTERACTIVE_MODE_MGR_LED_POWER_OFF                                  =    7  ;       // LED关闭
public static final short		     INTERACTIVE_MODE_MGR_LED_POWER_ON                                  =   8    ;        // LED开启
public static final short		     INTERACTIVE_MODE_MGR_GET_PLAYER_INFO                        =   9    ;      // 获取播放单兵信息
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_SET_SCREEN                          =  10      ; // 设置分辨率
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_SET_BRIGHTNESS                        =11       ;   // 设置亮度
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_SET_VOLUMN                                  =   12     ;       // 设置音量
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_GET_SCREEN_THUMB                        =  13   ;         // 获取屏幕参数缩放图
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_TIMER_POWER_ON                         =   14       ;     // 定时开机
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_GET_REPORT                        =   15    ;        // 获取播放报表
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_UPDATE                           =    16      ;      // 更新APK
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_GET_DOWNLIST                         =   17    ;         // 获取排期单
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_SET_SCREENRECT                          =    18     ;     // 设置窗口和时间刷新播放
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_RESTART_EXE                           =   19     ;     // 重新启动客户端exe,APK忽略但不会出错
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_OPEN_SCREEN                           =   20     ;     // 暂停客户端exe,APK忽略但不会出错
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_CLOSE_SCREEN                           =   21   ;       // 取消暂停客户端exe,APK忽略但不会出错
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_CLOSE_SCREEN_AT_ONCE                           =   22   ;       // 黑屏
/**
 * With SET_ICS_GROUPID at 24, the value 23 completes the unbroken run from 0 to 25.
 */
public static final short          PROTOCOL_NAME_COM_CONTROL           =23 ;
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_REBOOT_APP                           =    25    ;      // 刷新 APK
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_UPLOAD_LAST_LOG                           =   201    ;      // 上传最后一个日志
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_UPLOAD_ALL_LOG                           =   202    ;      // 上传全部日志
/**
 * 1001 and 1005 are the largest codes here and still fit in a short, whose maximum is 32767.
 */
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_FIRMWARE_UPDATE  =  1001  ;    
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_CLEAN_LOCAL_MATERIALS =1005;
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_STUDY_TRIGGER =300  ;         // 触发学习（人脸识别，人流探测)
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_TV_SWITCH =301 ;         // 电视机关开    
/**
 * The open and close face-identify codes are 311 and 313, leaving 312 unassigned; the Wi-Fi seeker
 * pair below follows the same step of 2 at 315 and 317.
 */
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_OPEN_FACE_IDENTIFY_PEERS =311 ;
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_CLOSE_FACE_IDENTIFY_PEERS =313 ;

public static final short		     INTERACTIVE_MODE_MGR_PLAYER_OPEN_WIFI_SEEKER_PEERS =315 ;
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_CLOSE_WIFI_SEEKER_PEERS =317 ;
/**
 * 30 and 31 form their own block after the 0 to 25 run, leaving 26 to 29 unassigned in this class.
 */
public static final short         INTERACTIVE_MODE_MGR_DTMB_CHANEL =30;
public static final short		       INTERACTIVE_MODE_MGR_GET_CURRENT_DTMB_CHANEL_NO  =       31   ;  


/**
 * 102 and 103 are distinct from the volume code 12 and the brightness code 11, so each of the four
 * is a separate command value.
 */
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_SET_MINVOLUMN=	 102 ;
public static final short		     INTERACTIVE_MODE_MGR_PLAYER_SET_MINBRIGHTNESS=	 103 ; 

}
