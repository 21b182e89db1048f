package com.renralia.api.billing.util;

/**
 * 課金処理(IabHelper)の結果
 */
public class IabResult {

	/** 課金APIの応答コード(0:BILLING_RESPONSE_RESULT_OK) */
	private final int mResponse;
	private final String mMessage;

	/**
	 * @param response 課金APIの応答コード
	 * @param message 結果メッセージ
	 */
	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	/**
	 * 成功したか
	 * @return true:応答コードが0
	 */
	public boolean isSuccess() {
		return mResponse == 0;
	}

	@Override
	public String toString() {
		return "IabResult: " + mResponse + " " + mMessage;
	}
}
