// Stand-in for the game's own server (the /bs/... endpoints the app posts to, its images and web
// pages). Not the real server: a plain HTTP server on the loopback address, with its state in
// memory, seeded from /gameserver/data.json on the class path. The endpoints are in Handlers.
package gameserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The HTTP plumbing and the state. POST /bs/METHOD (or any other POST path) with a JSON body or a
 * multipart form goes to {@link Handlers#handle}; GET of an image path (/pic/..., /img/..., or a
 * name ending in .png/.jpg/.jpeg/.gif) gives a PNG; any other GET gives a plain HTML page.
 */
public class GameServer {

	static final Charset UTF8 = Charset.forName("UTF-8");
	static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * The state: the seed file's tree, changed in place by the endpoints. Top-level keys: users,
	 * friends, groups, bidsystems, portal, inbox, faults, seq (the change counter), and whatever
	 * later endpoints add.
	 */
	final ObjectNode data;
	/** sessionid -> uid; a user has only the sessionid of his last login. */
	final Map<String, Integer> sessions = new HashMap<String, Integer>();
	/** Device ids seen by load/install. */
	final Set<String> devices = new HashSet<String>();
	/** msisdn -> {code, time sent in ms}; the last code sent to that number. */
	final Map<String, Object[]> smsCodes = new HashMap<String, Object[]>();
	/** Numbers whose last code was confirmed (regcode/repwdcode). */
	final Set<String> verified = new HashSet<String>();
	/** Uploaded pictures by uid. */
	final Map<Integer, byte[]> portraits = new HashMap<Integer, byte[]>();

	final SecureRandom random = new SecureRandom();
	private final Handlers[] handlers = { new Handlers(this), new SocialHandlers(this), new ChatHandlers(this),
			new MatchHandlers(this), new PracticeHandlers(this), new MyselfHandlers(this) };
	private HttpServer http;
	private ExecutorService executor;
	/** The push listener (PushServer), started with the server. */
	PushServer push;

