/*
 * Process-wide registry mapping each local conversation ID to the ConversationHandler that owns
 * it; handlers register themselves from their add(). Lookups by ID are delegated to the registered
 * handler, and unknown IDs give null or false. Class initialization starts the
 * ExceptionTaskManager timer before creating the singleton. exit() stops the timer and leaves the
 * registry as it is.
 */
package com.evvato.filetransfer.transfer;

import com.evvato.filetransfer.bean.ConversationMessage;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class ConversationManager {

    private static final ConversationManager manager;

    private Map<Integer, ConversationHandler> id2Handler = Collections
            .synchronizedMap(new TreeMap<>());

    static {
        ExceptionTaskManager.getManager().startTimer();
        manager = new ConversationManager();
    }

    private ConversationManager() {

    }

    public static ConversationManager getInstance() {
        return manager;
    }

    public void add(int localID, ConversationHandler conversationHandler) {
        id2Handler.put(localID, conversationHandler);

    }

    public void remove(int localID) {
        // The handler drops its own conversation first, and the mapping is removed afterwards.
        // handler.remove(int) does not call back into this class, so there is no recursion.
        ConversationHandler handler = id2Handler.get(localID);
        if (null != handler) {
            handler.remove(localID);
        }
        try {
            id2Handler.remove(localID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ConversationHandler getHandler(int localID) {
        return id2Handler.get(localID);
    }

    public boolean isInclude(int localID) {
        ConversationHandler handler = id2Handler.get(localID);
        if (null != handler) {
            return handler.iscontainKey(localID);
        }
        return false;
    }

    public ConversationMessage getConversation(int localID) {
        ConversationHandler handler = id2Handler.get(localID);
        if (null != handler) {
            return handler.getValue(localID);
        }
        return null;
    }

    public void exit() {
        ExceptionTaskManager.getManager().stopTimer();
    }
}
