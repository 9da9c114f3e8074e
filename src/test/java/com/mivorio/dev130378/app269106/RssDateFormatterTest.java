/*
 * Checks that DateFormatter.parse turns RFC 822 and ISO 8601 feed dates into yyyy-MM-dd HH:mm:ss
 * in UTC, and falls back to now() for null or unreadable text.
 */
package com.mivorio.dev130378.app269106;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RssDateFormatterTest {

	@Test
	public void feedDatesBecomeTheStoredUtcForm() {
		assertEquals("2026-06-02 09:30:00", DateFormatter.parse("Tue, 02 Jun 2026 09:30:00 GMT"));
		// The offset is subtracted to reach UTC, so 09:30 at +0200 becomes 07:30; the padding
		// around the input is ignored.
		assertEquals("2026-06-02 07:30:00", DateFormatter.parse(" Tue, 02 Jun 2026 09:30:00 +0200\n"));
		// Without a weekday, 09:30 at -0500 becomes 14:30.
		assertEquals("2026-06-02 14:30:00", DateFormatter.parse("02 Jun 2026 09:30:00 -0500"));
		assertEquals("2026-06-02 09:30:00", DateFormatter.parse("2026-06-02T09:30:00Z"));
		// The fractional seconds are dropped, and +01:00 takes an hour off.
		assertEquals("2026-06-02 08:30:00", DateFormatter.parse("2026-06-02T09:30:00.250+01:00"));
	}

	@Test
	public void unreadableDatesGiveNowInTheSameForm() {
		String before = DateFormatter.now();
		String parsed = DateFormatter.parse("next Tuesday");
		// Plain string comparison works as a time order here, because the form is fixed-width with
		// the largest unit first.
		assertTrue(parsed.compareTo(before) >= 0 && parsed.compareTo(DateFormatter.now()) <= 0);
		// null gives a string as long as now(), so it falls back to the same form.
		assertEquals(DateFormatter.now().length(), DateFormatter.parse(null).length());
	}
}
