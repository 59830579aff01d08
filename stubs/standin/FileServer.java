package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN, not the real product: a plain replacement for the file server of the management
 * system, written from what the app's file transfer (CMDProcess, RecvDataProcess, DownloadProcess,
 * UploadThread) sends and reads. It serves the files of a folder and stores uploads into it.
 *
 * Framing, ping and connect handshake as in FramedServer. Each packet is a 21-byte LE head: [0]
 * command, [1..4] the sender's conversation id, [5..8] the addressee's (0 in a first packet),
 * [9..16] int64 offset, [17..20] int32 size, then the body. Download: 0x37 request file -> 0x32
 * offer (.md5 head + name; size 1 offers the file, 0 its .md5) -> 0x33 ask for the .md5, 0x34
 * start data, 0x35 request a piece -> 0x36 data -> 0x38 all received -> 0x7A conversation over;
 * 0x60 when the file is not there. Upload: 0x32 offer -> 0x61/0x62/0x63 (exists, being uploaded,
 * same name) or 0x33 -> 0x32 .md5 -> 0x34 -> 0x36 ... -> 0x38 -> 0x32 file -> 0x34, 0x35 -> 0x36 ...
 * -> 0x38 and 0x7A once every block matches its .md5 entry. 0x39 pauses (drops) a conversation;
 * 0xFB reports a read error.
 *
 * The .md5 beside each file is the app's format: [0..16) MD5 of [16..64), [16..32) MD5 of [64..),
 * [40..48) mtime (100 ns units, as the app reads it), [48..56) length, [56..60) block size,
 * [60..64) block count, then one MD5 per block. The stand-in makes it for the files it serves and
 * checks the ones it receives.
 *
 * Settings (key=value arguments, or a properties file): ftp.ip and ftp.port (18091), the address
 * the management server's config names, and ftp.dir, the folder.
 * Run: javac -d target/stubs $(find stubs -name '*.java') && java -cp target/stubs
 * standin.FileServer stubs/standin/server.properties
 */
public class FileServer extends FramedServer {
	private static final Charset GBK = Charset.forName("GBK");
	private static final int PIECE = 65536;
	/** Offset the app subtracts from the .md5 time (ms), which it reads in 100 ns units. */
	private static final long TIME = -11644502400000L;

	/** The last conversation number given. */
	public final AtomicInteger ids = new AtomicInteger();
	private final Map<Integer, Conversation> conversations = new ConcurrentHashMap<Integer, Conversation>();
	/** Head of every packet received: command, sender's id, addressee's id, offset, size. */
	public final List<long[]> received = new CopyOnWriteArrayList<long[]>();

	private static class Conversation {
		Socket socket;
		int peer;
		File file;
		boolean upload;
		/** True while the .md5 is what is being sent or received. */
		boolean md5;
		byte[] offered;
		long length;
		long md5Length;
		ByteArrayOutputStream md5Received;
	}

	public FileServer(Properties settings) {
		super(settings, "ftp.ip", "ftp.port", "18091");
	}

	public static void main(String[] args) throws IOException {
		FileServer server = new FileServer(settings(args));
		new File(server.setting("ftp.dir")).mkdirs();
		System.out.println("file server stand-in on " + server.host() + ":" + server.start() + " serving "
				+ server.setting("ftp.dir"));
	}

	@Override
	protected void closed(Socket socket) {
		for (Map.Entry<Integer, Conversation> entry : conversations.entrySet()) {
			if (entry.getValue().socket == socket) {
				conversations.remove(entry.getKey());
			}
		}
	}

