// Stand-in for the Play billing client (com.renralia.api.billing.util.IabHelper over Google Play's in-app billing service): no store, so buying fails unless a test makes the account own the items.
package com.renralia.api.billing.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 課金クライアントの代役。
 * Setup succeeds. There is no store to take a payment, so startBuyFlow answers
 * {@link #BILLING_RESPONSE_RESULT_ERROR} (the purchase failed) and checkPurchasedItem finds
 * nothing. When {@link #paid} is set (tests only), the account owns every item: startBuyFlow
 * answers {@link #BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED} and checkPurchasedItem returns a
 * purchase built from the SKU and the developer payload given to startBuyFlow.
 */
public class IabHelper {

	private static final String TAG = "IabHelper";

	/** Play billing response codes. */
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	/** Whether the account owns every item. Default false; only tests set it. */
	public static boolean paid = false;

	/** Called when setup is done. */
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	private Activity activity;
	private boolean setupDone = false;
	private boolean disposed = false;
	/** The developer payload last given for each SKU. */
	private final Map<String, String> payloads = new HashMap<String, String>();

	public IabHelper(Activity activity) {
		this.activity = activity;
	}

	/** Sets up the helper; the listener is called on the main thread, as the service binding does. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		if (disposed) {
			throw new IllegalStateException("IabHelper was disposed of");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (disposed) {
					return;
				}
				setupDone = true;
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	/**
	 * Starts buying the SKU. Returns {@link #BILLING_RESPONSE_RESULT_ERROR} when not set up or when
	 * the account does not own it (nothing can be paid here), and
	 * {@link #BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED} when it does.
	 */
	public int startBuyFlow(Activity act, String sku, int requestCode, String developerPayload) {
		if (!setupDone || disposed) {
			Log.w(TAG, "startBuyFlow before setup");
			return BILLING_RESPONSE_RESULT_ERROR;
		}
		payloads.put(sku, developerPayload);
		if (!paid) {
			Log.d(TAG, "startBuyFlow " + sku + ": no store to pay, purchase failed");
			return BILLING_RESPONSE_RESULT_ERROR;
		}
		Log.d(TAG, "startBuyFlow " + sku + ": already owned");
		return BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;
	}

	/** The purchase of an owned SKU, or null when the account does not own it. */
	public IabPurchase checkPurchasedItem(String sku) {
		if (!paid || !setupDone || disposed) {
			return null;
		}
		try {
			JSONObject data = new JSONObject();
			data.put("orderId", "GPA.stub-" + UUID.randomUUID().toString());
			data.put("packageName", activity.getPackageName());
			data.put("productId", sku);
			data.put("purchaseTime", System.currentTimeMillis());
			data.put("purchaseState", 0);
			data.put("developerPayload", payloads.containsKey(sku) ? payloads.get(sku) : "");
			data.put("purchaseToken", "stub-token-" + UUID.randomUUID().toString());
			String purchaseData = data.toString();
			return new IabPurchase(purchaseData, sign(purchaseData));
		} catch (JSONException e) {
			Log.e(TAG, "checkPurchasedItem", e);
			return null;
		}
	}

	public void dispose() {
		disposed = true;
		setupDone = false;
		activity = null;
		payloads.clear();
	}

	/** The stand-in's signature: Base64 of the SHA-256 of the purchase data. */
	private static String sign(String purchaseData) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(purchaseData.getBytes(Charset.forName("UTF-8")));
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
