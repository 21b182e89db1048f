package com.renralia.function;

import android.content.Context;

import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.g.define.define;

import java.io.IOException;

import org.json.JSONObject;

/**
 * プッシュ通知から起動した結果(OPEN)をサーバへ送信する機能。
 */
public class FuncPushOpenResult {

	/**
	 * Key for this feature's on/off flag in FuncPreferences.
	 */
	private static final String NAME = "PUSH_OPEN_RESULT";

	/** 送信するキー(予約送信ID / オープンパターンID) */
	private static final String RESERVED_ID_PARAM = "reserved_id";
	private static final String OPEN_PATTERN_ID_PARAM = "open_pattern_id";

	/**
	 * アプリの起動処理が済み、前面で実行中かどうか。
	 * Kept in memory only, so a new process starts as not running.
	 */
	private static volatile boolean runningFlag = false;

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
	 * 実行中フラグを設定する
	 * @param context コンテキスト
	 * @param flag true:実行中 / false:停止中
	 */
	public static void setRunningFlag(Context context, boolean flag) {
		runningFlag = flag;
		ApiTraceLog.LogD(context, "FuncPushOpenResult#setRunningFlag : " + flag);
	}

	/**
	 * 通知から起動したことを記録し、起動時にOPEN結果を送信する状態にする
	 * @param context コンテキスト
	 * @return true:送信待ちにした / false:機能無効
	 */
	public static boolean isInActiveSendFlag(Context context) {
		if (!isProvide(context)) {
			return false;
		}
		FuncPreferences.savePushFlag(context, true);
		return true;
	}

	/**
	 * OPEN結果が未送信ならサーバへ送信する(別スレッド)。
	 * 起動処理が済み(実行中フラグON)、送信待ちの場合のみ送る。送信に失敗した場合は送信待ちに戻す。
	 * @param context コンテキスト
	 */
	public static void inActiveSendPushResult(Context context) {
		if (!isProvide(context) || !runningFlag || !FuncPreferences.loadPushFlag(context)) {
			return;
		}
		final Context ctx = context;
		// Cleared before sending so a second call cannot send the same result again.
		FuncPreferences.savePushFlag(ctx, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put(define.DLAPUID_PARAM, ApiPreferences.loadAplUid(ctx));
					json.put(RESERVED_ID_PARAM, FuncPreferences.loadPushReserveId(ctx));
					json.put(OPEN_PATTERN_ID_PARAM, FuncPreferences.loadPushOpenPatternId(ctx));
					ApiConnectMgr.httpPostData(define.url_push_open_result, true, 0, json);
					ApiTraceLog.LogD(ctx, "FuncPushOpenResult#inActiveSendPushResult : sent");
				} catch (IOException e) {
					// 次回起動時に再送する
					FuncPreferences.savePushFlag(ctx, true);
					FuncSendError.writeLog(ctx, e);
				} catch (Exception e) {
					FuncSendError.writeLog(ctx, e);
				}
			}
		}).start();
	}
}
