/*
 * Passes an SDK JSON config string between components as a broadcast. sendSDKMsgBroadCast sends it
 * under ACTION, delivered only to receivers holding "com.permission.MyBroadcast", and subclasses
 * get it through onAdConfigChange when onReceive sees that action.
 */
package com.meltevan.preference;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class AdConfigBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION = "adconfig.sendto.playdispatch";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored; if the extra is absent, null is passed on.
        if (ACTION.equals(intent.getAction())) {
            String targetSDKJsonConfig = intent.getStringExtra("sdkJsonConfig");
            onAdConfigChange(targetSDKJsonConfig);
        }
    }

    public static void sendSDKMsgBroadCast(String sdkJsonConfig, Context context) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("sdkJsonConfig", sdkJsonConfig);
        context.sendBroadcast(intent, "com.permission.MyBroadcast");
    }

    public abstract void onAdConfigChange(String sdkJsonConfig);
}
