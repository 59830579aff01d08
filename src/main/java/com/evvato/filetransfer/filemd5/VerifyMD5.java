/*
 * Builds and reads an MD5 sidecar file (the local file name plus ".md5") that describes a local
 * file for transfer checks. requestCreateMD5TorrentFile writes a 64-byte header: two 16-byte MD5
 * slots left as zeros, an 8-byte zero field, an encoded modification time, the file length, and a
 * block size and block count chosen from the file length. It then adds a task to the static
 * md5TaskList, which every instance shares. The static readers seek to the fixed offsets defined
 * by the constants, so they depend on that write order. The verifyLocalFileIntegrality overloads
 * combine these readers with fresh MD5 computations or length checks to decide whether a local
 * file is complete.
 */
package com.evvato.filetransfer.filemd5;

import android.util.Log;

import com.evvato.filetransfer.bean.MD5FileMessage;
import com.evvato.filetransfer.bean.TorrentMessage;
import com.evvato.filetransfer.notify.IMD5CompleteNotify;
import com.evvato.filetransfer.notify.IRecvMD5StateChangeNotify;
import com.evvato.filetransfer.utils.MyList;
import com.evnetix.utils.ByteUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

/**
 * MD5操作工具类
 */
public class VerifyMD5 {



    public static final int TORRENTS_MD5_NEED_LENGTH = 48;

    /**
     * Width of every MD5 slot: the two header digests and each per-block entry after the header.
     */
    public static final int MD5_LENGTH = 16;

    /**
     * 字节单位
     */
    public static final long CONST_KB_SIZE = 1024;
    public static final long CONST_MB_SIZE = 1024 * 1024;
    /**
     * 1024 * 1024 * 1024 is evaluated as an int (2^30, which fits) and then widened, so the later
     * multiplications such as CONST_GB_SIZE * 8 run in long arithmetic.
     */
    public static final long CONST_GB_SIZE = 1024 * 1024 * 1024;

    /**
     * 获取最后修改日期
     */
    public static final int LAST_MODIFIED_START_INDEX = MD5_LENGTH * 2 + 8;
    /**
     * Header layout implied by these offsets: 0–15 file MD5, 16–31 MD5 of the block MD5 list,
     * 32–39 a zero field, 40–47 time, 48–55 file length, 56–59 block size, 60–63 block count, and
     * per-block MD5s from 64.
     */
    public static final int LAST_MODIFIED_LENGTH = 8;
    /**
     * 获取本地文件长度开始的index
     */
    public static final int FILE_LENGTH_START_INDEX = LAST_MODIFIED_START_INDEX + LAST_MODIFIED_LENGTH;
    public static final int FILE_LENGTH = 8;
    /**
     * 分块方式:块大小
     */
    public static final int FILE_BLOCK_START_INDEX = FILE_LENGTH_START_INDEX + FILE_LENGTH;
    /**
     * The block size is stored in 4 bytes, which the split rules always allow, since the largest
     * block is 16 MB.
     */
    public static final int FILE_BLOCK_SIZE = 4;
    /**
     * 分块方式:块总数
     */
    public static final int FILE_BLOCKCOUNT_START_INDEX = FILE_BLOCK_START_INDEX + FILE_BLOCK_SIZE;
    /**
     * Block count starts at offset 60; the block MD5 list begins right after it at
     * FIRST_BLOCK_START_INDEX, 64.
     */
    public static final int FILE_BLOCKCOUNT_SIZE = 4;




    /**
     * 第一块MD5开始的index
     */
    public static final int FIRST_BLOCK_START_INDEX = FILE_BLOCKCOUNT_START_INDEX + FILE_BLOCKCOUNT_SIZE;


    /**
     * 时间差，毫秒
     */
    public static final long TIME = -11644502400000L;

    /**
     * MD5种子文件对象
     */
    private File torrentFile ;


    /**
     * 待生成MD5的任务队列
     */
    public static List<TorrentMessage> md5TaskList = new MyList<TorrentMessage>();


