/*
 * Public fields holding one zodiac sign's parsed position, name and lucky details.
 */
package com.zensanix.shreepanchanga;

public class RashiDetail {
	public int mPosition;
	public String mName, mLuckyColors, mLuckyNumbers, mLuckyDays, mLuckyStones;
}
