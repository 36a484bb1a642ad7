/*
 * Sends what values that cycle 0 through 9 to MatchActivity's handler h, from one thread that
 * startThread creates unless one is running.
 */
package cn.net.fendario.xrbridge.match;

/**
 * 定时轮播线程：每5秒向 MatchActivity 的 handler 发送一次消息
 */
public class FlipperPicThread implements Runnable {
	int what = 0;
	MatchActivity m;

	public FlipperPicThread(MatchActivity m) {
		this.m = m;
	}

	private volatile Thread runner;

	public synchronized void startThread() {
		if (runner == null) {
			runner = new Thread(this);
			runner.start();
		}
	}

	public synchronized void stopThread() {
		if (runner != null) {
			Thread moribund = runner;
			runner = null;
			moribund.interrupt();
		}
	}

	public void run() {
		// stopThread clears runner and interrupts the sleep, so this check ends the loop.
		while (Thread.currentThread() == runner) {
			m.h.sendEmptyMessage((what++) % 10);
			try {
				Thread.sleep(1000 * 5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
