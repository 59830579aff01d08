/*
 * Integer codes for connection states: success and progress codes are positive and failures
 * negative, except RECV_DATA_OVER_MAX_EXCEPTION, which is positive.
 */
package com.evvato.net.constant;

/**
 * 连接状态 <br>
 */
public class ConnStateConstant {


    public static final int CONN_SUCCESS = 10;// 连接成功
    public static final int RECONN_SUCCESS = 3;// 重连成功
    public static final int RECONNECTING = 2;// 正在重连

    public static final int UNKNOWN_HOST_EXCEPTION = -100;// 解析地址异常

    public static final int CONN_EXCEPTION = -10;// 连接异常
    public static final int RECONN_EXCEPTION = -3;// 重连失败
    public static final int CONN_CLOSING = -2;// 正在断开连接
    public static final int CONN_CLOSED = -4;// 断开了连接

    public static final int RECV_EXCEPTION = -5;// 接收异常
    public static final int SEND_EXCEPTION = -50;// 发送异常
    public static final int RECV_DATA_OVER_MAX_EXCEPTION = 999;

}
