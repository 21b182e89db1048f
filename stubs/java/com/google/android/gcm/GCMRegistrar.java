// Stand-in for Google Cloud Messaging's client helper (com.google.android.gcm.GCMRegistrar from gcm.jar): it issues registration ids itself and delivers them to the app's push service.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.UUID;

/**
 * GCM登録ヘルパーの代役。
 * register() makes a registration id ("stub-" + UUID), keeps it, and hands it to the app's push
 * service {@code <package>.GCMIntentService} with the same intent GCM uses
 * (action {@link #INTENT_FROM_GCM_REGISTRATION_CALLBACK}, extra {@link #EXTRA_REGISTRATION_ID}).
 */
public final class GCMRegistrar {

	private static final String TAG = "GCMRegistrar";

	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	/** The stand-in's own preferences file in the app. */
	private static final String PREFERENCES = "gcm_stand_in";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	private GCMRegistrar() {
	}

	/** GCM needs API level 8 or later. */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/** The registration result goes to the app's push service, so the manifest must declare it. */
	public static void checkManifest(Context context) {
		String serviceName = getServiceClassName(context);
		try {
			context.getPackageManager().getServiceInfo(new ComponentName(context.getPackageName(), serviceName), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define service " + serviceName);
		}
	}

	/**
	 * The stored registration id, or "" when there is none or the app version changed since it was
	 * stored (as GCM does, a new version has to register again).
	 */
	public static String getRegistrationId(Context context) {
		SharedPreferences prefs = getPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		int storedVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		if (!registrationId.equals("") && storedVersion != getAppVersion(context)) {
			Log.v(TAG, "App version changed; registration id cleared");
			clearRegistrationId(context);
			return "";
		}
		return registrationId;
	}

	/**
	 * Registers the app for the given senders: a new id is stored and delivered to the push service.
	 */
	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		String registrationId = "stub-" + UUID.randomUUID().toString();
		setRegistrationId(context, registrationId);
		Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.setClassName(context.getPackageName(), getServiceClassName(context));
		intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
		Log.v(TAG, "Registering senders " + android.text.TextUtils.join(",", senderIds) + " as " + registrationId);
		context.startService(intent);
	}

	/**
	 * Releases what the helper holds for the activity. GCM keeps a retry receiver here; the stand-in
	 * retries nothing, so it holds nothing to release.
	 */
	public static void onDestroy(Context context) {
		Log.v(TAG, "onDestroy");
	}

	/** Stores the id and the app version it belongs to; returns the id stored before. */
	static String setRegistrationId(Context context, String registrationId) {
		SharedPreferences prefs = getPreferences(context);
		String oldRegistrationId = prefs.getString(PROPERTY_REG_ID, "");
		prefs.edit().putString(PROPERTY_REG_ID, registrationId).putInt(PROPERTY_APP_VERSION, getAppVersion(context)).commit();
		return oldRegistrationId;
	}

	static String clearRegistrationId(Context context) {
		return setRegistrationId(context, "");
	}

	private static String getServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}

	private static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
