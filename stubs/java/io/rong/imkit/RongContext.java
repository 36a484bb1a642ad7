// Stand-in for the RongCloud chat SDK's io.rong.imkit.RongContext (the SDK is not served anywhere):
// the chat kit's context (the application context), handed to the input plugins.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper {
	private static RongContext instance;

	private RongContext(Context base) {
		super(base);
	}

	static void init(Context context) {
		instance = new RongContext(context.getApplicationContext());
	}

	public static RongContext getInstance() {
		return instance;
	}
}
