/*
 * Fetches raw bytes by HTTP GET through ApiConnectMgr, either by appending a file name to the
 * image base URL or from a full URL. Both methods return null when the request throws IOException.
 */
package com.renralia.api;

import com.renralia.g.define.define;

import java.io.IOException;

/**
 * アプリケーション API<br>
 * サーバからのバイナリ関連
 * 
 */
public class ApiGetBinaryFromServer
{
	/**
	 * 画像ファイル名を指定してバイナリを取得します
	 * 
	 * @param urlFileName
	 *            画像ファイル名
	 * @return レスポンスデータ（取得失敗時は null）
	 */
	public static byte[] getBinaryFromImgName(String urlFileName)
	{
		byte[] getData = null;

		try
		{
			// The name is appended to define.url_image_dl unchanged, so "a.png" requests that base
			// URL followed directly by a.png.
			getData = ApiConnectMgr.httpGetData(define.url_image_dl + urlFileName, false, define.RECONNECT_GETBINARY_FROMSERVER);
			return getData;
		}
		catch (IOException e)
		{
			return null;
		}
		finally
		{

		}

	}

	/**
	 * フルパスのURLを指定してバイナリを取得します
	 * 
	 * @param urlFullPath
	 *            取得先URL
	 * @return レスポンスデータ（取得失敗時は null）
	 */
	public static byte[] getBinaryFromFullPath(String urlFullPath)
	{
		byte[] getData = null;

		try
		{
			getData = ApiConnectMgr.httpGetData(urlFullPath, false, define.RECONNECT_GETBITMAP_FROMSERVER);
			return getData;
		}
		catch (IOException e)
		{
			return null;
		}
		finally
		{

		}

	}
}