	@Override
	protected void packet(Socket socket, byte[] payload) throws IOException {
		ByteBuffer head = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
		byte cmd = head.get();
		int peer = head.getInt();
		int id = head.getInt();
		long offset = head.getLong();
		int size = head.getInt();
		byte[] body = Arrays.copyOfRange(payload, 21, payload.length);
		received.add(new long[] {cmd, peer, id, offset, size});
		Conversation c = conversations.get(id);
		if (c == null && (cmd == 0x39 || cmd == 0x7A)) {
			return; // nothing left to end
		}
		if (id != 0 && c == null) {
			send(socket, head(0x7B, 0, peer, 0, 0));
			return;
		}
		switch (cmd) {
		case 0x37:
			id = open(socket, peer, name(body, 0), false);
			c = conversations.get(id);
			if (!c.file.isFile()) {
				conversations.remove(id);
				send(socket, head(0x60, 0, peer, 0, 0));
			} else {
				offer(id, c, false);
			}
			break;
		case 0x33:
			offer(id, c, true);
			break;
		case 0x34:
		case 0x35:
			if (c.upload) {
				break;
			}
			try {
				byte[] data = c.md5 ? md5(c.file) : read(c.file, offset, size);
				send(socket, pack(head(0x36, id, peer, offset, data.length), data));
			} catch (IOException e) {
				conversations.remove(id);
				send(socket, head(0xFB, id, peer, 0, 0));
			}
			break;
		case 0x32:
			if (id == 0) {
				receiveOffer(socket, peer, offset, body);
			} else if (size == 0) {
				// the .md5 of an upload
				c.md5 = true;
				c.md5Length = offset;
				c.md5Received = new ByteArrayOutputStream();
				send(socket, pack(head(0x34, id, peer, 0, (int) offset), new byte[8]));
			} else {
				c.md5 = false;
				c.length = offset;
				requestPiece(id, c, 0x34, 0);
			}
			break;
		case 0x36:
			receiveData(id, c, offset, body);
			break;
		case 0x38:
			if (c.md5) {
				offer(id, c, false);
			} else {
				conversations.remove(id);
				send(socket, head(0x7A, id, peer, 0, 0));
			}
			break;
		case 0x39:
		case 0x7A:
			conversations.remove(id);
			if (c.upload) {
				temp(c.file).delete();
			}
			break;
		default:
			break;
		}
	}

	private int open(Socket socket, int peer, String name, boolean upload) {
		Conversation c = new Conversation();
		c.socket = socket;
		c.peer = peer;
		c.file = new File(setting("ftp.dir"), name);
		c.upload = upload;
		int id = ids.incrementAndGet();
		conversations.put(id, c);
		return id;
	}

	/** 0x32: the file (size 1) or its .md5 (size 0), with the .md5's first 16 bytes and the name. */
	private void offer(int id, Conversation c, boolean md5) throws IOException {
		c.md5 = md5;
		byte[] torrent = md5(c.file);
		String name = c.file.getName() + (md5 ? ".md5" : "") + "\0";
		send(c.socket, pack(head(0x32, id, c.peer, md5 ? torrent.length : c.file.length(), md5 ? 0 : 1),
				Arrays.copyOf(torrent, 16), name.getBytes(GBK)));
	}

	private void receiveOffer(Socket socket, int peer, long length, byte[] body) throws IOException {
		String name = name(body, 16);
		File target = new File(setting("ftp.dir"), name);
		for (Conversation other : conversations.values()) {
			if (other.upload && other.file.equals(target)) {
				send(socket, head(0x62, 0, peer, 0, 0));
				return;
			}
		}
		if (target.exists()) {
			boolean same = target.length() == length
					&& Arrays.equals(Arrays.copyOf(md5(target), 16), Arrays.copyOf(body, 16));
			send(socket, head(same ? 0x61 : 0x63, 0, peer, 0, 0));
			return;
		}
		int id = open(socket, peer, name, true);
		Conversation c = conversations.get(id);
		c.offered = Arrays.copyOf(body, 16);
		c.length = length;
		send(socket, head(0x33, id, peer, -1, -1));
	}

