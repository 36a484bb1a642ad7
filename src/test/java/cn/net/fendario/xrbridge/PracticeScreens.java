package cn.net.fendario.xrbridge;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Base of the practice area's tests: the requests of another user's phone (straight to the
 * server stand-in).
 */
public abstract class PracticeScreens extends AppScreenTest {

	static final ObjectMapper JSON = new ObjectMapper();

	/** What another phone sends: POST /bs/METHOD with a JSON body. */
	JsonNode post(String method, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + screen.getPort() + "/bs/" + method)
				.openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		c.getOutputStream().write(body.getBytes("UTF-8"));
		InputStream in = c.getInputStream();
		try {
			return JSON.readTree(in);
		} finally {
			in.close();
		}
	}

	static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			b.append(String.format("%02x", x & 0xff));
		}
		return b.toString();
	}

	/** Logs a user in on another phone; returns "uid":N,"sessionid":"..." for its requests. */
	String phone(String name, String password) throws Exception {
		JsonNode r = post("authen/login", "{\"uname\":\"" + name + "\",\"pwd\":\"" + md5(password) + "\"}");
		return "\"uid\":" + r.path("uid").asInt() + ",\"sessionid\":\"" + r.path("sessionid").asText() + "\"";
	}

	/** Waits until the push server sent a push whose "uid type text" starts with prefix. */
	void untilPushed(final String prefix) {
		until("push " + prefix, new Until() {
			boolean done() {
				for (String p : screen.server().getPush().getSent()) {
					if (p.startsWith(prefix)) {
						return true;
					}
				}
				return false;
			}
		});
	}
}
