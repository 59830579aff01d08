/*
 * Keeps one process-wide connection to a remote screenshot service, found by action and package,
 * and exposes its second-display Bitmap call. _bindService starts and binds the service. The
 * ServiceConnection stores the interface and sets isConnected, and on disconnect clears both and
 * binds again while a context is still held. shotSecondDisplay returns null until connected.
 * unBindService unbinds, drops the context so no rebind happens, and clears the singleton so the
 * next getInstance builds a new one.
 */
package com.evvato.screenshot.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.evvato.IntentUtils;

public class SecondDisplayShotAidlImp {
    private static SecondDisplayShotAidlImp instance;
    private static final String PACKAGE_NAME = "com.example.playdispatch"; //目标SERVICE所在的项目包名
    private static final String FILTER_ACTION = "com.service.SecondService"; //目标SERVICE的 intent的filter的action

    private boolean isConnected = false; // 标示AIDL服务的是否连接
    private ISecondShotAidlInterface secondShotInterface;
    private Context context;

    /**
     * Builds the instance on first use and again after unBindService has cleared it.
     */
    public static SecondDisplayShotAidlImp getInstance() {
        if (instance == null) {
            instance = new SecondDisplayShotAidlImp();
        }
        return instance;
    }

    public boolean _bindService(Context context) {
        try {
            // Kept for reconnecting in onServiceDisconnected and for unBindService.
            this.context = context;
            Intent i = new Intent();
            i.setAction(FILTER_ACTION);
            i.setPackage(PACKAGE_NAME);
            // When IntentUtils.getExplicitIntent returns non-null, that intent is used for both
            // start and bind; otherwise the action-and-package intent is used.
            Intent explicitIntent = IntentUtils.getExplicitIntent(context, i);
            if (explicitIntent != null) {
                // Starting the service before binding keeps it running after unbinding until it is
                // stopped.
                context.startService(explicitIntent);
                return context.bindService(explicitIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
            context.startService(i);
            return context.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            secondShotInterface = ISecondShotAidlInterface.Stub.asInterface(service);
            isConnected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            secondShotInterface = null;
            isConnected = false;
            // A non-null context means unBindService has not run, so the service is bound again.
            if (SecondDisplayShotAidlImp.this.context != null) {
                // AidlImp的实例未被清理 进行断线重连
                _bindService(context);
            }
        }
    };

    public Bitmap shotSecondDisplay() {
        try {
            // Null before onServiceConnected has run and after a disconnect.
            if (secondShotInterface == null) {
                return null;
            }
            return secondShotInterface.getSecondDisplayBitmap();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void unBindService() {
        if (serviceConnection != null && context != null) {
            context.unbindService(serviceConnection);
        }
        context = null;
        // Clearing the static reference makes getInstance create a fresh object with no connection
        // state.
        instance = null;
    }

    public boolean isConnect() {
        return isConnected;
    }

}
