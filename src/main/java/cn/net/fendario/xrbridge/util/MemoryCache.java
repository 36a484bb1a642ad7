/*
 * Keeps bitmaps in an access-ordered map with a running byte count, so each put can drop entries
 * from the least recently used end until the count fits.
 */
package cn.net.fendario.xrbridge.util;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmaps in memory, least recently used first out once their bytes pass an eighth of the heap.
 */
public class MemoryCache {

	/**
	 * The third argument true orders entries by access, so get and put move a key to the end and
	 * iteration starts at the one untouched longest.
	 */
	private final Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
	private final long limit = Runtime.getRuntime().maxMemory() / 8;
	private long size = 0;

	public synchronized Bitmap get(String key) {
		return cache.get(key);
	}

	public synchronized void put(String key, Bitmap bitmap) {
		Bitmap old = cache.put(key, bitmap);
		if (old != null) {
			size -= sizeOf(old);
		}
		size += sizeOf(bitmap);
		trim();
	}

	private void trim() {
		Iterator<Map.Entry<String, Bitmap>> it = cache.entrySet().iterator();
		// The new entry sits last, so a bitmap larger than the whole limit empties the cache and
		// is itself removed.
		while (size > limit && it.hasNext()) {
			Map.Entry<String, Bitmap> eldest = it.next();
			size -= sizeOf(eldest.getValue());
			it.remove();
		}
	}

	private static long sizeOf(Bitmap bitmap) {
		// Long keeps rows times height from overflowing int; a null bitmap counts as zero.
		return bitmap == null ? 0 : (long) bitmap.getRowBytes() * bitmap.getHeight();
	}
}
