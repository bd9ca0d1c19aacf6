/*
 * Shows one day's panchanga as a RelativeLayout with a date header, a language toggle and a holder
 * of label and value rows. After inflation it finds the date area and toggle, then labels the
 * toggle for the language in MainActivity's static settings. update formats the day, weekday and
 * month from a DayPanchanga, then rebuilds the holder with English labels from string resources or
 * Kannada labels from a string array. The Kannada path also applies an asset typeface and
 * density-scaled sizes. setClickListener gives the date area and the toggle the same listener, so
 * it has effect only after inflation has finished.
 */
package com.zensanix.shreepanchanga;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DayPanchangaView extends RelativeLayout{
	private static final String TAG = "panchanga";
	/**
	 * Stored by setClickListener; onFinishInflate never applies it, so a listener set before
	 * inflation reaches neither view.
	 */
	View.OnClickListener mClickListener;
	private RelativeLayout mDateLayout;
	private TextView mLanguageChanger;
	/**
	 * Set by each update call and used only to format the day, weekday and month texts.
	 */
	private Date mDate;

	@Override
    protected void onFinishInflate() {
	    super.onFinishInflate();
	    mDateLayout = (RelativeLayout) findViewById(R.id.date_layout);
	    mLanguageChanger = (TextView) findViewById(R.id.language_changer);
	    setDefaultLanguageText();
    }

	public DayPanchangaView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }
	/**
	 * Kannada gets the brhknd.ttf asset typeface sized from MainActivity.mFontSize; any other code
	 * gets the default typeface and mEnglishFontSize. Both sizes pass through scaleByDensity, so
	 * 14 at density 2.0 becomes 28.
	 */
	public void setDefaultLanguageText(){
		Context context = getContext();
		if (MainActivity.mLanguageCode == MainActivity.KANNADA){
			Typeface tf = Typeface.createFromAsset(context
					.getAssets(), "brhknd.ttf");
			float textSize = scaleByDensity(context,
					MainActivity.mFontSize);
			
			mLanguageChanger.setTypeface(tf);
			mLanguageChanger.setTextSize(textSize);
			mLanguageChanger.setText(getContext().getString(R.string.ka));
		}else{
			mLanguageChanger.setTypeface(Typeface.DEFAULT);
			float textSize = scaleByDensity(context,
					MainActivity.mEnglishFontSize);
			mLanguageChanger.setTextSize(textSize);
			mLanguageChanger.setText(getContext().getString(R.string.e));
		}
	}
	/**
	 * The listener receives the clicked view and must use it to tell the two views apart; a null
	 * view is skipped.
	 */
	void setClickListener(View.OnClickListener clickListener){
		mClickListener = clickListener;
		
		if (mDateLayout != null)
			mDateLayout.setOnClickListener(mClickListener);
		if (mLanguageChanger != null)
			mLanguageChanger.setOnClickListener(mClickListener);
	}
	/**
	 * Any languageCode other than KANNADA takes the English path.
	 */
	public void update(DayPanchanga dp, int languageCode){
		TextView date = (TextView) findViewById(R.id.date);
		SimpleDateFormat format = new SimpleDateFormat("d");
		Calendar cal = Calendar.getInstance();
		// Only year, month (zero-based, so mMonth 0 is the first month) and day change; the time
		// of day stays from getInstance, which the d, EEE and MMM patterns ignore.
		cal.set(dp.mYear, dp.mMonth, dp.mDay);
		mDate = cal.getTime();
		// These patterns use the default locale, so weekday and month names follow the device
		// language, not languageCode.
		String s = format.format(mDate);
		date.setText(s);
		
		SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");
		String dayText = dayFormat.format(mDate);
		TextView day = (TextView) findViewById(R.id.day);
		day.setText(dayText);
		
		SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
		String monthText = monthFormat.format(mDate);
		TextView month = (TextView) findViewById(R.id.month);
		month.setText(monthText);
		
		RelativeLayout holder = (RelativeLayout) findViewById(R.id.holder);
		// The holder is cleared here and again in each language method, so rows from an earlier
		// update never remain.
		holder.removeAllViews();
		
		holder.setGravity(Gravity.CENTER_HORIZONTAL);
		
		if(languageCode == MainActivity.KANNADA){
			updateKannadaText(dp);
		}
		else{
			updateEnglishPanchanga(dp);
		}
	}
	
	/**
	 * Samvatsara and Aayana go into fixed header views; the holder gets eight rows in a set order
	 * (ruthu, maasa, paksha, tithi, nakshatra, raahu kaala, suryodaya, suryastha), plus a ninth
	 * only when mDinaVishesha is non-empty.
	 */
	private void updateEnglishPanchanga(DayPanchanga dp) {
		Log.d(TAG, "updateEnglishPanchanga");
		
		Context context = getContext();
		RelativeLayout holder = (RelativeLayout) findViewById(R.id.holder);
		holder.removeAllViews();
		
		holder.setGravity(Gravity.CENTER_HORIZONTAL);
		
		LayoutInflater li = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so layout params are set by hand; LayoutParams here resolves
		// to RelativeLayout.LayoutParams, which matches the RelativeLayout holder.
		LinearLayout viewHolder = (LinearLayout) li.inflate(
		        R.layout.view_holder, null);
		viewHolder.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Drops any children the view_holder layout brings, so only the rows added below appear.
		viewHolder.removeAllViews();
		TextView samvatsara = (TextView) findViewById(R.id.samvatsara);
		samvatsara.setText(dp.mSamvatsara + " Samvatsara");
		
	    TextView aayana = (TextView) findViewById(R.id.aayana);
		aayana.setText(dp.mAayana);
		
		PanchangaField pf = getNewField(li);
		pf.mFieldName.setText(R.string.ruthu);
		pf.mFieldValue.setText(dp.mRuthu);
		
		viewHolder.addView(pf);
		
		pf = getNewField(li);
		pf.mFieldName.setText(R.string.maasa);
		pf.mFieldValue.setText(dp.mMaasa);
		viewHolder.addView(pf);
		
		pf = getNewField(li);
		pf.mFieldName.setText(R.string.paksha);
		pf.mFieldValue.setText(dp.mPaksha);
		viewHolder.addView(pf);
		
		pf = getNewField(li);
		pf.mFieldName.setText(R.string.tithi);
		pf.mFieldValue.setText(dp.mTithi);
		
		viewHolder.addView(pf);
		
		pf = getNewField(li);
		pf.mFieldName.setText(R.string.nakshatra);
		pf.mFieldValue.setText(dp.mNakshatra);
		viewHolder.addView(pf);
		
		
		pf = getNewField(li);
		pf.mFieldName.setText(R.string.raahu_kaala);
		pf.mFieldValue.setText(dp.mRaahuKaala);
		viewHolder.addView(pf);
		
		pf = getNewField(li);
		pf.mFieldName.setText(R.string.suryodaya);
		pf.mFieldValue.setText(dp.mSuryodaya);
		viewHolder.addView(pf);
		
		
		pf = getNewField(li);
		pf.mFieldName.setText(R.string.suryastha);
		pf.mFieldValue.setText(dp.mSuryaastha);
		viewHolder.addView(pf);
		// TextUtils.isEmpty is true for both null and "", so neither adds the row.
		if (!TextUtils.isEmpty(dp.mDinaVishesha)){
			pf = getNewField(li);
			pf.mFieldName.setText(R.string.dina_vishesha);
			pf.mFieldValue.setText(dp.mDinaVishesha);
			viewHolder.addView(pf);
		}
		holder.addView(viewHolder);
	}

	/**
	 * Uses the same row order as the English path, but labels come from fieldnameskn: index 1 is
	 * the samvatsara suffix and indexes 3 to 11 label the rows. The array therefore needs at least
	 * 12 entries, or an ArrayIndexOutOfBoundsException is thrown. Labels and values both use the
	 * Kannada typeface.
	 */
	private void updateKannadaText(DayPanchanga dp) {
		Log.d(TAG, "updateKannadaText");
		Context context = getContext();
		RelativeLayout holder = (RelativeLayout) findViewById(R.id.holder);
		holder.removeAllViews();
		
		LayoutInflater li = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		LinearLayout viewHolder = (LinearLayout) li.inflate(
		        R.layout.view_holder, null);
		viewHolder.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		viewHolder.removeAllViews();
		
		String[] kannadaNames = context.getResources().getStringArray(
		        R.array.fieldnameskn);
		
		// The typeface is loaded from assets again on every call.
		Typeface tf = Typeface.createFromAsset(context
		        .getAssets(), "brhknd.ttf");
		// Rows, samvatsara title and aayana subtitle each take their own MainActivity size, all
		// scaled by density.
		float textSize = scaleByDensity(context,
				MainActivity.mDetailFontSize);
		float titleFontSize = scaleByDensity(context, MainActivity.mTitleFontSize);
		float subTitleFontSize = scaleByDensity(context, MainActivity.mSubtitleFontSize); 
		
		TextView samvatsara = (TextView) findViewById(R.id.samvatsara);
		samvatsara.setTypeface(tf);
		samvatsara.setTextSize(titleFontSize);
		samvatsara.setText(dp.mSamvatsara + " " + kannadaNames[1]);
		
	    TextView aayana = (TextView) findViewById(R.id.aayana);
	    aayana.setTypeface(tf);
		aayana.setTextSize(subTitleFontSize);
		aayana.setText(dp.mAayana);
		
		PanchangaField pf = getNewField(li);
		pf.mFieldName.setTypeface(tf);
		pf.mFieldName.setTextSize(textSize);
		pf.mFieldName.setText(kannadaNames[3]);
		pf.mFieldValue.setTypeface(tf);
		pf.mFieldValue.setTextSize(textSize);
		pf.mFieldValue.setText(dp.mRuthu);
		viewHolder.addView(pf);
		
		pf = getNewField(li);
		pf.mFieldName.setTypeface(tf);
		pf.mFieldName.setTextSize(textSize);
		pf.mFieldName.setText(kannadaNames[4]);
		pf.mFieldValue.setTypeface(tf);
		pf.mFieldValue.setTextSize(textSize);
		pf.mFieldValue.setText(dp.mMaasa);
		viewHolder.addView(pf);
		pf = getNewField(li);
		pf.mFieldName.setTypeface(tf);
		pf.mFieldName.setTextSize(textSize);
		pf.mFieldName.setText(kannadaNames[5]);
		pf.mFieldValue.setTypeface(tf);
		pf.mFieldValue.setTextSize(textSize);
		pf.mFieldValue.setText(dp.mPaksha);
		viewHolder.addView(pf);
		pf = getNewField(li);
		pf.mFieldName.setTypeface(tf);
		pf.mFieldName.setTextSize(textSize);
		pf.mFieldName.setText(kannadaNames[6]);
		pf.mFieldValue.setTypeface(tf);
		pf.mFieldValue.setTextSize(textSize);
		pf.mFieldValue.setText(dp.mTithi);
		viewHolder.addView(pf);
		pf = getNewField(li);
		pf.mFieldName.setTypeface(tf);
		pf.mFieldName.setTextSize(textSize);
		pf.mFieldName.setText(kannadaNames[7]);
		pf.mFieldValue.setTypeface(tf);
		pf.mFieldValue.setTextSize(textSize);
		pf.mFieldValue.setText(dp.mNakshatra);
		viewHolder.addView(pf);
		pf = getNewField(li);
		pf.mFieldName.setTypeface(tf);
		pf.mFieldName.setTextSize(textSize);
		pf.mFieldName.setText(kannadaNames[8]);
		pf.mFieldValue.setTypeface(tf);
		pf.mFieldValue.setTextSize(textSize);
		pf.mFieldValue.setText(dp.mRaahuKaala);
		viewHolder.addView(pf);
		pf = getNewField(li);
		pf.mFieldName.setTypeface(tf);
		pf.mFieldName.setTextSize(textSize);
		pf.mFieldName.setText(kannadaNames[9]);
		pf.mFieldValue.setTypeface(tf);
		pf.mFieldValue.setTextSize(textSize);
		pf.mFieldValue.setText(dp.mSuryodaya);
		viewHolder.addView(pf);
		pf = getNewField(li);
		pf.mFieldName.setTypeface(tf);
		pf.mFieldName.setTextSize(textSize);
		pf.mFieldName.setText(kannadaNames[10]);
		pf.mFieldValue.setTypeface(tf);
		pf.mFieldValue.setTextSize(textSize);
		pf.mFieldValue.setText(dp.mSuryaastha);
		viewHolder.addView(pf);
		// The optional row appears under the same condition as in the English path.
		if (!TextUtils.isEmpty(dp.mDinaVishesha)){
			pf = getNewField(li);
			pf.mFieldName.setTypeface(tf);
			pf.mFieldName.setTextSize(textSize);
			pf.mFieldName.setText(kannadaNames[11]);
			pf.mFieldValue.setTypeface(tf);
			pf.mFieldValue.setTextSize(textSize);
			pf.mFieldValue.setText(dp.mDinaVishesha);
			viewHolder.addView(pf);
		}
		holder.addView(viewHolder);
	}

	/**
	 * Each call inflates a fresh row with no parent; if the root of panchanga_field is not a
	 * PanchangaField, the cast throws ClassCastException.
	 */
	private PanchangaField getNewField(LayoutInflater li) {
		return (PanchangaField) li.inflate(
		        R.layout.panchanga_field, null);
	}

	/**
	 * Multiplies by the display density factor, so 16 at density 1.5 gives 24.
	 */
	public float scaleByDensity(Context context, float size) {
		float density = context.getResources().getDisplayMetrics().density;
		return size * density;
	}
}
