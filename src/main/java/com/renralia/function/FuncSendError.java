package com.renralia.function;

import android.content.Context;
import android.util.Log;

import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.g.define.define;

import org.json.JSONObject;

/**
 * エラー送信機能。
 * 捕捉した例外をサーバ(define.url_send_error)へ報告する。
 */
public class FuncSendError {

	/**
	 * Key for this feature's on/off flag in FuncPreferences.
	 */
	private static final String NAME = "SEND_ERROR";

	/**
	 * setupで保持するアプリケーションコンテキスト。
	 * The report thread uses it, so no activity is kept alive by a report.
	 */
	private static Context appContext = null;

	/**
	 * 機能が有効かチェック
	 * @return TRUE:機能有効 / FALSE:機能無効
	 */
	public static boolean isProvide(Context context) {
		return FuncPreferences.loadFunctionProvide(context, NAME);
	}

	/**
	 * 機能の有効/無効を保存する
	 */
	public static void setProvide(Context context, boolean funcFlag) {
		FuncPreferences.saveFunctionProvide(context, NAME, funcFlag);
	}

	/**
	 * エラー送信の準備(アプリケーションコンテキストを保持する)
	 * @param context アプリケーションコンテキスト
	 */
	public static void setup(Context context) {
		appContext = context;
	}

	/**
	 * 例外をエラーレポートとして送信する。
	 * 送信は別スレッドで行い、呼び出し元には例外を投げない。
	 * @param context コンテキスト
	 * @param e 捕捉した例外
	 */
	public static void writeLog(Context context, Exception e) {
		try {
			final Context ctx = (appContext != null) ? appContext : context;
			if (ctx == null || e == null) {
				return;
			}
			final String report = Log.getStackTraceString(e);
			ApiTraceLog.LogD(ctx, "FuncSendError#writeLog : " + report);
			if (!isProvide(ctx)) {
				return;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Failures here are only printed: calling writeLog again could loop.
					try {
						JSONObject json = new JSONObject();
						json.put(define.DLAPUID_PARAM, ApiPreferences.loadAplUid(ctx));
						json.put(define.APPVER_PARAM, ApiUtility.getApplicationVersion(ctx));
						json.put(define.ERROR_PARAM, report);
						ApiConnectMgr.httpPostVoid(define.url_send_error, true, 0, json);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}).start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
