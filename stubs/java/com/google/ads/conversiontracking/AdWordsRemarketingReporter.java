// Stand-in for the AdWords Conversion Tracking SDK's remarketing reporter (com.google.ads.conversiontracking.AdWordsRemarketingReporter): records each report instead of sending it.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * リマーケティング報告の代役。
 * Each report is kept in {@link #REPORTS}, oldest first, so a run or a test can read what the app
 * reported.
 */
public class AdWordsRemarketingReporter {

	private static final String TAG = "AdWordsRemarketing";

	/** One remarketing report: the conversion id and the custom parameters sent with it. */
	public static class Report {
		public final String conversionId;
		public final Map<String, Object> customParameters;

		Report(String conversionId, Map<String, Object> customParameters) {
			this.conversionId = conversionId;
			this.customParameters = customParameters;
		}

		@Override
		public String toString() {
			return conversionId + " " + customParameters;
		}
	}

	/** Reports made, oldest first. */
	public static final List<Report> REPORTS = Collections.synchronizedList(new ArrayList<Report>());

	public static void reportWithConversionId(Context context, String conversionId, Map<String, Object> customParameters) {
		Map<String, Object> copy = new HashMap<String, Object>();
		if (customParameters != null) {
			copy.putAll(customParameters);
		}
		Report report = new Report(conversionId, Collections.unmodifiableMap(copy));
		REPORTS.add(report);
		Log.d(TAG, "report " + report);
	}
}
