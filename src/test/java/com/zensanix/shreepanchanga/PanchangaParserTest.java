/*
 * Checks PanchangaParser against the XML shipped in the app's assets and against a small inline
 * document. parseResponse takes a year, a lowercase month name and a day, and returns a
 * DayPanchanga whose mMonth is zero-based, so January is 0.
 */
package com.zensanix.shreepanchanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PanchangaParserTest {

	@Test
	public void parseResponseReturnsThatDayOfTheShippedData() throws Exception {
		PanchangaParser parser = new PanchangaParser(asset("shreepanchanga.xml"));

		DayPanchanga day = parser.parseResponse(2027, "january", 26);
		assertEquals(26, day.mDay);
		assertEquals(0, day.mMonth);
		assertEquals(2027, day.mYear);
		assertEquals("Tuesday", day.mWeekDay);
		assertEquals("Republic Day", day.mDinaVishesha);

		// A day outside the shipped data still returns an object, with mWeekDay left null.
		assertNull(parser.parseResponse(2027, "march", 1).mWeekDay);

		// Pretty-printed XML puts white space around the month's name.
		String row = "<panchanga><row year=\"2027\" month=\"march\" date=\"1\">\n<MONTH>\n  March\n</MONTH>\n</row></panchanga>";
		// A MONTH text of "March" padded with newlines and spaces must still give index 2.
		assertEquals(2, new PanchangaParser(row).parseResponse(2027, "march", 1).mMonth);
	}

	/**
	 * Reads the whole asset and decodes it as UTF-8.
	 */
	static String asset(String name) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
