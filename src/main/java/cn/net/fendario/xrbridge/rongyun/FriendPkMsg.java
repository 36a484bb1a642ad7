/*
 * Custom chat message content for a PK notice. It carries an integer message type, the PK id, the
 * user's id, name and portrait, and the PK title, text, result and alert text. It travels in two
 * forms: encode and the byte[] constructor convert it to and from a UTF-8 JSON object keyed by
 * field name, while writeToParcel and the Parcel constructor, reached through CREATOR, flatten it
 * into a Parcel. Both pairs must cover the same fields, and the parcel pair must also keep the
 * same order.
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
 * The message kit matches incoming messages to this class by this tag value.
 */
@MessageTag(value = "XR:PkMsg", flag = 3)
public class FriendPkMsg extends MessageContent {

	/**
	 * Rebuilds instances from a parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<FriendPkMsg> CREATOR = new Parcelable.Creator<FriendPkMsg>() {

		@Override
		public FriendPkMsg createFromParcel(Parcel source) {
			return new FriendPkMsg(source);
		}

		@Override
		public FriendPkMsg[] newArray(int size) {
			return new FriendPkMsg[size];
		}
	};

	private int msgtype;
	private int pkid;
	private int userid;
	private String portraituri;
	private String name;
	private String pkmsg;
	private String pkresult;
	private String pktitle;
	private String alertmsg;

	/**
	 * Argument order differs from encode and the parcel methods: name comes before portraituri
	 * here.
	 */
	public FriendPkMsg(int msgtype, int pkid, int userid, String name,
			String portraituri, String pkmsg, String pkresult, String pktitle, String alertmsg) {
		this.msgtype = msgtype;
		this.pkid = pkid;
		this.userid = userid;
		this.name = name;
		this.portraituri = portraituri;
		this.pkmsg = pkmsg;
		this.pkresult = pkresult;
		this.pktitle = pktitle;
		this.alertmsg = alertmsg;
	}

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	public int getPkid() {
		return pkid;
	}

	public void setPkid(int pkid) {
		this.pkid = pkid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPortraituri() {
		return portraituri;
	}

	public void setPortraituri(String portraituri) {
		this.portraituri = portraituri;
	}

	public String getPkmsg() {
		return pkmsg;
	}

	public void setPkmsg(String pkmsg) {
		this.pkmsg = pkmsg;
	}

	public String getPkresult() {
		return pkresult;
	}

	public void setPkresult(String pkresult) {
		this.pkresult = pkresult;
	}

	public String getPktitle() {
		return pktitle;
	}

	public void setPktitle(String pktitle) {
		this.pktitle = pktitle;
	}

	public String getAlertmsg() {
		return alertmsg;
	}

	public void setAlertmsg(String alertmsg) {
		this.alertmsg = alertmsg;
	}

	@Override
	public byte[] encode() {
		// A failed put is only logged, leaving the JSON partly filled. Putting a null string
		// removes the key, so null fields are left out of the output.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("msgtype", msgtype);
			jsonObj.put("pkid", pkid);
			jsonObj.put("userid", userid);
			jsonObj.put("portraituri", portraituri);
			jsonObj.put("name", name);
			jsonObj.put("pkmsg", pkmsg);
			jsonObj.put("pkresult", pkresult);
			jsonObj.put("pktitle", pktitle);
			jsonObj.put("alertmsg", alertmsg);

		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
		try {
			// Encoded as UTF-8 to match the byte[] constructor. Null is returned only if that
			// charset is unsupported.
			return jsonObj.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public FriendPkMsg(byte[] data) {
		String jsonStr = null;
		try {
			jsonStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		try {
			// Each key is read only when present, so missing keys leave ints at 0 and strings at
			// null. For example, {"pkid":7} gives pkid 7, msgtype 0 and name null.
			JSONObject jsonObj = new JSONObject(jsonStr);
			if (jsonObj.has("msgtype")) {
				msgtype = jsonObj.optInt("msgtype");
			}
			if (jsonObj.has("pkid")) {
				pkid = jsonObj.optInt("pkid");
			}
			if (jsonObj.has("userid")) {
				userid = jsonObj.optInt("userid");
			}
			if (jsonObj.has("portraituri")) {
				portraituri = jsonObj.optString("portraituri");
			}
			if (jsonObj.has("name")) {
				name = jsonObj.optString("name");
			}
			if (jsonObj.has("pkmsg")) {
				pkmsg = jsonObj.optString("pkmsg");
			}
			if (jsonObj.has("pkresult")) {
				pkresult = jsonObj.optString("pkresult");
			}
			if (jsonObj.has("pktitle")) {
				pktitle = jsonObj.optString("pktitle");
			}
			if (jsonObj.has("alertmsg")) {
				alertmsg = jsonObj.optString("alertmsg");
			}

		} catch (JSONException e) {
			// The opt reads do not throw, so an error here means the body was not parsable and
			// every field keeps its default.
			RLog.e(this, "JSONException", e.getMessage());
		}
	}

	public FriendPkMsg(Parcel in) {
		// Read order must match writeToParcel exactly: three ints, then portraituri, name, pkmsg,
		// pkresult, pktitle and alertmsg.
		msgtype = ParcelUtils.readIntFromParcel(in);
		pkid = ParcelUtils.readIntFromParcel(in);
		userid = ParcelUtils.readIntFromParcel(in);
		portraituri = ParcelUtils.readFromParcel(in);
		name = ParcelUtils.readFromParcel(in);
		pkmsg = ParcelUtils.readFromParcel(in);
		pkresult = ParcelUtils.readFromParcel(in);
		pktitle = ParcelUtils.readFromParcel(in);
		alertmsg = ParcelUtils.readFromParcel(in);

	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, Integer.valueOf(msgtype));
		ParcelUtils.writeToParcel(dest, Integer.valueOf(pkid));
		ParcelUtils.writeToParcel(dest, Integer.valueOf(userid));
		ParcelUtils.writeToParcel(dest, portraituri);
		ParcelUtils.writeToParcel(dest, name);
		ParcelUtils.writeToParcel(dest, pkmsg);
		ParcelUtils.writeToParcel(dest, pkresult);
		ParcelUtils.writeToParcel(dest, pktitle);
		ParcelUtils.writeToParcel(dest, alertmsg);
	}

}
