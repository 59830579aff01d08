/*
 * Builds and checks the companion ".md5" file kept next to a local file, whose path is the local
 * path plus ".md5". The layout read here has a digest of bytes 16 to 63 at offset 0, a digest of
 * the block-digest area at 16, a stored time at 40, the file length at 48, the block size at 56,
 * the block count at 60, and one 16-byte MD5 per block from 64 on. Each getter opens the file by
 * itself and reads one field, so callers may use them in any order. The verifyLocalFileIntegrality
 * overloads combine these getters with calculateFileBlockMD5 to judge whether a local file is
 * complete.
 */
package com.evvato.filetransfer.consts;

import android.util.Log;

import com.evnetix.utils.ByteUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class VerifyMD5 {
	/** 用来将两个时间点相减的固定常量 */
	public static final long TIME = -11644502400000L;
	/**
	 * Byte offsets and widths of the header fields. The header ends at 64, where the per-block
	 * digests start.
	 */
	public static final int FILE_LENGTH_START_INDEX = 48;
	public static final int FILE_LENGTH = 8;
	public static final int FILE_BLOCK_START_INDEX = 56;
	public static final int FILE_BLOCK_SIZE = 4;
	public static final int FILE_BLOCKCOUNT_START_INDEX = 60;
	public static final int FILE_BLOCKCOUNT_SIZE = 4;
	public static final int FIRST_BLOCK_START_INDEX = 64;
	public static final long CONST_GB_SIZE = 1024 * 1024 * 1024;
	public static final long CONST_MB_SIZE = 1024 * 1024;
	public static final long CONST_KB_SIZE = 1024;
	/**
	 * The static methods never read this field; they take the companion file as an argument. It is
	 * only reached through the getter and setter below.
	 */
	private File torrentFile;
	public static final int LAST_MODIFIED_START_INDEX = 40;
	public static final int MD5_LENGTH = 16;
	public static final int LAST_MODIFIED_LENGTH = 8;
	public static final int TORRENTS_MD5_NEED_LENGTH = 48;

	/**
	 * Opens the file, seeks to start and reads size bytes into a buffer, then digests the whole
	 * buffer. It returns null for a negative start, for a size of zero or less, or when seeking or
	 * reading throws. A missing file surfaces as FileNotFoundException from the constructor.
	 */
	public static byte[] calculateFileBlockMD5(String filePath, long start, int size) throws FileNotFoundException {
		if (size <= 0 || start < 0) {
			Log.d("fuck", "fuck me");
			return null;
		}
		byte[] b = new byte[size];
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		RandomAccessFile read = new RandomAccessFile(filePath, "r");
		try {
			//换到指定的位置
			read.seek(start);
			read.read(b, 0, size);
		} catch (IOException e) {
			e.printStackTrace();
			try {
				read.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return null;
		}
		md5.update(b);
		byte[] targets = md5.digest();
		try {
			read.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return targets;
	}

	/**
	 * @Description:计算一块数据的md5码
	 * @param data
	 *            一个byte数组（结果是64字节前面的直接传入即可了）
	 * @return byte[] 返回md5码
	 */
	public static byte[] calculateDataMD5(byte[] data) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// digest(data) covers the whole array, so callers must pass exactly the bytes they mean to
		// hash.
		byte[] targets = md5.digest(data);
		return targets;
	}

	/**
	 * @Description:通过要下载的文件路径得到md5码要存的路径
	 * @param filePath
	 *            文件路径
	 * @return
	 */
	public static String getTorrentFileName(String filePath) {
		return filePath + ".md5";
	}

	/**
	 * @Description:获取md5文件中的文件的md5码（总的，如果是另一方那个要下载的文件是否发生改变）
	 * @param torrentFile
	 *            md5文件中的file
	 * @return byte[] 返回md5码
	 */
	public static byte[] getTorrentFileMD5(File torrentFile) throws FileNotFoundException {
		// Reads the first 16 bytes, the digest of the 48 header bytes that MD5Thread writes last.
		byte[] md5FileMD5 = new byte[MD5_LENGTH];
		RandomAccessFile md5File = new RandomAccessFile(torrentFile, "r");
		try {
			md5File.read(md5FileMD5, 0, md5FileMD5.length);
			md5File.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return md5FileMD5;
	}

	/**
	 * @Description:获取md5文件中保存的所有的块md5的md5值（
	 * @param torrentFile
	 *            md5文件中的file
	 * @return byte[] 返回md5码
	 */
	public static byte[] getTorrentFileAllBlockMD5(File torrentFile) throws FileNotFoundException {
		// Reads bytes 16 to 31, the digest of every byte from offset 64 to the end of the file.
		byte[] md5FileMD5 = new byte[MD5_LENGTH];
		RandomAccessFile md5File = new RandomAccessFile(torrentFile, "r");
		try {
			md5File.seek(MD5_LENGTH); // 读取所有块md5的md5值（64之后部分的md5）
			md5File.read(md5FileMD5, 0, md5FileMD5.length);
			md5File.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return md5FileMD5;
	}

	/**
	 * @Description:获取md5文件中保存的要下载文件的最后一次更改时间
	 * @param torrentFile
	 *            md5文件中的file
	 * @return long 返回要下载文件的最后修改时间
	 */
	public static long getLastTimeAtTorrentFile(File torrentFile) throws FileNotFoundException {
		RandomAccessFile md5File = new RandomAccessFile(torrentFile, "r");
		long lastTime;
		try {
			md5File.seek(LAST_MODIFIED_START_INDEX);
			// The stored long is passed through the ByteUtil conversion pair, divided by 10000 and
			// shifted by TIME. This gives a millisecond value that can be compared with
			// File.lastModified.
			lastTime = (ByteUtil.bytes2Long(ByteUtil.long2Bytes_c(md5File.readLong())) / 10000) + TIME;
			// Drops the milliseconds so the result is on a whole second, e.g. 1234567 becomes
			// 1234000.
			lastTime = lastTime / 1000 * 1000;
			md5File.close();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return lastTime;
	}

	/**
	 * @Description:获取md5文件中保存的要下载文件的长度
	 * @param torrentFile
	 *            md5文件中的file
	 * @return long 返回要下载文件的长度
	 */
	public static long getFileLengthAtTorrentFile(File torrentFile) throws FileNotFoundException {
		RandomAccessFile md5File = new RandomAccessFile(torrentFile, "r");
		long fileLength;
		try {
			md5File.seek(FILE_LENGTH_START_INDEX);
			// Same ByteUtil conversion pair as the time field. A read error returns -1, which
			// cannot equal a real file length.
			fileLength = ByteUtil.bytes2Long(ByteUtil.long2Bytes_c(md5File.readLong()));

			md5File.close();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return fileLength;
	}

	/**
	 * @Description:获取md5文件中保存的要下载文件的每一块的大小
	 * @param torrentFile
	 *            md5文件中的file
	 * @return int 返回要下载文件每一块的大小
	 */
	public static int getFileBlockSizeAtTorrentFile(File torrentFile) throws FileNotFoundException {
		RandomAccessFile md5File = new RandomAccessFile(torrentFile, "r");
		int fileBlock;
		try {
			md5File.seek(FILE_BLOCK_START_INDEX);
			// The 4-byte field goes through the int variant of the same conversion. Failure gives
			// -1.
			fileBlock = ByteUtil.byte2Int(ByteUtil.int2Byte_c(md5File.readInt()));
			md5File.close();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return fileBlock;
	}

	/**
	 * @Description:获得文件总共有多少块
	 * @param torrentFile
	 *            md5文件中的file
	 * @return int 返回文件的块数
	 */
	public static int getFileBlockCountAtTorrentFile(File torrentFile) throws FileNotFoundException {
		RandomAccessFile md5File = new RandomAccessFile(torrentFile, "r");
		int fileBlockCount;
		try {
			md5File.seek(FILE_BLOCKCOUNT_START_INDEX);
			fileBlockCount = ByteUtil.byte2Int(ByteUtil.int2Byte_c(md5File.readInt()));
			md5File.close();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return fileBlockCount;
	}

	/**
	 * @Description:获取md5文件中指定index的那一块的md5码
	 * @param torrentFile
	 *            md5文件中的file
	 * @param blockIndex
	 *            所要的md5码所在的块的index(从0开始)
	 * @return byte[] 返回这个md5码的值
	 */
	public static byte[] getBlockMD5(File torrentFile, int blockIndex) throws FileNotFoundException {
		RandomAccessFile md5File = new RandomAccessFile(torrentFile, "r");
		byte[] blockMD5 = new byte[MD5_LENGTH];
		// Each block digest takes 16 bytes after the 64-byte header, so block 2 starts at 16 * 2 +
		// 64 = 96.
		long start = MD5_LENGTH * blockIndex + FIRST_BLOCK_START_INDEX;
		try {
			md5File.seek(start);
			md5File.read(blockMD5, 0, MD5_LENGTH);
			md5File.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return blockMD5;
	}

	/**
	 * @Description:计算要下载的文件是否有缺陷
	 * @param torrentFile
	 *            md5文件
	 * @param localFile
	 *            file类型的将要下载的本地文件
	 * @return false 残缺 true 完整
	 */
	public static boolean verifyLocalFileIntegrality(File torrentFile, File localFile) throws IOException {
		// Only the length decides the result here; lastTime and lastModified are computed just for
		// the log line. A length of -1 from a failed read never matches.
		long fileLength = 0;
		long lastTime = 0;
		long lastModified = 0;
		lastModified = localFile.lastModified();
		fileLength = localFile.length();
		long torrentFileLength = getFileLengthAtTorrentFile(torrentFile);
		lastTime = getLastTimeAtTorrentFile(torrentFile);
		System.out.println(torrentFileLength + " fileLength " + fileLength + " lastTime " + lastTime + "  lastModified  " + lastModified);
		if (torrentFileLength == fileLength) {
			System.out.println("MD5与本地文件匹配");

			// A sibling with the ".tp_" suffix marks an unfinished transfer, so a matching length
			// alone does not count as complete.
			File file = new File(localFile + ".tp_");
			if (file.exists())
				return false;
			return true;
		} else {
			System.out.println("MD5与本地文件不---匹配");
			return false;
		}
	}

	/**
	 * @Description:计算要下载的文件是否有缺陷
	 * @param localFile
	 *            file类型的将要下载的本地文件(判断的时候，会先从该文件目录找寻md5文件验证)
	 * @return false 残缺 true 完整
	 */
	public static boolean verifyLocalFileIntegrality(File localFile) throws IOException {
		long fileLength = 0;
		long lastTime = 0;
		long lastModified = 0;
		// Same test as the two-argument overload, but the companion file is found by adding ".md5"
		// to the local file's absolute path.
		String torrentFileName = getTorrentFileName(localFile.getAbsolutePath());
		File torrentFile = new File(torrentFileName);

		lastModified = localFile.lastModified();
		fileLength = localFile.length();
		long torrentFileLength = getFileLengthAtTorrentFile(torrentFile);
		lastTime = getLastTimeAtTorrentFile(torrentFile);
		System.out.println(torrentFileLength + " fileLength " + fileLength + " lastTime " + lastTime + "  lastModified  " + lastModified);
		if (torrentFileLength == fileLength) {
			System.out.println("MD5与本地文件匹配");
			// 需要判断同目录下以.tp_结尾的临时文件是否存在
			File file = new File(localFile + ".tp_");
			if (file.exists()) {
				Log.d("fuck", "存在临时文件");
				return false;
			}
			return true;
		} else {
			System.out.println("MD5与本地文件不---匹配");
			return false;
		}
	}

	/**
	 * @Description:验证已下载的本地文件是否正确
	 * @param localFilePath
	 *            文件路径
	 * @return
	 */
	public static boolean verifyLocalFileIntegrality(String localFilePath) {
		// The singleton's updateFileTime runs before any check, on every call.
		NiisFileTransferAidlImp.getInstance().updateFileTime(localFilePath);
		String torrentFileName = getTorrentFileName(localFilePath);
		File localFile = new File(localFilePath);
		File torrentFile = new File(torrentFileName);
		try {
			if (!localFile.exists() || !torrentFile.exists()) {
				return false;
			}
			// First checks the companion file itself: the digest recomputed over offset 64 to the
			// end must equal the one stored at 16. If it does not, the block digests cannot be
			// relied on.
			if (!Arrays.equals(getTorrentFileAllBlockMD5(torrentFile), calculateFileBlockMD5(torrentFileName, FIRST_BLOCK_START_INDEX, (int) (torrentFile.length() - FIRST_BLOCK_START_INDEX)))) {
				return false;
			}
			long fileLength = getFileLengthAtTorrentFile(torrentFile);
			int blockSize = getFileBlockSizeAtTorrentFile(torrentFile);
			// Clamps the block size to the file length, so a file shorter than one block is
			// treated as one block of its own length.
			blockSize = (int) (fileLength < blockSize ? fileLength : blockSize);
			// An empty file or an unreadable header has no block to check.
			if (blockSize <= 0) {
				return false;
			}
			// Finds the last block. For 10000 bytes in 4096-byte blocks, the index is 2, the start
			// is 8192 and 1808 bytes are hashed. For exactly 8192 bytes the index would be 2,
			// which is one past the end, so it steps back to block 1.
			int blockIndex = (int) (fileLength / blockSize);
			if ((long) blockIndex * blockSize == fileLength) {
				blockIndex--;
			}
			byte[] torrentFileBlockMD5 = getBlockMD5(torrentFile, blockIndex);
			long start = (long) blockIndex * blockSize;
			// Only the last block is hashed again and compared, not the whole file.
			byte[] localBlockMD5 = calculateFileBlockMD5(localFilePath, start, (int) (fileLength - start));
			if (Arrays.equals(torrentFileBlockMD5, localBlockMD5)) {
				return true;
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		return false;
	}

	public File getTorrentFile() {
		return torrentFile;
	}

	public void setTorrentFile(File torrentFile) {
		this.torrentFile = torrentFile;
	}
}
