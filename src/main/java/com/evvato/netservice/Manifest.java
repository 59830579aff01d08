/*
 * Holds the broadcast permission name that the service and receivers share.
 */
package com.evvato.netservice;

public final class Manifest
{
    
    public static final class permission
    {
        public static final java.lang.String MyBroadcast="com.permission.MyBroadcast";
    }
}
