/*
 * Tests the .md5 companion files through two VerifyMD5 classes, one in filemd5 and one in consts,
 * and the MD5Thread worker that checks entries queued on a MyList. zerosWithMd5 builds a file of
 * zeros and writes its companion by hand. At offset 16 it writes the digest of the block-digest
 * list; from offset 48 come the length, block size, block count and the block digests, of which
 * only the last is filled in. Both verifiers must accept a 3 GiB file and refuse an empty one, and
 * the worker must report an unreadable entry and go on to the next.
 */
package com.evvato.filetransfer.filemd5;

import static com.evvato.TestHost.waitFor;
import static org.junit.Assert.*;

import com.evnetix.utils.ByteUtil;
import com.evvato.TestHost;
import com.evvato.filetransfer.bean.MD5FileMessage;
import com.evvato.filetransfer.bean.TorrentMessage;
import com.evvato.filetransfer.notify.IMD5CompleteNotify;
import com.evvato.filetransfer.notify.IRecvMD5StateChangeNotify;
import com.evvato.filetransfer.utils.MyList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** The .md5 companion files that downloads and uploads are checked against. */
@RunWith(RobolectricTestRunner.class)
public class VerifyMD5Test {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A file of zeros and its .md5, with the digests of the last block and of the block list. */
	private File zerosWithMd5(String name, long length, int block, int count) throws Exception {
		File file = new File(folder.getRoot(), name);
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			// setLength extends the file with zeros without writing each byte, so a 3 GiB file is
			// quick to make.
			raf.setLength(length);
		}
		byte[] blocks = new byte[count * 16];
		// The last block's length is the total length minus (count-1) full blocks: 3221225472 -
		// 767 * 4194304 = 4194304. For the empty file it is 0 - 0 = 0, giving the digest of no
		// bytes.
		byte[] last = MessageDigest.getInstance("MD5").digest(new byte[(int) (length - (long) (count - 1) * block)]);
		// Only the last block's digest is filled in and the rest stay zero, so a verifier that
		// checked every block would refuse this file.
		System.arraycopy(last, 0, blocks, (count - 1) * 16, 16);
		try (RandomAccessFile md5 = new RandomAccessFile(file.getPath() + ".md5", "rw")) {
			md5.seek(16);
			md5.write(MessageDigest.getInstance("MD5").digest(blocks));
			md5.seek(48);
			// The length goes through long2Bytes_c because 3L << 30 exceeds Integer.MAX_VALUE;
			// block and count are ints.
			md5.write(ByteUtil.long2Bytes_c(length));
			md5.write(ByteUtil.int2Byte_c(block));
			md5.write(ByteUtil.int2Byte_c(count));
			md5.write(blocks);
		}
		return file;
	}

	@Test
	public void bothVerifiersFindTheLastBlockOfAFileOver2GBAndRefuseAnEmptyOne() throws Exception {
		// 3L << 30 is 3 GiB, past any int offset, and 4 << 20 is 4 MiB; 768 blocks of 4 MiB cover
		// the file exactly.
		String big = zerosWithMd5("big.bin", 3L << 30, 4 << 20, 768).getPath();
		assertTrue(VerifyMD5.verifyLocalFileIntegrality(big));
		assertTrue(com.evvato.filetransfer.consts.VerifyMD5.verifyLocalFileIntegrality(big));

		// Length 0, block 0, count 1: both verifiers must return false even though the digests
		// written are consistent.
		String empty = zerosWithMd5("empty.bin", 0, 0, 1).getPath();
		assertFalse(VerifyMD5.verifyLocalFileIntegrality(empty));
		assertFalse(com.evvato.filetransfer.consts.VerifyMD5.verifyLocalFileIntegrality(empty));
	}

	@Test
	public void aFileThatCannotBeReadIsReportedAndTheWorkerGoesOn() throws Exception {
		final List<String> heard = new CopyOnWriteArrayList<String>();
		class Listener implements IMD5CompleteNotify, IRecvMD5StateChangeNotify {
			public void md5FileCompleteNotify(File file) {
				heard.add(file.getName());
			}

			public void md5FileStateChange(File file, int group, int index, boolean isSuccess) {
				heard.add(file.getName() + " " + group + " " + isSuccess);
			}
		}
		Listener listener = new Listener();
		MyList<TorrentMessage> list = new MyList<TorrentMessage>();
		MD5Thread worker = new MD5Thread(list);
		worker.start();
		File gone = folder.newFile("gone.bin.md5");
		// gone.bin itself never exists and its .md5 is empty, so this entry cannot be checked.
		list.add(new TorrentMessage(listener, listener, 1, 0, new File(folder.getRoot(), "gone.bin").getPath(),
				new MD5FileMessage(0, 100, 100, 1, gone)));
		TestHost.write(new File(folder.getRoot(), "here.bin"), 100);
		File here = new File(folder.getRoot(), "here.bin.md5");
		list.add(new TorrentMessage(listener, listener, 2, 0, new File(folder.getRoot(), "here.bin").getPath(),
				new MD5FileMessage(0, 100, 100, 1, here)));
		assertTrue(heard.toString(), waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return heard.contains("here.bin.md5");
			}
		}, 5000));
		// exit is called only after here.bin has been heard, which shows the worker moved past the
		// failed entry.
		worker.exit();
		// The failure is heard as group -1 with false, and the empty .md5 has been removed by the
		// time of the check below.
		assertTrue(heard.toString(), heard.contains("gone.bin.md5 -1 false"));
		assertFalse(gone.exists());
	}
}
