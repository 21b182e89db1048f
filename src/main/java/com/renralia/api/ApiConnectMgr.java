package com.renralia.api;

import android.util.Base64;

import com.renralia.g.define.define;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * アプリケーション API<br>
 * サーバとの通信関連<br>
 * <br>
 * Encoding: this class uses Base64, URL-safe alphabet, without padding and without line breaks
 * ({@link Base64#URL_SAFE} | {@link Base64#NO_WRAP} | {@link Base64#NO_PADDING}) of the text.
 * It is the app's protocol encoding, shared with the server: {@link #pass(String)} encodes the
 * SJIS bytes of a text, {@link #decode(byte[])} reverses it, and the server sends the UTF-8 JSON
 * text of every API reply (flag true) encoded the same way.
 */
public class ApiConnectMgr
{
	/** 通信の符号化フラグ(URL-safe、改行なし、パディングなし) */
	private static final int BASE64_FLAG = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

	/**
	 * GETでデータを取得します
	 * 
	 * @param url
	 *            取得先URL
	 * @param flag
	 *            true:APIの応答(符号化されたJSON)を復号して返す false:受信したまま返す
	 * @param code
	 *            エラーNo(ログ用)
	 * @return レスポンスデータ
	 * @throws IOException
	 *             接続失敗、タイムアウト、2xx以外の応答
	 */
	public static byte[] httpGetData(String url, boolean flag, int code) throws IOException
	{
		return httpConnect(url, flag, code, null);
	}

	/**
	 * JSONをPOSTしてデータを取得します
	 * 
	 * @param url
	 *            送信先URL
	 * @param flag
	 *            true:APIの応答(符号化されたJSON)を復号して返す false:受信したまま返す
	 * @param code
	 *            エラーNo(ログ用)
	 * @param jobj
	 *            送信するJSON
	 * @return レスポンスデータ
	 * @throws IOException
	 *             接続失敗、タイムアウト、2xx以外の応答
	 */
	public static byte[] httpPostData(String url, boolean flag, int code, JSONObject jobj) throws IOException
	{
		return httpConnect(url, flag, code, jobj);
	}

	/**
	 * JSONをPOSTします(応答は使用しない)
	 * 
	 * @param url
	 *            送信先URL
	 * @param flag
	 *            true:APIの応答(符号化されたJSON)を復号する false:受信したまま
	 * @param code
	 *            エラーNo(ログ用)
	 * @param jobj
	 *            送信するJSON
	 */
	public static void httpPostVoid(String url, boolean flag, int code, JSONObject jobj)
	{
		try
		{
			httpConnect(url, flag, code, jobj);
		}
		catch (IOException e)
		{
			// 失敗はhttpConnectでログ出力済み
		}
	}

	/**
	 * 文字列にパスをかけます(SJISのバイト列を符号化)
	 * 
	 * @param str
	 *            文字列
	 * @return パスをかけた文字列
	 */
	public static String pass(String str)
	{
		return Base64.encodeToString(str.getBytes(Charset.forName("SJIS")), BASE64_FLAG);
	}

	/**
	 * パスをかけたデータを復号します
	 * 
	 * @param data
	 *            パスをかけたデータ
	 * @return 復号したバイト列
	 */
	public static byte[] decode(byte[] data)
	{
		return Base64.decode(data, BASE64_FLAG);
	}

	/**
	 * 符号化された文字列を復号してUTF-8の文字列を取得します
	 * 
	 * @param str
	 *            符号化された文字列
	 * @return 復号した文字列(失敗時は空文字)
	 */
	public static String decodeGetString(String str)
	{
		try
		{
			return new String(decode(str.getBytes()), "UTF-8");
		}
		catch (Exception e)
		{
			ApiTraceLog.LogE("decodeGetString:Exception " + e);
			return "";
		}
	}

	/**
	 * HTTP通信
	 * 
	 * @param url
	 *            接続先URL
	 * @param flag
	 *            true:応答を復号する
	 * @param code
	 *            エラーNo(ログ用)
	 * @param jobj
	 *            POSTするJSON(nullの場合はGET)
	 * @return レスポンスデータ
	 * @throws IOException
	 */
	private static byte[] httpConnect(String url, boolean flag, int code, JSONObject jobj) throws IOException
	{
		HttpURLConnection conn = null;

		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(define.CONNECT_TIMEOUT);
			conn.setReadTimeout(define.CONNECT_TIMEOUT);

			if (jobj != null)
			{
				byte[] body = jobj.toString().getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try
				{
					out.write(body);
				}
				finally
				{
					out.close();
				}
			}
			else
			{
				conn.setRequestMethod("GET");
			}

			int status = conn.getResponseCode();
			if (status < 200 || status >= 300)
			{
				throw new IOException("HTTP status " + status);
			}

			byte[] data = readAll(conn.getInputStream());

			if (flag)
			{
				try
				{
					data = decode(data);
				}
				catch (IllegalArgumentException e)
				{
					throw new IOException("decode failed: " + e.getMessage());
				}
			}
			return data;
		}
		catch (IOException e)
		{
			ApiTraceLog.LogE((jobj != null ? "httpPostData" : "httpGetData") + ":Exception(" + code + ") " + e);
			throw e;
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	/**
	 * ストリームを全て読み込みます
	 * 
	 * @param in
	 *            入力ストリーム
	 * @return 読み込んだデータ
	 * @throws IOException
	 */
	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try
		{
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1)
			{
				bos.write(buf, 0, len);
			}
		}
		finally
		{
			in.close();
		}
		return bos.toByteArray();
	}
}