	private GameServer() throws IOException {
		InputStream in = GameServer.class.getResourceAsStream("/gameserver/data.json");
		if (in == null) {
			throw new IOException("/gameserver/data.json is not on the class path");
		}
		try {
			data = (ObjectNode) MAPPER.readTree(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Starts a server on 127.0.0.1:port (0 = a free port) with the seed state.
	 */
	public static GameServer start(int port) throws IOException {
		GameServer s = new GameServer();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		s.executor = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "gameserver");
				t.setDaemon(true);
				return t;
			}
		});
		s.http.setExecutor(s.executor);
		final GameServer server = s;
		s.http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				server.serve(ex);
			}
		});
		s.http.start();
		s.push = PushServer.start(port == 0 ? 0 : port + 1);
		return s;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** http://127.0.0.1:PORT, the base of the links the server hands out. */
	public String getBase() {
		return "http://127.0.0.1:" + getPort();
	}

	/** The push listener started with this server. */
	public PushServer getPush() {
		return push;
	}

	public void stop() {
		push.stop();
		http.stop(0);
		executor.shutdownNow();
	}

	/** The state tree (for looking at what the app stored). */
	public ObjectNode getData() {
		return data;
	}

	/** The last SMS code "sent" to msisdn, or null. */
	public synchronized String getSmsCode(String msisdn) {
		Object[] c = smsCodes.get(msisdn);
		return c == null ? null : (String) c[0];
	}

	/** Starts the server on the port given (default 39001) until the process ends. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 39001;
		GameServer s = start(port);
		System.out.println("gameserver: listening on " + s.getBase());
		Thread.currentThread().join();
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
				servePost(ex, path);
			} else if (isImagePath(path)) {
				send(ex, 200, "image/png", image(path, ex.getRequestURI().getRawQuery()));
			} else {
				send(ex, 200, "text/html; charset=UTF-8", page(path).getBytes(UTF8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", ("error: " + e).getBytes(UTF8));
		} finally {
			ex.close();
		}
	}

	private void servePost(HttpExchange ex, String path) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		String method = path.startsWith("/") ? path.substring(1) : path;
		if (method.startsWith("bs/")) {
			method = method.substring(3);
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		ObjectNode req;
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			req = MAPPER.createObjectNode();
			parseMultipart(body, type, req, files);
		} else {
			String text = new String(body, UTF8).trim();
			JsonNode n = text.length() == 0 ? null : MAPPER.readTree(text);
			req = n instanceof ObjectNode ? (ObjectNode) n : MAPPER.createObjectNode();
		}
		ObjectNode resp;
		synchronized (this) {
			resp = null;
			try {
				for (int i = 0; i < handlers.length && resp == null; i++) {
					resp = handlers[i].handle(method, req, files);
				}
			} catch (Handlers.NoSession e) {
				resp = MAPPER.createObjectNode().put("rcode", Handlers.AUTH);
			}
		}
		if (resp == null) {
			System.err.println("gameserver: no endpoint " + method + " " + req);
			ObjectNode r = MAPPER.createObjectNode();
			r.put("rcode", "9999");
			r.put("msg", "no endpoint " + method);
			send(ex, 404, "application/json; charset=UTF-8", MAPPER.writeValueAsBytes(r));
			return;
		}
		send(ex, 200, "application/json; charset=UTF-8", MAPPER.writeValueAsBytes(resp));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	/** Text parts go into req as strings, file parts (those with a filename) into files. */
	private static void parseMultipart(byte[] body, String type, ObjectNode req, Map<String, byte[]> files) {
		int b = type.indexOf("boundary=");
		if (b < 0) {
			return;
		}
		String boundary = type.substring(b + 9).trim();
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		byte[] delim = ("--" + boundary).getBytes(UTF8);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the boundary
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
			int next = indexOf(body, delim, start);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, UTF8);
			int dataStart = headEnd + 4;
			int dataEnd = next - 2; // CRLF before the boundary
			byte[] part = new byte[Math.max(0, dataEnd - dataStart)];
			System.arraycopy(body, dataStart, part, 0, part.length);
			String name = headerParam(head, "name");
			if (name != null) {
				if (headerParam(head, "filename") != null) {
					files.put(name, part);
				} else {
					req.put(name, new String(part, UTF8));
				}
			}
			pos = next;
		}
	}

	private static String headerParam(String head, String param) {
		String key = " " + param + "=\"";
		int i = head.indexOf(key);
		if (i < 0) {
			key = ";" + param + "=\"";
			i = head.indexOf(key);
		}
		if (i < 0) {
			return null;
		}
		int s = i + key.length();
		int e = head.indexOf('"', s);
		return e < 0 ? null : head.substring(s, e);
	}

	private static int indexOf(byte[] a, byte[] p, int from) {
		outer: for (int i = from; i <= a.length - p.length; i++) {
			for (int j = 0; j < p.length; j++) {
				if (a[i + j] != p[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---- images and pages ----

	private static boolean isImagePath(String path) {
		String p = path.toLowerCase();
		return p.startsWith("/pic/") || p.startsWith("/img/") || p.endsWith(".png") || p.endsWith(".jpg")
				|| p.endsWith(".jpeg") || p.endsWith(".gif");
	}

	/** An uploaded portrait for /pic/portrait?uid=N, else a solid placeholder whose colour follows the path. */
	private synchronized byte[] image(String path, String query) {
		String uid = queryParam(query, "uid");
		if ("/pic/portrait".equals(path) && uid != null) {
			try {
				byte[] up = portraits.get(Integer.valueOf(uid));
				if (up != null) {
					return up;
				}
			} catch (NumberFormatException e) {
				// not a number: the placeholder
			}
		}
		int h = (path + (uid == null ? "" : uid)).hashCode();
		return png(64, 64, 0x404040 | (h & 0xbfbfbf));
	}

	private static String page(String path) {
		String p = path.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + p + "</title></head>"
				+ "<body><h1>" + p + "</h1><p>Stand-in page of the game server.</p></body></html>\n";
	}

	static String queryParam(String query, String name) {
		if (query == null) {
			return null;
		}
		for (String kv : query.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0 && kv.substring(0, e).equals(name)) {
				try {
					return URLDecoder.decode(kv.substring(e + 1), "UTF-8");
				} catch (IOException ex) {
					return kv.substring(e + 1);
				}
			}
		}
		return null;
	}

	/** A solid-colour RGB PNG of w x h. */
	static byte[] png(int w, int h, int rgb) {
		try {
			byte[] raw = new byte[h * (1 + w * 3)];
			for (int y = 0, i = 0; y < h; y++) {
				raw[i++] = 0; // filter: none
				for (int x = 0; x < w; x++) {
					raw[i++] = (byte) (rgb >> 16);
					raw[i++] = (byte) (rgb >> 8);
					raw[i++] = (byte) rgb;
				}
			}
			Deflater d = new Deflater();
			d.setInput(raw);
			d.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!d.finished()) {
				z.write(buf, 0, d.deflate(buf));
			}
			d.end();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			writeInt(ihdr, w);
			writeInt(ihdr, h);
			ihdr.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bit, RGB
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		writeInt(out, data.length);
		byte[] t = type.getBytes(UTF8);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	// ---- state helpers for the handlers ----

	/** The array data[key], made when missing. */
	ArrayNode list(String key) {
		JsonNode n = data.get(key);
		if (!(n instanceof ArrayNode)) {
			n = data.putArray(key);
		}
		return (ArrayNode) n;
	}

	/** The object data[key], made when missing. */
	ObjectNode obj(String key) {
		JsonNode n = data.get(key);
		if (!(n instanceof ObjectNode)) {
			n = data.putObject(key);
		}
		return (ObjectNode) n;
	}

	/** The next value of the change counter data.seq (lasttime of the incremental lists). */
	int nextSeq() {
		int s = data.path("seq").asInt(1) + 1;
		data.put("seq", s);
		return s;
	}

	/** The first element of data[key] whose field equals value (int or text compare), or null. */
	ObjectNode find(String key, String field, Object value) {
		Iterator<JsonNode> it = list(key).elements();
		while (it.hasNext()) {
			JsonNode n = it.next();
			JsonNode f = n.get(field);
			if (f == null || f.isNull()) {
				continue;
			}
			if (value instanceof Integer ? f.asInt() == ((Integer) value).intValue() : f.asText().equals(String.valueOf(value))) {
				return (ObjectNode) n;
			}
		}
		return null;
	}

	ObjectNode user(int uid) {
		return find("users", "uid", Integer.valueOf(uid));
	}

	/** The user whose nickname (any case) or phone number is name, or null. */
	ObjectNode userByName(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		Iterator<JsonNode> it = list("users").elements();
		while (it.hasNext()) {
			JsonNode u = it.next();
			if (name.equalsIgnoreCase(u.path("uname").asText()) || name.equals(u.path("msisdn").asText())) {
				return (ObjectNode) u;
			}
		}
		return null;
	}

	/** The user named by uid + sessionid of a login this server answered, or null (answer 9998). */
	ObjectNode session(ObjectNode req) {
		String sid = req.path("sessionid").asText(null);
		Integer uid = sid == null ? null : sessions.get(sid);
		if (uid == null || uid.intValue() != req.path("uid").asInt(-1)) {
			return null;
		}
		return user(uid.intValue());
	}

	/** Ends every session, as the server's session timeout does: later requests get 9998. */
	public synchronized void endSessions() {
		sessions.clear();
	}

	/** A new sessionid for uid; the user's earlier one expires. */
	String newSession(int uid) {
		Iterator<Map.Entry<String, Integer>> it = sessions.entrySet().iterator();
		while (it.hasNext()) {
			if (it.next().getValue().intValue() == uid) {
				it.remove();
			}
		}
		String sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		sessions.put(sid, Integer.valueOf(uid));
		return sid;
	}

	/** The URL of uid's portrait on this server. */
	String portraitUrl(int uid) {
		ObjectNode u = user(uid);
		return getBase() + "/pic/portrait?uid=" + uid + "&lut=" + (u == null ? 0 : u.path("lut").asInt());
	}

	/** A path from the seed ("/pic/x.png") made absolute on this server; other text unchanged. */
	String link(String path) {
		return path != null && path.startsWith("/") ? getBase() + path : path;
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8));
			StringBuilder sb = new StringBuilder();
			for (byte x : d) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
