/*
 * Displays a fixed web page and, when the page links to an app screen, opens that screen through
 * its own createIntent, which chooses the mail screen to return to. initSetting reads the back
 * target and two story ids from the launch intent before activateWebview loads the page, so
 * createIntent finds them ready when a link is tapped. Screen ids other than GO_TO_MAIL use the
 * base intent, and so does a back target that matches neither known value. Page start, page finish
 * and load errors share webDisplayFlag and webLoadFailedFlag to control the indicator, the view's
 * visibility and the retry or error dialogs.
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
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;

/**
 * 個人情報の取り扱い画面 (WEB)<br>
 * メール登録画面から開かれ、view_id=13 で呼び出し元のメール登録画面へ戻る
 */
public class ViewWebPersonalInfo extends VLViewWebActivity {
	//------------------------------
	// 変数宣言
	//------------------------------
	private static final String VIEW_NAME = "個人情報取り扱い画面";

	/** 戻り先：メールアドレス設定画面 */
	private static final String BACK_MAIL_SETTING = "mail_setting";
	/** 戻り先：メールアドレス入力画面(ストーリー読む前) */
	private static final String BACK_MAIL_PREREAD = "mail_preread";

	/** 戻り先画面 (put_extra_personal_info_back) */
	private String personalInfoBack = null;
	/** ストーリータイプID (戻り先がストーリー読む前の場合) */
	private int nowGStoryTypeId = 0;
	/** シナリオID (戻り先がストーリー読む前の場合) */
	private int nowScenarioId = 0;

	//------------------------------
	// 初期化処理
	//------------------------------
	@Override
	public void create(Bundle savedInstanceState) {
		initActivity();
	}

	@Override
	public void destroy() {
		// Teardown runs through finishActivity so the registered activity is released after the
		// base cleanup.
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
		return R.layout.view_dl_personal_info;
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
		// initSetting has to run first, because it registers the activity and stores the extras
		// that createIntent uses later.
		initSetting();
		activateWebview();
	}

	@Override
	protected void finishActivity() {
		super.finishActivity();
		// Clears the registration from initSetting, after the base teardown.
		setActivity(null);
	}

	@Override
	protected Intent createIntent(int nextActivity) {
		Intent intent;

		// Example: if the screen was launched with back value mail_preread, story type 3 and
		// scenario 12, a GO_TO_MAIL link yields a MAIL_RESIST_PREREAD intent carrying 3 and 12. If
		// it was launched without a back extra, both equals checks fail and the base intent is
		// used.
		switch (nextActivity) {
		case GO_TO_MAIL:
			// メール登録画面へ戻る。戻り先は呼び出し元が渡した画面
			if (BACK_MAIL_SETTING.equals(personalInfoBack)) {
				// The mail setting screen is opened without story ids.
				intent = ViewEnum.MAIL_RESIST.getIntent(getApplicationContext());
			} else if (BACK_MAIL_PREREAD.equals(personalInfoBack)) {
				intent = ViewEnum.MAIL_RESIST_PREREAD.getIntent(getApplicationContext());
				// The preread screen reads both ids back, so the story it was about to start is
				// kept.
				intent.putExtra(define.PUT_EXTRA_GSTORY_TYPE_ID, nowGStoryTypeId);
				intent.putExtra(define.PUT_EXTRA_SCENARIO_ID, nowScenarioId);
			} else {
				// An unrecognised back value gets the base class intent for the same screen id.
				intent = super.createIntent(nextActivity);
			}
			break;
		default:
			intent = super.createIntent(nextActivity);
			break;
		}

		return intent;
	}

	/**
	 * 戻り先画面と、戻り先がストーリー読む前の場合のストーリーIDを取得する
	 */
	@Override
	protected void initSetting() {
		setActivity(this);

		// Intent.getIntExtra returns 0 for a missing key, like Bundle.getInt in the mail screens.
		Intent intent = getIntent();
		// A missing extra leaves personalInfoBack null; equals on the constants is then false, so
		// GO_TO_MAIL falls back to the base intent without a null check.
		personalInfoBack = intent.getStringExtra(define.PUT_EXTRA_PERSONAL_INFO_BACK);
		nowGStoryTypeId = intent.getIntExtra(define.PUT_EXTRA_GSTORY_TYPE_ID, 0);
		nowScenarioId = intent.getIntExtra(define.PUT_EXTRA_SCENARIO_ID, 0);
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
		// This URL is used as it stands, with no app UID inserted.
		url = define.url_personal_info;
		createWebView(R.id.personalInfoWebView, url);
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
				// The sound call gets every tapped URL, whether or not it names a screen.
				startSE(urlStr);

				// getNextViewId gives 0 when the URL names no screen. A nonzero id goes
				// to createIntent; 13 returns to the mail screen named by the back extra.
				int viewId = getNextViewId(urlStr);

				if (viewId != 0) {
					moveNextActivity(viewId);
				} else {
					// Because true is returned below, the WebView does not follow the link itself,
					// and this call loads ordinary links in the same view.
					webView.loadUrl(urlStr);
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：END");

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：START");

				int viewId = getNextViewId(url);

				// Screen links leave this page, so only real page loads show the indicator.
				if (viewId == 0) {
					//カスタムインジケータの削除＆表示
					setCustomIndicator();
				}

				// In this class webLoadFailedFlag is never cleared, so after an error the view is
				// not made visible by later page loads.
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
						// Removes only the indicator that onPageStarted put up for a non-screen
						// URL.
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
				// Resetting the display flag keeps onPageFinished from showing the failed page.
				webDisplayFlag = false;

				// Below define.MAX_CONNECT_LIMIT tries the retry dialog is offered for failingUrl;
				// at or past the limit the error dialog is shown instead.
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
