/*
 * Checks the About screen by starting the app with AppStart and choosing the about item from the
 * main screen's menu. It then checks that the activity this starts shows the version line and that
 * each site text carries a link.
 */
package com.zensanix.shreepanchanga;

import static com.zensanix.shreepanchanga.AppStart.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void aboutMenuItemOpensVersionAndSiteLinks() throws Exception {
		MainActivity main = (MainActivity) AppStart.launch();

		shadowOf(main).clickMenuItem(R.id.menu_about);
		AboutActivity about = AppStart.next(main, AboutActivity.class);

		assertTrue(shownTexts(about).contains("Version 1.0"));
		for (int id : new int[] { R.id.mts_site, R.id.developer_site }) {
			TextView site = (TextView) about.findViewById(id);
			// Each site text must hold exactly one URLSpan over its whole length, so plain text or
			// a link split in two fails.
			assertEquals(1, ((Spanned) site.getText()).getSpans(0, site.length(), URLSpan.class).length);
		}
	}
}
