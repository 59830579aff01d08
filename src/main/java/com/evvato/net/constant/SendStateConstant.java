/*
 * Result codes for sending a packet, the same 1 and -1 values that send returns.
 */
package com.evvato.net.constant;

/**
 * 发包状态 <br>
 */
public class SendStateConstant {

    public static final int SEND_SUCCESS = 1;// 发包成功
    public static final int SEND_EXCIPTION = -1;// 发包失败

}
