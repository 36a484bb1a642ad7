// Stand-in for the RongCloud chat SDK's io.rong.common.ParcelUtils (the SDK is not served anywhere):
// writes and reads nullable values to and from a Parcel, a flag int first, then the value.
package io.rong.common;

import android.os.Parcel;

public class ParcelUtils {

	public static void writeToParcel(Parcel out, Integer value) {
		if (value != null) {
			out.writeInt(1);
			out.writeInt(value.intValue());
		} else {
			out.writeInt(0);
		}
	}

	public static void writeToParcel(Parcel out, String value) {
		if (value != null) {
			out.writeInt(1);
			out.writeString(value);
		} else {
			out.writeInt(0);
		}
	}

	public static Integer readIntFromParcel(Parcel in) {
		if (in.readInt() == 1) {
			return Integer.valueOf(in.readInt());
		}
		return null;
	}

	public static String readFromParcel(Parcel in) {
		if (in.readInt() == 1) {
			return in.readString();
		}
		return null;
	}
}
