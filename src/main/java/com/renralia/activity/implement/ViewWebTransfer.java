/*
 * Hosts a web page whose URL is built from define.url_data_transfer and the stored app UID, and
 * routes taps on links that name an app screen to that screen through the base createIntent.
 * create calls initActivity, which registers this activity before creating the WebView. Other
 * links load inside the same view. The client's page start, page finish and error callbacks share
 * webDisplayFlag and webLoadFailedFlag, which decide when the loading indicator shows, when the
 * view becomes visible, and whether a failed load offers a retry or an error dialog.
 */
package com.renralia.activity.implement;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renralia.activity.VLViewWebActivity;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;

/**
 * データ引き継ぎ画面 (WEB)<br>
 * 設定画面から開かれ、view_id=12 で設定画面へ戻る
 */
public class ViewWebTransfer extends VLViewWebActivity {
	//------------------------------
	// 変数宣言
	//------------------------------
	private static final String VIEW_NAME = "データ引き継ぎ画面";

	//------------------------------
	// 初期化処理
	//------------------------------
	@Override
	public void create(Bundle savedInstanceState) {
		initActivity();
	}

	@Override
	public void destroy() {
		// Teardown is routed through finishActivity so the base cleanup runs and then the
		// registered activity is dropped.
		finishActivity();
	}

	//------------------------------
	// 親クラスメソッド実装
	//------------------------------
	/**
	 * 画面レイアウトID取得<br>
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_transfer;
	}

	/**
	 * 画面名取得
	 */
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	@Override
	protected void initActivity() {
		initSetting();
		// The activity is registered in initSetting before the WebView is created.
		activateWebview();
	}

	@Override
	protected void finishActivity() {
		super.finishActivity();
		// Drops the reference set in initSetting, after the base teardown has run.
		setActivity(null);
	}

	@Override
	protected void initSetting() {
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
		// The app UID fills the placeholder in the URL template, so the server page receives this
		// install's UID.
		url = String.format(define.url_data_transfer, ApiPreferences.loadAplUid(getApplicationContext()));
		createWebView(R.id.transferWebView, url);
	}

	/**
	 * WebViewClientの生成
	 */
	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {

			// リンクをクリックしたときにURLを取得し、
			// URLから得た画面IDに該当するActivityに遷移する
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：START");
				// Runs for every tapped URL before it is classified.
				startSE(urlStr);

				// getNextViewId gives 0 when the URL names no screen. A nonzero id goes
				// to the base createIntent; 12 returns to the setting screen.
				int viewId = getNextViewId(urlStr);

				if (viewId != 0) {
					moveNextActivity(viewId);
				} else {
					// The method returns true, so the WebView will not load the URL on its own,
					// and this call loads ordinary links in place.
					webView.loadUrl(urlStr);
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：END");

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：START");

				int viewId = getNextViewId(url);

				// No loading indicator for a URL that is about to switch screens.
				if (viewId == 0) {
					//カスタムインジケータの削除＆表示
					setCustomIndicator();
				}

				// Once an error has set webLoadFailedFlag, nothing here clears it, so later loads
				// keep the view hidden.
				if (!webLoadFailedFlag) {
					webDisplayFlag = true;	//Webエラーが起きていない場合のみWebViewを表示
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：END");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：START");

				if (webDisplayFlag) {
					if (webView != null)
						webView.setVisibility(View.VISIBLE);

					int viewId = getNextViewId(url);

					if (viewId == 0) {
						// Matches onPageStarted: the indicator is only removed for non-screen
						// URLs.
						removeCustomIndicator();
					}
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：END");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：START");

				webView.setVisibility(View.INVISIBLE);

				webLoadFailedFlag = true;
				// With the display flag cleared, onPageFinished for the failed load will not
				// reveal the view.
				webDisplayFlag = false;

				// The retry dialog appears while webReadRetryCount is under
				// define.MAX_CONNECT_LIMIT; from the limit on, only the connection error dialog is
				// shown.
				if (webReadRetryCount < define.MAX_CONNECT_LIMIT) {
					callDialog(DIALOG_CONNECT_RETRY, failingUrl);
				} else {
					callDialog(DIALOG_CONNECT_ERROR, failingUrl);
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：END");
			}
		};
	}
}