    /**
     * 客户端请求创建MD5Torrent文件，写入文件头后加入生成MD5的任务队列
     *
     * @param priority 文件优先级
     */
    public void requestCreateMD5TorrentFile(
            IMD5CompleteNotify md5CompleteNotify,
            IRecvMD5StateChangeNotify md5StateChangeNotify,
            int serviceType, int priority, String localFilePath) throws FileNotFoundException {


        Log.d("test2","进来了没requestCreateMD5TorrentFile");
        //获取文件
        File localFile = new File(localFilePath);
        // A missing path or a directory is rejected before any sidecar is created or queued.
        if (!localFile.exists() || localFile.isDirectory()) {
            throw new FileNotFoundException("本地文件的路径不正确,可能是目录");
        }

        //创建种子文件
        String torrentFileName = getTorrentFileName(localFile.getName());
        // The sidecar sits next to the local file. getParent returns null for a bare name with no
        // directory, in which case the torrentFile field is not reassigned.
        String localFileParentPath = localFile.getParent();
        if (localFileParentPath != null) {
            torrentFile = new File(localFileParentPath, torrentFileName);
        }

        // Mode "rw" creates the sidecar if it is missing but does not truncate an existing one;
        // the writes below replace only its first 64 bytes.
        RandomAccessFile torrentRaf = new RandomAccessFile(torrentFile, "rw");
        // File.length and File.lastModified return 0 when the file cannot be read, and these
        // values go straight into the header and the queued message.
        long fileLength = localFile.length();//文件长度
        long lastModified = localFile.lastModified();//文件最后修改日期
        System.out.println("lastModified"+lastModified);
        try {
            //文件MD5
            torrentRaf.writeLong(0);
            torrentRaf.writeLong(0);
            //分块MD5的MD5
            torrentRaf.writeLong(0);
            torrentRaf.writeLong(0);
            // This zero field keeps the time at offset 40. The next write stores the time as
            // (lastModified - TIME) * 10000, i.e. 100-ns units shifted by TIME, which
            // getLastTimeAtTorrentFile reverses.
            torrentRaf.write(ByteUtil.long2Bytes_c(0L));
            //文件最后修改时间
            torrentRaf.write(ByteUtil.long2Bytes_c((lastModified - TIME) * 10000));

            //文件大小
            torrentRaf.write(ByteUtil.long2Bytes_c(fileLength));

            /**
             * 根据文件大小进行分块
             */
            int[] sizeAndCount = getBlockSizeAndCount(fileLength);
            //块大小
            int blockSize = sizeAndCount[0];
            // The block size is written as 4 bytes at offset 56.
            torrentRaf.write(ByteUtil.int2Byte_c(blockSize));
            //块总数
            int blockCount = sizeAndCount[1];
            // The block count is written at offset 60, completing the 64-byte header.
            torrentRaf.write(ByteUtil.int2Byte_c(blockCount));
            // The header is closed before the task is queued, so it is fully written by the time
            // the task is added to md5TaskList.
            torrentRaf.close();
            // The message carries the same header values plus the sidecar, so the queued task does
            // not need to re-read the header.
            MD5FileMessage md5FileMessage=new MD5FileMessage(lastModified,fileLength,blockSize,blockCount,torrentFile);

            TorrentMessage torrentMessage=new TorrentMessage(md5CompleteNotify,md5StateChangeNotify,serviceType,priority,localFilePath,md5FileMessage);
            // md5TaskList is static, so every VerifyMD5 instance adds to the same queue.
            md5TaskList.add(torrentMessage);
            Log.d("test2","加入集合,给专门的线程负责生成MD5");
        } catch (IOException e) {
            // On a write failure the task is not queued, and whatever part of the header was
            // already written stays on disk.
            e.printStackTrace();
            try {
                torrentRaf.close();
            } catch (IOException e1) {
            }
        }
    }


