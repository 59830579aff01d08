/*
 * Checks the blocks of a partly received file against the per-block MD5s stored in its torrent
 * file. For each block that has been fully received since the last check it compares hashes. It
 * then advances the conversation's count of verified blocks until a mismatch is found.
 */
package com.evvato.filetransfer.transfer;

import android.util.Log;

import com.evvato.filetransfer.bean.ConversationMessage;
import com.evvato.filetransfer.filemd5.VerifyMD5;

import java.io.File;
import java.util.Arrays;

public class VerifyBlock {

	
	public static boolean verifyBlock(ConversationMessage conversationMessage,long offset,long dataSize){
		
		String filePathName = conversationMessage.getLocalFilePath();
		
		// Here the torrent name is derived from the full local path, unlike UploadThread, which
		// resolves it in the file's directory.
		File torrentFile = new File(VerifyMD5.getTorrentFileName(filePathName));
		
		long verifyBlockNum = conversationMessage.getVerifyBlockNum();
		
		long blockSize = conversationMessage.getBlockSize();
		// A file smaller than one block is treated as a single block of the file's own size.
		if(blockSize > conversationMessage.getDataFileSize()){
			blockSize = conversationMessage.getDataFileSize();
		}
		
		
		long currentDataOffset = offset + dataSize;
		
		Log.i("测试验证",filePathName+"  blockSize "+blockSize+"  接收数据的下标  "+currentDataOffset + " verifyBlockNum  " + verifyBlockNum);
		
		// Counts whole blocks completed but not yet checked; e.g. blockSize 1000, verifyBlockNum
		// 2, offset 3500, dataSize 1000 gives (4500-2000)/1000 = 2, so blocks 2 and 3 are checked.
		int verifyTimes = (int) ((currentDataOffset - verifyBlockNum*blockSize)/blockSize);
		
		Log.i("测试验证",verifyTimes + " 验证次数" + filePathName);
		
		if(verifyTimes>=1){
			
			for( int i=0 ; i<verifyTimes ; i++ ) {
				
				//获取到的块MD5
				byte[] acceptBlockMd5 = VerifyMD5.getBlockMD5(torrentFile, verifyBlockNum);
				
				//获取本地数据块的md5
				byte[] calculatioinBlockMd5 = VerifyMD5.calculateFileBlockMD5(filePathName, ( verifyBlockNum * blockSize ), blockSize);
				
				
				// Stops at the first bad block, leaving the stored count at the last block that
				// passed.
				if ( Arrays.equals(acceptBlockMd5, calculatioinBlockMd5) == false ) {//与块MD5不同， 则出现错误
					Log.i("验证不通过", filePathName + " " + ( verifyBlockNum + 1L)  + "    blockSize  " +
					blockSize + "   offset"+ offset +"   dataSize" + dataSize );
					
					return false;
							
				}
				
				verifyBlockNum = verifyBlockNum+1;
				
				Log.i("验证通过", filePathName + "    验证通过   第 " + verifyBlockNum  + "    blockSize  " +
				blockSize + "   offset"+ offset +"   dataSize" + dataSize );
				
				// The count is saved after every block, so a later call starts after the last
				// verified one.
				conversationMessage.setVerifyBlockNum(verifyBlockNum);
			}
		}				
		return true;
	}
}
