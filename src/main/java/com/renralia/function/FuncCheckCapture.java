/*
 * Guards screens against capture with a full-screen translucent overlay that carries FLAG_SECURE.
 * Static fields hold the shared state: whether protection is requested, whether the overlay is
 * attached, and the overlay view and WindowManager needed to remove it. setCaptureFlag(true) must
 * come before overLayDrawing, which adds the overlay only when that flag is set and then records
 * both references and the drawn flag. overlayRemove acts only when the drawn flag is set and both
 * references exist, then clears them and resets both flags. isDebuggable separately reads a
 * package's debuggable bit.
 */
package com.renralia.function;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.renralia.api.ApiTraceLog;

public class FuncCheckCapture {
	/**
	 * Preference key for this feature's on/off flag.
	 */
	private static final String NAME="CHECK_CAPTURE";

	/** 作成状態フラグ(ON=重要なデータがあって画面キャプチャさせたくない,OFF = 画面キャプチャさせておいていい) */
	private static boolean saveCaptureFlag = false;
	
	/** 作成状態フラグ(ON = 表示中, OFF = 非表示中) */
	private static boolean saveDrawnFlag = false;
	
	/** 透明ビュー参照*/
	private static View saveOverlayView = null;
	
	/** WindowManager参照*/
	private static WindowManager saveWindowManager = null;
	
	/** キャプチャーレベル*/
	private final static int captureLevel = 19;
	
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
	 * キャプチャーフラグ
	 * @param flag
	 */
	public static void setCaptureFlag(Context context, boolean flag) {
		// A disabled feature always stores false, so overLayDrawing then adds nothing.
		if (!isProvide(context)) {
			saveCaptureFlag = false;
		} else {
			saveCaptureFlag = flag;
		}
	}
	/**
	 * キャプチャーレベル取得
	 * @return キャプチャーレベル
	 */
	public static int getCaptureLevel(){
		return captureLevel;
	}
	
	/**
	 * キャプチャーフラグ取得
	 * @return true = 透明オーバーを表示する, false = 透明オーバーを破棄する
	 */
	public static boolean getCaptureFlag(){
		return saveCaptureFlag; 
	}
	
	/**
	 * 透明オーバーフラグ
	 * @param flag
	 */
	public static void setDrawnFlag(boolean flag) {
		saveDrawnFlag = flag;
	}
	
	/**
	 * 透明オーバーフラグ取得
	 * @return true = 透明オーバー描写中, false = 透明オーバー非描写中
	 */
	public static boolean getDrawnFlag(){
		return saveDrawnFlag; 
	}
	
	/**
	 * ビュー参照
	 * @param view
	 */
	public static void setOverlayView(View view) {
		saveOverlayView = view;
	}
	
	/**
	 * ビュー取得
	 * @return 透明オーバービュー
	 */
	public static View getOverlayView(){
		return saveOverlayView; 
	}
	
	/**
	 * WindowManager参照
	 * @param wm
	 */
	public static void setWindowManager(WindowManager wm) {
		saveWindowManager = wm;
	}
	
	/**
	 * WindowManager取得
	 * @return WindowManager
	 */
	public static WindowManager getWindowManager(){
		return saveWindowManager; 
	}
	
	/**
	 * デバッグモードかどうかを判断
	 * @param context
	 * @param packageName
	 * @return true = デバッグモード, false = リリースモード
	 */
	public static boolean isDebuggable(Context context, String packageName) {
		boolean debug = false;
	    PackageManager pm = context.getPackageManager();
	    ApplicationInfo ai;
	    try {
	        ai = pm.getApplicationInfo(packageName, 0);
	    } catch(PackageManager.NameNotFoundException e) {
	        // A package name that cannot be found counts as not debuggable.
	        return debug;
	    }
	    // The mask keeps only the debuggable bit of the application flags, so other bits set in
	    // flags do not affect the result.
	    debug = (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
	    return debug;
	}
	
	/**
	 * 透明ビューを作成
	 * @param resLayout 透明オーバーレイアウト
	 */
	public static void overLayDrawing(Context context, WindowManager windowManager, LayoutInflater layoutInflater, int resLayout) {
		if (FuncCheckCapture.getCaptureFlag()){
			ApiTraceLog.LogD(context, "OVERLAY_DROWING_START" );
			
			// WindowManager.LayoutParamsの初期化
			// 幅と高さを画面と同じにする
			WindowManager.LayoutParams windowParam =
				new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT,	// 横幅
						WindowManager.LayoutParams.MATCH_PARENT,	// 縦幅
						WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,										
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
						WindowManager.LayoutParams.FLAG_SECURE |
						WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
						PixelFormat.TRANSLUCENT);										// 透過
			
			// The view is inflated without a parent and gets its size from windowParam; the new
			// view replaces any stored reference.
			saveOverlayView = layoutInflater.inflate(resLayout, null);
			windowManager.addView(saveOverlayView, windowParam);
			//参照保持
			FuncCheckCapture.setWindowManager(windowManager);
			FuncCheckCapture.setOverlayView(saveOverlayView);
			//フラグ立てる
			FuncCheckCapture.setDrawnFlag(true);
			ApiTraceLog.LogD(context, "OVERLAY_DROWING_END" );
		}
	}

	/**
	 * 透明ビューを削除
	 */
	public static void overlayRemove(Context context){
		// Skips everything unless overLayDrawing has attached an overlay.
		if (FuncCheckCapture.getDrawnFlag()){
			
			ApiTraceLog.LogD(context, "OVERLAY_REMOVE_START" );
			
			//透明ビュー有り無し判定
			if (FuncCheckCapture.getOverlayView() != null && FuncCheckCapture.getWindowManager() != null) {
				//透明ビュー削除
				saveWindowManager.removeView(saveOverlayView);
				// Clearing the references releases the view and window manager held by the static
				// fields.
				FuncCheckCapture.setOverlayView(null);
				FuncCheckCapture.setWindowManager(null);
				//書き戻す
				FuncCheckCapture.setCaptureFlag(context, false);
				// If either reference was null, this is not reached and the drawn flag stays true.
				FuncCheckCapture.setDrawnFlag(false);
			}
			ApiTraceLog.LogD(context, "OVERLAY_REMOVE_END" );	
		}		
	}

}
