/*
 * Reads and saves the on or off flag of the rich push feature in FuncPreferences under the key
 * held in NAME.
 */
package com.renralia.function;

import android.content.Context;

/**
 * プッシュ表示仕様(リッチプッシュ)機能。
 */
public class FuncRichPush {

	private static final String NAME = "RICH_PUSH";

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
}
