/*
 * Downloads a plain-text list of package names, checks which are installed on the device, and if
 * any are, posts them to a report URL and finishes the given activity. Nothing happens when the
 * feature flag is off. Otherwise all network work runs on a new thread, and only finish() is
 * posted back to the UI thread. Any exception, including a failed download, goes to FuncSendError
 * and leaves the activity open.
 */
package com.renralia.function;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.g.define.define;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 不正判定機能。
 * 不正アプリのリスト(1行に1パッケージ名のテキスト)をサーバから取得し、
 * 端末にインストールされていれば報告して画面を終了する。
 */
public class FuncFraudCheck {

	/**
	 * Key for this feature's on/off flag in FuncPreferences.
	 */
	private static final String NAME = "FRAUD";

	/** 不正アプリリストのファイル名(URL_FRAUD_CHECK_DOWNLOAD_FILE配下) */
	private static final String FRAUD_LIST_FILE_NAME = "fraud_list.txt";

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
	 * 不正アプリのチェックを行う(通信は別スレッド)。
	 * 該当した場合はサーバへ報告し、activityをUIスレッドで終了する。
	 * @param context アプリケーションコンテキスト
	 * @param activity 該当時に終了する画面
	 */
	public static void checkFraud(final Context context, final Activity activity) {
		if (!isProvide(context)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Fetched raw (flag false) because the list is plain text, not an encoded API
					// reply.
					byte[] data = ApiConnectMgr.httpGetData(
							define.URL_FRAUD_CHECK_DOWNLOAD_FILE + FRAUD_LIST_FILE_NAME, false, 0);
					List<String> hits = findInstalled(context, new String(data, "UTF-8"));
					if (hits.isEmpty()) {
						ApiTraceLog.LogD(context, "FuncFraudCheck#checkFraud : OK");
						return;
					}
					ApiTraceLog.LogD(context, "FuncFraudCheck#checkFraud : " + hits);
					JSONObject json = new JSONObject();
					json.put(define.DLAPUID_PARAM, ApiPreferences.loadAplUid(context));
					json.put(define.APPVER_PARAM, ApiUtility.getApplicationVersion(context));
					// All hits go in one comma-joined string, for example a.b,c.d.
					json.put(define.ERROR_PARAM, TextUtils.join(",", hits));
					// httpPostVoid swallows IOException, so the activity is still finished when
					// the report fails.
					ApiConnectMgr.httpPostVoid(define.URL_FRAUD_CHECK_REPORT, true, 0, json);
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								activity.finish();
							}
						});
					}
				} catch (Exception e) {
					FuncSendError.writeLog(context, e);
				}
			}
		}).start();
	}

	/**
	 * リストのうち端末にインストールされているパッケージ名を返す
	 * @param list 1行に1パッケージ名のテキスト(空行と前後の空白は無視)
	 */
	private static List<String> findInstalled(Context context, String list) {
		PackageManager pm = context.getPackageManager();
		List<String> hits = new ArrayList<String>();
		// Splitting on an optional CR followed by LF accepts both Windows and Unix line ends.
		for (String line : list.split("\r?\n")) {
			String packageName = line.trim();
			if (packageName.length() == 0) {
				continue;
			}
			try {
				// getPackageInfo throws NameNotFoundException for a package that is not installed,
				// so reaching the add means the package is installed.
				pm.getPackageInfo(packageName, 0);
				hits.add(packageName);
			} catch (PackageManager.NameNotFoundException e) {
				// インストールされていない
			}
		}
		return hits;
	}
}
