/*
 * Gates the review popup on the feature flag and a stored show count below a stored limit;
 * saveReviewPopupCount adds one after each show, so the popup stops once the count reaches the
 * limit.
 */
package com.renralia.function;

import android.content.Context;

/**
 * アプリ紹介(レビュー依頼ポップアップ)機能。
 */
public class FuncReviewPopup {

	private static final String NAME = "REVIEW";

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
	 * レビューポップアップを表示するか判定する
	 * @return true:機能有効かつ表示回数が上限未満
	 */
	public static boolean isShowPopup(Context context) {
		// With a limit of 3, counts 0, 1 and 2 show it and 3 stops it; when the feature is off the
		// counts are not read.
		return isProvide(context)
				&& FuncPreferences.loadReviewPopupCount(context) < FuncPreferences.loadShowLimitCount(context);
	}

	/**
	 * レビューポップアップの表示回数を1加算する
	 */
	public static void saveReviewPopupCount(Context context) {
		FuncPreferences.saveReviewPopupCount(context);
	}
}
