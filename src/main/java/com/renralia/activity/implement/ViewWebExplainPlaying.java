/*
 * Shows the how-to-play page in a WebView and sends each clicked link either to another screen or
 * back into the same view. activateWebview formats the page URL with the stored app user id. For
 * each clicked link, the WebViewClient passes the URL to startSE and asks getNextViewId for a
 * screen id. It moves to that screen when the id is nonzero and otherwise loads the link in place.
 * The loading indicator is shown and removed only for URLs with no screen id, while the shared
 * webDisplayFlag and webLoadFailedFlag decide when the view is revealed after a load or hidden
 * behind a retry or error dialog.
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

public class ViewWebExplainPlaying extends VLViewWebActivity {
	//------------------------------
	// 変数宣言
	//------------------------------
	private static final String VIEW_NAME = "遊び方画面";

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
	/**
	 * 画面レイアウトID取得<br>
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_explain_playing;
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
		activateWebview();
	}

	/**
	 * Reads no Intent extras and, unlike the other screens in this package, does not call
	 * setActivity.
	 */
	@Override
	protected void initSetting() {
	}

	@Override
	protected void initScreenDrawable(){
		//背景設定なし
	}

	//------------------------------
	// 実処理
	//------------------------------
	@Override
	protected void activateWebview() {
		String url;
		url = String.format(define.url_explain_playing, ApiPreferences.loadAplUid(getApplicationContext()) );
		createWebView(R.id.explainPlayingWebView, url);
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

			ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME+" ：shouldOverrideUrlLoading：START");
			// startSE gets the URL before routing, so it runs for links that leave the screen as
			// well as for links loaded here.
			startSE(urlStr);

			int viewId = getNextViewId(urlStr);

			// A viewId of 0 means the URL maps to no screen; any other id goes to
			// moveNextActivity, whose Intent comes from the parent's createIntent, since this
			// class does not override it.
			if(viewId != 0){
				moveNextActivity(viewId);
			}else{
				createWebView(R.id.explainPlayingWebView, urlStr);
				webView.loadUrl(urlStr);
			}

			ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME+" ：shouldOverrideUrlLoading：END");

            return true;
        }

        @Override
        public void onPageStarted(WebView view,String url, Bitmap favicon){
        	ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME+" ：onPageStarted：START");

        	int viewId = getNextViewId(url);

    		// The indicator is set only for URLs without a screen id, matching the same check in
    		// onPageFinished, so each indicator that is set also gets a matching remove.
    		if(viewId == 0){
    		//カスタムインジケータの削除＆表示
    		setCustomIndicator();
    		}

        	if(!webLoadFailedFlag){
        		webDisplayFlag = true;	//Webエラーが起きていない場合のみWebViewを表示
        	}

        	ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME+" ：onPageStarted：END");
        }

        @Override
        public void onPageFinished(WebView view, String url){
        	ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME+" ：onPageFinished：START");

            if (webDisplayFlag) {
            	if(webView != null)
            		webView.setVisibility(View.VISIBLE);

            	int viewId = getNextViewId(url);

            	if(viewId == 0){
            	removeCustomIndicator();
            	}
            }

            ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME+" ：onPageFinished：END");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl){
        	ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME+" ：onReceivedError：START");

        	webView.setVisibility(View.INVISIBLE);

        	// Once set, webLoadFailedFlag keeps onPageStarted from enabling display again, so the
        	// view stays hidden for the rest of this screen's life.
        	webLoadFailedFlag = true;
        	webDisplayFlag = false;

        	// Below MAX_CONNECT_LIMIT attempts the retry dialog is offered for failingUrl; at or
        	// above the limit the error dialog is shown.
        	if(webReadRetryCount < define.MAX_CONNECT_LIMIT){
        		callDialog(DIALOG_CONNECT_RETRY, failingUrl);
        	}else{
        		callDialog(DIALOG_CONNECT_ERROR, failingUrl);
        	}

        	ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME+" ：onReceivedError：END");
        }
    };
	}
}
