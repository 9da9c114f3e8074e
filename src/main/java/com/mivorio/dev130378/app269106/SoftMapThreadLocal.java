/*
 * Gives each thread its own softly held, initially empty map of patterns to date formats, so the
 * first get on a thread never returns null, though the map may later be cleared.
 */
package com.mivorio.dev130378.app269106;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

final class SoftMapThreadLocal extends ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>> {
	@Override
	protected final SoftReference<Map<String, SimpleDateFormat>> initialValue() {
		return new SoftReference<Map<String, SimpleDateFormat>>(new HashMap<String, SimpleDateFormat>());
	}
}
