package com.zensanix.shreepanchanga;

import java.util.Calendar;
import java.util.Date;

public class DayPanchanga {
	public String mSamvatsara;
	public String mRuthu;
	public String mMaasa;
	public String mPaksha;
	public String mTithi;
	public String mNakshatra;
	public int mDay;
	public int mMonth;
	public int mYear;
	public String mAayana;
	public String mSuryodaya;
	public String mSuryaastha;
	public String mRaahuKaala;
	public String mDinaVishesha;
	public String mWeekDay;
	public Date mDate;
	
	/**
	 * mMonth is zero-based, as Calendar expects; the time of day is midnight, as for the date the
	 * main screen selects.
	 */
	public Calendar getDate() {
		Calendar date = Calendar.getInstance();
		date.clear();
		date.set(mYear, mMonth, mDay);
		return date;
	}
}
