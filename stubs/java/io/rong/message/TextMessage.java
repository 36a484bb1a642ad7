// Stand-in for the RongCloud chat SDK's io.rong.message.TextMessage (the SDK is not served
// anywhere): a plain text message, stored as {"content": text} under "RC:TxtMsg" (the form the
// project's own migration writes).
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:TxtMsg", flag = 3)
public class TextMessage extends MessageContent {

	public static final Parcelable.Creator<TextMessage> CREATOR = new Parcelable.Creator<TextMessage>() {
		@Override
		public TextMessage createFromParcel(Parcel source) {
			return new TextMessage(source);
		}

		@Override
		public TextMessage[] newArray(int size) {
			return new TextMessage[size];
		}
	};

	private String content;

	private TextMessage(String content) {
		this.content = content;
	}

	public static TextMessage obtain(String text) {
		return new TextMessage(text);
	}

	public TextMessage(byte[] data) {
		try {
			JSONObject json = new JSONObject(new String(data, "UTF-8"));
			if (json.has("content")) {
				content = json.optString("content");
			}
		} catch (JSONException e) {
			android.util.Log.e("TextMessage", "JSONException " + e.getMessage());
		} catch (UnsupportedEncodingException e) {
			android.util.Log.e("TextMessage", "encoding " + e.getMessage());
		}
	}

	public TextMessage(Parcel in) {
		content = ParcelUtils.readFromParcel(in);
	}

	public String getContent() {
		return content;
	}

	@Override
	public byte[] encode() {
		JSONObject json = new JSONObject();
		try {
			// Only the text is written. The SDK's TextMessage also writes its extra and its
			// sender's user info when they are set.
			json.put("content", content);
			return json.toString().getBytes("UTF-8");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, content);
	}
}
