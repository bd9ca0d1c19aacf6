package com.zensanix.shreepanchanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: run with -Dtest=AppStart. It starts the app as Android would, from the manifest's
 * launcher entry, lets its loading finish and prints the texts of the page it shows. The tests
 * use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	/** AsyncTask work waits here until settle or step runs it on a background thread. */
	private static final ConcurrentLinkedQueue<Runnable> BACKGROUND = new ConcurrentLinkedQueue<Runnable>();

	@Test
	public void start() throws Exception {
		for (String text : shownTexts(launch())) {
			System.out.println(text);
		}
	}

	/** Resolves the launcher intent, creates its activity and lets its loading and drawing finish. */
	static Activity launch() throws Exception {
		Activity activity = open();
		settle();
		draw(activity);
		return activity;
	}

	/**
	 * Creates the launcher's activity as in a new process, with the app's static state at its
	 * defaults; its background loading waits for step or settle.
	 */
	static Activity open() throws Exception {
		MainActivity.mLanguageCode = MainActivity.ENGLISH;
		MainActivity.mEnglishPanchanga = null;
		MainActivity.mKannadaPanchanga = null;
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ShadowPausedAsyncTask.overrideExecutor(BACKGROUND::add);
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the main screen on 10 January 2027, in Kannada if asked, and taps the text with this id. */
	static <T extends Activity> T openFromMain(boolean kannada, int id, Class<T> type) throws Exception {
		MainActivity main = (MainActivity) launch();
		main.onDateSet(null, 2027, 0, 10);
		if (kannada) {
			shown(main, R.id.language_changer).performClick();
		}
		shown(main, id).performClick();
		return next(main, type);
	}

	/** Creates the activity that the given activity started last, and lets its loading finish. */
	static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Runs the next waiting background task, if any, then delivers what it posted. */
	static boolean step() throws InterruptedException {
		boolean ran = runBackground();
		shadowOf(Looper.getMainLooper()).idle();
		return ran;
	}

	/** Runs the next waiting background task, if any, on a thread of its own. */
	static boolean runBackground() throws InterruptedException {
		Runnable task = BACKGROUND.poll();
		if (task != null) {
			Thread worker = new Thread(task);
			worker.start();
			worker.join();
		}
		return task != null;
	}

	static void settle() throws InterruptedException {
		while (step()) {
		}
	}

	/**
	 * The non-empty texts of the text views a person sees on the activity's screen, once running
	 * animations have ended and a frame has been drawn.
	 */
	static List<String> shownTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		for (View view : shownViews(activity)) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				texts.add(((TextView) view).getText().toString());
			}
		}
		return texts;
	}

	/** The shown view with this id, such as a part of the pager's current page. */
	@SuppressWarnings("unchecked")
	static <T extends View> T shown(Activity activity, int id) {
		for (View view : shownViews(activity)) {
			if (view.getId() == id) {
				return (T) view;
			}
		}
		throw new AssertionError("not shown: " + activity.getResources().getResourceEntryName(id));
	}

	private static List<View> shownViews(Activity activity) {
		draw(activity);
		List<View> views = new ArrayList<View>();
		collect(activity.getWindow().getDecorView(), views);
		return views;
	}

	/** Lets time pass and draws the frames that end running animations, as a screen would. */
	static void draw(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// The first frame ends a scroll, the second settles the pager there.
		for (int frame = 0; frame < 2; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			decor.draw(canvas);
		}
	}

	private static void collect(View view, List<View> views) {
		if (view.isShown() && view.getGlobalVisibleRect(new Rect())) {
			views.add(view);
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					collect(((ViewGroup) view).getChildAt(i), views);
				}
			}
		}
	}

	/** Fails unless the text view draws in the bundled asset font. */
	static void assertBundledFont(TextView view) {
		assertTrue(shadowOf(view.getTypeface()).getFontDescription().getFamilyName().endsWith("brhknd.ttf"));
	}
}
