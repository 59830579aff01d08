/*
 * Receives a broadcast and saves its first parameter, decoded as GBK text, as the "niis_name"
 * preference. registe stores the context and subscribes the receiver to one action, and only
 * senders holding the MyBroadcast permission can reach it. unRegiste removes the subscription
 * through that stored context.
 */
package com.evvato.netservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.meltevan.preference.MeltevanProviderPreference;

import java.io.UnsupportedEncodingException;

public class ClientConfigRecieve extends BroadcastReceiver
{
    private Context context;
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        byte[] data = intent.getByteArrayExtra("param0");
        String name = null;
        // A command with no parameter carries no name.
        if (data == null)
        {
            return;
        }
        
        try
        {
            // The bytes are taken as GBK-encoded text, which is the same charset the service uses
            // for payloads.
            name = new String(data, "GBK");
            
            MeltevanProviderPreference.setMeltevanPreference(context, "niis_name", name);
        }
        catch (UnsupportedEncodingException e1)
        {
        }
    }
    
    /**
     * Only broadcasts sent with the "com.permission.MyBroadcast" permission are delivered, and no
     * handler thread is given.
     */
    public void registe(Context context)
    {
        this.context = context;
        context.registerReceiver(this,
                                 new IntentFilter("Action.NIIS.network.276.158"),
                                 "com.permission.MyBroadcast",
                                 null);
    }
    
    /**
     * Call this only after registe, because it uses the context stored there.
     */
    public void unRegiste()
    {
        context.unregisterReceiver(this);
    }
    
}
