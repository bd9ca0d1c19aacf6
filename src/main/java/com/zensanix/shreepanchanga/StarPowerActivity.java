/*
 * Shows, for the birth star the user picks in a spinner, whether each day in MainActivity's
 * panchanga list is favourable, with one ViewPager page per day. onCreate restores the saved star
 * index, reads the optional intent extras and fills the spinner with English or Kannada names.
 * onResume then builds the pager adapter, whose instantiateItem computes each page's verdict with
 * calculateResult. Picking a star recomputes every live page in mStarResultViews and saves the
 * choice. mStar is shared state: each caller sets it to a day's English star name right before
 * calling calculateResult, which reads it.
 */
package com.zensanix.shreepanchanga;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class StarPowerActivity extends Activity implements AdapterView.OnItemSelectedListener {

	private static final String TAG = "panchanga";
	private Typeface mTypeface;
	private TextView mTitle, mChooseStarTextView;
	private String mStarSigns[];
	private String mEnglishStarSigns[];
	private Spinner mStarSpinner;
	private TextView mResultView;
	private ViewPager mNakshatraPager;
	private String mStar;
	private StarResultAdapter mStarResultAdapter;
	protected Calendar mSelectedDate;
	protected int mDayOfMonth;
	protected int mYear;
	protected int mMonth;
	/**
	 * Stays Kannada when the activity is opened without a "star" extra; with that extra, a missing
	 * "language" extra means English instead.
	 */
	private int mLanguage = MainActivity.KANNADA;
	private int mSelectedStarPosition = 0;
	protected int mCurrentPage;
	private ViewPager.OnPageChangeListener mPageChangeListener;
	// A list of our Star Result views
	public ArrayList<StarResultView> mStarResultViews = new ArrayList<StarResultView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.star_power);

		// Runs before the views exist so that mSelectedStarPosition holds the stored star by the
		// time the spinner and pages are built.
		getUserNakshatra();

		mTypeface = Typeface.createFromAsset(getAssets(), "brhknd.ttf");
		mCurrentPage = 0;
		mSelectedDate = Calendar.getInstance();

		// open today's result directly
		Intent intent = getIntent();
		// The "star" extra only acts as a flag here; its value in mStar is overwritten in onResume
		// from the panchanga entry at mCurrentPage.
		if (intent.hasExtra("star")) {
			mStar = intent.getStringExtra("star");
			mLanguage = intent.getIntExtra("language", MainActivity.ENGLISH);
			mCurrentPage = intent.getIntExtra("position", 0);
		}
		Log.d("pager", "onCreate mCurrentPage: " + mCurrentPage);

		mTitle = (TextView) findViewById(R.id.title);
		mNakshatraPager = (ViewPager) findViewById(R.id.nakshatra_pager);
		mStarSpinner = (Spinner) findViewById(R.id.starSigns);
		mChooseStarTextView = (TextView) findViewById(R.id.choosestarTextView);
		mEnglishStarSigns = getResources().getStringArray(R.array.starsArray);

		setTitleLabel();

		if (mStarSpinner != null) {
			if (mLanguage == MainActivity.ENGLISH) {
				mStarSigns = getResources().getStringArray(R.array.starsArray);
				mChooseStarTextView.setText(R.string.choosestar);
				ArrayAdapter<CharSequence> adapter = ArrayAdapter
						.createFromResource(this, R.array.starsArray,
								android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mStarSpinner.setAdapter(adapter);
			} else {
				mChooseStarTextView.setTypeface(mTypeface);
				mChooseStarTextView.setTextSize(scaleByDensity(MainActivity.mDetailFontSize));
				mChooseStarTextView.setText(R.string.choosestarkan);
				mStarSigns = getResources()
						.getStringArray(R.array.starsArrayKan);
				Log.d(TAG, "mStarSigns: " + mStarSigns.length);
				StarAdapter adapter = new StarAdapter(this, android.R.layout.simple_spinner_dropdown_item,
						android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mStarSpinner.setAdapter(adapter);
			}
		}
		// instantiateItem reads mSelectedStarPosition directly, so pages use the stored star even
		// before any selection event arrives.
		mStarSpinner.setSelection(mSelectedStarPosition);
		mStarSpinner.setOnItemSelectedListener(this);

	}

	private void setTitleLabel() {
		// set label depending on the language
		if (mLanguage == MainActivity.ENGLISH) {
			mTitle.setText(getString(R.string.taaraanukoola));
		} else {
			mTitle.setTypeface(mTypeface);
			mTitle.setTextSize(scaleByDensity(MainActivity.mTitleFontSize));
			mTitle.setText(getString(R.string.taaraanukoolakan));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// mCurrentPage is updated by the page listener, so coming back to the activity reopens the
		// last viewed day; an entry must exist at that index.
		DayPanchanga dp = MainActivity.mEnglishPanchanga.get(mCurrentPage);
		mYear = dp.mYear;
		mMonth = dp.mMonth;
		mDayOfMonth = dp.mDay;
		mStar = dp.mNakshatra;
		mSelectedDate.set(dp.mYear, dp.mMonth, dp.mDay);

		// get a instance of adapter for viewpager
		mStarResultAdapter = new StarResultAdapter();
		mNakshatraPager.setAdapter(mStarResultAdapter);
		mNakshatraPager.setCurrentItem(mCurrentPage);
		// handle page change
		setPageChangeListener();
	}

	/**
	 * position is the 0-based birth star and mStar today's star; both are numbered from Ashwini as 1
	 * for the count. If no entry matches mStar,
	 * todaysPosition stays 0; if several match, the last one wins.
	 */
	private int calculateResult(int position) {
		// Converts the 0-based spinner index to a 1-based star number with Ashwini as 1, matching
		// todaysPosition below.
		int janmaNakshatra = position + 1;
		int todaysPosition = 0;
		int totalNakshatra = 27;
		int resultantDifference;

		Log.d(TAG, "mStar: " + mStar);

		Log.d(TAG, "mStar: " + mStar + ", mStarSigns[position]: "
				+ mEnglishStarSigns[position]);
		// The bound comes from mStarSigns while mEnglishStarSigns is indexed, which relies on the
		// English and Kannada arrays having the same length.
		for (int i = 0; i < mStarSigns.length; i++) {
			// compare today's star, adjust for 1st star in the list, Ashwini
			if (mEnglishStarSigns[i].compareTo(mStar) == 0) {
				todaysPosition = i + 1;
			}
		}

		Log.d(TAG, "janmaNakshatra: " + janmaNakshatra + ", todaysPosition: "
				+ todaysPosition);

		// find the resultant difference
		resultantDifference = (totalNakshatra - janmaNakshatra) + todaysPosition + 1;
		// get the remainder value mod 9
		int result = resultantDifference % 9;
		Log.d(TAG, "Resultant Difference: " + resultantDifference
				+ ", result: " + result);
		return result;
	}

	/**
	 * The English text is written inline, while the Kannada text comes from string resources; any
	 * other language value gets the Kannada text.
	 */
	private String getSuccessText() {
		String successText = "Today is a good day for you.\nSuccess, prosperity, wealth will be yours.";

		if (mLanguage == MainActivity.ENGLISH) {
			successText = "Today is a good day for you.\nSuccess, prosperity, wealth will be yours.";
		} else {
			successText = getResources().getString(R.string.successfuldaykan);
		}

		return successText;
	}

	private String getFailureText() {
		String failureText = "Its a day for you to be cautious.\nYou will have to put more effort to achieve success.";

		if (mLanguage == MainActivity.ENGLISH) {
			failureText = "Its a day for you to be cautious.\nYou will have to put more effort to achieve success.";

		} else {
			failureText = getResources().getString(R.string.failuredaykan);
		}

		return failureText;
	}

	/**
	 * Multiplies a size by the screen density, e.g. 20 at density 2.0 gives 40.
	 */
	public float scaleByDensity(Float size) {
		float density = getResources().getDisplayMetrics().density;
		return size * density;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View spinnerView,
			int position, long id) {
		Log.d("pager", "onItemSelected position: " + position + ", mCurrentPage: " + mCurrentPage);
		// Guards against indexes past the star array; the spinner's count is mStarSigns.length in
		// Kannada mode and the resource array length in English mode.
		if (position < mStarSigns.length) {
			for (StarResultView srv : mStarResultViews) {
				// The tag is the day index set in instantiateItem, so each page is judged against
				// its own day's star, not the current page's.
				int pos = (Integer)srv.getTag();
				Log.d("pager", "pos: " + pos);
				// Sets the shared mStar that calculateResult reads; this must happen before the
				// call on the next line.
				mStar = MainActivity.mEnglishPanchanga.get(pos).mNakshatra;
				Log.d("pager", "mStar: " + mStar);
				int result = calculateResult(position);
					if(mLanguage == MainActivity.KANNADA) {
						srv.mResult
						.setTypeface(mTypeface);
				srv.mResult.setTextSize(scaleByDensity(MainActivity.mTitleFontSize));
					}
				// if result is even day is successful
				if (result % 2 == 0) {
					String text = getSuccessText();
					srv.mResult.setTextColor(Color.GREEN);
					srv.mResult.setText(text);
				} else {
					String text = getFailureText();
					srv.mResult.setTextColor(Color.RED);
					srv.mResult.setText(text);
				}
					}
			// Stored only after every visible page is updated; pages created later read this field
			// in instantiateItem.
			mSelectedStarPosition = position;
			saveUserNakshatra(mSelectedStarPosition);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private void saveUserNakshatra(int starSign) {
		Log.d(TAG, "saveUserNakshatra");

		// Same file and "star" key that getUserNakshatra reads, so the choice survives restarts.
		SharedPreferences sp = getSharedPreferences("SHREEPANCHANGA", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		// write it back to the shared preference file
		editor.putInt("star", starSign);
		editor.commit();
	}

	private void getUserNakshatra() {
		Log.d(TAG, "getUserNakshatra");

		SharedPreferences sp = getSharedPreferences("SHREEPANCHANGA", MODE_PRIVATE);
		// Without a stored value the default index 0 (the first star) is kept.
		if (sp.contains("star")) {
			mSelectedStarPosition = sp.getInt("star", 0);
			Log.d(TAG, "sp.contains star");
		}
		Log.d("pager", "mSelectedStarPosition: " + mSelectedStarPosition);
	}

	private void setPageChangeListener() {
		Log.d(TAG, "setPageChangeListener");
		mPageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				Log.d("pager", "onPageSelected: " + position);
				// Only records the page; it is read back in the next onResume to restore the
				// position.
				mCurrentPage = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int scrollState) {
			}

		};
		mNakshatraPager.setOnPageChangeListener(mPageChangeListener);		
	}

	class StarResultAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// One page per day entry in the English panchanga list, whose indexes are also used
			// for mKannadaPanchanga.
			return MainActivity.mEnglishPanchanga.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.d("pager", "instantiateITem : " + position);
			final StarResultView nv = (StarResultView)getLayoutInflater().inflate(R.layout.result_view, null);
			// Overwrites the shared mSelectedDate, so it ends up holding the date of whichever
			// page was instantiated last, not necessarily the visible one.
			mSelectedDate = MainActivity.mEnglishPanchanga.get(position).getDate();
			Log.d("pager", "mSelectedDate: " + mSelectedDate.getTime());
			SimpleDateFormat format = new SimpleDateFormat("d-MMM-yyyy");
			String s = format.format(mSelectedDate.getTime());
			// English star and weekday are set first; in Kannada mode the branches below replace
			// the displayed text, while mStar keeps the English name because calculateResult
			// matches against mEnglishStarSigns.
			nv.mNakshatra.setText(MainActivity.mEnglishPanchanga.get(position).mNakshatra);
			nv.mDay.setText(MainActivity.mEnglishPanchanga.get(position).mWeekDay);
			nv.mDate.setText(s);
			mStar = MainActivity.mEnglishPanchanga.get(position).mNakshatra;
			Log.d("pager", "mStar: " + mStar);

			// Uses the stored birth star against this page's star set in mStar just above. An even
			// result, including 0, means success.
			int result = calculateResult(mSelectedStarPosition);
			Log.d("pager", "result: " + result);
			
			// if result is even day is successful
			if (result % 2 == 0) {
				nv.mResult.setTextColor(Color.GREEN);
				String text = getSuccessText();
				if(mLanguage == MainActivity.KANNADA) {
					nv.mNakshatra.setTypeface(mTypeface);
					nv.mNakshatra.setText(MainActivity.mKannadaPanchanga.get(position).mNakshatra);
					nv.mResult
					.setTypeface(mTypeface);
					nv.mResult.setTextSize(scaleByDensity(MainActivity.mTitleFontSize));
					nv.mDay.setTypeface(mTypeface);
					nv.mDay.setText(MainActivity.mKannadaPanchanga.get(position).mWeekDay);
				}
				nv.mResult.setText(text);
				Log.d("pager", "result: SUCCESS : " + nv.mResult.getText() + " - " + nv.mDate.getText());
			} else {
				nv.mResult.setTextColor(Color.RED);
				String text = getFailureText();
				if(mLanguage == MainActivity.KANNADA) {
					nv.mNakshatra.setTypeface(mTypeface);
					nv.mNakshatra.setText(MainActivity.mKannadaPanchanga.get(position).mNakshatra);
					nv.mResult
					.setTypeface(mTypeface);
					nv.mResult.setTextSize(scaleByDensity(MainActivity.mTitleFontSize));
					nv.mDay.setTypeface(mTypeface);
					nv.mDay.setText(MainActivity.mKannadaPanchanga.get(position).mWeekDay);
				}
				nv.mResult.setText(text);
				Log.d("pager", "result: failure : " + nv.mResult.getText() + " - " + nv.mDate.getText());
			}
			// Read back by onItemSelected to find which day this page shows.
			nv.setTag(Integer.valueOf(position));
			mStarResultViews.add(nv);
			// The returned view is itself the key object, which isViewFromObject checks by
			// identity.
			container.addView(nv, 0);
			return nv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((StarResultView)object);
			// Keeps mStarResultViews limited to attached pages so later recalculations skip
			// discarded views.
			mStarResultViews.remove(object);
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
	}
	
	//custom spinner adaptor to set and retrieve view items
	private class StarAdapter extends ArrayAdapter<String> {

		public StarAdapter(Context context, int resource,
				int textViewResourceId) {
			super(context, resource, textViewResourceId);
		}

		/**
		 * No items are passed to the base ArrayAdapter, so its own list is empty; the count comes
		 * from mStarSigns, which getView and getDropDownView read by position.
		 */
		@Override
		public int getCount() {
			Log.d(TAG, "getCount: mStarSigns: " + mStarSigns.length);
			return mStarSigns.length;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d(TAG, "getView: position: " + position + ", mStarSigns[pos]: " + mStarSigns[position]);
			// convertView is ignored, so each call inflates a new TextView and gives it the
			// Kannada typeface, which the platform's default item views would not have.
			TextView textView = (TextView)getLayoutInflater().inflate(android.R.layout.simple_spinner_item, null);
			textView.setTypeface(mTypeface);
			textView.setText(mStarSigns[position]);
			return textView;
		}
		
		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			TextView textView = (TextView)getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, null);
			textView.setTypeface(mTypeface);
			textView.setText(mStarSigns[position]);
			return textView;
		}
	}
}
