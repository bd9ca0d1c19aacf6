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

		assertNull(parser.parseResponse(2027, "march", 1).mWeekDay);
	}

	static String asset(String name) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
