/*
 * Hands out ids from 1 to Integer.MAX_VALUE in turn under the class lock; after MAX_VALUE the next
 * id is 1.
 */
package com.evvato.filetransfer.transfer;

public class IDUtil {

    private static int localID = 0;

    public synchronized static int createID() {
        if(localID == Integer.MAX_VALUE){
            localID = 0;
        }
        return ++localID;
    }
}
