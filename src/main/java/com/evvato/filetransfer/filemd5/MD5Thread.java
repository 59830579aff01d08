/*
 * Worker thread that writes a companion ".md5" file for each queued TorrentMessage, in the layout
 * that VerifyMD5 reads back. run takes messages from the shared MyList one at a time. It writes
 * one 16-byte digest per block from offset 64, and after the last block writes the digest of the
 * block area at 16 and the digest of bytes 16 to 63 at 0. Progress, completion and failure go to
 * listeners carried in each message. exit clears the volatile flag and queues a sentinel so the
 * loop stops.
 */
package com.evvato.filetransfer.filemd5;

import android.util.Log;

import com.evvato.filetransfer.bean.MD5FileMessage;
import com.evvato.filetransfer.bean.TorrentMessage;
import com.evvato.filetransfer.notify.IMD5CompleteNotify;
import com.evvato.filetransfer.notify.IRecvMD5StateChangeNotify;
import com.evvato.filetransfer.utils.MyList;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * 
 * @Description:计算md5码的线程
 */
public class MD5Thread extends Thread {
	private MyList<TorrentMessage> md5List;
	private volatile boolean exitFlag = true;
	/**
	 * Conversation ID used only by the sentinel message that exit queues.
	 */
	private static final int EXITDATA = -98998;

	public MD5Thread(List<TorrentMessage> list) {
		// The cast needs a MyList instance; any other List implementation throws
		// ClassCastException here.
		this.md5List = (MyList<TorrentMessage>) list;
	}

	@Override
	public void run() {
		while (exitFlag) {
			long start = System.currentTimeMillis();
			TorrentMessage torrentMessage = md5List.removeFirst();
			// The sentinel ends the thread before any of its empty fields are read.
			if (torrentMessage.getLocalConversationID() == EXITDATA) {
				Log.i("exit", "MD5Thread  释放");
				break;
			}
			String localFilePath = torrentMessage.getLocalFilePath();
			IRecvMD5StateChangeNotify notify = torrentMessage.getNotifyStateChange();
			IMD5CompleteNotify md5Complete = torrentMessage.getMd5Complete();
			MD5FileMessage md5FileMessage = torrentMessage.getmD5FileMessage();
			int blockCount = md5FileMessage.getBlockCount();
			int blockSize = md5FileMessage.getFileBlock();
			long fileLength = md5FileMessage.getFileLength();
			File torrentFile = md5FileMessage.getTorrentFile();
			RandomAccessFile torrentRaf = null;
			try {
				torrentRaf = new RandomAccessFile(torrentFile, "rw");
				long readIndex = 0;
				// Block digests are written one after another from offset 64, so the write
				// position tracks the block index.
				torrentRaf.seek(VerifyMD5.FIRST_BLOCK_START_INDEX);
				for (int i = 0; i < blockCount; i++) {
					// Once the thread is told to stop, the partial companion file is closed and
					// deleted. The outer loop then ends because the flag is false.
					if (!exitFlag) {
						torrentRaf.close();
						torrentFile.delete();
						break;
					}
					// Marks the final block: the remaining bytes fit in one block. With 10000
					// bytes and 4096-byte blocks, the blocks start at 0 and 4096, and then 1808
					// remain.
					if (fileLength - readIndex <= blockSize) {
						if (fileLength < blockSize) {
							// A file shorter than one block gets one progress report before its
							// only digest is written.
							notify.md5FileStateChange(torrentFile, blockCount - 1, blockCount, false);
						}
						int size = (int) (fileLength - readIndex); // 小于一块的那一部分长度
						byte[] blockMD5 = VerifyMD5.calculateFileBlockMD5(localFilePath, readIndex, size);
						if (blockMD5 == null) {
							throw new IOException("cannot read " + localFilePath);
						}
						torrentRaf.write(blockMD5, 0, blockMD5.length);
						// 最后一块
						torrentRaf.seek(VerifyMD5.FIRST_BLOCK_START_INDEX);
						// Digests everything from 64 to the current end of the file, which is the
						// same range that VerifyMD5 rechecks against offset 16.
						byte[] blockMD5s = new byte[(int) (torrentFile.length() - VerifyMD5.FIRST_BLOCK_START_INDEX)];
						torrentRaf.read(blockMD5s, 0, blockMD5s.length);
						byte[] allBlockMD5 = VerifyMD5.calculateDataMD5(blockMD5s);
						// 写进去
						torrentRaf.seek(VerifyMD5.MD5_LENGTH);
						torrentRaf.write(allBlockMD5);
						// 读取16到64之间的部分并且计算
						torrentRaf.seek(VerifyMD5.MD5_LENGTH);
						// The 48 bytes from 16 to 63 are hashed after offset 16 is written, so the
						// digest at 0 covers the new block-area digest.
						byte[] allByte = new byte[VerifyMD5.TORRENTS_MD5_NEED_LENGTH];
						torrentRaf.read(allByte, 0, allByte.length);
						byte[] allDataMD5 = VerifyMD5.calculateDataMD5(allByte);
						torrentRaf.seek(0);
						torrentRaf.write(allDataMD5);
						torrentRaf.close();
						md5Complete.md5FileCompleteNotify(torrentFile);
						notify.md5FileStateChange(torrentFile, blockCount, blockCount, true);
						System.out.println("md5文件生成成功");
						long end = System.currentTimeMillis();
						System.out.println("共用了         " + (end - start));
					} else {
						byte[] blockMD5 = VerifyMD5.calculateFileBlockMD5(localFilePath, readIndex, blockSize);
						if (blockMD5 == null) {
							throw new IOException("cannot read " + localFilePath);
						}
						// Reports the block number counted from 1, e.g. readIndex 4096 with
						// 4096-byte blocks reports 2.
						notify.md5FileStateChange(torrentFile, (int) (readIndex / blockSize) + 1, blockCount, false);
						// 写入
						readIndex += blockSize;
						torrentRaf.write(blockMD5, 0, blockMD5.length);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// The partial companion file is closed and deleted; block -1 tells the listener
				// that the digests failed.
				try {
					if (torrentRaf != null) {
						torrentRaf.close();
					}
				} catch (IOException e1) {
				}
				torrentFile.delete();
				notify.md5FileStateChange(torrentFile, -1, blockCount, false);
			}
		}
	}

	public boolean isExitFlag() {
		return exitFlag;
	}

	public void setExitFlag(boolean exitFlag) {
		this.exitFlag = exitFlag;
	}

	/**
	 * @Description:结束线程（也就是结束计算md5码）
	 */
	public void exit() {
		setExitFlag(false);
		TorrentMessage tMessage = new TorrentMessage();
		tMessage.setLocalConversationID(EXITDATA);
		md5List.add(tMessage);
	}
}
