/*
 * Detects the first launch after the app version changes by comparing the version code stored
 * under KEY_APPLI_VERSION with the running one. checkUpdate reports a change and rewritePref
 * records the current code, so callers check first and rewrite afterwards. Until rewritePref runs,
 * every call to checkUpdate keeps returning true.
 */
package com.renralia.function;

import android.content.Context;

import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;

/**
 * アプリバージョンアップ機能。
 * 前回起動時のアプリバージョンを保持し、アップデート後の初回起動を判定する。
 */
public class FuncAppliUpdate {

	/**
	 * The key under which FuncPreferences stores whether this function is enabled, shared by
	 * isProvide and setProvide.
	 */
	private static final String NAME = "APPLI_UPDATE";

	/**
	 * 前回起動時のアプリバージョン(versionCode)を保存するキー。
	 * Stored as an int through ApiPreferences' raw-key version methods, in the same file.
	 */
	private static final String KEY_APPLI_VERSION = "KEY_APPLI_VERSION";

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
	 * アプリが更新されたか判定する
	 * @return true:機能有効かつ保存済みのバージョンと現在のバージョンが異なる
	 */
	public static boolean checkUpdate(Context context) {
		if (!isProvide(context)) {
			// While the function is disabled, no update is reported, whatever versions are stored.
			return false;
		}
		int savedVersion = ApiPreferences.loaddlDataVer(context, KEY_APPLI_VERSION);
		int currentVersion = ApiUtility.getApplicationVersion(context);
		ApiTraceLog.LogD(context, "FuncAppliUpdate#checkUpdate : " + savedVersion + " -> " + currentVersion);
		// Any difference counts, including a downgrade: stored 12 and current 11 also return true.
		return savedVersion != currentVersion;
	}

	/**
	 * 現在のアプリバージョンを保存する
	 */
	public static void rewritePref(Context context) {
		// After this, checkUpdate returns false until the version code changes again.
		ApiPreferences.savedlDataVer(context, KEY_APPLI_VERSION, ApiUtility.getApplicationVersion(context));
	}
}
