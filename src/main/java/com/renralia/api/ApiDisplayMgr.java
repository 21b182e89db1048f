/*
 * Reads size and density figures for the default display of a WindowManager, either raw from
 * DisplayMetrics or as ratios to a 960x540 pixel, 160 dpi reference. Each call fills a new
 * DisplayMetrics or Point, so results follow the current display state and nothing is cached.
 * getDisplayWidth and getDisplayHeight go through overrideGetSize, which calls Display.getSize by
 * reflection and falls back to getWidth and getHeight when that call fails.
 */
package com.renralia.api;

import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * アプリケーション API<br>
 * ディスプレイマネージャ（DPI）
 * 
 */
public class ApiDisplayMgr
{
	/**
	 * Reference size for the pixel scale factors; a 1920x1080 display gives 1920 / 960 = 2.0 for
	 * width and 1080 / 540 = 2.0 for height.
	 */
	private static final float BASE_WINDOW_X_PIXEL = 960f;
	private static final float BASE_WINDOW_Y_PIXEL = 540f;
	/**
	 * Reference density for the dpi ratios; 160 is Android's baseline mdpi density, so an axis
	 * measured at 320 dpi gives 2.0.
	 */
	private static final float BASE_WINDOW_X_DPI = 160f;
	private static final float BASE_WINDOW_Y_DPI = 160f;

	/**
	 * 基準の画面サイズに対する相対サイズ（pixel）を　<br>
	 * 取得します
	 * 
	 * @param pWin
	 *            ディスプレイを管理するWindowManager
	 */
	public static float getScaleWidthPixel(WindowManager pWin)
	{
		DisplayMetrics dm = new DisplayMetrics();
		pWin.getDefaultDisplay().getMetrics(dm);
		// widthPixels follows the current orientation, and dividing by a float keeps the fraction:
		// 1280 wide gives 1280 / 960 = 1.333.
		return dm.widthPixels / BASE_WINDOW_X_PIXEL;
	}

	/**
	 * 基準の画面サイズに対する相対サイズ（pixel）を<br>
	 * 取得します
	 * 
	 * @param pWin
	 *            ディスプレイを管理するWindowManager
	 */
	public static float getScaleHeightPixel(WindowManager pWin)
	{
		DisplayMetrics dm = new DisplayMetrics();
		pWin.getDefaultDisplay().getMetrics(dm);
		// The two ratios differ when the aspect ratio is not 16:9; for example, 1280x800 gives
		// 1.333 for width and 800 / 540 = 1.481 for height.
		return dm.heightPixels / BASE_WINDOW_Y_PIXEL;
	}

	/**
	 * Display#getSize()をリフレクションで呼び出し、<br>
	 * 呼び出せない場合は getWidth, getHeight で代用する
	 * 
	 * @param display
	 *            対象のDisplay
	 * @param outSize
	 *            サイズの格納先
	 */
	@SuppressWarnings(
	{ "rawtypes" })
	private static void overrideGetSize(Display display, Point outSize)
	{
		try
		{
			// クラスからgetSizeメソッドをリフレクションで召喚
			final Class c = Display.class;
			// The parameter type and the method are looked up by name, so getSize is resolved at
			// run time rather than linked at compile time.
			final Class params = Class.forName("android.graphics.Point");
			final Method m = c.getMethod("getSize", params);

			// getSizeメソッドをoutSizeを引数に指定して呼び出す。
			m.invoke(display, outSize);

		}
		catch (Exception e)
		{
			// 例外が発生した（メソッドが見つからない）場合
			// 旧来のgetWidth, getHeightを用いる
			outSize.x = display.getWidth();
			// Any exception from the lookup or the call, including one thrown inside getSize,
			// leads here; the same Point is filled from the older getters.
			outSize.y = display.getHeight();
		}
	}

	/**
	 * 表示幅を取得します
	 * 
	 * @param pWin
	 *            ディスプレイを管理するWindowManager
	 */
	public static int getDisplayWidth(WindowManager pWin)
	{
		Display display = pWin.getDefaultDisplay();
		Point size = new Point();
		// overrideGetSize fills size in place, so the Point must exist before the call.
		overrideGetSize(display, size);
		return size.x;
	}

