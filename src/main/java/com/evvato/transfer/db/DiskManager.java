/*
 * Frees disk space by deleting the oldest recorded files until the free space on filePath's
 * volume, plus the bytes deleted so far, reaches RESERVE_SIZE. Records come from DBManeger.query
 * in modifytime order, and each chosen file is deleted from disk and from its table. Returns true
 * when there was already enough space or enough was freed. Returns false when the records run out
 * or the oldest remaining record fails TimeUtils.canDelete.
 */
package com.evvato.transfer.db;

import android.util.Log;

import com.evvato.filetransfer.utils.FileUtils;
import com.evvato.filetransfer.utils.TimeUtils;

import java.util.List;

public class DiskManager {

    /**
     * 200 * 1024 * 1024 = 209,715,200 bytes, which fits in an int. The field is public and not
     * final, so other code can change the threshold.
     */
    public static int RESERVE_SIZE = 200 * 1024 * 1024; // 硬盘预留空间

    /**
     * 磁盘清理算法
     */
    public static boolean cleanDisk(String filePath, DBManeger dbManeger) {
        Log.i("testC", "获取文件空闲大小之前" + filePath);
        long fileFreeSize = FileUtils.getFileFreesize(filePath);
        Log.i("testC", "进入 磁盘清理空闲空间大小 " + fileFreeSize);
        // 剩余空间不足预留空间时进行清理
        if (fileFreeSize < RESERVE_SIZE) {
            List<FileBean> query = dbManeger.query();
            long deleteSize = 0; // 叠加已删除的文件大小
            // Free space is read once, so progress is tracked by deleteSize: with 150 MB free and
            // files of 30 and 40 MB, the loop runs twice, reaching 180 and then 220 MB, and then
            // returns true.
            while (fileFreeSize + deleteSize < RESERVE_SIZE) { // 在剩余预留空间不足时
                Log.i("testC", fileFreeSize + "  fileFreeSize   " + deleteSize);
                if (query.size() > 0) {
                    // 删除最早的文件
                    Log.i("testC", query.size() + "  数据库数据条数");
                    FileBean fileBean = query.get(0);
                    String modifyTime = fileBean.getModifyTime();
                    // The first too-new record ends the cleanup, since every later record in the
                    // sorted list is newer still.
                    boolean isCanDelete = TimeUtils.canDelete(modifyTime);
                    Log.d("testC", modifyTime + "      " + TimeUtils.getTime());
                    // 修改时间不满足删除条件，不删除，中断磁盘清理
                    if (!isCanDelete) {
                        return false;
                    }
                    // Removed from the in-memory list so the next pass looks at the next-oldest
                    // record.
                    query.remove(0); // 删除该数据库记录
                    String filename = fileBean.getFileName();
                    // deleteSize grows by whatever FileUtils.deleteFile returns for this file.
                    deleteSize += FileUtils.deleteFile(filename);// 删除硬盘文件
                    dbManeger.delete(filename); // 删除数据库记录
                    Log.i("testC", "删除了" + filename + "     文件大小" + deleteSize);
                } else {
                    return false;
                }
            }
            Log.i("testC", "跳出了删除文件的while");
            // 预留空间足够，迭代停止
            return true;
        }
        return true;
    }

}