    /**
     * 根据文件大小获取块大小和块总数据
     *
     * @param fileLength
     * @return
     */
    private int[] getBlockSizeAndCount(long fileLength) {
        // Files under 128 KB form one block as long as the whole file; an empty file gives block
        // size 0 and count 1.
        if (fileLength < 128 * 1024) {
            return new int[]{(int) fileLength, 1};
        } else if (fileLength < 256 * 1024) {
            // Block size doubles per tier: 32 KB below 256 KB, then 64 KB, 128 KB, 256 KB below 10
            // MB, and 512 KB below 100 MB.
            return getSizeAndCountMAX100M(fileLength, 32);
        } else if (fileLength < 512 * 1024) {
            return getSizeAndCountMAX100M(fileLength, 64);
        } else if (fileLength < CONST_MB_SIZE) {
            return getSizeAndCountMAX100M(fileLength, 128);
        } else if (fileLength < CONST_MB_SIZE * 10) {
            return getSizeAndCountMAX100M(fileLength, 256);
        } else if (fileLength < CONST_MB_SIZE * 100) {
            return getSizeAndCountMAX100M(fileLength, 512);
        } else if (fileLength < CONST_GB_SIZE * 1) {
            // From 100 MB the block sizes are in megabytes: 1 MB below 1 GB, then 2, 4 and 8 MB,
            // and 16 MB from 8 GB up. For example, 3 GB uses 4 MB blocks, which gives 3072 / 4 =
            // 768 blocks.
            return getSizeAndCount(fileLength, 1);
        } else if (fileLength < CONST_GB_SIZE * 2) {
            return getSizeAndCount(fileLength, 2);
        } else if (fileLength < CONST_GB_SIZE * 4) {
            return getSizeAndCount(fileLength, 4);
        } else if (fileLength < CONST_GB_SIZE * 8) {
            return getSizeAndCount(fileLength, 8);
        } else {
            return getSizeAndCount(fileLength, 16);
        }
    }

    private int[] getSizeAndCount(long fileLength, int divisor) {
        // divisor is in megabytes. The count rounds up, so 300 MB plus one byte with 1 MB blocks
        // gives 300 full blocks plus 1, which is 301.
        long splitSize = divisor * CONST_MB_SIZE;
        long remainder = fileLength % splitSize;
        return new int[]{(int) splitSize, remainder == 0 ? (int) (fileLength / splitSize) : (int) (fileLength / splitSize) + 1};
    }

    private int[] getSizeAndCountMAX100M(long fileLength, int divisor) {
        // divisor is in kilobytes here, for files under 100 MB.
        long splitSize = divisor * CONST_KB_SIZE;
        // Rounds the count up. For 200 KB with divisor 32: 204800 / 32768 = 6 with a remainder,
        // so the count is 7; 192 KB is exactly 6 blocks.
        long remainder = fileLength % splitSize;
        return new int[]{(int) splitSize, remainder == 0 ? (int) (fileLength / splitSize) : (int) (fileLength / splitSize) + 1};
    }


