// Stand-in for the maker's VLink SDK (com.renralia.vlink.sdk.VLinkManager): an install id, recorded tracking accesses, and store links opened in the browser.
package com.renralia.vlink.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * VLink SDKの代役。
 * accessVLinkAPI records the tracking access in {@link #ACCESSES} as
 * {siteId, contentsId, dlapUid, uniqueId, data of the intent that opened the activity} instead of
 * sending it; getUniqueID gives an id made once per install; openStoreLink opens the link.
 */
public class VLinkManager {

	private static final String TAG = "VLinkManager";

	/** The stand-in's own preferences file in the app. */
	private static final String PREFERENCES = "vlink_stand_in";
	private static final String KEY_UNIQUE_ID = "unique_id";

	/** Tracking accesses, oldest first. */
	public static final List<String[]> ACCESSES = Collections.synchronizedList(new ArrayList<String[]>());

	public static void accessVLinkAPI(Activity activity, String siteId, String contentsId, String dlapUid) {
		Intent intent = activity.getIntent();
		String data = (intent != null) ? intent.getDataString() : null;
		String[] access = { siteId, contentsId, dlapUid, getUniqueID(activity), data };
		ACCESSES.add(access);
		Log.d(TAG, "access site=" + siteId + " contents=" + contentsId + " uid=" + dlapUid + " data=" + data);
	}

	/** An id for this install, made on first use and kept. */
	public static synchronized String getUniqueID(Activity activity) {
		SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String uniqueId = prefs.getString(KEY_UNIQUE_ID, null);
		if (uniqueId == null) {
			uniqueId = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_UNIQUE_ID, uniqueId).commit();
		}
		return uniqueId;
	}

	/**
	 * Opens the link (a web page or a store page) with ACTION_VIEW, through the application so
	 * the screen keeps its own start. An empty link opens nothing.
	 */
	public static void openStoreLink(Activity activity, String url, String siteId, String contentsId, String dlapUid) {
		if (url == null || url.length() == 0) {
			Log.w(TAG, "openStoreLink: no link");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.getApplicationContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "openStoreLink: nothing opens " + url);
		}
	}
}
