package cn.net.fendario.xrbridge.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP POST of a text body; call it from a worker thread.
 */
public class MultThreadHttpUtil {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Posts body (encoded in charset) to url and returns the reply decoded in charset.
	 * 
	 * @throws Exception "Response is empty" when the server answers nothing
	 */
	public static String httpPost(String url, String body, String charset) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(ServerSetting.rewrite(url)).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/json; charset=" + charset);
			byte[] data = body.getBytes(charset);
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
				out.flush();
			} finally {
				out.close();
			}
			String reply = readAll(conn.getInputStream(), charset);
			if (reply.trim().length() == 0) {
				throw new Exception("Error:Response is empty! url=" + url);
			}
			return reply;
		} finally {
			conn.disconnect();
		}
	}

	static String readAll(InputStream in, String charset) throws Exception {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return new String(bos.toByteArray(), charset);
		} finally {
			in.close();
		}
	}
}
