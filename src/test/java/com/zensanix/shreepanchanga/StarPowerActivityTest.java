/*
 * Opens the star power screen from the main screen on 10 January 2027 and checks the day's
 * nakshatra, the birth star in the spinner, and the verdict text with its colour. The verdict
 * follows both the pager's day and the chosen star, and the star choice is saved under "star" and
 * restored on the next opening. Page 40 is 10 January, so page 41 is the 11th. The last test shows
 * that the main screen starts nothing until the English list has loaded.
 */
package com.zensanix.shreepanchanga;

import static com.zensanix.shreepanchanga.AppStart.assertBundledFont;
import static com.zensanix.shreepanchanga.AppStart.shown;
import static com.zensanix.shreepanchanga.AppStart.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StarPowerActivityTest {
	/**
	 * GOOD is expected in green and CAUTIOUS in red.
	 */
	private static final String GOOD = "Today is a good day for you.\nSuccess, prosperity, wealth will be yours.";
	private static final String CAUTIOUS = "Its a day for you to be cautious.\nYou will have to put more effort to achieve success.";

	@Test
	public void opensOnTheMainScreensDayWithTheSavedStarsVerdict() throws Exception {
		StarPowerActivity star = AppStart.openFromMain(false, R.id.starPower, StarPowerActivity.class);

		List<String> texts = shownTexts(star);
		assertTrue(texts.contains("10-Jan-2027"));
		assertTrue(texts.contains("Sunday"));
		assertTrue(texts.contains("Dhanishta"));
		assertTrue(texts.contains("Ashwini"));
		// At first the spinner holds Ashwini, and with the day's Dhanishta the verdict is
		// cautious.
		assertVerdict(star, CAUTIOUS, Color.RED);
	}

	@Test
	public void anotherBirthStarGetsItsOwnVerdictAndIsSaved() throws Exception {
		StarPowerActivity star = AppStart.openFromMain(false, R.id.starPower, StarPowerActivity.class);

		((Spinner) star.findViewById(R.id.starSigns)).setSelection(1);
		assertVerdict(star, GOOD, Color.GREEN);
		// Here the saved "star" value equals the spinner position.
		assertEquals(1, star.getSharedPreferences("SHREEPANCHANGA", Context.MODE_PRIVATE).getInt("star", 0));

		StarPowerActivity again = AppStart.openFromMain(false, R.id.starPower, StarPowerActivity.class);
		assertEquals(1, ((Spinner) again.findViewById(R.id.starSigns)).getSelectedItemPosition());
		assertVerdict(again, GOOD, Color.GREEN);
	}

	@Test
	public void swipingShowsThatDaysVerdict() throws Exception {
		StarPowerActivity star = AppStart.openFromMain(false, R.id.starPower, StarPowerActivity.class);

		((ViewPager) star.findViewById(R.id.nakshatra_pager)).setCurrentItem(41);

		List<String> texts = shownTexts(star);
		assertTrue(texts.contains("11-Jan-2027"));
		assertTrue(texts.contains("Shatabhisha"));
		// Ashwini on Shatabhisha day gives the good verdict.
		assertVerdict(star, GOOD, Color.GREEN);
	}

	@Test
	public void theNextDayShowsTheChosenStarsVerdict() throws Exception {
		StarPowerActivity star = AppStart.openFromMain(false, R.id.starPower, StarPowerActivity.class);

		((Spinner) star.findViewById(R.id.starSigns)).setSelection(1);
		assertVerdict(star, GOOD, Color.GREEN);
		((ViewPager) star.findViewById(R.id.nakshatra_pager)).setCurrentItem(41);

		assertTrue(shownTexts(star).contains("11-Jan-2027"));
		// The same star on the next day gives the other verdict, so the day is part of the verdict
		// too.
		assertVerdict(star, CAUTIOUS, Color.RED);
	}

	@Test
	public void kannadaShowsKannadaTextsInTheBundledFont() throws Exception {
		StarPowerActivity star = AppStart.openFromMain(true, R.id.starPower, StarPowerActivity.class);

		List<String> texts = shownTexts(star);
		assertTrue(texts.contains("ತಾರಾನುಕೂಲ"));
		assertTrue(texts.contains(star.getString(R.string.choosestarkan)));
		assertTrue(texts.contains("ಅಶ್ವಿನಿ"));
		assertTrue(texts.contains("ಧನಿಷ್ಠಾ"));
		assertTrue(texts.contains("ಭಾನುವಾರ"));
		// In Kannada the cautious verdict is the failuredaykan string, still in red.
		assertVerdict(star, star.getString(R.string.failuredaykan), Color.RED);
		assertBundledFont((TextView) shown(star, R.id.title));
		assertBundledFont((TextView) shown(star, R.id.result));
	}

	@Test
	public void theStarLineWaitsForTheEnglishList() throws Exception {
		// Kannada was kept from the last start, so the English list loads second.
		RuntimeEnvironment.getApplication().getSharedPreferences("SHREEPANCHANGA", Context.MODE_PRIVATE)
				.edit().putInt("language", MainActivity.KANNADA).commit();
		MainActivity main = (MainActivity) AppStart.open();
		// One step delivers only the Kannada load, and the English one still waits in the queue.
		AppStart.step();
		shown(main, R.id.starPower).performClick();
		// No started activity means the tap was ignored while the English list was missing.
		assertNull(shadowOf(main).getNextStartedActivity());

		// Once settle has delivered the English list, the same tap starts the screen in the kept
		// Kannada.
		AppStart.settle();
		shown(main, R.id.starPower).performClick();
		assertTrue(shownTexts(AppStart.next(main, StarPowerActivity.class)).contains("ತಾರಾನುಕೂಲ"));
	}

	/**
	 * Checks both the verdict's text and its current text colour.
	 */
	private static void assertVerdict(StarPowerActivity star, String text, int color) {
		TextView result = shown(star, R.id.result);
		assertEquals(text, result.getText().toString());
		assertEquals(color, result.getCurrentTextColor());
	}
}
