package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN, not the real product: a plain replacement for the management server that commands the
 * player devices, written from what the app sends and reads, so that NetService and
 * MultNetService have a server to talk to on this machine.
 *
 * One TCP port serves both:
 * - HTTP: POST /player answers {"retData":{"ip":..,"port":..}} (where to connect); any GET answers
 *   {"cip":"<caller's address>"} (the public-IP lookup that redirect_url names);
 * - the binary protocol: frames int32 LE (payload length + 4) + payload; a bare 00000000 ping is
 *   answered by a bare FFFFFFFF; the 12-byte connect handshake is echoed; commands are an 18-byte
 *   LE head (ptrContext, protocol, command, paramCount, dataSize, return) plus int32 LE length +
 *   bytes per parameter. 273/1 (device handshake) is answered with typeID 4 (registered), 5 (not
 *   registered) or 6 (that ID is connected elsewhere); 273/100 with the server-config XML; any
 *   other command is echoed with its head and parameters.
 *
 * Settings (key=value arguments, or a properties file as the only argument; see server.properties):
 * host, port, register (comma-separated device IDs), connect.ip/connect.port (the address POST
 * /player hands out) and the values of the server config. A line "protocol command [text...]" on
 * standard input pushes that command, each text as a GBK parameter, to every connected device.
 *
 * Run: javac -d target/stubs $(find stubs -name '*.java') && java -cp target/stubs
 * standin.ManagementServer stubs/standin/server.properties
 */
public class ManagementServer extends FramedServer {
	private static final Charset GBK = Charset.forName("GBK");

	private final Map<String, Socket> authorised = new ConcurrentHashMap<String, Socket>();
	/** Device ID and name of every 273/1 handshake received, in order. */
	public final List<String[]> handshakes = new CopyOnWriteArrayList<String[]>();

	public static class Command {
		public int context;
		public short protocol, command;
		public int result;
		public List<byte[]> params = new ArrayList<byte[]>();
	}

	public ManagementServer(Properties settings) {
		super(settings, "host", "port", "18090");
	}

