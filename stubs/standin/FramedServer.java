package standin;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN, not the real product: what the stand-in servers share, as the app's net core reads it.
 * Frames are int32 LE (payload length + 4) + payload; a bare 00000000 ping is answered by a bare
 * FFFFFFFF; the 12-byte connect handshake (0xAE first) is echoed; every other payload goes to
 * packet().
 */
public abstract class FramedServer {
	protected final Properties settings;
	private final String hostKey, portKey, defaultPort;
	private ServerSocket serverSocket;
	private Thread acceptor;
	private final Set<Socket> devices = ConcurrentHashMap.newKeySet();

	/** The server listens on the address the settings hostKey and portKey name. */
	protected FramedServer(Properties settings, String hostKey, String portKey, String defaultPort) {
		this.settings = settings;
		this.hostKey = hostKey;
		this.portKey = portKey;
		this.defaultPort = defaultPort;
	}

	/** A properties file as the only argument, or key=value arguments. */
	protected static Properties settings(String[] args) throws IOException {
		Properties settings = new Properties();
		if (args.length == 1 && !args[0].contains("=")) {
			try (FileInputStream in = new FileInputStream(args[0])) {
				settings.load(in);
			}
		} else {
			for (String arg : args) {
				settings.setProperty(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			}
		}
		return settings;
	}

	public Properties settings() {
		return settings;
	}

	protected String host() {
		return settings.getProperty(hostKey, "127.0.0.1");
	}

	protected String setting(String key) {
		return settings.getProperty(key, "");
	}

	/** Listens on the port setting (0 for any), records the port taken there and returns it. */
	public int start() throws IOException {
		serverSocket = new ServerSocket(Integer.parseInt(settings.getProperty(portKey, defaultPort)), 50,
				InetAddress.getByName(host()));
		settings.setProperty(portKey, "" + port());
		acceptor = new Thread(getClass().getSimpleName()) {
			@Override
			public void run() {
				try {
					while (true) {
						final Socket socket = serverSocket.accept();
						new Thread() {
							@Override
							public void run() {
								serve(socket);
							}
						}.start();
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
		return port();
	}

	public int port() {
		return serverSocket.getLocalPort();
	}

	/** Returns once the port is free again: the socket is only released when its acceptor ends. */
	public void stop() throws IOException {
		serverSocket.close();
		dropConnections();
		try {
			acceptor.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Closes every device connection, as a server that goes down does. */
	public void dropConnections() throws IOException {
		for (Socket socket : devices) {
			socket.close();
		}
	}

	/** Number of device connections open now. */
	public int connections() {
		return devices.size();
	}

	protected Set<Socket> devices() {
		return devices;
	}

	/** Lets a subclass take a connection whose first 4 bytes are not a frame; true when taken. */
	protected boolean otherProtocol(Socket socket, byte[] first, DataInputStream in) throws IOException {
		return false;
	}

	protected abstract void packet(Socket socket, byte[] payload) throws IOException;

	/** The connection has ended. */
	protected void closed(Socket socket) {
	}

	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] first = new byte[4];
			in.readFully(first);
			if (otherProtocol(socket, first, in)) {
				return;
			}
			devices.add(socket);
			for (int length = le(first);; length = readInt(in)) {
				if (length == 0) {
					synchronized (socket) {
						socket.getOutputStream().write(new byte[] {-1, -1, -1, -1});
					}
					continue;
				}
				if (length == -1) {
					continue;
				}
				byte[] payload = new byte[length - 4];
				in.readFully(payload);
				if (payload.length == 12 && payload[0] == (byte) 0xAE) {
					send(socket, payload);
				} else {
					packet(socket, payload);
				}
			}
		} catch (IOException e) {
			// the device closed the connection
		} finally {
			devices.remove(socket);
			closed(socket);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	protected static void send(Socket socket, byte[] payload) throws IOException {
		synchronized (socket) {
			OutputStream out = socket.getOutputStream();
			out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(payload.length + 4).array());
			out.write(payload);
			out.flush();
		}
	}

	private static int readInt(DataInputStream in) throws IOException {
		byte[] b = new byte[4];
		in.readFully(b);
		return le(b);
	}

	protected static int le(byte[] b) {
		return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}
}
