/*
 * Shows the lucky stones, days and numbers for a zodiac sign picked from a spinner, in English or
 * Kannada depending on the "language" intent extra. onCreate restores the saved 1-based sign
 * position, builds the spinner, then starts an XMLReader task. That task reads the language's XML
 * asset and parses the entry for mSelectedRashiPosition into mRashiDetail off the UI thread, then
 * rebuilds the holder layout on the UI thread. Each spinner selection updates the position, starts
 * another task and saves the choice. mLanguage, mTypeface and mZodiacSigns are set in setupViews
 * and read later by the title, the adapter and the detail views.
 */
package com.zensanix.shreepanchanga;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class RashiActivity extends Activity implements
		AdapterView.OnItemSelectedListener {
	
	private static final String TAG = "panchanga";

	private int mLanguage;
	private String[] mZodiacSigns;	
	private Spinner mZodiacSpinner;
	/**
	 * One-based sign position, unlike the spinner's zero-based index. The default 8 applies only
	 * when no preference is saved, and selects spinner index 7.
	 */
	private int mSelectedRashiPosition=8;
	private Typeface mTypeface;
	private TextView mChooseZodiac,mTitle;
	private RashiDetail mRashiDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rashi_layout);
		// Must run before setupViews, which uses the restored position for the spinner's initial
		// selection.
		getUserRashi();
		setupViews();
		// Starts the first read. The result is shown only in onPostExecute, once mRashiDetail is
		// set.
		new XMLReader().execute();
	}

	private void setupViews() {
		Intent intent = getIntent();
		// Without the extra, mLanguage keeps its current value, which is 0 on a new instance.
		if(intent.hasExtra("language")){
			mLanguage = intent.getIntExtra("language", MainActivity.ENGLISH);
		}
		mZodiacSpinner = (Spinner) findViewById(R.id.zodiacSigns);
		mChooseZodiac = (TextView) findViewById(R.id.chooserashiTextView);
		mTitle = (TextView) findViewById(R.id.title);
		if(mZodiacSpinner!=null){
			if(mLanguage == MainActivity.ENGLISH){
				
				mChooseZodiac.setText(R.string.chooserashi);
				
				mZodiacSigns = getResources().getStringArray(R.array.zodiacSignsArray);
				ArrayAdapter<CharSequence> adapter = 
						ArrayAdapter.createFromResource(this, R.array.zodiacSignsArray, 
								android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mZodiacSpinner.setAdapter(adapter);				
				
			}else{
				// mTypeface is assigned only in this branch. setTitleLabel and ZodiacAdapter read
				// it only on the non-English path.
				mTypeface = Typeface.createFromAsset(getAssets(), "brhknd.ttf");
				mChooseZodiac.setTypeface(mTypeface);
				// The font size is multiplied by display density first. For example, 16 at density
				// 2 becomes 32.
				mChooseZodiac.setTextSize(scaleByDensity(this, MainActivity.mDetailFontSize));				
				mChooseZodiac.setText(R.string.chooserashikan);
				
				mZodiacSigns = getResources().getStringArray(R.array.zodiacSignsKanArray);
				Log.d(TAG, "mZodiacSigns: "+mZodiacSigns.length);
				
				// The adapter has no backing list of its own. ZodiacAdapter overrides getCount and
				// the view methods to read mZodiacSigns instead.
				ZodiacAdapter adapter = new ZodiacAdapter(this, android.R.layout.simple_spinner_dropdown_item, 
						android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mZodiacSpinner.setAdapter(adapter);				
			}
		}
		setTitleLabel();
		mZodiacSpinner.setOnItemSelectedListener(this);
		// Converts the stored 1-based position to a spinner index. A saved value of 1 selects
		// index 0.
		mZodiacSpinner.setSelection(mSelectedRashiPosition-1);
	}

	private void setTitleLabel() {
		if(mLanguage == MainActivity.ENGLISH){
			mTitle.setText(getString(R.string.rashiphala));
		}else{
			mTitle.setTypeface(mTypeface);
			mTitle.setTextSize(scaleByDensity(this, MainActivity.mTitleFontSize));
			mTitle.setText(getString(R.string.rashiphalakan));
		}		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Stores the position 1-based. Index 0 becomes 1, and that value is what is parsed and
		// saved.
		mSelectedRashiPosition = position+1;
		// Every selection starts a new task. Each task overwrites the shared mRashiDetail, then
		// redraws from it.
		new XMLReader().execute();
		saveUserRashi();
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private void saveUserRashi() {
		Log.d(TAG, "saveUserRashi");
		// Uses the same file and key that getUserRashi reads.
		SharedPreferences sp = getSharedPreferences("SHREEPANCHANGA", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("rashi", mSelectedRashiPosition);
		// commit writes synchronously, so this runs on the UI thread on each selection.
		editor.commit();		
	}

	private void getUserRashi() {		
		Log.d(TAG, "getUserRashi");
		SharedPreferences sp = getSharedPreferences("SHREEPANCHANGA", MODE_PRIVATE);
		if(sp.contains("rashi")){
			// The default 1 is never used, because contains was checked first.
			mSelectedRashiPosition = sp.getInt("rashi", 1);
			Log.d(TAG, "sp.contains rashi");
		}
		Log.d(TAG, "mSelectedRashiPosition: "+mSelectedRashiPosition);
	}	
	
	/**
	 * Called from doInBackground, so it runs off the UI thread. Its only output is mRashiDetail,
	 * set through parseRashiXml.
	 */
	private void readRashiDetails() {
		Log.d(TAG, "read rashidetails");
		try{
			if(mLanguage == MainActivity.ENGLISH){
				// Read from the /assets directory
				InputStream is = getAssets().open("rashidetails.xml");
				// Treats available() as the whole asset size and fills the buffer with a single
				// read. The bytes are decoded with the platform default charset.
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				String text = new String(buffer);
				parseRashiXml(text);
	        }else{
	        	// Read from the /assets directory
				InputStream is = getAssets().open("rashidetails-kn.xml");
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				String text = new String(buffer);
				parseRashiXml(text);
	        }
		}catch (IOException e) {
	        // The checked exception is rethrown unchecked. In doInBackground this ends the task
	        // with an exception instead of showing anything.
	        throw new RuntimeException(e);
	    }
	}
	
	private class XMLReader extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			readRashiDetails();			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void results) {
			super.onPostExecute(results);
			loadRashiView();
		}
		
	}	
	
	private PanchangaField getNewField(LayoutInflater li) {
		return (PanchangaField) li.inflate(R.layout.panchanga_field, null);
	}
	
	/**
	 * mRashiDetail stays null if parsing found no entry. In that case the holder keeps whatever it
	 * showed before.
	 */
	public void loadRashiView() {
		if(mRashiDetail != null){
			if(mLanguage == MainActivity.ENGLISH){
				setEnglishView();			
			}else{
				setKannadaView();
			}
		}
	}

	private void setEnglishView() {
		RelativeLayout holder = (RelativeLayout) findViewById(R.id.holder);
		// Clearing first makes a new selection replace the previous fields rather than add to
		// them.
		holder.removeAllViews();
		Log.d(TAG, "mRashiDetail: "+mRashiDetail.mLuckyStones);
		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout viewHolder = (LinearLayout) getLayoutInflater().inflate(R.layout.view_holder, null);
		// Parameters are set here because the view was inflated without a parent.
		viewHolder.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		viewHolder.removeAllViews();
		PanchangaField pf = getNewField(li);
		pf.mFieldName.setText("Lucky Stones");
		pf.mFieldValue.setText(mRashiDetail.mLuckyStones);
		viewHolder.addView(pf);
		
		pf = getNewField(li);
		pf.mFieldName.setText("Lucky Days");
		pf.mFieldValue.setText(mRashiDetail.mLuckyDays);
		viewHolder.addView(pf);
		
		pf = getNewField(li);
		pf.mFieldName.setText("Lucky Numbers");
		pf.mFieldValue.setText(mRashiDetail.mLuckyNumbers);
		viewHolder.addView(pf);
		
		holder.addView(viewHolder);
	}

	private void setKannadaView() {
		RelativeLayout holder = (RelativeLayout) findViewById(R.id.holder);
		holder.removeAllViews();
		Log.d(TAG, "setKannadaView: rashi detail: "+mRashiDetail.mLuckyStones);
		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout viewHolder = (LinearLayout) getLayoutInflater().inflate(R.layout.view_holder, null);
		viewHolder.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		viewHolder.removeAllViews();
		// The font is loaded again here rather than reusing mTypeface.
		Typeface tf = Typeface.createFromAsset(getAssets(), "brhknd.ttf");
		float textSize = scaleByDensity(this, MainActivity.mDetailFontSize);
		PanchangaField pf = getNewField(li);
		pf.mFieldName.setTypeface(tf);
		pf.mFieldName.setTextSize(textSize);
		pf.mFieldName.setText(getString(R.string.luckystoneskn));
		pf.mFieldValue.setTypeface(tf);
		pf.mFieldValue.setTextSize(textSize);
		pf.mFieldValue.setText(mRashiDetail.mLuckyStones);
		viewHolder.addView(pf);
		
		pf = getNewField(li);
		pf.mFieldName.setTypeface(tf);
		pf.mFieldName.setTextSize(textSize);
		pf.mFieldName.setText(getString(R.string.luckydayskn));
		pf.mFieldValue.setTypeface(tf);
		pf.mFieldValue.setTextSize(textSize);
		pf.mFieldValue.setText(mRashiDetail.mLuckyDays);
		viewHolder.addView(pf);		
		
		pf = getNewField(li);
		pf.mFieldName.setTypeface(tf);
		pf.mFieldName.setTextSize(textSize);
		pf.mFieldName.setText(getString(R.string.luckynoskn));
		pf.mFieldValue.setTypeface(tf);
		pf.mFieldValue.setTextSize(textSize);
		pf.mFieldValue.setText(mRashiDetail.mLuckyNumbers);
		viewHolder.addView(pf);
		
		holder.addView(viewHolder);
	}
	
	private void parseRashiXml(String text) {
		Log.d(TAG, "parse Panchanga");
		PanchangaParser parser = new PanchangaParser(text);
		// Receives the 1-based position and may return null, which loadRashiView checks before
		// drawing.
		mRashiDetail = parser.parseRashiResponse(mSelectedRashiPosition);
		if(mRashiDetail != null){
			Log.d(TAG, "mRashiDetail: "+mRashiDetail.toString());
		}
	}	
	
	/**
	 * Serves the Kannada names from mZodiacSigns so every row can be drawn in mTypeface.
	 */
	private class ZodiacAdapter extends ArrayAdapter<String>{

		public ZodiacAdapter(Context context, int resource,
				int textViewResourceId) {
			super(context, resource, textViewResourceId);
		}
		
		@Override
		public int getCount() {
			Log.d(TAG, "getCount: mZodiacSigns: "+mZodiacSigns.length);
			return mZodiacSigns.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d(TAG, "getView: position: "+position+"mZodiacSigns[pos]: "+mZodiacSigns[position]);
			// A new view is inflated on every call, and convertView is not reused.
			TextView textView = (TextView) getLayoutInflater().inflate(
					android.R.layout.simple_spinner_item, null);
			textView.setTypeface(mTypeface);
			textView.setText(mZodiacSigns[position]);
			return textView;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			Log.d(TAG, "getDropDownView position: "+position+"mZodiacSigns[pos]: "+mZodiacSigns[position]);
			TextView textView = (TextView) getLayoutInflater().inflate(
					android.R.layout.simple_spinner_dropdown_item, null);
			textView.setTypeface(mTypeface);
			textView.setText(mZodiacSigns[position]);
			return textView;
		}		
	} 
	
	/**
	 * Multiplies a size by the display density. For example, 12 at density 1.5 gives 18. Because
	 * size is a boxed Float, a null argument would throw on unboxing.
	 */
	public float scaleByDensity(Context context, Float size) {
		float density = context.getResources().getDisplayMetrics().density;
	    return size * density;
	}	
}