	private void receiveData(int id, Conversation c, long offset, byte[] data) throws IOException {
		if (c.md5) {
			c.md5Received.write(data, 0, data.length);
			byte[] torrent = c.md5Received.toByteArray();
			if (torrent.length < c.md5Length) {
				return;
			}
			boolean valid = torrent.length >= 64 && Arrays.equals(Arrays.copyOf(torrent, 16), c.offered)
					&& Arrays.equals(digest(torrent, 16, 48), Arrays.copyOf(torrent, 16))
					&& Arrays.equals(digest(torrent, 64, torrent.length - 64), Arrays.copyOfRange(torrent, 16, 32))
					&& torrent.length == 64 + 16 * ByteBuffer.wrap(torrent, 60, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
			if (!valid) {
				conversations.remove(id);
			}
			send(c.socket, head(valid ? 0x38 : 0xFB, id, c.peer, -1, -1));
			return;
		}
		File temp = temp(c.file);
		try (RandomAccessFile out = new RandomAccessFile(temp, "rw")) {
			out.seek(offset);
			out.write(data);
		}
		long next = offset + data.length;
		if (next < c.length) {
			requestPiece(id, c, 0x35, next);
			return;
		}
		byte[] torrent = c.md5Received.toByteArray();
		long bad = firstBadBlock(temp, torrent);
		if (bad >= 0) {
			requestPiece(id, c, 0x35, bad);
			return;
		}
		c.file.delete();
		temp.renameTo(c.file);
		try (FileOutputStream out = new FileOutputStream(torrentFile(c.file))) {
			out.write(torrent);
		}
		conversations.remove(id);
		send(c.socket, head(0x38, id, c.peer, -1, -1));
		send(c.socket, head(0x7A, id, c.peer, 0, 0));
	}

	private void requestPiece(int id, Conversation c, int cmd, long offset) throws IOException {
		int size = (int) Math.min(PIECE, c.length - offset);
		byte[] head = head(cmd, id, c.peer, offset, size);
		send(c.socket, cmd == 0x34 ? pack(head, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
				.putLong(offset).array()) : head);
	}

	/** Offset of the first block whose MD5 differs from the .md5 entry, -1 when all match. */
	private static long firstBadBlock(File file, byte[] torrent) throws IOException {
		ByteBuffer header = ByteBuffer.wrap(torrent, 48, 16).order(ByteOrder.LITTLE_ENDIAN);
		long length = header.getLong();
		int blockSize = header.getInt();
		int count = header.getInt();
		if (file.length() != length) {
			return 0;
		}
		for (int i = 0; i < count; i++) {
			long start = (long) i * blockSize;
			byte[] block = read(file, start, (int) Math.min(blockSize, length - start));
			if (!Arrays.equals(digest(block, 0, block.length), Arrays.copyOfRange(torrent, 64 + 16 * i, 80 + 16 * i))) {
				return start;
			}
		}
		return -1;
	}

	/** The .md5 beside file, made anew when it is missing or older than the file. */
	private static byte[] md5(File file) throws IOException {
		File torrentFile = torrentFile(file);
		if (torrentFile.isFile() && torrentFile.lastModified() >= file.lastModified()) {
			return read(torrentFile, 0, (int) torrentFile.length());
		}
		long length = file.length();
		int blockSize = blockSize(length);
		int count = blockSize == 0 ? 1 : (int) ((length + blockSize - 1) / blockSize);
		ByteBuffer torrent = ByteBuffer.allocate(64 + 16 * count).order(ByteOrder.LITTLE_ENDIAN);
		torrent.position(40);
		torrent.putLong((file.lastModified() - TIME) * 10000).putLong(length).putInt(blockSize).putInt(count);
		for (int i = 0; i < count; i++) {
			long start = (long) i * blockSize;
			byte[] block = read(file, start, (int) Math.min(blockSize, length - start));
			torrent.put(digest(block, 0, block.length));
		}
		byte[] bytes = torrent.array();
		System.arraycopy(digest(bytes, 64, bytes.length - 64), 0, bytes, 16, 16);
		System.arraycopy(digest(bytes, 16, 48), 0, bytes, 0, 16);
		try (FileOutputStream out = new FileOutputStream(torrentFile)) {
			out.write(bytes);
		}
		return bytes;
	}

	/** The app's block sizes: whole file under 128 KB, 32 KB to 512 KB up to 100 MB, then MBs. */
	private static int blockSize(long length) {
		long kb = 1024, mb = kb * kb;
		long[][] steps = {{128 * kb, 0}, {256 * kb, 32 * kb}, {512 * kb, 64 * kb}, {mb, 128 * kb},
				{10 * mb, 256 * kb}, {100 * mb, 512 * kb}, {1024 * mb, mb}, {2048 * mb, 2 * mb},
				{4096 * mb, 4 * mb}, {8192 * mb, 8 * mb}};
		for (long[] step : steps) {
			if (length < step[0]) {
				return step[1] == 0 ? (int) length : (int) step[1];
			}
		}
		return (int) (16 * mb);
	}

	private static File torrentFile(File file) {
		return new File(file.getPath() + ".md5");
	}

	private static File temp(File file) {
		return new File(file.getPath() + ".tp_");
	}

	private static byte[] read(File file, long offset, int size) throws IOException {
		byte[] data = new byte[size];
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.seek(offset);
			in.readFully(data);
		}
		return data;
	}

	private static byte[] digest(byte[] data, int from, int length) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data, from, length);
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String name(byte[] body, int from) {
		int end = from;
		while (end < body.length && body[end] != 0) {
			end++;
		}
		return new String(body, from, end - from, GBK);
	}

	private static byte[] head(int cmd, int sender, int addressee, long offset, int size) {
		return ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN).put((byte) cmd).putInt(sender)
				.putInt(addressee).putLong(offset).putInt(size).array();
	}

	private static byte[] pack(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}
}
