/*
 * Remembers which pop-up window IDs were already shown, as one comma-joined string in preferences,
 * and compares the static PopupWindowId against it. popupWindowCheck reports whether the current
 * ID counts as already shown, and checkAndSavePopupWindowId appends it to the list.
 */
package com.renralia.function;

import android.content.Context;

import com.renralia.api.ApiTraceLog;

import java.util.Arrays;
import java.util.List;

public class FuncPopUpWindow {

	private static final String NAME = "POPUP_WINDOW";
	public static String PopupWindowId = null;

	public static boolean isProvide(Context context) {
		return FuncPreferences.loadFunctionProvide(context, NAME);
	}

	public static void setProvide(Context context, boolean provide) {
		FuncPreferences.saveFunctionProvide(context, NAME, provide);
	}

	/**
	 * Returns false only when the function is provided and the ID is non-null, non-empty, not "0"
	 * and absent from the stored list; every other case returns true.
	 */
	public static boolean popupWindowCheck(Context context) {
		ApiTraceLog.LogD(context, "ViewTOPMultiBanner#popupWindowDrawable :START");
		if (isProvide(context)) {
			String judgePopupWindowId = FuncPreferences.loadPopupWindow(context);
			String[] splitPopupWindowId = judgePopupWindowId.split(",", 0);
			List<String> chkList = Arrays.asList(splitPopupWindowId);
			if (chkList.contains(FuncPopUpWindow.PopupWindowId) || "0".equals(FuncPopUpWindow.PopupWindowId)|| FuncPopUpWindow.PopupWindowId == null || FuncPopUpWindow.PopupWindowId.length() == 0   ){
				ApiTraceLog.LogD(context, "今回のポップアップウィンドウは表示した事があります");
				ApiTraceLog.LogD(context, "今までのID" + judgePopupWindowId);
				ApiTraceLog.LogD(context, "ViewTOPMultiBanner#popupWindowDrawable :END");
			} else {
				ApiTraceLog.LogD(context, "今回のポップアップウィンドウは表示した事がありません");
				ApiTraceLog.LogD(context, "ViewTOPMultiBanner#popupWindowDrawable :END");
				return false;
			}
		}
		return true;
	}

	public static void checkAndSavePopupWindowId(Context context) {
		if (isProvide(context)) {
			String judgePopupWindowId = FuncPreferences.loadPopupWindow(context);
			// Appends with a leading comma and does not check for an existing copy, so a repeated
			// call stores the ID twice.
			String insertPopupWindowId = "," + FuncPopUpWindow.PopupWindowId;
			String newPopupWindowId = judgePopupWindowId + insertPopupWindowId;
			FuncPreferences.savePopupWindow(context, newPopupWindowId);
			ApiTraceLog.LogD(context, "新しいID群" + newPopupWindowId);
		}
	}

}
