package cn.net.fendario.xrbridge.crash;

import android.content.Context;
import android.util.Log;

import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;

/**
 * Catches every uncaught exception of the process: the crash is recorded and reported through
 * FaultCollectUtil.regAndSendErrRecError, then handed to the handler that was installed before
 * (the system's, which ends the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	/** How long the report may take before the crash goes on to the previous handler. */
	private static final long REPORT_WAIT = 5000;

	private static CrashHandler instance = new CrashHandler();

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * Installs this handler for the process.
	 */
	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, final Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		// The report goes over the network, which the main thread may not use, so it runs on a
		// thread of its own.
		Thread report = new Thread(new Runnable() {
			@Override
			public void run() {
				FaultCollectUtil.regAndSendErrRecError(context, ex);
			}
		});
		report.start();
		try {
			report.join(REPORT_WAIT);
		} catch (InterruptedException e) {
			Log.e(TAG, "report interrupted", e);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
