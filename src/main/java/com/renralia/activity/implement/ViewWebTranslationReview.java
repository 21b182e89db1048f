/*
 * Shows a review web page for one scenario, built from define.url_quality_review, the app UID and
 * the scenario id passed at launch. initSetting stores the launch data, the two ids and unityData,
 * before activateWebview uses the scenario id in the URL. A tap on a link that names a screen
 * records a flag for the story type through finishReview and then moves on. Every screen id yields
 * the same intent to VLViewUnityNavigateActivity carrying the original unityData. Ordinary links
 * load in place, and webDisplayFlag and webLoadFailedFlag govern the indicator, the view's
 * visibility and the retry or error dialogs.
 */
package com.renralia.activity.implement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renralia.activity.VLViewUnityNavigateActivity;
import com.renralia.activity.VLViewWebActivity;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.function.FuncPreferences;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;

/**
 * 翻訳品質レビュー画面 (WEB)<br>
 * ストーリー終了後、VLViewUnityNavigateActivityから開かれる (FuncTranslationReview)。
 * ページのview_idリンクでレビュー済みを記録し、ストーリー終了後の遷移を続ける。
 */
public class ViewWebTranslationReview extends VLViewWebActivity {
	//------------------------------
	// 変数宣言
	//------------------------------
	private static final String VIEW_NAME = "翻訳品質レビュー画面";

	/** Unityから渡された遷移データ (put_extra_unity_data) */
	private String unityData = null;
	/** レビュー対象のストーリータイプID */
	private int nowGStoryTypeId = 0;
	/** レビュー対象のシナリオID */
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
		// Teardown through finishActivity releases the registered activity after the base cleanup.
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
		return R.layout.view_dl_translation_review;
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
		// Order matters: activateWebview reads nowScenarioId, which initSetting fills from the
		// launch intent.
		initSetting();
		activateWebview();
	}

	@Override
	protected void finishActivity() {
		super.finishActivity();
		// Clears the registration made in initSetting.
		setActivity(null);
	}

	/**
	 * レビュー終了後はストーリー終了後の遷移画面へ戻る
	 */
	@Override
	protected Intent createIntent(int nextActivity) {
		// Every screen id leads back to the after-story navigation with the same launch data.
		// The review is recorded by then, so the navigation no longer opens this screen and
		// goes on to the story's return_view_id.
		Intent intent = new Intent(getApplicationContext(), VLViewUnityNavigateActivity.class);
		// nextActivity is ignored, and unityData is passed on unchanged; if the launch intent had
		// no such extra, it is null here.
		intent.putExtra(define.PUT_EXTRA_UNITY_DATA, unityData);
		return intent;
	}

	/**
	 * FuncTranslationReview.getQualityReviewIntentDataが詰めた値を取得する
	 */
	@Override
	protected void initSetting() {
		setActivity(this);

		Intent intent = getIntent();
		unityData = intent.getStringExtra(define.PUT_EXTRA_UNITY_DATA);
		// A missing extra leaves the id at 0, and finishReview then stores the flag under story
		// type 0.
		nowGStoryTypeId = intent.getIntExtra(define.PUT_EXTRA_GSTORY_TYPE_ID, 0);
		nowScenarioId = intent.getIntExtra(define.PUT_EXTRA_SCENARIO_ID, 0);
	}

	/**
	 * レビュー済みを記録し、ストーリー終了後の遷移を続ける
	 * @param viewId 画面ID
	 */
	protected void finishReview(int viewId) {
		// 高品質判定を受けたことを保存
		FuncPreferences.saveQualityReviewFlag(getApplicationContext(), nowGStoryTypeId, true);
		// The flag is saved before moving on, so it is already stored when the navigation screen
		// starts.
		moveNextActivity(viewId);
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
		// The UID and the scenario id, as a string, fill the template in that order; for example,
		// scenario 12 is passed as the string 12, and 0 is passed when the extra was missing.
		url = String.format(define.url_quality_review, ApiPreferences.loadAplUid(getApplicationContext()), String.valueOf(nowScenarioId));
		createWebView(R.id.webviewurl, url);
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
				// Called for every tapped URL, before it is checked for a screen id.
				startSE(urlStr);

				// getNextViewId gives 0 when the URL names no screen. A nonzero id ends the
				// review.
				int viewId = getNextViewId(urlStr);

				if (viewId != 0) {
					// Any nonzero id, whatever screen it names, ends the review by recording the
					// flag and opening the after-story navigation.
					finishReview(viewId);
				} else {
					// Since true is returned below, the WebView does not follow the link itself,
					// so ordinary links are loaded here in the same view.
					webView.loadUrl(urlStr);
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：END");

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：START");

				int viewId = getNextViewId(url);

				// URLs that name a screen are leaving, so they get no indicator.
				if (viewId == 0) {
					//カスタムインジケータの削除＆表示
					setCustomIndicator();
				}

				// webLoadFailedFlag is never reset in this class, so after an error later loads do
				// not make the view visible.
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
						// Removes the indicator only for the non-screen URLs that onPageStarted
						// showed it for.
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
				// Clearing webDisplayFlag keeps onPageFinished from revealing the failed page.
				webDisplayFlag = false;

				// The retry dialog is offered while webReadRetryCount is under
				// define.MAX_CONNECT_LIMIT; once it reaches the limit, the error dialog is shown.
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
