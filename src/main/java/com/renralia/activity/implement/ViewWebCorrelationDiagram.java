/*
 * Shows a correlation diagram page in a full-screen WebView and sends the user to the roadmap
 * screen when the page links there. On start, initActivity reads the season, season-character and
 * genre ids from the launching Intent. It then builds the page URL from the stored app user id and
 * loads it. Links the page follows pass through the custom WebViewClient: a view_id of "15"
 * becomes a screen move whose Intent, built in createIntent, carries the stored ids onward, and
 * every other link reloads in the same WebView. The client also toggles the loading indicator and
 * visibility through the shared webDisplayFlag and webLoadFailedFlag, and opens a retry or error
 * dialog when a load fails.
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
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;

/**
 * 相関図画面<br>
 */
public class ViewWebCorrelationDiagram extends VLViewWebActivity {
	//------------------------------
	// 変数宣言
	//------------------------------
	//初期化時に必要
	private static final String VIEW_NAME = "相関図画面";

	//自身からの遷移
	private static final int GO_TO_ROADMAP = 15;

	//クラス変数
	//前画面からのput_extra
	private int nowSeasonId = 1;
	private int nowStoryId = 1;
	private int nowSeasonCharaId = 1;
	/**
	 * These defaults of 1 stay only when the launching Intent has no extras at all; if extras
	 * exist but a key is missing, Bundle.getInt returns 0, which then replaces the default.
	 */
	private int returnGenreId = 1;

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
		return R.layout.view_dl_full_view;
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
		// The ids are read before the page is loaded, although the URL itself depends only on the
		// stored user id and not on these ids.
		initSetting();
		activateWebview();
	}

	@Override
	protected void finishActivity() {
		super.finishActivity();
		// Clears the reference that initSetting registered, after the parent's own teardown has
		// run.
		setActivity(null);
	}

	@Override
	protected Intent createIntent(int nextActivity) {

		Intent intent;

		switch (nextActivity) { //飛び先画面毎に処理が必要
		// Reached when the link handler calls moveNextActivity(GO_TO_ROADMAP); the extras tell the
		// roadmap screen that it was opened from here and pass along the season, character and
		// genre ids this screen received.
		case GO_TO_ROADMAP:
			intent = ViewEnum.ROADMAP.getIntent(getApplicationContext());
			intent.putExtra("put_extra_from_activity", ViewEnum.CORRELATION);
			intent.putExtra("put_extra_season_id", getNowSeasonId());
			intent.putExtra("put_extra_season_chara_id", getNowSeasonCharaId());
			intent.putExtra("put_extra_genre_id", getReturnGenreId());
			break;
		default:
			// Any other code falls back to the parent's Intent building, so this screen adds
			// nothing for those targets.
			intent = super.createIntent(nextActivity);
			break;
		}
		return intent;
	}

	@Override
	protected void initSetting() {

		setActivity(this);

		//前Activityからのパラメータ取得
		Bundle extras = getIntent().getExtras();

		// Example: launched with no extras, all three ids stay 1; launched with extras lacking
		// put_extra_genre_id, the genre id becomes 0.
		if(extras != null){
			setNowSeasonId(extras.getInt("put_extra_season_id"));
			setNowSeasonCharaId(extras.getInt("put_extra_season_chara_id"));
			setReturnGenreId(extras.getInt("put_extra_genre_id"));
		}

	}

	@Override
	protected void initScreenDrawable() {
		//背景設定なし
	}

	//------------------------------
	// Setter/Getter
	//------------------------------

	protected void setNowSeasonId(int nowSeasonId) {
		this.nowSeasonId = nowSeasonId;
	}

	protected int getNowSeasonId() {
		return nowSeasonId;
	}

	protected void setNowStoryId(int nowStoryId) {
		this.nowStoryId = nowStoryId;
	}

	protected int getNowStoryId() {
		return nowStoryId;
	}

	protected void setNowSeasonCharaId(int nowSeasonCharaId) {
		this.nowSeasonCharaId = nowSeasonCharaId;
	}

	protected int getNowSeasonCharaId() {
		return nowSeasonCharaId;
	}

	protected void setReturnGenreId(int returnGenreId) {
		this.returnGenreId = returnGenreId;
	}

	protected int getReturnGenreId() {
		return returnGenreId;
	}

	//------------------------------
	// 実処理
	//------------------------------
	@Override
	protected void activateWebview() {
		String url;
		// The format string gets exactly one argument, the app user id loaded from preferences.
		url = String.format(define.url_correlation_diagram, ApiPreferences.loadAplUid(getApplicationContext()));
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

			ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME+" ：shouldOverrideUrlLoading：START");

			// Only the exact text "15" leaves the WebView; any other value, or a URL with no
			// view_id, is loaded in place.
			if("15".equals(ApiUtility.getParameterValue(urlStr, "view_id"))){
	    		moveNextActivity(GO_TO_ROADMAP);
			}else{
				webView.loadUrl(urlStr);
			}

			ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME+" ：shouldOverrideUrlLoading：END");

            // Returning true tells the WebView that this handler dealt with the URL, so the
            // WebView does not load it a second time; the else branch has already loaded it
            // explicitly.
            return true;
        }

        @Override
        public void onPageStarted(WebView view,String url, Bitmap favicon){

        	ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME+" ：onPageStarted：START");

        	//カスタムインジケータの削除＆表示
        	setCustomIndicator();

        	// Once an error has set webLoadFailedFlag, later page starts leave webDisplayFlag
        	// false and the view hidden, because nothing in this class resets the failure flag.
        	if(!webLoadFailedFlag){
        		webDisplayFlag = true;	//Webエラーが起きていない場合のみWebViewを表示
        	}

        	ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME+" ：onPageStarted：END");

        }

        @Override
        public void onPageFinished(WebView view, String url){

            ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME+" ：onPageFinished：START");

            // The page is revealed and the indicator removed only when onPageStarted allowed
            // display; after an error, the indicator that onPageStarted set is not removed here.
            if (webDisplayFlag) {
            	if(webView != null)
            		webView.setVisibility(View.VISIBLE);

            	removeCustomIndicator();
            }

            ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME+" ：onPageFinished：END");

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl){

        	ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME+" ：onReceivedError：START");

        	webView.setVisibility(View.INVISIBLE);

        	// Setting both flags keeps later onPageStarted and onPageFinished calls from showing
        	// the view again.
        	webLoadFailedFlag = true;
        	webDisplayFlag = false;

        	// While webReadRetryCount is below MAX_CONNECT_LIMIT the user is offered a retry of
        	// failingUrl; once the count equals or passes the limit, the error dialog is shown
        	// instead.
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
