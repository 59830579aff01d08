/*
 * Wraps a ConversationMessage with a timestamp, a download flag and an optional
 * ConversationHandler, for a session held in a cache. Each constructor fills a different subset,
 * and the fields it skips keep their defaults: null, 0 or false.
 */
package com.evvato.filetransfer.bean;

import com.evvato.filetransfer.transfer.ConversationHandler;

public class ExceptionConversation {
	/** 该缓存会话的会话消息 **/
	private ConversationMessage message = null;
	/** 该缓存会话的缓存时间 **/
	private long time = 0;
	/** 是否是下载数据 **/
	private boolean isDownload = false;

	/**
	 * Set only by the constructor that takes a handler or by setHandler; null otherwise.
	 */
	private ConversationHandler handler;

	public ExceptionConversation() {

	}

	/**
	 * isDownload stays false here, whatever the wrapped message's own isDownload says.
	 */
	public ExceptionConversation(ConversationMessage message, long time) {
		this.message = message;
		this.time = time;
	}

	public ExceptionConversation(ConversationMessage message, long time,
			boolean isDownload) {
		this.message = message;
		this.time = time;
		this.isDownload = isDownload;
	}

	/**
	 * time stays 0 with this constructor and with the next one.
	 */
	public ExceptionConversation(ConversationMessage message, boolean isDownload) {
		this.message = message;
		this.isDownload = isDownload;
	}
	
	public ExceptionConversation(ConversationMessage message, boolean isDownload,
			ConversationHandler handler) {
		this.message = message;
		this.isDownload = isDownload;
		this.handler = handler;
	}

	public ConversationMessage getMessage() {
		return message;
	}

	public void setMessage(ConversationMessage message) {
		this.message = message;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	public ConversationHandler getHandler() {
		return handler;
	}

	public void setHandler(ConversationHandler handler) {
		this.handler = handler;
	}

}
