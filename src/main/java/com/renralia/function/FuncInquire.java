/*
 * Stores and reads the inquiry feature's on/off flag under the INQUIRE preference key, and
 * checkSupport answers the same as isProvide.
 */
package com.renralia.function;

import android.content.Context;

/**
 * お問い合わせ機能。
 */
public class FuncInquire {
	private static final String NAME = "INQUIRE";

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
	public static void setProvide(Context context, boolean funcFlag){
	    FuncPreferences.saveFunctionProvide(context, NAME, funcFlag);
	}

    /**
     * お問い合わせ機能がオンか判定(外部Classからのアクセス用)
     * @return お問い合わせ機能ON (true)/お問い合わせ機能OFF (false)
     */
    public static boolean checkSupport(Context context){
    	return isProvide(context);
    }
}
