package cn.net.fendario.xrbridge.util;

import java.net.URI;

/**
 * The system property "xrbridge.server" (for example http://127.0.0.1:39001) points the app at
 * another server. Where it is set, requests go to it in place of the scheme and host of the URL
 * the code names; path and query stay. Where it is not set, URLs stay as written.
 */
public class ServerSetting {

	public static final String PROPERTY = "xrbridge.server";

	/**
	 * The URL to send to: the given one, or the same path and query on the set server.
	 */
	public static String rewrite(String url) {
		String server = System.getProperty(PROPERTY);
		if (server == null || server.trim().length() == 0) {
			return url;
		}
		server = server.trim();
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		int start = url.indexOf("://");
		if (start < 0) {
			return url;
		}
		int pathStart = url.indexOf('/', start + 3);
		return pathStart < 0 ? server + "/" : server + url.substring(pathStart);
	}

	/**
	 * The host name of the set server, or null where the property is not set.
	 */
	public static String getHost() {
		String server = System.getProperty(PROPERTY);
		if (server == null || server.trim().length() == 0) {
			return null;
		}
		return URI.create(server.trim()).getHost();
	}
}
