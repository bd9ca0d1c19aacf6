package com.zensanix.shreepanchanga;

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

	/** Resolves the launcher intent, creates its activity and lets its loading finish. */
	static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ShadowPausedAsyncTask.overrideExecutor(BACKGROUND::add);
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Runs the next waiting background task, if any, then delivers what it posted. */
	static boolean step() throws InterruptedException {
		Runnable task = BACKGROUND.poll();
		if (task != null) {
			Thread worker = new Thread(task);
			worker.start();
			worker.join();
		}
		shadowOf(Looper.getMainLooper()).idle();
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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View decor = activity.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		List<String> texts = new ArrayList<String>();
		collect(decor, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
