package cn.net.fendario.xrbridge.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * Shows msg for duration (Toast.LENGTH_SHORT / LENGTH_LONG); a gravity other than 0 places
	 * the toast (Gravity constants), 0 keeps the default place.
	 */
	public static void invokeLongToast(Context context, String msg, int gravity, int duration) {
		Toast toast = Toast.makeText(context, msg, duration);
		if (gravity != 0) {
			toast.setGravity(gravity, 0, 0);
		}
		toast.show();
	}
}
