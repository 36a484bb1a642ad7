package cn.net.fendario.xrbridge.util;

/**
 * Told by a SlidableLayout when the user has slid it to another screen.
 */
public interface SlidableLayoutListener {

	/**
	 * @param slidable the layout that was slid
	 * @param screen   the index (0-based) of the child now shown
	 */
	void onSlided(SlidableLayout slidable, int screen);
}
