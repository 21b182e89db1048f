/*
 * Sends name/value pairs as a URL-encoded form POST on a background thread and reports the outcome
 * to HttpPostHandler on the UI thread. Add parameters with addPostParam before execute, because
 * doInBackground reads that list. A request fails on an IOException or a non-2xx status. When
 * encoded is true, it also fails on a reply that decodes to empty text. Either the body or an
 * error text is left in mResult, and onPostExecute picks the handler method from the returned
 * flag.
 */
package com.renralia.api.billing.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiTraceLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * フォーム形式(application/x-www-form-urlencoded)でPOSTする非同期タスク。
 * 通信はバックグラウンドで行い、結果をUIスレッドでHttpPostHandlerに渡す。
 */
public class HttpPostTask extends AsyncTask<Void, Void, Boolean> {

	/** タイムアウト(ms) */
	private static final int TIMEOUT = 20000;

	private final Context mContext;
	private final Activity mActivity;
	private final String mUrl;
	private final HttpPostHandler mHandler;
	/** true:APIの応答(符号化されたJSON)を受信する */
	private final boolean mEncoded;
	/**
	 * Each entry is a two-element array holding the name, then the value, kept in the order they
	 * were added.
	 */
	private final List<String[]> mParams = new ArrayList<String[]>();
	/** 成功時は応答本文、失敗時はエラー内容 */
	private String mResult = null;

	/**
	 * @param context アプリケーションコンテキスト(ログ用)
	 * @param activity 結果を受け取る画面。終了済みならハンドラを呼ばない
	 * @param url 送信先URL
	 * @param handler 結果ハンドラ
	 * @param encoded true:応答は符号化されたJSON。復号できない応答は失敗とする
	 */
	public HttpPostTask(Context context, Activity activity, String url, HttpPostHandler handler, boolean encoded) {
		mContext = context;
		mActivity = activity;
		mUrl = url;
		mHandler = handler;
		mEncoded = encoded;
	}

	/**
	 * 送信パラメータを追加する(nullは空文字として送る)
	 */
	public void addPostParam(String name, String value) {
		mParams.add(new String[] { name, value });
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HttpURLConnection con = null;
		try {
			StringBuilder body = new StringBuilder();
			for (String[] param : mParams) {
				// The separator goes before every pair except the first, giving a=1&b=2.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(param[0], "UTF-8"));
				body.append('=');
				// A null value is sent as empty, giving name= with nothing after it.
				body.append(URLEncoder.encode(param[1] == null ? "" : param[1], "UTF-8"));
			}
			byte[] out = body.toString().getBytes("UTF-8");

			con = (HttpURLConnection) new URL(mUrl).openConnection();
			con.setRequestMethod("POST");
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The fixed length must be the byte count after UTF-8 conversion, not the character
			// count of the builder.
			con.setFixedLengthStreamingMode(out.length);
			OutputStream os = con.getOutputStream();
			try {
				os.write(out);
			} finally {
				os.close();
			}

			int status = con.getResponseCode();
			if (status < 200 || status >= 300) {
				// The error body is not read. The failure text holds only the status, for example
				// HTTP 500.
				mResult = "HTTP " + status;
				return false;
			}
			InputStream is = con.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try {
				byte[] b = new byte[1024];
				int len;
				while ((len = is.read(b)) != -1) {
					buf.write(b, 0, len);
				}
			} finally {
				is.close();
			}
			mResult = new String(buf.toByteArray(), "UTF-8");
			// The handler decodes the body itself; here it is only checked to be an encoded reply.
			if (mEncoded && ApiConnectMgr.decodeGetString(mResult).length() == 0) {
				// mResult still holds the raw body here, so onPostFailed receives the reply text
				// that could not be decoded.
				return false;
			}
			return true;
		} catch (IOException e) {
			mResult = e.toString();
			return false;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		ApiTraceLog.LogD(mContext, "HttpPostTask " + mUrl + " : " + success);
		// A finishing activity gets no callback, and neither handler method runs. A null activity
		// always gets one.
		if (mActivity != null && mActivity.isFinishing()) {
			return;
		}
		if (success) {
			mHandler.onPostSuccess(mResult);
		} else {
			mHandler.onPostFailed(mResult);
		}
	}
}