	/**
	 * 表示高さを取得します
	 * 
	 * @param pWin
	 *            ディスプレイを管理するWindowManager
	 */
	public static int getDisplayHeight(WindowManager pWin)
	{
		Display display = pWin.getDefaultDisplay();
		Point size = new Point();
		overrideGetSize(display, size);
		return size.y;
	}

	/**
	 * ディスプレイ密度を取得します
	 * 
	 * @param pWin
	 *            ディスプレイを管理するWindowManager
	 */
	public static float getDisplayDensity(WindowManager pWin)
	{
		DisplayMetrics dm = new DisplayMetrics();
		pWin.getDefaultDisplay().getMetrics(dm);
		// density is the dp-to-pixel factor of the display's density bucket, for example 2.0 at
		// 320 dpi, unlike the measured xdpi and ydpi.
		return dm.density;
	}

	/**
	 * ユーザーが選択したフォントサイズ密度を取得します
	 * 
	 * @param pWin
	 *            ディスプレイを管理するWindowManager
	 */
	public static float getDisplayScaledDensity(WindowManager pWin)
	{
		DisplayMetrics dm = new DisplayMetrics();
		pWin.getDefaultDisplay().getMetrics(dm);
		// scaledDensity is density multiplied by the user's font scale, so it changes with the
		// system font size setting.
		return dm.scaledDensity;
	}

	/**
	 * ディスプレイ幅をピクセル単位で取得します
	 * 
	 * @param pWin
	 *            ディスプレイを管理するWindowManager
	 */
	public static float getDisplayWidthPixel(WindowManager pWin)
	{
		DisplayMetrics dm = new DisplayMetrics();
		pWin.getDefaultDisplay().getMetrics(dm);
		// The int pixel count is widened to float on return.
		return dm.widthPixels;
	}

	/**
	 * ディスプレイ高さをピクセル単位で取得します
	 * 
	 * @param pWin
	 *            ディスプレイを管理するWindowManager
	 */
	public static float getDisplayHeightPixel(WindowManager pWin)
	{
		DisplayMetrics dm = new DisplayMetrics();
		pWin.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * ディスプレイのDPIを取得します
	 * 
	 * @param pWin
	 *            ディスプレイを管理するWindowManager
	 */
	public static float getDisplayWidthDpi(WindowManager pWin)
	{
		DisplayMetrics dm = new DisplayMetrics();
		pWin.getDefaultDisplay().getMetrics(dm);
		return dm.xdpi;
	}

	/**
	 * ディスプレイのDPIを取得します
	 * 
	 * @param pWin
	 *            ディスプレイを管理するWindowManager
	 */
	public static float getDisplayHeightDpi(WindowManager pWin)
	{
		DisplayMetrics dm = new DisplayMetrics();
		pWin.getDefaultDisplay().getMetrics(dm);
		return dm.ydpi;
	}

	/**
	 * 基準のDPIに対する相対DPIを取得します
	 * 
	 * @param pWin
	 *            ディスプレイを管理するWindowManager
	 */
	public static float getScaleWidthDpi(WindowManager pWin)
	{
		DisplayMetrics dm = new DisplayMetrics();
		pWin.getDefaultDisplay().getMetrics(dm);
		// Uses the measured xdpi, not the density bucket, so two displays in one bucket can give
		// different ratios; 403.4 dpi gives 403.4 / 160 = 2.521.
		return dm.xdpi / BASE_WINDOW_X_DPI;
	}

	/**
	 * 基準のDPIに対する相対DPIを取得します
	 * 
	 * @param pWin
	 *            ディスプレイを管理するWindowManager
	 */
	public static float getScaleHeightDpi(WindowManager pWin)
	{
		DisplayMetrics dm = new DisplayMetrics();
		pWin.getDefaultDisplay().getMetrics(dm);
		// xdpi and ydpi can differ, so this ratio need not equal the width ratio.
		return dm.ydpi / BASE_WINDOW_Y_DPI;
	}
}
