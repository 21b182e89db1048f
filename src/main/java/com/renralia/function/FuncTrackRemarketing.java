/*
 * Reports remarketing screen events through the AdWords remarketing reporter, gated by an on/off
 * switch that FuncPreferences stores under this class's key. Callers pass one of the public track
 * constants to tracking as the screen name, and nothing is sent while the switch is off.
 */
package com.renralia.function;

import android.content.Context;

import com.google.ads.conversiontracking.AdWordsRemarketingReporter;

import java.util.HashMap;
import java.util.Map;

public class FuncTrackRemarketing {
	/**
	 * Key under which the switch is saved and loaded, so setProvide and isProvide read and write
	 * the same stored value.
	 */
	private static final String NAME = "REMARKETING";
	private static final String CONVERSION_ID = "YOUR_CONVERSION_ID";

	public static final String TRACK_START ="tokso-en_starting";
	public static final String TRACK_PROLOGUE = "tokso-en_prologue";
	public static final String TRACK_USER_NAME = "tokso-en_username";
	public static final String TRACK_FREE_READ = "tokso-en_finishedreading-free";
	public static final String TRACK_PURCHASE = "tokso-en_purchase";

	private static final String SCREEN_NAME = "screen_name";

	public static boolean isProvide(final Context context) {
		return FuncPreferences.loadFunctionProvide(context, NAME);
	}

	public static void setProvide(final Context context, final boolean provide) {
		FuncPreferences.saveFunctionProvide(context, NAME, provide);
	}

	/**
	 * AdWords remarketing report
	 * @param track page name
	 */
	public static void tracking(Context context, String track){
		if(FuncTrackRemarketing.isProvide(context)){
			Map<String, Object> conversionValues = new HashMap<String, Object>();
			// The track string becomes the only screen_name value in the map, so each call reports
			// exactly one screen.
			conversionValues.put(SCREEN_NAME, track);
			AdWordsRemarketingReporter.reportWithConversionId(context, CONVERSION_ID, conversionValues);
		}
	}

}
