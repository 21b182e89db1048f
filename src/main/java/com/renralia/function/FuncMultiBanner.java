/*
 * Decides whether the popup banner may show, from the feature flag, the hourly span the server
 * gives and the display time saved by setDispPopupBanner, so that method must run when the banner
 * is shown for the next check to count from then.
 */
package com.renralia.function;

import android.content.Context;

/**
 * マルチバナー機能。
 * ポップアップバナーの表示時刻を保持し、表示間隔(時間単位)を判定する。
 */
public class FuncMultiBanner {

	private static final String NAME = "MULTI_BANNER";

	/** 表示間隔の単位(1時間のミリ秒) */
	private static final long SPAN_UNIT_MILLIS = 60L * 60L * 1000L;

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
	 * ポップアップバナーを表示してよいか判定する
	 * @param context コンテキスト
	 * @param spanDispPopupbanner サーバの表示間隔 pop_disp_span(時間)。0以下は表示しない
	 * @return true:前回の表示から表示間隔以上経過している(未表示を含む)
	 */
	public static boolean isDispPopupBanner(Context context, int spanDispPopupbanner) {
		// A span of zero or less turns the banner off rather than showing it on every check.
		if (!isProvide(context) || spanDispPopupbanner <= 0) {
			return false;
		}
		long lastDate = FuncPreferences.loadPopupbannerDispDate(context);
		// The int span is promoted to long before multiplying, so a large span cannot overflow;
		// e.g. span 24 needs 86,400,000 ms since the last display.
		return System.currentTimeMillis() - lastDate >= spanDispPopupbanner * SPAN_UNIT_MILLIS;
	}

	/**
	 * ポップアップバナーを表示した時刻(現在時刻)を保存する
	 */
	public static void setDispPopupBanner(Context context) {
		FuncPreferences.savePopupbannerDispDate(context, System.currentTimeMillis());
	}
}
