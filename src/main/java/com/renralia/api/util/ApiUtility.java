/*
 * Static helpers shared by API and view code: reading the app version code, releasing views and
 * bitmaps, parsing query-style parameters from URL strings, guarding image buttons against
 * overlapping touches, converting API strings to booleans and ints, listing JSON keys, reading
 * Bundle extras and scaling text to screen width. The methods keep no state of their own; the only
 * shared state is the tag checkButtonTouch stores on each button. splitParameter feeds
 * getParameterValue, and ApiNewBadgeDataDto depends on isTrue and toInt.
 */
package com.renralia.api.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.renralia.g.define.define;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApiUtility {

	private ApiUtility() {}
	
	
	public static int getApplicationVersion(Context context) {
		int appliVersion = 0;
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			// Falls back to 0 when the package info is null or the package name is not found.
			appliVersion = (packageInfo == null) ? 0 : packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {}
		return appliVersion;
	}

	/**
	 * View要素のクリーンアップ処理を行う。
	 *
	 * @param view View要素
	 */
	public static void cleanupView(View view) {
		if (view != null) {
			// ImageButton is tested before ImageView, and WebView before ViewGroup, because each
			// is a subclass of the later type; reordering would send them to the more general
			// branch and skip their own cleanup.
			if (view instanceof ImageButton) {
				ImageButton ib = (ImageButton)view;
				ib.clearAnimation();
				ib.setImageDrawable(null);
				ib.setOnClickListener(null);
				ib.setOnTouchListener(null);

			} else if (view instanceof ImageView) {
				ImageView iv = (ImageView)view;
				iv.setImageDrawable(null);
				
			} else if (view instanceof SeekBar) {
				SeekBar sb = (SeekBar)view;
				sb.setProgressDrawable(null);
				
			} else if (view instanceof VideoView) {
				VideoView vv = (VideoView)view;
				vv.clearFocus();
				vv.setVideoURI(null);
				vv.setOnCompletionListener(null);
				vv.setOnTouchListener(null);
				vv.setOnClickListener(null);
				
			} else if (view instanceof WebView) {
				WebView wv = (WebView)view;
				wv.stopLoading();
				wv.setWebChromeClient(null);
				wv.setWebViewClient(null);
				wv.destroy();
			
			} else if (view instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup)view;
				for (int i=0; i<vg.getChildCount();i++) {
					// Recurses into each child, so one call on a root layout clears the whole
					// tree, while the group's own listeners are untouched.
					cleanupView(vg.getChildAt(i));
				}
				
			} else if (view instanceof TextView) {
				TextView tv = (TextView)view;
				tv.setText(null);
			}
		}
	}
	
	/**
	 * View要素のクリーンアップ処理を行う。
	 *
	 * @param views View要素の配列
	 */
	public static void cleanupView(View[] views) {
		if (views != null) {
			for (View view : views) {
				cleanupView(view);
			}
		}
	}
	
	/**
	 * Bitmapのクリーンアップ処理を行う。
	 *
	 * @param bitmap 解放するBitmap
	 */
	public static void cleanupBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			bitmap.recycle();
		}
	}
	
	
	/**
	 * URLクエリの情報から値を一件取得する
	 *
	 * @param url URLの文字列表現
	 * @param key クエリのキー
	 * @return String クエリの値
	 */
	public static String getParameterValue(String url, String key) {
		String str = "";
		
		// The contains check only prefilters the whole URL; the exact match is made on the parsed
		// map, so key "id" against "?uid=3" yields "".
		if (!(url == null || "".equals(url)) && url.contains(key)) {
			Map<String, String> paramMap = splitParameter(url);
			str = (!paramMap.containsKey(key))? "" : paramMap.get(key);
		}
		
		return str;
	}
	
	/**
	 * URLクエリの情報を全て取得する
	 *
	 * @param url URLの文字列表現
	 * @return Map<String, String> クエリの情報
	 */
	public static Map<String, String> splitParameter(String url) {
		Map<String, String> m = new HashMap<String, String>();
		
		if (url != null && !"".equals(url)) {
			String param = null;
			if (url.indexOf("?") > -1) {
				param = url.substring(url.indexOf("?")+1);
			} else if (url.indexOf("//") > -1) {
				param = url.substring(url.indexOf("//")+2);
			}
			
			if (param != null && !"".equals(param)) {
				String[] pairs = param.split("&");
				
				if (pairs != null && pairs.length != 0) {
					String[] keyValue = null;
					for (String str: pairs) {
						keyValue = str.split("=");
						if (keyValue == null || keyValue.length == 0) {
							break;
						} else if (keyValue.length < 2) {
							// A pair without "=" or with an empty value, such as "x" or "x=", is
							// stored with an empty value; for "a=b=c" only "b" is kept, and a
							// repeated key keeps its last value.
							m.put(keyValue[0], "");
							continue;
						}
						m.put(keyValue[0], keyValue[1]);
					}
				}
			}
		}
		
		return m;
	}
	
	/**
	 * 文字列からスペースを削除する
	 *
	 * @param str スペースを削除する文字列
	 * @return String スペースを削除した後の文字列
	 */
	public static String trimSpace(String str) {
		// replaceAll treats " " as a regex matching only ASCII spaces, so tabs and other
		// whitespace remain; null and "" come back unchanged.
		return (!(str == null || "".equals(str))) ? str.replaceAll(" ", "") : str;
	}
	
	
	/**
	 * ImageButtonのタッチ状態チェックを行う。
	 *
	 * @param action MotionEventのアクション
	 * @param v View要素
	 * @return true タッチ許可/false タッチ不許可
	 */
	public static boolean checkButtonTouch(int action, View v) {
		if (v instanceof ImageButton) {
			ImageButton button = (ImageButton)v;
			return checkButtonTouch(action, button);
		
		} else {
			return true;
		}
	}
	
	/**
	 * ImageButtonのタッチ状態チェックを行う。
	 *
	 * @param action MotionEventのアクション
	 * @param button ImageButton
	 * @return true タッチ許可/false タッチ不許可
	 */
	public static boolean checkButtonTouch(int action, ImageButton button) {
		switch (action) {
		    case MotionEvent.ACTION_DOWN:
		    	// The tag marks the button as pressed: a second ACTION_DOWN while it is still set
		    	// returns false, so the caller can ignore overlapping touches until ACTION_UP or
		    	// ACTION_CANCEL clears it.
		    	if (button.getTag(define.BUTTON_TAG) == null || !(Boolean)button.getTag(define.BUTTON_TAG)) {
		    		button.setTag(define.BUTTON_TAG, true);
		    	} else {
		    		return false;
		    	}
		        break;
		    
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				button.setTag(define.BUTTON_TAG, false);
				break;
				
			// Other actions, such as ACTION_MOVE, leave the tag alone and are allowed.
			default :
		}
		return true;
	}

	
	/**
	 * 文字列をBooleanで判定する。<br>
	 * |---------------------------|--------|<br>
	 * |        parameter          | return |<br>
	 * |---------------------------|--------|<br>
	 * | 1 (String)                | true   |<br>
	 * |---------------------------|--------|<br>
	 * | 1以外、null、""、           | false  |<br>
	 * |---------------------------|--------|<br>
	 * 
	 * @param str
	 * @return true 1/false 1以外、null、""
	 */
	public static boolean isTrue(String str) {
		return "1".equals(str);
	}

	/**
	 * 文字列からintに変換する。<br>
	 * null、""の場合は0を返す。
	 * 
	 * @param str
	 * @return 変換後のint値
	 */
	public static int toInt(String str) {
		// Integer.parseInt throws NumberFormatException for text such as "abc" or " 1", and
		// ApiNewBadgeDataDto relies on that exception to set its parse error.
		return (str != null && !"".equals(str)) ? Integer.parseInt(str) : 0;
	}
	
	
	/**
	 * JSONObjectからkeyの一覧を取得する
	 * 
	 * @param json JSON
	 * @return keyの一覧
	 */
	public static List<String> getJsonKeyList(JSONObject json) {
		@SuppressWarnings("unchecked")
		Iterator<String> ite = json.keys();
		List<String> keyList = new ArrayList<String>(json.length());
		while (ite.hasNext()) keyList.add(ite.next());
		// Keys come back in natural String order, not in the JSON object's order.
		Collections.sort(keyList);
		return keyList;
	}
	
	/**
	 * Bundleから指定したKeyに該当する値の取り出し
	 * 
	 * @param extras Activityから渡されたデータ
	 * @param searchKey 取り出す値のキー
	 * @return extrasから取り出した文字列
	 */
	public static String getExtrasString(final Bundle extras, String searchKey) {
		// Returns null both when extras is null and when the key is absent.
		return (extras != null && extras.containsKey(searchKey)) ? extras.getString(searchKey) : null;
	}
	
	/**
	 * テキストサイズの調整
	 * 
	 * @param context コンテキスト
	 * @param baseTextSize 元にするテキストサイズ
	 * @return サイズ調整後のfloat値
	 */
	public static float setScaleSize(Context context, float baseTextSize){
		
		int baseWidth;      //基準画面幅
		int baseDpi;        //基準DPI
		float baseInch;     //基準画面の画面インチ
		float _scale;       //拡大率
		Display disp;       //Displayクラス
		
		//基準DPIと基準画面幅をセット
		baseWidth = 800;
		baseDpi = 240;
		// Reference width in inches: 800 / 240 ≈ 3.33.
		baseInch = (float)baseWidth / (float)baseDpi;
		
		float width, inch;
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		disp = wm.getDefaultDisplay();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displaymetrics);
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			//Android 3.1以前
			width = (float)disp.getWidth();
			inch = width/displaymetrics.xdpi;
		} else {
			//Android 3.2以降
			Point size = new Point();
			disp.getSize(size);
			// From Android 3.2 the width is getSize minus the status bar height; for example 1080
			// px minus 75 px at an xdpi of 420 gives 2.39 inches, a scale of about 0.72, so a base
			// size of 20 becomes about 14.4.
			width = (float)size.x - getStatusBarHeight(context);
			inch = width/displaymetrics.xdpi;
		}
		
		//拡大率を計算
		_scale = inch / baseInch;
		
		//textSizeの設定
		return baseTextSize * _scale;
	}
	
	/** ステータスバーの高さを返す */
	private static int getStatusBarHeight(Context cntxt) {
		int result = 0;
		 
		// getIdentifier returns 0 when the platform has no such dimension, in which case the
		// height stays 0.
		int resourceId = cntxt.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
		  result = cntxt.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
}
