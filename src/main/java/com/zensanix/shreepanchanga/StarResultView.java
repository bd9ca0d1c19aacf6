/*
 * One pager page showing a day's date, weekday, star and verdict. After layout inflation,
 * onFinishInflate looks up the four text views that StarPowerActivity then fills in.
 */
package com.zensanix.shreepanchanga;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class StarResultView extends RelativeLayout {
	TextView mDate;
	TextView mNakshatra;
	TextView mResult;
	TextView mDay;

	public StarResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		mDate = (TextView) findViewById(R.id.date);
		mNakshatra = (TextView) findViewById(R.id.nakshatra);
		mResult = (TextView) findViewById(R.id.result);
		mDay = (TextView) findViewById(R.id.nvday);
	}
}
