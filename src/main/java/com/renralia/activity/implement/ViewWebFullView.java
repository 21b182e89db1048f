/*
 * Loads a URL handed over by the previous screen into a full-screen WebView and decides, for each
 * clicked link, whether to offer a still-image save, jump to another screen, open the store page,
 * or stay in the WebView. initSetting takes the URL from an Intent extra, and activateWebview
 * copies it into urlBackUp and loads it. Each clicked link then overwrites urlBackUp, so on a load
 * error the retry or error dialog receives the last requested URL rather than failingUrl. Page
 * start and finish show or remove the indicator only for URLs with no screen id, and
 * webDisplayFlag and webLoadFailedFlag decide when the view becomes visible.
 */
package com.renralia.activity.implement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renralia.activity.VLViewWebActivity;
import com.renralia.api.ApiTraceLog;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;

import java.util.regex.Pattern;

/**
 * 全画面WebView<br>
 * 各画面からのput_extraには画面のURLの文字列が渡される<br>
 */
public class ViewWebFullView extends VLViewWebActivity {
	//------------------------------
	// 変数宣言
	//------------------------------
	//初期化時に必要
	private static final String VIEW_NAME = "全画面WebView";

	//クラス変数
	private String viewUrl = null;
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
	protected String getViewName() {
		return VIEW_NAME;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_full_view;
	}

	@Override
	protected void initActivity() {
		initSetting();
		activateWebview();
	}

	@Override
	protected void finishActivity() {
		super.finishActivity();

		// Clears the URL taken from the Intent together with the activity reference registered in
		// initSetting.
		viewUrl = null;
		setActivity(null);
	}

	@Override
	protected void initSetting() {

		//前Activityからのパラメータ取得
		Bundle extras = getIntent().getExtras();
		// The URL comes only from put_extra_full_view_url; Bundle.getString returns null when that
		// key is absent.
		if(extras != null){
			//前Activityから指定されたURL
			viewUrl = extras.getString("put_extra_full_view_url");
		}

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
		// urlBackUp holds the URL most recently requested; onReceivedError passes it to the
		// dialogs.
		urlBackUp = viewUrl;
		createWebView(R.id.fullWebView, viewUrl);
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

			// The URL is recorded before any branch runs, so even a link that leaves the screen
			// becomes the URL that a later error dialog receives.
			urlBackUp = urlStr;

			startSE(urlStr);

			// Pattern.matches requires the whole URL to match: an http URL whose host contains
			// ".ggl." and ends in ".com", with a path under /v3/common/img/download/ggl/. An https
			// URL of the same shape does not match and falls through to the checks below.
			if(Pattern.matches("(http://.*\\.ggl\\..*\\.com/v3/common/img/download/ggl/.*)", urlStr)){
				//画像ダウンロードURLの場合はダイアログ表示
				callDialog(DIALOG_STILL_SAVE,urlStr);
				// Returns early, so an image URL is neither routed to a screen nor loaded in the
				// WebView.
				ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME+" ：shouldOverrideUrlLoading：END");
				return true;
			}

    		int viewId = getNextViewId(urlStr);
    		// The screen id is checked before the market: scheme, so a market: URL that also
    		// yields a nonzero id moves to that screen instead.
    		if(viewId != 0){
    			moveNextActivity(viewId);
    		}else if(urlStr.startsWith("market:")){
    			// Any market: link, whatever package it names, opens the same fixed store page
    			// through ACTION_VIEW, started in a new task with CLEAR_TOP set.
    			Intent intent = new Intent(Intent.ACTION_VIEW,
    	                Uri.parse("https://play.google.com/store/apps/details?id=com.renralia.g.tokso.en"));
    	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
    	    			Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    	multiStartActivity(intent);
    		}else{
    			ApiTraceLog.LogD(getApplicationContext(),"URL:"+urlStr);
    			createWebView(R.id.fullWebView, urlStr);
    			webView.loadUrl(urlStr);
    		}

			ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME+" ：shouldOverrideUrlLoading：END");

            return true;
        }

        @Override
        public void onPageStarted(WebView view,String url, Bitmap favicon){

        	ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME+" ：onPageStarted：START");

        	int viewId = getNextViewId(url);

    		// Indicator handling is skipped for URLs that map to a screen, the same test that
    		// onPageFinished uses before removing it.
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
	    	        //カスタムインジケータの削除
	    			removeCustomIndicator();
	    		}
            }

            ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME+" ：onPageFinished：END");

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl){

        	ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME+" ：onReceivedError：START");

        	webView.setVisibility(View.INVISIBLE);

        	webLoadFailedFlag = true;
        	webDisplayFlag = false;

        	// Both dialogs receive urlBackUp, the last URL requested through this client, not the
        	// failingUrl that the WebView reported.
        	if(webReadRetryCount < define.MAX_CONNECT_LIMIT){
        		callDialog(DIALOG_CONNECT_RETRY, urlBackUp);
        	}else{
        		callDialog(DIALOG_CONNECT_ERROR, urlBackUp);
        	}

        	ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME+" ：onReceivedError：END");
        }
    };

	}
}
