package com.renralia.api.billing.util;

/**
 * HttpPostTask の結果を受け取るハンドラ(UIスレッドで呼び出される)
 */
public interface HttpPostHandler {

	/**
	 * 送信成功
	 * @param response サーバの応答本文(受信したままの文字列)
	 */
	void onPostSuccess(String response);

	/**
	 * 送信失敗
	 * @param message エラー内容
	 */
	void onPostFailed(String message);
}