	public static void main(String[] args) throws IOException {
		ManagementServer server = new ManagementServer(settings(args));
		System.out.println("management server stand-in on " + server.host() + ":" + server.start());
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = stdin.readLine()) != null;) {
			String[] words = line.trim().split("\\s+");
			if (words.length < 2) {
				continue;
			}
			byte[][] params = new byte[words.length - 2][];
			for (int i = 2; i < words.length; i++) {
				params[i - 2] = words[i].getBytes(GBK);
			}
			System.out.println("pushed to " + server.push(Short.parseShort(words[0]), Short.parseShort(words[1]), params)
					+ " device(s)");
		}
	}

	/** Sends a command the server starts (ptrContext 0) to every connected device. */
	public synchronized int push(short protocol, short command, byte[]... params) throws IOException {
		Command c = new Command();
		c.protocol = protocol;
		c.command = command;
		c.result = 1;
		for (byte[] param : params) {
			c.params.add(param);
		}
		int count = 0;
		for (Socket socket : devices()) {
			send(socket, encode(c));
			count++;
		}
		return count;
	}

	@Override
	protected void closed(Socket socket) {
		authorised.values().remove(socket);
	}

	@Override
	protected boolean otherProtocol(Socket socket, byte[] first, DataInputStream in) throws IOException {
		String start = new String(first, "ISO-8859-1");
		if (start.equals("POST") || start.equals("GET ")) {
			http(socket, start, in);
			return true;
		}
		return false;
	}

	@Override
	protected void packet(Socket socket, byte[] payload) throws IOException {
		ByteBuffer buffer = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
		Command c = new Command();
		c.context = buffer.getInt();
		c.protocol = buffer.getShort();
		c.command = buffer.getShort();
		short count = buffer.getShort();
		buffer.getInt();
		c.result = buffer.getInt();
		for (int i = 0; i < count; i++) {
			byte[] param = new byte[buffer.getInt()];
			buffer.get(param);
			c.params.add(param);
		}
		if (c.protocol == 273 && c.command == 1) {
			authorise(socket, c);
		} else if (c.protocol == 273 && c.command == 100) {
			c.params.clear();
			c.params.add(serverConfig(socket).getBytes("UTF-8"));
			send(socket, encode(c));
		} else {
			send(socket, encode(c));
		}
	}

	/**
	 * param0 is the device's handshake: flag(4) typeID(4) ID (NUL-ended) ... name(63) NUL flag(4).
	 * The answer is the same structure with typeID set.
	 */
	private void authorise(Socket socket, Command c) throws IOException {
		byte[] shake = c.params.get(0);
		String id = cString(shake, 8, shake.length);
		String name = cString(shake, shake.length - 68, shake.length - 5);
		handshakes.add(new String[] {id, name});
		int type = 5;
		if (("," + setting("register") + ",").contains("," + id + ",")) {
			Socket other = authorised.get(id);
			if (other != null && other != socket && !other.isClosed()) {
				type = 6;
			} else {
				type = 4;
				authorised.put(id, socket);
			}
		}
		byte[] answer = shake.clone();
		ByteBuffer.wrap(answer, 4, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(type);
		c.params.clear();
		c.params.add(answer);
		send(socket, encode(c));
	}

	/** The XML IPXmlParser.parseDOM reads, for the address the device connected to. */
	private String serverConfig(Socket socket) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config>\n"
				+ "    <server ip=\"" + socket.getLocalAddress().getHostAddress() + "\" port=\"" + socket.getLocalPort() + "\">\n"
				+ "        <ip>" + setting("ftp.ip") + "</ip>\n"
				+ "        <port>" + setting("ftp.port") + "</port>\n"
				+ "        <RTDA HttpServer=\"" + setting("rtda.ip") + "\" HttpPort=\"" + setting("rtda.port") + "\"/>\n"
				+ "        <ICS HttpServer=\"" + setting("ics.ip") + "\" HttpPort=\"" + setting("ics.port") + "\"/>\n"
				+ "        <DAUS TcpServer=\"" + setting("daus.ip") + "\" TcpPort=\"" + setting("daus.port") + "\"/>\n"
				+ "        <HTTP>\n            <serverip>" + setting("http.ip") + "</serverip>\n            <serverport>"
				+ setting("http.port") + "</serverport>\n            <cdn>" + setting("http.cdn") + "</cdn>\n        </HTTP>\n"
				+ "        <LOG>\n            <serverip>" + setting("log.ip") + "</serverip>\n            <serverport>"
				+ setting("log.port") + "</serverport>\n            <logservertype>" + setting("log.type")
				+ "</logservertype>\n        </LOG>\n"
				+ "        <LOG2>\n            <serverip>" + setting("log2.ip") + "</serverip>\n            <serverport>"
				+ setting("log2.port") + "</serverport>\n        </LOG2>\n"
				+ "        <DEMAND>\n            <serverip>" + setting("demand.ip") + "</serverip>\n            <serverport>"
				+ setting("demand.port") + "</serverport>\n            <isdownload>" + setting("demand.isdownload")
				+ "</isdownload>\n            <updatetime>" + setting("demand.updatetime")
				+ "</updatetime>\n            <demandservertype>" + setting("demand.type") + "</demandservertype>\n        </DEMAND>\n"
				+ "        <NGINX>\n            <serverip>" + setting("nginx.ip") + "</serverip>\n            <serverport>"
				+ setting("nginx.port") + "</serverport>\n            <livename>" + setting("nginx.live")
				+ "</livename>\n        </NGINX>\n"
				+ "        <HLS>\n            <serverip>" + setting("hls.ip") + "</serverip>\n            <serverport>"
				+ setting("hls.port") + "</serverport>\n            <cdn>" + setting("hls.cdn") + "</cdn>\n        </HLS>\n"
				+ "        <redirect>\n            <url>" + settings.getProperty("redirect", "http://" + host() + ":"
				+ port() + "/cityjson") + "</url>\n        </redirect>\n"
				+ "        <ADCONFIG>\n            <adjson>" + escape(setting("adjson")) + "</adjson>\n        </ADCONFIG>\n"
				+ "        <WRITELIST>\n            <webip>" + setting("webip") + "</webip>\n        </WRITELIST>\n"
				+ "        <CLEAN_COOKIE>" + setting("cleancookie") + "</CLEAN_COOKIE>\n"
				+ "        <AI>\n            <server>" + setting("ai.server") + "</server>\n            <port>"
				+ setting("ai.port") + "</port>\n        </AI>\n"
				+ "        <ICSDOWNLOAD>\n            <icsdownip>" + setting("icsdown.ip") + "</icsdownip>\n            <icsdownport>"
				+ setting("icsdown.port") + "</icsdownport>\n        </ICSDOWNLOAD>\n"
				+ "        <FEIXIAN>\n            <serverip>" + setting("feixian.ip") + "</serverip>\n            <serverport>"
				+ setting("feixian.port") + "</serverport>\n        </FEIXIAN>\n"
				+ "    </server>\n</config>\n";
	}

	private void http(Socket socket, String start, DataInputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
		String requestLine = start + reader.readLine();
		int contentLength = 0;
		for (String line; (line = reader.readLine()) != null && !line.isEmpty();) {
			if (line.toLowerCase().startsWith("content-length:")) {
				contentLength = Integer.parseInt(line.substring(15).trim());
			}
		}
		reader.skip(contentLength);
		String body;
		if (requestLine.startsWith("POST") && requestLine.contains("/player")) {
			body = "{\"retData\":{\"ip\":\"" + settings.getProperty("connect.ip", host()) + "\",\"port\":"
					+ settings.getProperty("connect.port", "" + port()) + "}}";
		} else {
			body = "{\"cip\":\"" + socket.getInetAddress().getHostAddress() + "\"}";
		}
		byte[] bytes = body.getBytes("UTF-8");
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
				+ "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		out.write(bytes);
		out.flush();
		socket.close();
	}

	private static byte[] encode(Command c) {
		ByteArrayOutputStream params = new ByteArrayOutputStream();
		for (byte[] param : c.params) {
			params.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(param.length).array(), 0, 4);
			params.write(param, 0, param.length);
		}
		ByteBuffer head = ByteBuffer.allocate(18 + params.size()).order(ByteOrder.LITTLE_ENDIAN);
		head.putInt(c.context).putShort(c.protocol).putShort(c.command).putShort((short) c.params.size())
				.putInt(params.size() - 4 * c.params.size()).putInt(c.result).put(params.toByteArray());
		return head.array();
	}

	private static String cString(byte[] data, int from, int to) {
		int end = from;
		while (end < to && data[end] != 0) {
			end++;
		}
		return new String(data, from, end - from, GBK);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
