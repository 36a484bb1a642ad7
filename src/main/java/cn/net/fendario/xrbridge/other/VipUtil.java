package cn.net.fendario.xrbridge.other;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;

import java.util.Locale;

/**
 * Shows a user's VIP badge.
 */
public class VipUtil {

	/**
	 * vip is the member grade as the server sends it (for example "VIP1" or "SVIP2"). A member's
	 * row shows the grade on the VIP badge (the SVIP badge for grades starting with "SVIP"); a
	 * null, empty or "0" grade means no member, and the row is hidden. List rows call this for
	 * every row, so both cases are set each time.
	 */
	public static void setVip(Context context, String vip, TextView vipText, RelativeLayout vipRow) {
		String grade = vip == null ? "" : vip.trim();
		if (grade.length() == 0 || "0".equals(grade)) {
			vipText.setText("");
			vipRow.setVisibility(View.GONE);
			return;
		}
		vipText.setText(grade);
		if (grade.toUpperCase(Locale.US).startsWith("SVIP")) {
			vipRow.setBackgroundResource(R.drawable.svip1);
		} else {
			vipRow.setBackgroundResource(R.drawable.vip1);
		}
		vipRow.setVisibility(View.VISIBLE);
	}
}
