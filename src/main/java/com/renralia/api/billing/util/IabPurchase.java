/*
 * Immutable pair of a purchase's data string and its signature, set once in the constructor and
 * read back through two getters.
 */
package com.renralia.api.billing.util;

/**
 * 購入情報(購入データとその署名)
 */
public class IabPurchase {

	/** 購入データ(INAPP_PURCHASE_DATA のJSON文字列) */
	private final String mPurchaseData;
	/** 署名(INAPP_DATA_SIGNATURE) */
	private final String mSignatureData;

	public IabPurchase(String purchaseData, String signatureData) {
		mPurchaseData = purchaseData;
		mSignatureData = signatureData;
	}

	public String getPurchaseData() {
		return mPurchaseData;
	}

	public String getSignatureData() {
		return mSignatureData;
	}
}