    //=============================tools===================================//
    /**
     * 根据文件路径，开始下标，块大小获取文件块MD5，输出长度为16
     *
     * @param offset
     * @param count
     * @return
     */
    public static byte[] calculateFileBlockMD5(String localFilePath, long offset, long count) {
        // Returns null for a non-positive count, a negative offset, or a file that cannot be
        // opened or read; the whole block is read into memory at once, so count must fit an int.
        if (count <= 0 || offset < 0) {
            return null;
        }
        byte[] buffer = new byte[(int) count];
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        RandomAccessFile local = null;
        try {
            local = new RandomAccessFile(localFilePath, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        try {
            local.seek(offset);
            local.read(buffer, 0, buffer.length);
        } catch (IOException e1) {
            e1.printStackTrace();
            try {
                if (local != null) {
                    local.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        digest.update(buffer);
        // Digests whatever is in the buffer after the single read; an MD5 digest is always 16
        // bytes.
        byte[] digestArray = digest.digest();
        try {
            local.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return digestArray;
    }

    /**
     * 通过byte[]，获取byte[]的MD5
     *
     * @param bytes
     * @return
     */
    public static byte[] calculateDataMD5(byte[] bytes) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Hashes the whole array in one call and returns a 16-byte digest.
        return digest.digest(bytes);
    }

    public static String getTorrentFileName(String localFileName) {
        // The suffix is appended to whatever string is passed, so a full path gives a full sidecar
        // path, as used at the absolute-path overload.
        return localFileName + ".md5";
    }



    /**
     * 获取种子文件头部的文件MD5
     *
     * @param torrentFile
     * @return
     * @throws FileNotFoundException
     */
    public static byte[] getTorrentFileMD5(File torrentFile) throws FileNotFoundException {
        byte[] buffer = new byte[16];
        // A missing sidecar raises FileNotFoundException to the caller; a read error returns null
        // instead.
        RandomAccessFile torrentFileRaf = new RandomAccessFile(torrentFile, "r");
        try {
            // Reads offsets 0–15, the file MD5 slot, which stays zero until something fills it.
            torrentFileRaf.read(buffer, 0, buffer.length);
            torrentFileRaf.close();
            return buffer;
        } catch (IOException e) {
                e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取种子文件中分块MD5的MD5
     *
     * @param torrentFile
     * @return
     * @throws FileNotFoundException
     */
    public static byte[] getTorrentFileAllBlockMD5(File torrentFile) throws FileNotFoundException {
        byte[] buffer = new byte[16];
        RandomAccessFile torrentFileRaf = new RandomAccessFile(torrentFile, "r");
        try {
            // Skips the first 16 bytes to reach the MD5 of the block MD5 list at offset 16.
            torrentFileRaf.seek(MD5_LENGTH);
            torrentFileRaf.read(buffer, 0, buffer.length);
            torrentFileRaf.close();
            return buffer;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 客户端请求本地种子文件最后修改日期
     *
     * @param torrentFile
     * @return
     * @throws FileNotFoundException
     */
    public static long getLastTimeAtTorrentFile(File torrentFile) throws FileNotFoundException {

        RandomAccessFile torrentFileRaf = new RandomAccessFile(torrentFile, "r");
        try {
            torrentFileRaf.seek(LAST_MODIFIED_START_INDEX);
            // readLong reads 8 bytes at offset 40, and the value is passed through the same
            // ByteUtil long conversions used for the other long fields.
            long time = ByteUtil.bytes2Long(ByteUtil.long2Bytes_c(torrentFileRaf.readLong()));
            //100纳秒单位换算成毫秒，再加上时间差，精确到秒
            long restartLastTime = (time / 10000 + TIME) / 1000 * 1000;
            torrentFileRaf.close();
            return restartLastTime;
        } catch (IOException e) {
                e.printStackTrace();
            return -1;
        }
    }

    /**
     * 客户端请求种子文件对应的文件大小
     *
     * @param torrentFile
     * @return
     * @throws FileNotFoundException
     */
    public static long getFileLengthAtTorrentFile(File torrentFile) throws FileNotFoundException {
        // Returns -1 when the read fails; a missing sidecar throws instead.
        long fileLength = -1;
        RandomAccessFile torrentFileRaf = new RandomAccessFile(torrentFile, "r");
        try {
            // The file length field is at offset 48.
            torrentFileRaf.seek(FILE_LENGTH_START_INDEX);
            fileLength = ByteUtil.bytes2Long(ByteUtil.long2Bytes_c(torrentFileRaf.readLong()));
            torrentFileRaf.close();
        } catch (IOException e) {
                fileLength = -1;
                e.printStackTrace();
        }

        return fileLength;
    }

    /**
     * 客户端请求种子文件对应的块大小
     *
     * @param torrentFile
     * @return
     * @throws FileNotFoundException
     */
    public static int getFileBlockSizeAtTorrentFile(File torrentFile) throws FileNotFoundException {

        int blockSize = -1;
        RandomAccessFile torrentFileRaf = new RandomAccessFile(torrentFile, "r");
        try {
            // The block size field is at offset 56; the method returns -1 if the read fails.
            torrentFileRaf.seek(FILE_BLOCK_START_INDEX);
            blockSize = ByteUtil.byte2Int(ByteUtil.int2Byte_c(torrentFileRaf.readInt()));
            torrentFileRaf.close();
        } catch (IOException e) {

                e.printStackTrace();
        }
        return blockSize;
    }

    /**
     * 客户端请求种子文件对应的块总数
     *
     * @param torrentFile
     * @return
     * @throws FileNotFoundException
     */
    public static int getFileBlockCountAtTorrentFile(File torrentFile) throws FileNotFoundException {

        int blockCount = -1;
        RandomAccessFile torrentFileRaf = new RandomAccessFile(torrentFile, "r");
        try {
            // The block count field is at offset 60; the method returns -1 if the read fails.
            torrentFileRaf.seek(FILE_BLOCKCOUNT_START_INDEX);
            blockCount = ByteUtil.byte2Int(ByteUtil.int2Byte_c(torrentFileRaf.readInt()));

            torrentFileRaf.close();
        } catch (IOException e) {

                e.printStackTrace();
        }
        return blockCount;
    }

    /**
     * 根据种子文件，获取目标块的MD5
     *
     * @param torrentFile
     * @param blockIndex  目标块的index
     * @return
     */
    public static byte[] getBlockMD5(File torrentFile, long blockIndex) {
        RandomAccessFile torrentFileRaf = null;
        try {
            torrentFileRaf = new RandomAccessFile(torrentFile, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        byte[] buffer = new byte[MD5_LENGTH];
        // Block entries are 16 bytes each after the 64-byte header, so block 3 starts at 64 + 3 *
        // 16 = 112.
        long blockMD5Place = FIRST_BLOCK_START_INDEX + blockIndex * MD5_LENGTH;//跳转到块MD5的位置
        //跳转
        try {
            torrentFileRaf.seek(blockMD5Place);
            torrentFileRaf.read(buffer, 0, buffer.length);
            torrentFileRaf.close();
            return buffer;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }



    /**
     * 根据MD5验证本地文件
     *
     * @param torrentFile 文件MD5和部分字节
     * @param localFile   本地文件
     * @return true 校验通过；false, 校验失败
     * @throws IOException
     */
    public static boolean verifyLocalFileIntegrality(File torrentFile, File localFile) throws IOException {




        // A missing sidecar makes this first read throw FileNotFoundException to the caller. The
        // pass/fail decision below depends only on the length match and the ".tp_" check.
        long fileLength = getFileLengthAtTorrentFile(torrentFile);
        long lastTime = getLastTimeAtTorrentFile(torrentFile);
        long localModified = localFile.lastModified();
        long localFileLength = localFile.length();
        System.out.println(fileLength + " fileLength " + localFileLength + " lastTime " + lastTime + "  lastModified  " + localModified);


        if (fileLength == localFileLength) {
            System.out.println("MD5与本地文件匹配");
        } else {
            System.out.println("MD5与本地文件不---匹配");
            return false;
        }

        //存在临时文件说明未传输完成
        File tempFile = new File(localFile + ".tp_");


        // A file named local path + ".tp_" causes false even when the lengths match.
        if (!tempFile.exists()) {
            return true;
        }

        return false;

    }
    /**
     * 根据MD5验证本地文件
     *
     * @param localFile   本地文件
     * @return true 校验通过；false, 校验失败
     * @throws IOException
     */
    public static boolean verifyLocalFileIntegrality(File localFile) throws IOException {



        // Builds the sidecar path from the absolute path, giving "/dir/a.mp4.md5" for
        // "/dir/a.mp4".
        String torrentFilePath = getTorrentFileName(localFile.getAbsolutePath());

        File torrentFile=new File(torrentFilePath);

        long fileLength = getFileLengthAtTorrentFile(torrentFile);

        long lastTime = getLastTimeAtTorrentFile(torrentFile);
        long localModified = localFile.lastModified();
        long localFileLength = localFile.length();
        System.out.println(fileLength + " fileLength " + localFileLength + " lastTime " + lastTime + "  lastModified  " + localModified);


        if (fileLength == localFileLength) {
            System.out.println("MD5与本地文件匹配");
        } else {
            System.out.println("MD5与本地文件不---匹配");
            return false;
        }

        //存在临时文件说明未传输完成
        File tempFile = new File(localFile + ".tp_");


        // Same rule as the two-file overload: the lengths must match and no ".tp_" file may exist.
        if (!tempFile.exists()) {
            return true;
        }
        Log.d("fuck","存在临时文件");

        return false;

    }

    /**
     * 根据MD5验证本地文件
     *
     * @param localFilePath 本地文件路径
     * @return true 校验通过；false, 校验失败
     */
    public static boolean verifyLocalFileIntegrality(String localFilePath) {
        //种子文件路径 xxx.mp4.md5
        String torrentFilePath = getTorrentFileName(localFilePath);
        // Unlike the other overloads, this one checks stored digests against recomputed ones and
        // returns false, rather than throwing, when either file is missing.
        File localFile = new File(localFilePath);
        File torrentFile = new File(torrentFilePath);
        try {
            /**
             * 步骤一：
             *       比较种子文件中记录的分块MD5的MD5与重新计算的结果
             */
            if (localFile.exists() && torrentFile.exists()) {
                //完整种子文件MD5与分块MD5的MD5
                byte[] storedAllBlockMD5 = getTorrentFileAllBlockMD5(torrentFile);
                // Bytes from offset 64 to the end of the torrent file are the block MD5 list, so
                // this digest must equal the 16 bytes stored at offset 16.
                byte[] computedAllBlockMD5 = calculateFileBlockMD5(torrentFilePath, FIRST_BLOCK_START_INDEX, (int) (torrentFile.length() - FIRST_BLOCK_START_INDEX));

                // If the digest of the block list does not match, the last-block check is skipped
                // and the method returns false.
                if (Arrays.equals(storedAllBlockMD5, computedAllBlockMD5)) {
                    //步骤二：比较最后一块的MD5
                    long fileLength = getFileLengthAtTorrentFile(torrentFile);
                    int blockSize = getFileBlockSizeAtTorrentFile(torrentFile);
                    // Clamps the block size to the file length, so a file smaller than one block
                    // is treated as a single block.
                    blockSize = fileLength < blockSize ? (int) fileLength : blockSize;
                    // An empty file or an unreadable header has no block to check.
                    if (blockSize <= 0) {
                        return false;
                    }
                    // Finds the block holding the last byte. For 204800 bytes with 32768-byte
                    // blocks, 204800 / 32768 = 6 with a remainder, so the index stays 6. For
                    // exactly 196608 bytes the product matches, so the index drops to 5.
                    int lastBlockIndex = (int) (fileLength / blockSize);
                    if ((long) lastBlockIndex * blockSize == fileLength) {
                        lastBlockIndex--;
                    }
                    byte[] storedLastBlockMD5 = getBlockMD5(torrentFile, lastBlockIndex);

                    // For the 204800-byte example the offset is 6 * 32768 = 196608, so only the
                    // final 8192 bytes are hashed. An exact multiple hashes a full block.
                    long lastBlockOffset = (long) blockSize * lastBlockIndex;
                    byte[] computedLastBlockMD5 = calculateFileBlockMD5(localFilePath, lastBlockOffset, (int) (fileLength - lastBlockOffset));
                    // Only the last block and the block list digest are compared; the other blocks
                    // are not re-hashed here.
                    if (Arrays.equals(storedLastBlockMD5, computedLastBlockMD5)) {
                        //最后一个MD5块
                        return true;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Reached for missing files, either digest mismatch, or a FileNotFoundException from a
        // header read.
        return false;
    }


    /**
     * 获取种子文件对象
     *
     * @return
     */
    public File getTorrentFile() {

        // Returns the sidecar set by requestCreateMD5TorrentFile or setTorrentFile, or null if
        // neither has set it.
        return torrentFile;
    }

    /**
     * 设置种子文件对象
     */
    public void setTorrentFile(File torrentFile) {

        this.torrentFile = torrentFile;
    }

}
