/*
 * Chat message content that travels as JSON bytes over the wire and as a Parcel inside the app.
 * encode writes the five fields as UTF-8 JSON, and the byte[] constructor reads them back. The
 * Parcel constructor reads the fields in the order writeToParcel writes them. The MessageTag value
 * is the type name this content is registered under with the chat library.
 */
package cn.net.fendario.xrbridge.rongyun;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imkit.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证消息：好友申请（msgtype 1，inviterid 为用户id）或群组邀请（msgtype 2，inviterid 为群组id），
 * 在系统会话 "verify" 中，处理状态保存在消息的 extra 中。
 */
@MessageTag(value = "XR:VerifyMsg", flag = 3)
public class VerifyMessage extends MessageContent {

	/**
	 * Rebuilds a message through the Parcel constructor, as Parcelable requires when the message
	 * is passed in a Parcel.
	 */
	public static final Parcelable.Creator<VerifyMessage> CREATOR = new Parcelable.Creator<VerifyMessage>() {

		@Override
		public VerifyMessage createFromParcel(Parcel source) {
			return new VerifyMessage(source);
		}

		@Override
		public VerifyMessage[] newArray(int size) {
			return new VerifyMessage[size];
		}
	};

	private int msgtype;
	private int inviterid;
	private String invitername;
	private String portraituri;
	private String verifymessage;

	public int getMsgtype() {
		return msgtype;
	}

	public int getInviterid() {
		return inviterid;
	}

	public String getInvitername() {
		return invitername;
	}

	public String getPortraituri() {
		return portraituri;
	}

	public String getVerifymessage() {
		return verifymessage;
	}

	@Override
	public byte[] encode() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("msgtype", msgtype);
			jsonObj.put("inviterid", inviterid);
			// org.json's put with a null value drops the key, so null strings are left out of the
			// JSON.
			jsonObj.put("invitername", invitername);
			jsonObj.put("portraituri", portraituri);
			jsonObj.put("verifymessage", verifymessage);
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
		try {
			return jsonObj.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only if UTF-8 encoding fails.
		return null;
	}

	public VerifyMessage(byte[] data) {
		String jsonStr = null;
		try {
			jsonStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// Each key is read only when it is present, so a missing key leaves 0 for the ints and
			// null for the strings. A non-numeric msgtype or inviterid gives 0 through optInt.
			if (jsonObj.has("msgtype")) {
				msgtype = jsonObj.optInt("msgtype");
			}
			if (jsonObj.has("inviterid")) {
				inviterid = jsonObj.optInt("inviterid");
			}
			if (jsonObj.has("invitername")) {
				invitername = jsonObj.optString("invitername");
			}
			if (jsonObj.has("portraituri")) {
				portraituri = jsonObj.optString("portraituri");
			}
			if (jsonObj.has("verifymessage")) {
				verifymessage = jsonObj.optString("verifymessage");
			}
		} catch (JSONException e) {
			// Bad JSON is only logged, and every field keeps its default.
			RLog.e(this, "JSONException", e.getMessage());
		}
	}

	public VerifyMessage(Parcel in) {
		// Must read in exactly the order writeToParcel writes: the two ints, then invitername,
		// portraituri and verifymessage.
		msgtype = ParcelUtils.readIntFromParcel(in);
		inviterid = ParcelUtils.readIntFromParcel(in);
		invitername = ParcelUtils.readFromParcel(in);
		portraituri = ParcelUtils.readFromParcel(in);
		verifymessage = ParcelUtils.readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, Integer.valueOf(msgtype));
		ParcelUtils.writeToParcel(dest, Integer.valueOf(inviterid));
		ParcelUtils.writeToParcel(dest, invitername);
		ParcelUtils.writeToParcel(dest, portraituri);
		ParcelUtils.writeToParcel(dest, verifymessage);
	}

}
