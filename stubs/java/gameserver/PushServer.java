// Stand-in for the game's push server (the socket push/PushClient connects to). Not the real
// server: a plain listener on the loopback address speaking the client's framing (8-byte
// little-endian header: command, body length; Heartbeat 0, Register 1 with the uid, PushMsg 2,
// PushAck 3) that pushes what the game server stand-in's endpoints hand it.
package gameserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The push listener. A client registers its uid; {@link #push} then sends that uid a PushMsg of a
 * type with a text. Pushes to a uid with no connection are kept and sent when it registers.
 */
public class PushServer {

	static final int HEARTBEAT = 0, REGISTER = 1, PUSH_MSG = 2, PUSH_ACK = 3;

	private final ServerSocket server;
	/** uid -> the socket of its latest Register. */
	private final Map<Integer, Socket> clients = new HashMap<Integer, Socket>();
	/** uid -> pushes waiting for its connection ({type, text}). */
	private final Map<Integer, List<Object[]>> waiting = new HashMap<Integer, List<Object[]>>();
	/** Every push made: "uid type text", for looking at what the server sent. */
	private final List<String> sent = new ArrayList<String>();
	private int lastId;

	private PushServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	/** Starts a listener on 127.0.0.1:port (0 = a free port). */
	public static PushServer start(int port) throws IOException {
		final PushServer p = new PushServer(port);
		Thread t = new Thread(new Runnable() {
			public void run() {
				p.acceptLoop();
			}
		}, "pushserver");
		t.setDaemon(true);
		t.start();
		return p;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// closing anyway
		}
		synchronized (this) {
			for (Socket s : clients.values()) {
				close(s);
			}
			clients.clear();
		}
	}

	/** The pushes made so far, each "uid type text". */
	public synchronized List<String> getSent() {
		return new ArrayList<String>(sent);
	}

	/** Sends uid a push of this type (101 invitation, 102 start, 103 chat, 104 refusal). */
	public synchronized void push(int uid, int type, String text) {
		sent.add(uid + " " + type + " " + text);
		System.out.println("pushserver: to " + uid + " type " + type + ": " + text);
		Socket s = clients.get(Integer.valueOf(uid));
		if (s == null || !send(s, type, text)) {
			List<Object[]> l = waiting.get(Integer.valueOf(uid));
			if (l == null) {
				l = new ArrayList<Object[]>();
				waiting.put(Integer.valueOf(uid), l);
			}
			l.add(new Object[] { Integer.valueOf(type), text });
		}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				Thread t = new Thread(new Runnable() {
					public void run() {
						read(s);
					}
				}, "pushserver-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Reads the client's messages until it closes: Register binds its uid, the rest is let be. */
	private void read(Socket s) {
		try {
			InputStream in = s.getInputStream();
			byte[] head = new byte[8];
			for (;;) {
				if (!readFully(in, head, 8)) {
					break;
				}
				int cmd = le(head, 0);
				int len = le(head, 4);
				if (len < 0 || len > 1016) {
					break;
				}
				byte[] body = new byte[len];
				if (!readFully(in, body, len)) {
					break;
				}
				if (cmd == REGISTER && len >= 4) {
					register(le(body, 0), s);
				}
			}
		} catch (IOException e) {
			// the client went away
		}
		synchronized (this) {
			clients.values().remove(s);
		}
		close(s);
	}

	private synchronized void register(int uid, Socket s) {
		clients.put(Integer.valueOf(uid), s);
		List<Object[]> l = waiting.remove(Integer.valueOf(uid));
		if (l != null) {
			for (Object[] m : l) {
				send(s, ((Integer) m[0]).intValue(), (String) m[1]);
			}
		}
	}

	/** PushMsg body: id, 0, type, 0, text length, UTF-8 text. */
	private boolean send(Socket s, int type, String text) {
		byte[] t = text.getBytes(GameServer.UTF8);
		byte[] m = new byte[8 + 20 + t.length];
		putLe(m, 0, PUSH_MSG);
		putLe(m, 4, 20 + t.length);
		putLe(m, 8, ++lastId);
		putLe(m, 16, type);
		putLe(m, 24, t.length);
		System.arraycopy(t, 0, m, 28, t.length);
		try {
			OutputStream out = s.getOutputStream();
			out.write(m);
			out.flush();
			return true;
		} catch (IOException e) {
			clients.values().remove(s);
			return false;
		}
	}

	private static boolean readFully(InputStream in, byte[] b, int n) throws IOException {
		int got = 0;
		while (got < n) {
			int r = in.read(b, got, n - got);
			if (r <= 0) {
				return false;
			}
			got += r;
		}
		return true;
	}

	private static int le(byte[] b, int i) {
		return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (b[i + 3] & 0xff) << 24;
	}

	private static void putLe(byte[] b, int i, int v) {
		b[i] = (byte) v;
		b[i + 1] = (byte) (v >> 8);
		b[i + 2] = (byte) (v >> 16);
		b[i + 3] = (byte) (v >> 24);
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
