/*
 * Opens the rashi screen from the main screen on 10 January 2027 through AppStart.openFromMain and
 * checks what it shows. The first opening lands on Vrishchika with its stones, days and numbers.
 * Choosing another rashi replaces those rows and is kept for the next opening, and in Kannada the
 * names, labels and values appear in Kannada in the bundled font.
 */
package com.zensanix.shreepanchanga;

import static com.zensanix.shreepanchanga.AppStart.assertBundledFont;
import static com.zensanix.shreepanchanga.AppStart.shown;
import static com.zensanix.shreepanchanga.AppStart.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RashiActivityTest {

	@Test
	public void opensOnVrishchikaWithItsLuckyDetails() throws Exception {
		RashiActivity rashi = AppStart.openFromMain(false, R.id.rashiDetails, RashiActivity.class);

		assertTrue(shownTexts(rashi).containsAll(Arrays.asList("Rashi Phala", "Vrishchika", "Lucky Stones", "Red Coral",
				"Lucky Days", "Tuesday, Thursday", "Lucky Numbers", "9, 18")));
	}

	@Test
	public void choosingAnotherRashiReplacesTheRowsAndIsSaved() throws Exception {
		RashiActivity rashi = AppStart.openFromMain(false, R.id.rashiDetails, RashiActivity.class);

		((Spinner) rashi.findViewById(R.id.zodiacSigns)).setSelection(4);
		// Runs any queued background task and delivers its results before the screen is read.
		AppStart.settle();

		List<String> texts = shownTexts(rashi);
		assertTrue(texts.containsAll(Arrays.asList("Simha", "Ruby", "Sunday, Tuesday", "1, 10")));
		assertFalse(texts.contains("Red Coral"));
		// Spinner position 4 is Simha, but the saved "rashi" value is 5, one more than the
		// position; reopening selects position 4 again.
		assertEquals(5, rashi.getSharedPreferences("SHREEPANCHANGA", Context.MODE_PRIVATE).getInt("rashi", 0));

		RashiActivity again = AppStart.openFromMain(false, R.id.rashiDetails, RashiActivity.class);
		assertEquals(4, ((Spinner) again.findViewById(R.id.zodiacSigns)).getSelectedItemPosition());
		assertTrue(shownTexts(again).contains("Ruby"));
	}

	@Test
	public void kannadaShowsKannadaNamesLabelsAndValuesInTheBundledFont() throws Exception {
		RashiActivity rashi = AppStart.openFromMain(true, R.id.rashiDetails, RashiActivity.class);

		// The chooser prompt is read from resources, not written out here.
		assertTrue(shownTexts(rashi).containsAll(Arrays.asList("ರಾಶಿ ಫಲ", rashi.getString(R.string.chooserashikan), "ವೃಶ್ಚಿಕ",
				"ಅದೃಷ್ಟದ ರತ್ನಗಳು", "ಹವಳ", "ಅದೃಷ್ಟದ ದಿನಗಳು", "ಮಂಗಳವಾರ, ಗುರುವಾರ", "ಅದೃಷ್ಟದ ಸಂಖ್ಯೆಗಳು", "9, 18")));
		assertBundledFont((TextView) shown(rashi, R.id.title));
		assertBundledFont((TextView) shown(rashi, R.id.value));
	}
}
