/*
 * Binds a connection's processor to the receiver passed with each send; FileTransfer hands one to
 * its ConversationHandler. sendTo returns the processor's result, or false without sending when
 * either reference is null.
 */
package com.evvato.filetransfer.transfer;

import android.util.Log;

import com.evvato.net.out.IReceiver;
import com.evvato.net.processor.IData_Processor;

public class TransferSendToNet {

    private IData_Processor netProcessor;
    private IReceiver receiver;

    public TransferSendToNet(IData_Processor netProcessor, IReceiver receiver) {
        this.netProcessor = netProcessor;
        this.receiver = receiver;
    }


    public boolean sendTo(byte[] data) {

        if (netProcessor != null && receiver != null) {
            Log.i("sendTo", "进入发包 sendTo netProcessor != null && receiver != null");
            // The processor's return value is passed back unchanged; the log treats it as the flag
            // for the packet entering the send buffer.
            boolean send = netProcessor.send(data, receiver);
            Log.i("sendTo", "发包之后 netProcessor.send(data, receiver) 放入缓存区标志 " + send);
            return send;
        }

        Log.i("sendTo", "进入发包 有对象为空直接返回false");
        return false;
    }

}
