/*
 * Builds a multipart body by hand and writes it straight to an HttpURLConnection: every text
 * field, then the optional file, then the closing boundary. It then reads the reply. The single
 * static instance serves createFormFile; upload itself is static.
 */
package cn.net.fendario.xrbridge.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * Blocking multipart/form-data upload (text fields and one file); call it from a worker thread.
 */
public class HttpUtil {

	private static final String CHARSET = "UTF-8";
	private static final String LINE_END = "\r\n";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 60000;

	private static HttpUtil instance = new HttpUtil();

	private HttpUtil() {
	}

	public static HttpUtil getInstance() {
		return instance;
	}

	/**
	 * The file part for the form field fieldName; the content type follows the file name.
	 */
	public FormFile createFormFile(String fieldName, File file) {
		// Guessed from the file name's extension; an unknown extension falls back to the generic
		// binary type.
		String type = URLConnection.guessContentTypeFromName(file.getName());
		if (type == null) {
			type = "application/octet-stream";
		}
		return new FormFile(fieldName, file, type);
	}

	/**
	 * Posts params and file as one multipart form to url and returns the reply text.
	 * 
	 * @throws Exception "Response is empty" when the server answers nothing
	 */
	public static String upload(String url, Map<String, String> params, FormFile file) throws Exception {
		// The time-based suffix makes the separator unlikely to appear in the data. Every part
		// starts with "--" plus this boundary.
		String boundary = "----XRBridgeBoundary" + System.currentTimeMillis();
		// The url goes through ServerSetting.rewrite before connecting, while the error message
		// below reports the url as it was given.
		HttpURLConnection conn = (HttpURLConnection) new URL(ServerSetting.rewrite(url)).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Opening the output stream connects, so every request property has to be set before
			// this line.
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			try {
				if (params != null) {
					for (Map.Entry<String, String> entry : params.entrySet()) {
						StringBuilder sb = new StringBuilder();
						sb.append("--").append(boundary).append(LINE_END);
						sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"")
								.append(LINE_END);
						sb.append("Content-Type: text/plain; charset=").append(CHARSET).append(LINE_END);
						sb.append(LINE_END);
						// A null value is sent as an empty field. Each text part is its headers, a
						// blank line, the value and a line end.
						sb.append(entry.getValue() == null ? "" : entry.getValue()).append(LINE_END);
						out.write(sb.toString().getBytes(CHARSET));
					}
				}
				if (file != null) {
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(file.getFieldName())
							.append("\"; filename=\"").append(file.getFileName()).append("\"").append(LINE_END);
					sb.append("Content-Type: ").append(file.getContentType()).append(LINE_END);
					sb.append(LINE_END);
					out.write(sb.toString().getBytes(CHARSET));
					// The file is copied in 4 KB chunks, so its size does not bound memory use.
					InputStream in = new FileInputStream(file.getFile());
					try {
						byte[] buf = new byte[4096];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
					} finally {
						in.close();
					}
					// Ends the file's data before the next boundary line.
					out.write(LINE_END.getBytes(CHARSET));
				}
				// The closing boundary has "--" on both sides. It is written even when there are
				// no params and no file.
				out.write(("--" + boundary + "--" + LINE_END).getBytes(CHARSET));
				out.flush();
			} finally {
				out.close();
			}
			// For an error status getInputStream throws, and the exception reaches the caller.
			String reply = MultThreadHttpUtil.readAll(conn.getInputStream(), CHARSET);
			// A reply of only whitespace counts as empty.
			if (reply.trim().length() == 0) {
				throw new Exception("Error:Response is empty! url=" + url);
			}
			return reply;
		} finally {
			// The connection is released both on success and when an exception is thrown.
			conn.disconnect();
		}
	}
}
