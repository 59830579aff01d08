/*
 * Turns one raw server packet into an Intent that can be broadcast. The packet starts with an
 * 18-byte control head, and each field of that head is copied into a named extra. The bytes after
 * the head are split into length-prefixed parameters named "param0", "param1" and so on. The
 * action is built from an optional id plus the head's protocol and command, so receivers can
 * filter by connection and command.
 */
package com.evvato.netservice;

import android.content.Intent;
import android.util.Log;

import com.evnetix.utils.ByteUtil;
import com.meltevan.command.packhead.ControlPackHead;

import java.io.ByteArrayInputStream;

public class CommondAnalyse
{
    /**
     * randID may be null; in that case the action has no id segment.
     */
    public static Intent analyse(byte[] data, String randID)
    {
        String idSegment = "";
        if (randID != null)
        {
            idSegment = randID + ".";
        }
        
        Intent intent = new Intent();
        byte[] headBytes;
        ByteArrayInputStream ins = new ByteArrayInputStream(data);
        // The control head is a fixed 18 bytes, and it is decoded by
        // ControlPackHead.initHandShake.
        int length = 18;
        headBytes = new byte[length];
        ins.read(headBytes, 0, length);
        
        ControlPackHead head = new ControlPackHead();
        head.initHandShake(headBytes);
        
        Log.i("", "Context  " + head.getPtrContext());
        Log.i("", "Protocol  " + head.getProtocol());
        Log.i("", "Command  " + head.getCommand());
        Log.i("", "ParamCount  " + head.getParamCount());
        Log.i("", "DataSize  " + head.getDataSize());
        Log.i("", "iReturn  " + head.getReturn());
        
        intent.putExtra("Context", head.getPtrContext());
        intent.putExtra("Protocol", head.getProtocol());
        intent.putExtra("Command", head.getCommand());
        intent.putExtra("ParamCount", head.getParamCount());
        intent.putExtra("DataSize", head.getDataSize());
        intent.putExtra("iReturn", head.getReturn());
        byte[] param;
        int paramIndex = 0;
        int count = length;
        
        // Each parameter is a 4-byte length followed by that many bytes
        while (count < data.length)
        {
            byte[] b = new byte[4];
            ins.read(b, 0, 4);
            
            count += 4;
            int len = ByteUtil.byte2Int_C(b);
            // A negative length, or one longer than the bytes left, ends parsing; the parameters
            // already read are kept.
            if (len < 0 || len > ins.available())
            {
                break;
            }
            
            param = new byte[len];
            ins.read(param, 0, len);
            count += len;
            
            intent.putExtra("param" + paramIndex, param);
            paramIndex++;
        }
        
        // With randID "abc", protocol 1 and command 2, the action is
        // "Action.NIIS.network.abc.1.2"; with a null randID it is "Action.NIIS.network.1.2".
        intent.setAction("Action.NIIS.network." + idSegment + head.getProtocol() + "." + head.getCommand());
        return intent;
    }
    
}
