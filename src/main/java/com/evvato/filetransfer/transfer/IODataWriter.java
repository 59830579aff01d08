/*
 * Writes bytes at a file offset and sets a file's length, each call opening and closing its own
 * RandomAccessFile in mode "rwd", which creates a missing file.
 */
package com.evvato.filetransfer.transfer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class IODataWriter {

    /**
     * Mode "rwd" writes content synchronously to storage. A file that cannot be opened throws
     * FileNotFoundException to the caller.
     */
    public static void write(byte[] data,long offset,String path) throws  IOException{

        RandomAccessFile r = null;
        try {
            r = new RandomAccessFile(path,"rwd");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
        try {
            // Seeking past the end is allowed and the write grows the file, e.g. offset 100 on a
            // 10-byte file gives 100 + data.length bytes.
            r.seek(offset);
            r.write(data,0,data.length);
        } finally {
            // The file is closed even when seek or write throws, and the exception still reaches
            // the caller.
            r.close();
        }
    }
    /**
     * setLength cuts the file to length or extends it; IO errors are printed, not thrown, so
     * callers cannot tell failure from success.
     */
    public static  void truncatFile(long length,String path){

        RandomAccessFile r = null;
        try {
            r = new RandomAccessFile(path,"rwd");
            r.setLength(length);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
