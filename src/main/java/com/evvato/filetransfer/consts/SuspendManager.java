/*
 * Keeps the keys of running and suspended downloads in two lists under one lock. addDownload marks
 * a key as running, and suspend moves every running key to the suspended list and makes sure a
 * background thread is running. That thread passes the suspended list to the subclass's reDownload
 * once no key is running.
 */
package com.evvato.filetransfer.consts;

import com.evnetix.utils.thread.StopableCircleThread;

import java.util.ArrayList;
import java.util.List;

public abstract class SuspendManager<T> {
	
	private Object lock = new Object();
	/**挂起的下载任务*/
	private List<T> suspendDownloadList = new ArrayList<T>();
	/**正在运行的下载任务*/
	private List<T> runDownloadList = new ArrayList<T>();
	
	public void addDownload(T t) {
		
		synchronized (lock) {
			
			runDownloadList.add(t);
			// List.remove drops only the first equal entry, so a key added twice still appears
			// once in the running list.
			suspendDownloadList.remove(t);
		}
	}
	
	public void removeDownload(T t) {
		
		synchronized (lock) {
			
			runDownloadList.remove(t);
			suspendDownloadList.remove(t);
		}
	}
	
	/**挂起任务*/
	public void suspend() {
		
		synchronized (lock) {
			
			for(T t : runDownloadList){
				suspendDownloadList.add(t);
			}
			
			runDownloadList.clear();
			// A finished thread cannot be started again, so a new ReDownloadThread replaces it.
			if(!reDownloadThread.isAlive()){
				reDownloadThread.andiosStop();
				reDownloadThread.interrupt();
				reDownloadThread = new ReDownloadThread();
				reDownloadThread.start();
			}
		}
		
	}
	
	/**
	 * 重新下载
	 * @方法：reDownload(List<T> downloadList)
	 * @功能：
	 * @参数：@param downloadList
	 * void
	 */
	public abstract void reDownload(List<T> downloadList);
	
	/**重连线程*/
	private ReDownloadThread reDownloadThread = new ReDownloadThread();
	
	/**
	 * 重新下载线程
	 */
	private class ReDownloadThread extends StopableCircleThread {

		@Override
		public void onRun() {
			
			if(runDownloadList.size() <= 0){
				if (suspendDownloadList.size() > 0) {
					synchronized (lock) {
						// reDownload receives the suspended list itself, not a copy, and its keys
						// stay in the list afterwards.
						reDownload(suspendDownloadList);
					}
				}
				andiosStop();
			}
		}
		
	}
	
}
