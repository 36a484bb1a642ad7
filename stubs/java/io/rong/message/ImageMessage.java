// Stand-in for the RongCloud chat SDK's io.rong.message.ImageMessage (the SDK is not served
// anywhere): a picture message, stored under "RC:ImgMsg" as {"thumUri": ..., "imageUri": ...};
// both are file: URIs of the picture copied into the sender's store folder (loadable in a WebView).
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:ImgMsg", flag = 3)
public class ImageMessage extends MessageContent {

	public static final Parcelable.Creator<ImageMessage> CREATOR = new Parcelable.Creator<ImageMessage>() {
		@Override
		public ImageMessage createFromParcel(Parcel source) {
			return new ImageMessage(source);
		}

		@Override
		public ImageMessage[] newArray(int size) {
			return new ImageMessage[size];
		}
	};

	private Uri thumUri;
	private Uri localUri;

	private ImageMessage(Uri thumUri, Uri localUri) {
		this.thumUri = thumUri;
		this.localUri = localUri;
	}

	public static ImageMessage obtain(Uri thumUri, Uri localUri) {
		return new ImageMessage(thumUri, localUri);
	}

	public ImageMessage(byte[] data) {
		try {
			JSONObject json = new JSONObject(new String(data, "UTF-8"));
			if (json.has("thumUri")) {
				thumUri = Uri.parse(json.optString("thumUri"));
			}
			if (json.has("imageUri")) {
				localUri = Uri.parse(json.optString("imageUri"));
			}
		} catch (JSONException e) {
			android.util.Log.e("ImageMessage", "JSONException " + e.getMessage());
		} catch (UnsupportedEncodingException e) {
			android.util.Log.e("ImageMessage", "encoding " + e.getMessage());
		}
	}

	public ImageMessage(Parcel in) {
		String t = ParcelUtils.readFromParcel(in);
		String l = ParcelUtils.readFromParcel(in);
		thumUri = t != null ? Uri.parse(t) : null;
		localUri = l != null ? Uri.parse(l) : null;
	}

	public Uri getThumUri() {
		return thumUri;
	}

	public Uri getLocalUri() {
		return localUri;
	}

	@Override
	public byte[] encode() {
		// Here thumUri is written as a URI string and the local picture's URI goes under imageUri.
		// The SDK's ImageMessage instead stores a Base64 thumbnail under content and the uploaded
		// remote URI under imageUri.
		JSONObject json = new JSONObject();
		try {
			if (thumUri != null) {
				json.put("thumUri", thumUri.toString());
			}
			if (localUri != null) {
				json.put("imageUri", localUri.toString());
			}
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
		ParcelUtils.writeToParcel(dest, thumUri != null ? thumUri.toString() : null);
		ParcelUtils.writeToParcel(dest, localUri != null ? localUri.toString() : null);
	}
}
