/*
 * Shows a fixed generic web page in a full-screen WebView and returns to the home screen when the
 * page links there. activateWebview loads define.generic_web_view with no user id. A clicked link
 * whose view_id is exactly "1" goes through moveNextActivity and createIntent to the home screen,
 * with this screen marked as the origin, and every other link loads in the same WebView. Page
 * start and finish show and remove the loading indicator and reveal the view, gated by
 * webDisplayFlag and webLoadFailedFlag. A load error hides the view and opens a retry or error
 * dialog depending on webReadRetryCount.
 */
package com.renralia.activity.implement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renralia.activity.VLViewWebActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;

/**
 * 汎用WebView画面<br>
 */
public class ViewWebGeneric extends VLViewWebActivity {
	//------------------------------
	// 変数宣言
	//------------------------------
	//自身からの遷移
	private static final int GO_TO_HOME = 1 ;

	//画面名称
	private static final String VIEW_NAME = "汎用的WEBVIEW画面";

	//------------------------------
	// 初期化処理
	//------------------------------
	@Override
	public void create(Bundle savedInstanceState) {
		initActivity();
	}

	@Override
	public void destroy() {
		finishActivity();
	}

	//------------------------------
	// 親クラスメソッド実装
	//------------------------------

	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_full_view;
	}

	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	@Override
	protected void initActivity() {
		initSetting();
		activateWebview();
	}

	@Override
	protected void finishActivity() {
		super.finishActivity();
		setActivity(null);
	}

	@Override
	protected Intent createIntent(int nextActivity) {
		Intent intent;

		switch (nextActivity) {
		// Reached when the link handler calls moveNextActivity(GO_TO_HOME); the extra tells the
		// home screen that it was opened from this WebView.
		case GO_TO_HOME:
			intent = ViewEnum.HOME.getIntent(getApplicationContext());
			intent.putExtra("put_extra_from_activity", ViewEnum.GENERICWEB);
			break;
		default:
			// Other codes use the parent's Intent building unchanged.
			intent = super.createIntent(nextActivity);
			break;
		}

		return intent;
	}

	@Override
	protected void initSetting() {
		// Registers this instance; finishActivity clears the reference again after the parent's
		// teardown.
		setActivity(this);
	}

	@Override
	protected void initScreenDrawable() {
		//背景設定なし
	}

	//------------------------------
	// 実処理
	//------------------------------
	@Override
	protected void activateWebview() {
		String url;
		// String.format is called with no arguments, so the text is used as-is apart from format
		// escapes such as %% becoming %.
		url = String.format(define.generic_web_view);
		createWebView(R.id.fullWebView, url);
	}

	/**
	 * WebViewClientの生成
	 */
	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {

			// リンクをクリックしたときにURLを取得し、
			// view_idパラメータに該当するActivityに遷移する
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {

				ApiTraceLog.LogD(getApplicationContext(),
						VIEW_NAME + " ：shouldOverrideUrlLoading：START");

				//ホーム画面への遷移
				if ("1".equals(ApiUtility.getParameterValue(urlStr, "view_id"))) {
					// Only the exact text "1" leaves the WebView; a link with, for example,
					// view_id=15 or no view_id is loaded in place.
					moveNextActivity(GO_TO_HOME);
				} else {
					webView.loadUrl(urlStr);
				}

				ApiTraceLog.LogD(getApplicationContext(),
						VIEW_NAME + " ：shouldOverrideUrlLoading：END");

				// Returning true stops the WebView from loading the URL itself, since the else
				// branch has already loaded it.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
						+ " ：onPageStarted：START");

				// カスタムインジケータの削除＆表示
				setCustomIndicator();

				// After an error, webLoadFailedFlag stays set, so this never enables display again
				// in this class.
				if (!webLoadFailedFlag) {
					webDisplayFlag = true; // Webエラーが起きていない場合のみWebViewを表示
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
						+ " ：onPageStarted：END");

			}

			@Override
			public void onPageFinished(WebView view, String url) {

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
						+ " ：onPageFinished：START");

				// The indicator set in onPageStarted is removed only when display was allowed;
				// after an error it stays until a dialog path handles it.
				if (webDisplayFlag) {
					if (webView != null)
						webView.setVisibility(View.VISIBLE);

					removeCustomIndicator();
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
						+ " ：onPageFinished：END");

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, final String failingUrl) {

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
						+ " ：onReceivedError：START");

				// Hiding the view and clearing webDisplayFlag together keep a later onPageFinished
				// from showing the failed page.
				webView.setVisibility(View.INVISIBLE);

				webLoadFailedFlag = true;
				webDisplayFlag = false;

				// Below MAX_CONNECT_LIMIT the retry dialog offers failingUrl again; at or above
				// the limit only the error dialog appears.
				if (webReadRetryCount < define.MAX_CONNECT_LIMIT) {
					callDialog(DIALOG_CONNECT_RETRY, failingUrl);
				} else {
					callDialog(DIALOG_CONNECT_ERROR, failingUrl);
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
						+ " ：onReceivedError：END");
			}
		};

	}

}
