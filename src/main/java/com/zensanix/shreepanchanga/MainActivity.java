/*
 * Shows a day-by-day panchanga in a ViewPager with one page per day, in English or Kannada,
 * starting at the selected date. On create it reads the saved language and then runs XMLReader,
 * which parses that language's asset off the UI thread. Its onPostExecute fills the pager and
 * starts XMLParser, which parses the other language's asset. While XMLParser runs, isRunning is
 * true, so a language switch only shows a progress layout, and XMLParser's onPostExecute then
 * reloads the pager. Both parsed lists are public static fields, and mPanchangaList points at the
 * one that matches mLanguageCode.
 */
package com.zensanix.shreepanchanga;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends Activity implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

	private static final String TAG = "panchanga";
	ViewPager mPanchangaPager;
	private TextView mRashiDetails;
	private TextView mStarPower;
	private List<DayPanchanga> mPanchangaList;
	/**
	 * Filled by parsePanchangaXml and stays null until that parse has finished; the Kannada list
	 * below works the same way through parseKannadaPanchangaXml.
	 */
	public static List<DayPanchanga> mEnglishPanchanga;
	public static List<DayPanchanga> mKannadaPanchanga;
    private static final int DATE_DIALOG_ID = 1;
	private int mCurrentPage;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    DatePickerDialog mDatePickerDialog;
	private Calendar mSelectedDate;
	private Calendar mTodaysDate;
	private int mYear;
	private int mMonth;
	private int mDayOfMonth;
	private final String PANCHANGA_XML = "shreepanchanga.xml";
	private final String PANCHANGA_KAN_XML = "shreepanchanga-kn.xml";
	AdView mAdView;
	LinearLayout mAdHolder;
	/**
	 * Holds ENGLISH (0) or KANNADA (1); getLanguageCode restores it from preferences, and it is
	 * static, so it keeps its value while the process lives.
	 */
	public static int mLanguageCode = 0;
	public static final int ENGLISH = 0;
	public static final int KANNADA = 1;
	private LinearLayout mProgressLayout;
	/**
	 * True from XMLParser.onPreExecute until its onPostExecute, that is, while the second language
	 * is still being parsed.
	 */
	public boolean isRunning = false;
	/**
	 * The density and the font sizes below are public static values set once per onCreate by
	 * fetchDisplayDensity.
	 */
	public static int mDisplayDensity;
	public static float mFontSize;
	public static float mDetailFontSize;
	public static float mTitleFontSize;
	public static float mSubtitleFontSize;
	public static float mEnglishFontSize;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mProgressLayout = (LinearLayout) this.findViewById(R.id.progressLayout);
		mStarPower = (TextView) this.findViewById(R.id.starPower);
		mRashiDetails = (TextView) this.findViewById(R.id.rashiDetails);
		// Must run before reader.execute, because readPanchanga picks which asset to parse from
		// mLanguageCode.
		getLanguageCode();
		XMLReader reader = new XMLReader();
		reader.execute();
		
		// onPostExecute is posted to this UI thread and cannot run until onCreate returns. So
		// setupViews always sets up mPanchangaPager and mSelectedDate before loadPanchangaView uses them.
		fetchDisplayDensity();
		setupViews();
	}

	
	/** Sets the display size of text according to the dpi values
	 * 	used in differnet screen sizes */
	private void fetchDisplayDensity() {
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		mDisplayDensity = metrics.densityDpi;
		Log.d(TAG, "mDisplayDensity: "+ mDisplayDensity);
		
		// Only the four exact density buckets have their own case; any other dpi, such as
		// DENSITY_XXHIGH, falls to default, which repeats the XHIGH sizes.
		switch(mDisplayDensity) {
		case DisplayMetrics.DENSITY_LOW:
			Log.d(TAG, "LOW DENSITY");
			mFontSize = 26;
			mDetailFontSize = 26;
			mEnglishFontSize = 23;
			mTitleFontSize = 26;
			mSubtitleFontSize = 26;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			Log.d(TAG, "MEDIUM DENSITY");
			mFontSize = 18;
			mDetailFontSize = 18;
			mEnglishFontSize = 16;
			mTitleFontSize = 18;
			mSubtitleFontSize = 18;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			Log.d(TAG, "HIGH DENSITY");
			mFontSize = 20;
			mDetailFontSize = 15;
			mEnglishFontSize = 16;
			mTitleFontSize = 14;
			mSubtitleFontSize = 11;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			mFontSize = 16;
			mDetailFontSize = 11;
			mEnglishFontSize = 12;
			mTitleFontSize = 11;
			mSubtitleFontSize = 8;
			break;
		default:
			mFontSize = 16;
			mDetailFontSize = 11;
			mEnglishFontSize = 12;
			mTitleFontSize = 11;
			mSubtitleFontSize = 8;
			break;
		
	}
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	

	/**
	 * Only the About item is handled here; every item, About included, still goes to super and its
	 * result is returned.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Intent i;
		switch(item.getItemId()) {
		case R.id.menu_about:
			i  = new Intent(this, AboutActivity.class);
			startActivity(i);
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}


	
	
	private void setupViews() {
		mSelectedDate = Calendar.getInstance();
		mYear = mSelectedDate.get(Calendar.YEAR);
		mMonth = mSelectedDate.get(Calendar.MONTH);
		mDayOfMonth = mSelectedDate.get(Calendar.DAY_OF_MONTH);
		// clear() and then set() keep only the date with the time at midnight, which the
		// Calendar.equals match in searchPanchanga and the before/after range checks depend on.
		mSelectedDate.clear();
		mSelectedDate.set(mYear, mMonth, mDayOfMonth);
		
		// Built once with today's date; onCreateDialog hands out this same instance.
		mDatePickerDialog = new DatePickerDialog(this, this, mYear, mMonth, mDayOfMonth);
		
		mTodaysDate = mSelectedDate;

		mPanchangaPager = (ViewPager) findViewById(R.id.panchanga_pager);
		mAdHolder = (LinearLayout) findViewById(R.id.ad_holder);
		
		mStarPower = (TextView) findViewById(R.id.starPower);
		mStarPower.setOnClickListener(this);
		
		mRashiDetails = (TextView) findViewById(R.id.rashiDetails);
		mRashiDetails.setOnClickListener(this);
		
		setPageChangeListener();
	}
	
	private void setPageChangeListener() {
		Log.d(TAG, "setPageChangeListener");
		// Keeps mCurrentPage and the date fields in step with the page the user swipes to, so a
		// language switch reopens at the same index.
		mPageChangeListener = new ViewPager.OnPageChangeListener() {	
			
			@Override
			public void onPageSelected(int position) {
				Log.d(TAG, "onPageSelected: " + position);
				mCurrentPage = position;
				// The list is null until the first load, and position indexes the same list the
				// adapter shows.
				if(mPanchangaList != null) {
					DayPanchanga dp = mPanchangaList.get(mCurrentPage);
					mYear = dp.mYear;
					mMonth = dp.mMonth;
					mDayOfMonth = dp.mDay;
					mSelectedDate.set(dp.mYear, dp.mMonth, dp.mDay);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// No need for this callback
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// No need for this callback
			}
		};
		mPanchangaPager.setOnPageChangeListener(mPageChangeListener);
	}
	
	/**
	 * Called from both tasks' onPostExecute. It picks the list for the language and, if the
	 * selected date lies within that list's first and last dates, resets the adapter and jumps to
	 * the date's page. While XMLParser is running it only shows the progress layout, and the
	 * second call redraws the pager.
	 */
	void loadPanchangaView() {
		Log.d(TAG, "loadPanchangaView:  mLanguageCode: " + mLanguageCode);
		if(mLanguageCode == ENGLISH) {
			mPanchangaList = mEnglishPanchanga;
		} else {
			// Any code other than ENGLISH is turned into KANNADA here.
			mLanguageCode = KANNADA;
			mPanchangaList = mKannadaPanchanga;
		}
		
		// Needs a non-null, non-empty list in date order, since the first and last entries bound
		// the range.
		DayPanchanga dp = mPanchangaList.get(0);
		DayPanchanga dpends = mPanchangaList.get(mPanchangaList.size()-1);
		
		if(mSelectedDate.before(dp.getDate()) || mSelectedDate.after(dpends.getDate())) {
			SimpleDateFormat format = new SimpleDateFormat("d-MMM-yyyy");
			Date date = dp.getDate().getTime();
			String s  = format.format(date);
			date = dpends.getDate().getTime();
			String e  = format.format(date);
			Toast.makeText(this, "The data available is only between " + s + " and " + e, Toast.LENGTH_LONG).show();
		} else {
			Log.d(TAG, "isRunnning? : " + isRunning);
			if(!isRunning) {
				mPanchangaPager.setAdapter(new PanchangaAdapter());
				// The search covers the whole list; -1 means no entry has this exact date, and the
				// pager then stays on page 0.
				mCurrentPage = searchPanchanga(mYear, mMonth, mDayOfMonth, 0, mPanchangaList.size());
				if (mCurrentPage != -1)
					mPanchangaPager.setCurrentItem(mCurrentPage);
			} else {
				// show and hide progressbar/animation view
				mProgressLayout.setVisibility(View.VISIBLE);
			}
			// The second load, after a switch during loading, keeps the banner it already has.
			if (mAdView == null)
				loadAds();
		}	
	}
	
	/**
	 * Runs on XMLReader's worker thread. It reads the whole asset into a buffer sized by
	 * available() and decodes it with the platform default charset. An IOException is rethrown
	 * unchecked.
	 */
	public void readPanchanga() {
		Log.d(TAG, "read Panchanga");
		try {
			if(mLanguageCode == KANNADA) {
				InputStream is = getAssets().open(PANCHANGA_KAN_XML);
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				String text = new String(buffer);
				parseKannadaPanchangaXml(text);
				
			} else {
				InputStream is = getAssets().open(PANCHANGA_XML);
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				String text = new String(buffer);
				parsePanchangaXml(text);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Loads the language that is not selected, the mirror image of readPanchanga; runs on
	 * XMLParser's worker thread.
	 */
	public void readOtherPanchanga() {
		Log.d(TAG, "read Other Panchanga mLanguageCode: " + mLanguageCode);
		try {
			if(mLanguageCode == KANNADA) {
				InputStream is = getAssets().open(PANCHANGA_XML);
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				String text = new String(buffer);
				parsePanchangaXml(text);
			} else {
				InputStream is = getAssets().open(PANCHANGA_KAN_XML);
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				String text = new String(buffer);
				parseKannadaPanchangaXml(text);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	
	public void parsePanchangaXml(String panchangaData) {
		Log.d(TAG, "parse Panchanga");
		PanchangaParser parser = new PanchangaParser(panchangaData);
		// Replaces the static list with the parser's result, which the null check below allows to
		// be null.
		mEnglishPanchanga = parser.parsePanchanga();
		if (mEnglishPanchanga != null) {
			Log.d(TAG, "No. Of days: " + mEnglishPanchanga.size());
		}
		
	}
	
	public void parseKannadaPanchangaXml(String panchangaData) {
		Log.d(TAG, "parseKannadaPanchangaXml");
		PanchangaParser parser = new PanchangaParser(panchangaData);
		mKannadaPanchanga = parser.parsePanchanga();
		if (mKannadaPanchanga != null) {
			Log.d(TAG, "No. Of days: " + mKannadaPanchanga.size());
		}		
	}

	/**
	 * Date-picker callback. It stores a fresh midnight Calendar for the picked day and reloads the
	 * pager.
	 */
	@Override
	public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
			int dayOfMonth) {
		mYear = year;
		mMonth = monthOfYear;
		mDayOfMonth = dayOfMonth;
		
		mSelectedDate = Calendar.getInstance();
		mSelectedDate.clear();
		mSelectedDate.set(mYear, mMonth, mDayOfMonth);
		loadViewPager();
	}
	
	/**
	 * Uses the same range check as loadPanchangaView but works on the current mPanchangaList as it
	 * is, with no language choice, no isRunning check and no ad loading.
	 */
	private void loadViewPager() {
		DayPanchanga dp = mPanchangaList.get(0);
		DayPanchanga dpends = mPanchangaList.get(mPanchangaList.size()-1);
		
		if(mSelectedDate.before(dp.getDate()) || mSelectedDate.after(dpends.getDate())) {
			SimpleDateFormat format = new SimpleDateFormat("d-MMM-yyyy");
			Date date = dp.getDate().getTime();
			String s  = format.format(date);
			date = dpends.getDate().getTime();
			String e  = format.format(date);
			Toast.makeText(this, "The data available is only between \n" + s + " and " + e, Toast.LENGTH_LONG).show();
		} else {
			mPanchangaPager.setAdapter(new PanchangaAdapter());
			mCurrentPage = searchPanchanga(mYear, mMonth, mDayOfMonth, 0, mPanchangaList.size());
			if (mCurrentPage != -1)
				mPanchangaPager.setCurrentItem(mCurrentPage);
		}	
		
	}
	
	/**
	 * Binary search over indexes start to end. Each step replaces mSelectedDate with a new
	 * Calendar. A match needs Calendar.equals; both sides are at midnight, so equal dates match.
	 */
	private int searchPanchanga(int year, int monthOfYear, int dayOfMonth, int start, int end) {
		if(start < end) {
			mSelectedDate = Calendar.getInstance();
			mSelectedDate.clear();
			mSelectedDate.set(year, monthOfYear, dayOfMonth);
			// Rounds the midpoint up: start 2 and end 7 give 9/2 = 4, plus 1, so 5. The lower half
			// then ends before mid, so every step narrows the range down to index 0 too.
			int mid = (start + end) / 2 + ((start + end) % 2>0 ? 1 : 0);
			Calendar midTime = mPanchangaList.get(mid).getDate();
			if(mSelectedDate.equals(midTime))
				return mid;
			else if(mSelectedDate.after(midTime))
				return searchPanchanga(year, monthOfYear, dayOfMonth, mid, end);
			else if(mSelectedDate.before(midTime))
				return searchPanchanga(year, monthOfYear, dayOfMonth, start, mid - 1);
		} else if(start == end) {
			DayPanchanga dp = mPanchangaList.get(start);
			mSelectedDate = Calendar.getInstance();
			mSelectedDate.clear();
			mSelectedDate.set(year, monthOfYear, dayOfMonth);
			if(mSelectedDate.equals(dp.getDate()))
				return start;
		}
		return -1;
	}

	/**
	 * Also receives clicks from every page view, since instantiateItem registers this activity as
	 * their listener; date_layout and language_changer come from there.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.starPower:
			int pos = mPanchangaPager.getCurrentItem();
			// StarPowerActivity reads the English list, and the Kannada one too in Kannada, so a
			// tap while one of them still loads does nothing.
			if( pos != -1 && mEnglishPanchanga != null && (mLanguageCode == ENGLISH || mKannadaPanchanga != null)) {
				DayPanchanga dp = mEnglishPanchanga.get(pos);
				intent = new Intent(this, StarPowerActivity.class);
				intent.putExtra("language", mLanguageCode);
				intent.putExtra("star", dp.mNakshatra);
				// The position is passed along so the receiver can look up the same day by index.
				intent.putExtra("position", pos);
				startActivity(intent);
			}
			break;
		case R.id.rashiDetails:
			intent = new Intent(this, RashiActivity.class);
			intent.putExtra("language", mLanguageCode);
			startActivity(intent);
			break;
		case R.id.date_layout:
			// showDialog resolves this id through onCreateDialog to mDatePickerDialog.
			showDialog(DATE_DIALOG_ID);
		break;
		
		case R.id.language_changer:
			switchLanguage();
			// Saves the language code to shared preferences
			saveLanguageCode();
			
			break;
		}
		
	}

	/**
	 * Flips the language. If nothing is loading, it swaps the list and rebuilds the adapter at the
	 * same index, which assumes both lists hold the same days in the same order. During loading it
	 * hides the pager and shows progress until XMLParser reloads.
	 */
	private void switchLanguage() {
		Log.d(TAG, "switchLanguage");
		Log.d(TAG, "mLanguageCode: "+ mLanguageCode);
		Log.d(TAG, "isRunning: " + isRunning + ", changed LanguageCode: " + mLanguageCode);
			if(mLanguageCode == ENGLISH) {
				mLanguageCode = KANNADA;
			} else {
				mLanguageCode = ENGLISH;
				
			}
			if(!isRunning){
				if(mLanguageCode == ENGLISH) {
					mPanchangaList = mEnglishPanchanga;
				} else {
					mPanchangaList = mKannadaPanchanga;
				}
				Log.d(TAG, "isRunning: " + isRunning + ", changed LanguageCode: " + mLanguageCode);
				if(!isRunning) { 
					Log.d(TAG, "isRunning false");
					mPanchangaPager.setAdapter(new PanchangaAdapter());
					mPanchangaPager.setCurrentItem(mCurrentPage);
				}
			} else {
				Log.d(TAG, "show progress");
				mPanchangaPager.setVisibility(View.GONE);
				mProgressLayout.setVisibility(View.VISIBLE);
			}		
	}
	
	
	/**
	 * Divides by the scaled density: 30 px at scaledDensity 1.5 gives 20 sp.
	 */
	public float pixelsToSp(Context context, Float px) {
		   float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		   return px/scaledDensity;
	}

	
	/**
	 * Builds one DayPanchangaView per list entry on demand. It reads mPanchangaList when called,
	 * so a new adapter is set each time the list changes.
	 */
	class PanchangaAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {	
			return mPanchangaList.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view itself is the key object that instantiateItem returns.
			return view==object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without a parent and then added to the container at index 0.
			DayPanchangaView nv = (DayPanchangaView)getLayoutInflater().inflate(R.layout.day_panchanga_view,
					null);
			nv.update(mPanchangaList.get(position), mLanguageCode);
			container.addView(nv,0);
			nv.setClickListener(MainActivity.this);
			nv.setDefaultLanguageText();
			return nv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem returned for this position.
			container.removeView((DayPanchangaView) object);

		}
	}



	/**
	 * showDialog calls this on first use of an id, and the framework keeps the returned dialog for
	 * later calls.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
        case DATE_DIALOG_ID:
            return mDatePickerDialog;
		}
		return super.onCreateDialog(id);
	}
	
	
	/**
	 * The first of two chained tasks. onPostExecute runs on the UI thread and starts XMLParser
	 * only after this parse is done, so the two assets are never parsed at the same time.
	 */
	private class XMLReader extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			readPanchanga();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressLayout.setVisibility(View.GONE);

			loadPanchangaView();
			XMLParser parser = new XMLParser();
			parser.execute();
		}
	}
	
	private class XMLParser extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Set on the UI thread before doInBackground starts, so a switchLanguage call at any
			// time during the load sees true.
			isRunning  = true;
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			readOtherPanchanga();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			Log.d(TAG, "XMLParser onPostExecute");
			isRunning = false;
			// The progress layout is visible only if a switch happened during the load; in that
			// case the pager is shown again and reloaded in the new language, and otherwise
			// nothing is redrawn.
			if(mProgressLayout.getVisibility() == View.VISIBLE) {
				mPanchangaPager.setVisibility(View.VISIBLE);
				loadPanchangaView();
				mProgressLayout.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Creates the banner; it is added to mAdHolder and shown only once an ad loads. From here on
	 * mAdView is non-null, so loadPanchangaView never calls this again.
	 */
	private void loadAds() {
		mAdView = new AdView(this);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
			
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					mAdHolder.addView(mAdView);
					mAdHolder.setVisibility(View.VISIBLE);
				}
			});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void saveLanguageCode() {
		SharedPreferences sp = getSharedPreferences("SHREEPANCHANGA", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Same key and preferences file that getLanguageCode reads; commit writes it
		// synchronously.
		editor.putInt("language", mLanguageCode);
		editor.commit();
		
	}
	
	private void getLanguageCode() {
		SharedPreferences sp = getSharedPreferences("SHREEPANCHANGA", MODE_PRIVATE);
		// If no value is saved, mLanguageCode keeps its current static value, ENGLISH on first
		// start.
		if(sp.contains("language")) {
			mLanguageCode = sp.getInt("language", ENGLISH);
			Log.d(TAG, "sp.contains language");
		}
		
		Log.d(TAG, "mLanguageCode: " + mLanguageCode);
	}
	@Override
	protected void onDestroy() {
		// Only a banner created by loadAds needs destroying.
		if(mAdView!=null){
			mAdView.destroy();
		}
		super.onDestroy();
	}
}
