/*
 * Drives the main screen through AppStart and checks which day page opens on start and after a
 * date is set or chosen, the range toast outside the data, the language toggle and its saved
 * choice, and the banner shown after loading. Each launch goes through AppStart.open, which resets
 * the static language and both loaded lists, so a test starts from defaults. Within a test, a
 * second launch still sees the shared preferences written by the first. onDateSet takes a
 * zero-based month, so 2026, 11, 1 is 1 December 2026.
 */
package com.zensanix.shreepanchanga;

import static com.zensanix.shreepanchanga.AppStart.assertBundledFont;
import static com.zensanix.shreepanchanga.AppStart.shown;
import static com.zensanix.shreepanchanga.AppStart.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsTodayAndLoadsTheOtherLanguage() throws Exception {
		MainActivity activity = (MainActivity) AppStart.launch();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.panchanga_pager);
		LocalDate today = LocalDate.now();
		// Page 0 is 1 December 2026, so the page index is the day count from it; 10 January 2027
		// gives 31 + 9 = 40. The 90 pages are 31 December days, 31 January days and 28 February
		// days.
		long index = ChronoUnit.DAYS.between(LocalDate.of(2026, 12, 1), today);

		assertEquals(View.GONE, activity.findViewById(R.id.progressLayout).getVisibility());
		// The Kannada list is full here, while English is shown, so the start has also loaded the
		// other language.
		assertEquals(90, MainActivity.mKannadaPanchanga.size());
		assertFalse(activity.isRunning);
		// Outside the 90 days, the pager gets no adapter and a toast names the range instead.
		if (index >= 0 && index < 90) {
			assertEquals(90, pager.getAdapter().getCount());
			assertEquals(index, pager.getCurrentItem());
			assertTrue(shownTexts(activity).contains(String.valueOf(today.getDayOfMonth())));
		} else {
			assertNull(pager.getAdapter());
			assertEquals("The data available is only between 1-Dec-2026 and 28-Feb-2027", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void swipingSelectsThatDay() throws Exception {
		MainActivity activity = (MainActivity) AppStart.launch();
		// Month 11 is December, so this opens page 9; setCurrentItem(30) then moves to 31
		// December.
		activity.onDateSet(null, 2026, 11, 10);
		((ViewPager) activity.findViewById(R.id.panchanga_pager)).setCurrentItem(30);

		// A language switch rebuilds the pages on the selected day.
		shown(activity, R.id.language_changer).performClick();

		List<String> texts = shownTexts(activity);
		// "31" shows that the pages were rebuilt on the swiped-to day, not on the 10th that was
		// set.
		assertTrue(texts.contains("31"));
		assertTrue(texts.contains("ಹಸ್ತ"));
	}

	@Test
	public void dateDialogShowsTheChosenDayOrKeepsThePage() throws Exception {
		MainActivity activity = (MainActivity) AppStart.launch();
		activity.onDateSet(null, 2027, 0, 1);

		// Month 1 is February, so 14 February 2027 is page 31 + 31 + 13 = 75.
		chooseDate(activity, 2027, 1, 14);
		assertEquals(75, ((ViewPager) activity.findViewById(R.id.panchanga_pager)).getCurrentItem());
		assertTrue(shownTexts(activity).contains("14"));

		chooseDate(activity, 2027, 2, 1);
		// 1 March 2027 is past the data, so its toast has a line break that the start toast lacks,
		// and the page stays at 75.
		assertEquals("The data available is only between \n1-Dec-2026 and 28-Feb-2027", ShadowToast.getTextOfLatestToast());
		assertEquals(75, ((ViewPager) activity.findViewById(R.id.panchanga_pager)).getCurrentItem());
	}

	@Test
	public void firstAndLastDaysOfTheDataOpenTheirPages() throws Exception {
		MainActivity activity = (MainActivity) AppStart.launch();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.panchanga_pager);

		activity.onDateSet(null, 2026, 11, 1);
		// Page 0 and page 89 are the two ends of the 90 days.
		assertEquals(0, pager.getCurrentItem());
		assertTrue(shownTexts(activity).contains("Magha"));

		activity.onDateSet(null, 2027, 1, 28);
		assertEquals(89, pager.getCurrentItem());
		assertTrue(shownTexts(activity).contains("Anuradha"));
	}

	@Test
	public void languageToggleShowsTheDayInKannadaAndIsKeptForTheNextStart() throws Exception {
		MainActivity activity = (MainActivity) AppStart.launch();
		activity.onDateSet(null, 2027, 0, 10);

		shown(activity, R.id.language_changer).performClick();

		List<String> texts = shownTexts(activity);
		assertTrue(texts.contains("ಋತು"));
		assertTrue(texts.contains("ತದಿಗೆ"));
		assertBundledFont((TextView) shown(activity, R.id.language_changer));
		// The choice is stored under "language" in the SHREEPANCHANGA preferences and reads 1
		// after one switch.
		assertEquals(1, activity.getSharedPreferences("SHREEPANCHANGA", Context.MODE_PRIVATE).getInt("language", 0));

		// This launch resets the static language to English, so the Kannada shown next comes from
		// the saved choice.
		MainActivity next = (MainActivity) AppStart.launch();
		next.onDateSet(null, 2027, 0, 10);
		assertTrue(shownTexts(next).contains("ತದಿಗೆ"));

		// A second switch goes back to English on the same day.
		shown(next, R.id.language_changer).performClick();
		assertTrue(shownTexts(next).contains("Tritiya"));
	}

	@Test
	public void bannerAppearsOnceThePagesLoad() throws Exception {
		MainActivity activity = (MainActivity) AppStart.open();
		// One step runs and delivers only the first language's load, so isRunning is still true.
		AppStart.step();
		AppStart.draw(activity);
		assertTrue(activity.isRunning);
		activity.onDateSet(null, 2026, 11, 1);
		// Unlike step, runBackground does not idle the main looper, so what the second load posted
		// is not yet delivered.
		AppStart.runBackground();

		// A switch before the other language's load is delivered waits behind the progress view.
		activity.findViewById(R.id.language_changer).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progressLayout).getVisibility());
		// settle delivers the second load, which ends the progress view and completes the switch.
		AppStart.settle();

		// The first day is still in the data, however long ago it was chosen.
		assertTrue(shownTexts(activity).contains("ಮಘಾ"));
		LinearLayout holder = (LinearLayout) activity.findViewById(R.id.ad_holder);
		assertEquals(View.VISIBLE, holder.getVisibility());
		assertTrue(holder.getChildAt(0) instanceof AdView);
	}

	/**
	 * Taps the date text, sets the dialog's zero-based month and day, and presses its positive
	 * button. It then idles the main looper so that the work the button posts runs before the test
	 * reads the pager.
	 */
	private static void chooseDate(MainActivity activity, int year, int month, int day) {
		shown(activity, R.id.date_layout).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
