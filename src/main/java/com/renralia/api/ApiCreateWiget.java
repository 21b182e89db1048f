/*
 * Makes pressed and unavailable versions of a button bitmap, and parses received bytes into a JSON
 * object. Both image methods return null for a null source. Otherwise each builds a color filter
 * and passes it to drawCopy, which paints the source once onto a new ARGB_8888 bitmap of the same
 * size, so the source bitmap is left unchanged. returnEncodingCode returns null for empty data or
 * for text that does not start with a brace.
 */
package com.renralia.api;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * アプリケーション API<br>
 * ボタン画像・受信データの加工関連
 * 
 */
public class ApiCreateWiget
{

	/**
	 * 押下時のボタン画像を作成します(元画像を暗くした新しい画像)
	 * 
	 * @param src
	 *            元画像
	 * @return 押下時の画像(元画像がnullの場合は null)
	 */
	public static Bitmap getOnButton(Bitmap src)
	{
		if (src == null)
		{
			return null;
		}
		Paint paint = new Paint();
		// 各色を半分のグレー(0x7F)で乗算して暗くする
		paint.setColorFilter(new PorterDuffColorFilter(Color.argb(0xFF, 0x7F, 0x7F, 0x7F), PorterDuff.Mode.MULTIPLY));
		return drawCopy(src, paint);
	}

	/**
	 * 購入不可のボタン画像を作成します(元画像をグレースケールにした新しい画像)
	 * 
	 * @param src
	 *            元画像
	 * @return グレースケールの画像(元画像がnullの場合は null)
	 */
	public static Bitmap getNotBuyButton(Bitmap src)
	{
		if (src == null)
		{
			return null;
		}
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 turns each pixel into its luminance, so colors become gray while alpha
		// stays as it was.
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		return drawCopy(src, paint);
	}

	/**
	 * 受信データをJSONに変換します
	 * 
	 * @param data
	 *            受信データ(UTF-8のJSON)
	 * @return JSONオブジェクト(データが無い、またはJSONオブジェクトでない場合は null)
	 * @throws UnsupportedEncodingException
	 * @throws JSONException
	 */
	public static JSONObject returnEncodingCode(byte[] data) throws UnsupportedEncodingException, JSONException
	{
		if (data == null || data.length == 0)
		{
			return null;
		}
		// Trimming lets leading spaces or line breaks before the brace pass the check below. A
		// JSON array or plain text then returns null instead of throwing JSONException.
		String json = new String(data, "UTF-8").trim();
		if (!json.startsWith("{"))
		{
			return null;
		}
		// Malformed text that starts with a brace still throws JSONException to the caller.
		return new JSONObject(json);
	}

	/**
	 * 元画像と同じサイズの新しい画像に描画します
	 * 
	 * @param src
	 *            元画像
	 * @param paint
	 *            描画に使用するペイント
	 * @return 新しい画像
	 */
	private static Bitmap drawCopy(Bitmap src, Paint paint)
	{
		// The filter is drawn into a new bitmap, so the original can still be shown in the normal
		// state.
		Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		// 密度を合わせて描画時の拡大縮小を防ぐ
		dst.setDensity(src.getDensity());
		Canvas canvas = new Canvas(dst);
		canvas.drawBitmap(src, 0, 0, paint);
		return dst;
	}
}
