package cn.net.fendario.xrbridge.alipay;

/**
 * The result string of an Alipay payment, resultStatus={9000};memo={...};result={...}. Only the
 * status is kept: "9000" paid, "8000" awaiting confirmation, anything else not paid.
 */
public class Result {

	public String resultStatus;

	public Result(String rawResult) {
		// The status is the text between the braces after resultStatus=; a result without it
		// leaves resultStatus null.
		if (rawResult == null) {
			return;
		}
		String key = "resultStatus={";
		int start = rawResult.indexOf(key);
		if (start < 0) {
			return;
		}
		start += key.length();
		int end = rawResult.indexOf("}", start);
		if (end >= 0) {
			resultStatus = rawResult.substring(start, end);
		}
	}
}
