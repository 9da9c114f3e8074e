/*
 * Hands out SimpleDateFormat instances set to UTC, cached per thread and keyed by pattern, so no
 * formatter instance is shared between threads. The per-thread map is held through a
 * SoftReference, so it can be cleared under memory pressure and is then rebuilt here.
 */
package com.mivorio.dev130378.app269106;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class DateFormats {

	private static final ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>> cache = 
			new SoftMapThreadLocal();

	public static SimpleDateFormat getUtcDateFormat(String pattern, boolean localized) {
		SoftReference<Map<String, SimpleDateFormat>> ref = cache.get();
		Map<String, SimpleDateFormat> formatMap = ref.get();
		// The soft reference was cleared, so a new map and reference replace it for this thread.
		if (formatMap == null) {
			formatMap = new HashMap<String, SimpleDateFormat>();
			ref = new SoftReference<Map<String, SimpleDateFormat>>(formatMap);
			cache.set(ref);
		}
		// The key is the pattern alone, so a later call with the same pattern on the same thread
		// returns the cached format whatever localized is.
		SimpleDateFormat format = formatMap.get(pattern);
		if (format == null) {
		
			if (localized) {
				format = new SimpleDateFormat(pattern, Locale.getDefault());
			} else {
				format = new SimpleDateFormat(pattern, Locale.US);
			}
			
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			formatMap.put(pattern, format);
		}
		return format;
	}
}
