package com.renralia.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.util.Log;

/**
 * ビルド設定
 * DebugモードのみLogcatに出力可能
 */
public class ApiTraceLog {

	/**
	 * Stays null until isDebuggable succeeds once; after that the cached result is returned.
	 */
	private static Boolean debug = null;

	/**
	 * Debug Build判定
	 *
	 * @param context コンテキスト
	 */
	static public boolean isDebuggable (Context context) {

		if (debug != null) return debug;

		PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The result is not cached here, so the lookup runs again on the next call.
			return false;
		}
		// True only when the package is built with the debuggable flag set.
		debug = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));

		return debug;
	}

	/**
	 * Android Log Out Debug(Debugのみ)
	 *
	 * @param context コンテキスト
	 */
	static public void LogD(Context context, String message) {
		if (isDebuggable(context))
			Log.d("Voltage", message);
	}

	/**
	 * Android Log Out Verbose(Debugのみ)
	 *
	 * @param context コンテキスト
	 */
	static public void LogV(Context context, String message) {
		if (isDebuggable(context))
			Log.v("Voltage", message);
	}

	/**
	 * Android Log Out Info(Debugのみ)
	 *
	 * @param context コンテキスト
	 */
	static public void LogI(Context context, String message) {
		if (isDebuggable(context))
			Log.i("Voltage", message);
	}

	/**
	 * Android Log Out Warn(全ビルド時)
	 *
	 * @param message メッセージ
	 */
	static public void LogW(String message) {
		// Unlike LogD, LogV and LogI, warnings and errors are logged in every build.
		Log.w("Voltage", message);
	}

	/**
	 * Android Log Out Error(全ビルド時)
	 *
	 * @param message メッセージ
	 */
	static public void LogE(String message) {
		Log.e("Voltage", message);
	}

	/**
	 * Heap Size Log(Debugのみ)
	 *
	 * @param context コンテキスト
	 * @param Tag 任意のタグ
	 */
	static public void heapSizeLog(Context context, String Tag){
		if (isDebuggable(context)) {
			Runtime runtime = Runtime.getRuntime();
            // Comma-separated KB values, in order: tag, native free, native allocated, native heap
            // size, Java free, Java used, Java total, native size plus Java total, Java max.
            // Integer division truncates, so 1535 bytes logs as 1.
            String memStr = "," + Tag +
                    "," +Long.toString(Debug.getNativeHeapFreeSize()/ 1024) +
                    "," + Long.toString(Debug.getNativeHeapAllocatedSize() / 1024) +
                    "," + Long.toString(Debug.getNativeHeapSize() / 1024)+
                    "," + Long.toString(runtime.freeMemory() / 1024) +
                    "," + Long.toString((runtime.totalMemory() - runtime.freeMemory()) / 1024) +
                    "," + Long.toString(runtime.totalMemory() / 1024) +
                    "," + Long.toString(Debug.getNativeHeapSize() / 1024 + runtime.totalMemory() / 1024) +
                    "," + Long.toString(runtime.maxMemory() / 1024);
            Log.d("Voltage" , memStr);
		}
	}

}
