/*
 * A layout row that, once inflated, looks up its title and value TextViews and exposes them as
 * public fields; both stay null until onFinishInflate runs.
 */
package com.zensanix.shreepanchanga;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PanchangaField extends LinearLayout{
	
	public TextView mFieldName;
	public TextView mFieldValue;
	
	public PanchangaField(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		mFieldName = (TextView) findViewById(R.id.title);
		mFieldValue = (TextView) findViewById(R.id.value);
		super.onFinishInflate();
	}

}
