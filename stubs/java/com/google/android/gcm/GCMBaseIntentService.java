// Stand-in for Google Cloud Messaging's push service base (com.google.android.gcm.GCMBaseIntentService from gcm.jar): dispatches GCM intents to the app's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

/**
 * GCMプッシュサービス基底クラスの代役。
 * A registration intent carrying a registration id stores it (through GCMRegistrar) and calls
 * {@link #onRegistered}; one carrying "unregistered" clears it and calls {@link #onUnregistered};
 * one carrying "error" calls {@link #onError}. A message intent calls {@link #onMessage}.
 */
public abstract class GCMBaseIntentService extends IntentService {

	private static final String TAG = "GCMBaseIntentService";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + TextUtils.join(",", senderIds));
	}

	/** Called when the device has been registered; the id is already stored. */
	protected abstract void onRegistered(Context context, String registrationId);

	/** Called when the device has been unregistered; the id is the one it had. */
	protected abstract void onUnregistered(Context context, String registrationId);

	/** Called when a message arrives; its data are the intent's extras. */
	protected abstract void onMessage(Context context, Intent intent);

	/** Called when registration or unregistration failed. */
	protected abstract void onError(Context context, String errorId);

	@Override
	public final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
			String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
			if (registrationId != null) {
				GCMRegistrar.setRegistrationId(context, registrationId);
				onRegistered(context, registrationId);
			} else if (unregistered != null) {
				String oldRegistrationId = GCMRegistrar.clearRegistrationId(context);
				onUnregistered(context, oldRegistrationId);
			} else if (error != null) {
				onError(context, error);
			} else {
				Log.w(TAG, "Registration intent without result: " + intent);
			}
		} else if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(action)) {
			onMessage(context, intent);
		} else {
			Log.w(TAG, "Unknown action: " + action);
		}
	}
}
