/*
 * Shows a chapter web page in a WebView and routes taps on its links to other screens. initSetting
 * copies the season id, story type id and free flag from the launching Intent before
 * activateWebview builds the page URL from them and the stored app uid, so that order must hold.
 * The WebViewClient intercepts every link: the view_id query parameter picks the next screen, and
 * the ids read from the link are stored in fields that createIntent later copies into Intent
 * extras. When the free flag is 1, a popup with an OK button and a dark overlay appears after the
 * page loads, and links are ignored until clickAction clears the flag.
 */
package com.renralia.activity.implement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renralia.activity.VLViewWebActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncPreferences;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;

import java.io.IOException;
import java.util.Map;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 *  チャプター表示画面クラス
 */
public class ViewWebChapter extends VLViewWebActivity {

	/** メール受信再生画面への遷移 */
	private static final int GO_TO_MAIL_RESIST = 2;
	/** UNITYへ遷移 */
	private static final int GO_TO_UNITY = 3;
	/** ストーリー選択画面へ遷移 */
	private static final int GO_TO_STORY_SELECT = 4;
	/** ロードマップへ遷移 */
	private static final int GO_TO_ROADMAP = 5;

	/** 画面に紐づく名前 */
	private static final String VIEW_NAME = "チャプター画面";
	/** ボタンのタッチリスナ */
	private View.OnTouchListener buttonOnTouchListener = null;
	/** ボタンのクリックリスナ */
	private View.OnClickListener buttonOnClickListener = null;
	/** 選択中のシーズンID */
	private int nowSeasonId = 1;
	/** 選択中のGSTORYタイプID */
	private int nowSelectGStoryTypeId = 1;
	/** 初回発元フラグ */
	private int nextFreeFlag = 0;
	/** チャプター画面からのシナリオ選択画面遷移時の値を保持 */
	private int callBackScenarioId = 0;
	/** インセンティブリストへのコールバックのための値を保持 */
	private String callBackGenreId = null;
	/** インセンティブリストへのコールバックのための値を保持 */
	private String callBackSeasonCharaId = null;


	/** ステータスバーのポップアップ画像 */
	private ImageView popUpImage = null;
	/** ステータスバーのボタンOK */
	private ImageButton popUpButtonOk = null;
	/** ステータスバーの画面遷移時暗転ステータスバー画像 */
	private ImageView blackPermeationBg = null;


	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewWebActivity#create(android.os.Bundle)
	 */
	@Override
	public void create (Bundle savedInstanceState) {
		// 画面初期化
		initActivity();
	}

	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewWebActivity#destroy()
	 */
	@Override
	public void destroy () {
		// 画面の終了処理
		finishActivity();
	}

	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewWebActivity#clickAction(android.view.View)
	 */
	@Override
	public void clickAction (View v) {
		// Only the free popup's OK button has behavior here; any other view falls through, and
		// every path ends by making the clicked view clickable again.
		switch (v.getId()) {
		case R.id.buttonOk:
			// 初回発元フラグONの場合
			if (getNextFreeFlag() == 1) {
				// A failure to play the sound is logged only, so the popup is still dismissed.
				try {
					// 「ピコン」ボタン押下音
					ApiMediaMgr.startSoundEffect(
							this.getApplicationContext(),
							"se_02");
				} catch (IOException e) {
					FuncSendError.writeLog(this.getApplicationContext(), e);
				}
				// ポップアップの消去
				popUpImage.setVisibility(View.INVISIBLE);
				// These views are non-null here only because initScreenDrawable looks them up when
				// the flag is 1, and this branch runs under the same flag test.
				popUpButtonOk.setVisibility(View.INVISIBLE);
				blackPermeationBg.setVisibility(View.INVISIBLE);
				popUpButtonOk.setOnClickListener(null);
				// Undoes the setClickable(false) from settingWebView; resetting the flag to 0
				// below lets shouldOverrideUrlLoading handle links again.
				webView.setClickable(true);
				// 初回発元フラグを解除
				setNextFreeFlag(0);
			}
			break;
		default:
			break;
		}
		v.setClickable(true);
	}

	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewWebActivity#getLayoutId()
	 */
	@Override
	protected int getLayoutId() {
		// The layout has to contain chapterWebView, freeBg, buttonOk and imageBlackPermeation,
		// which are looked up by id elsewhere in this class.
		return (R.layout.view_dl_chapter);
	}

	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewWebActivity#getViewName()
	 */
	@Override
	protected String getViewName () {
		return (VIEW_NAME);
	}

	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewWebActivity#initActivity()
	 */
	@Override
	protected void initActivity () {
		// 画面の情報を初期化
		initSetting();
		// WebViewコンポーネントを定義
		this.activateWebview();
		// initSetting runs first because activateWebview reads the season and story type ids that
		// it copies from the Intent.
		return;
	}

	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewWebActivity#finishActivity()
	 */
	@Override
	protected void finishActivity () {
		// The base class teardown runs before the local listeners and popup views are released.
		super.finishActivity();	// 基底インスタンス内の終了処理呼び出し

		// 保持していたオブジェクトを破棄
		buttonOnTouchListener = null;
		buttonOnClickListener = null;
		ApiUtility.cleanupView(popUpImage);
		popUpImage = null;
		ApiUtility.cleanupView(popUpButtonOk);
		popUpButtonOk = null;
		// Reverses the setActivity(this) call made in initSetting.
		this.setActivity(null);
	}

	/*
	 * (非 Javadoc)
	 * @see com.renralia.activity.VLViewWebActivity#createIntent(int)
	 */
	@Override
	protected Intent createIntent(final int nextActivityId) {
		Intent intentbuf = null;
		// Ids 2 to 5 are handled here; any other id, such as GO_TO_HOME, is passed to the base
		// class.
		switch (nextActivityId) {
		case GO_TO_MAIL_RESIST:
			// メール受信画面へ遷移
			intentbuf = ViewEnum.MAIL_RESIST_PREREAD.getIntent(this.getApplicationContext());
			// The scenario id comes from the last view_id 7 link, which sets it before
			// moveNextActivity is called.
			intentbuf.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
			intentbuf.putExtra("put_extra_scenario_id", this.getCallBackScenarioId());
			break;
		case GO_TO_UNITY:
			// Unity画面へ遷移
			intentbuf = ViewEnum.UNITY.getIntent(this.getApplicationContext());
			intentbuf.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
			intentbuf.putExtra("put_extra_scenario_id", this.getCallBackScenarioId());
			// OpenALで再生しているメニュー画面BGMをストップ
			ApiMediaMgr.stopMenuModeBGM();
			break;
		case GO_TO_STORY_SELECT:
			// シナリオ選択画面へ遷移
			intentbuf = ViewEnum.CHARACTER_SELECT.getIntent(this.getApplicationContext());
			intentbuf.putExtra("put_extra_season_id", getNowSeasonId());
			// The genre id is kept as a string from the genre_id link parameter, so
			// Integer.valueOf throws NumberFormatException if that parameter was missing or not a
			// decimal number.
			intentbuf.putExtra("put_extra_genre_id", Integer.valueOf(getCallBackGenreId()));
			intentbuf.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
			break;
		case GO_TO_ROADMAP:
			// ロードマップ画面へ遷移
			intentbuf = ViewEnum.ROADMAP.getIntent(this.getApplicationContext());
			/** ロードマップは多画面遷移に耐えられるように遷移元の画面情報を含める */
			intentbuf.putExtra("put_extra_from_activity", ViewEnum.CHAPTER);
			intentbuf.putExtra("put_extra_season_id", getNowSeasonId());
			// Both ids here are stored by the view_id 15 branch just before this transition, so
			// neither is left over from an earlier link.
			intentbuf.putExtra("put_extra_season_chara_id", Integer.valueOf(getCallBackSeasonCharaId()));
			intentbuf.putExtra("put_extra_genre_id", Integer.valueOf(getCallBackGenreId()));
			break;
		default:
			intentbuf = super.createIntent(nextActivityId);
			break;
		}
		return (intentbuf);
	}

	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewWebActivity#initSetting()
	 */
	@Override
	protected void initSetting() {
		// Activityの設定
		this.setActivity(this);
		// ボタンのタッチイベントリスナ取得
		this.buttonOnTouchListener = this.getButtonOnTouchListener();
		// ボタンのクリックイベントリスナ取得
		this.buttonOnClickListener = this.getButtonOnClickListener();

		// Intentから値を取得する
		final Bundle extra = this.getIntent().getExtras();
		// With no extras, the field defaults stay in force: season 1, story type 1, free flag 0.
		if (extra != null) {
			// シーズンのID取得
			setNowSeasonId(extra.getInt("put_extra_season_id"));
			// GSTORYタイプIDを取得
			setNowGStoryTypeId(extra.getInt("put_extra_gstory_type_id"));
			// 初回発元フラグ
			if (extra.get("put_extra_next_free_flag") != null) {
				// The flag is overwritten only when the key is present, so a missing key leaves it
				// at 0.
				setNextFreeFlag(extra.getInt("put_extra_next_free_flag"));
			}
		}
	}

	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewWebActivity#initScreenDrawable()
	 */
	@Override
	protected void initScreenDrawable() {
		// 初回発元フラグ（「無料」画像表示）
		if (this.getNextFreeFlag() == 1) {
			// The popup views are looked up only when the flag is 1, so they stay null otherwise.
			popUpImage = (ImageView)findViewById(R.id.freeBg);
			popUpImage.setVisibility(View.VISIBLE);
			popUpButtonOk = (ImageButton)findViewById(R.id.buttonOk);
			popUpButtonOk.setVisibility(View.VISIBLE);
			// The listeners were fetched in initSetting, which must run before this method.
			popUpButtonOk.setOnClickListener(this.buttonOnClickListener);
			popUpButtonOk.setOnTouchListener(buttonOnTouchListener);
			blackPermeationBg = (ImageView)findViewById(R.id.imageBlackPermeation);
			blackPermeationBg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * シーズンIDを設定
	 * @param seasonId シーズンID
	 */
	protected void setNowSeasonId(final int seasonId) {
		this.nowSeasonId = seasonId;
	}

	/**
	 * シーズンIDを取得する
	 * @return シーズンID
	 */
	protected int getNowSeasonId() {
		return (this.nowSeasonId);
	}

	/**
	 * 選択中のGSTORYタイプIDを設定
	 * @param gstoryTypeId GSTORYタイプID
	 */
	protected void setNowGStoryTypeId(int gstoryTypeId) {
		this.nowSelectGStoryTypeId = gstoryTypeId;
	}

	/**
	 * 選択中のGSTORYタイプIDを取得
	 * @return GSTORYタイプID
	 */
	protected int getNowGStoryTypeId() {
		return this.nowSelectGStoryTypeId;
	}

	/**
	 * 初回タップフラグの設定
	 * @param freeFlag 初回タップフラグ
	 */
	protected void setNextFreeFlag(final int freeFlag) {
		// Code here checks only the values 1 (popup shown, links blocked) and 0 (links handled);
		// any other value shows no popup and still ignores links.
		this.nextFreeFlag = freeFlag;
	}

	/**
	 * 初回タップフラグの取得
	 * @return 初回タップフラグ
	 */
	protected int getNextFreeFlag() {
		return (this.nextFreeFlag);
	}

	/**
	 * @param callBackScenarioId the callBackScenarioId to set
	 */
	protected void setCallBackScenarioId(int callBackScenarioId) {
		this.callBackScenarioId = callBackScenarioId;
	}

	/**
	 * @return the callBackScenarioId
	 */
	protected int getCallBackScenarioId() {
		return this.callBackScenarioId;
	}

	/**
	 * @param callBackSeasonCharaId the callBackSeasonCharaId to set
	 */
	protected void setCallBackSeasonCharaId(String callBackSeasonCharaId) {
		// Kept as the raw link parameter string; conversion to an int happens only in
		// createIntent.
		this.callBackSeasonCharaId = callBackSeasonCharaId;
	}

	/**
	 * @return the callBackSeasonCharaId
	 */
	protected String getCallBackSeasonCharaId() {
		return callBackSeasonCharaId;
	}

	/**
	 * @param callbackgenreId the callbackgenreId to set
	 */
	protected void setCallBackGenreId(String callbackgenreId) {
		this.callBackGenreId = callbackgenreId;
	}

	/**
	 * @return the callbackgenreId
	 */
	protected String getCallBackGenreId() {
		return callBackGenreId;
	}

	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewWebActivity#activateWebview()
	 */
	@Override
	protected void activateWebview() {
		// チャプター画面URL
		final String chapterUrl = String.format(Locale.US, define.url_chapter, ApiPreferences.loadAplUid(getApplicationContext()),getNowSeasonId(),getNowGStoryTypeId());

		// コンポーネント定義・URLでWebサービス画面を表示
		this.createWebView(R.id.chapterWebView, chapterUrl);
	}

	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewWebActivity#settingWebView()
	 */
	@Override
	protected void settingWebView() {
		// 初回発元フラグ（「無料」画像表示）ONならWebViewのタッチ機能を無効化
		if (this.getNextFreeFlag() == 1) {
			// The WebView stays unclickable while the popup is up; clickAction turns clicks back
			// on.
			webView.setClickable(false);
		}
	}

	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewWebActivity#createWebViewClient()
	 */
	@Override
	protected WebViewClient createWebViewClient() {
		// Each callback logs START and END lines so the load sequence can be traced.
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String urlStr) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：START");

				// With the flag at 0, the download-image URL pattern is tested first and wins over
				// view_id. After that, 7 goes to Unity if a non-empty mail address is stored and
				// the initial mail flag is on, or to mail registration otherwise; 3 goes to story
				// select, 15 to the roadmap and 1 to home, and any other value reloads the URL in
				// this WebView. The scenario_id and gstory_id parameters are parsed with
				// Integer.parseInt, which throws if either is missing.
				if (getNextFreeFlag() == 0) {
					// 遷移前SE再生
					startSE(urlStr);
					// 次画面パラメータ取得
					final Map<String, String> paramMap = ApiUtility.splitParameter(urlStr);
					// View_idを取得
					final String viewId = paramMap.get("view_id");
					// 次画面チェック
					if (Pattern.matches("(http://.*\\.ggl\\..*\\.com/v3/common/img/download/ggl/.*)", urlStr)) {
						// Web画面以外との遷移の場合
						// 画面遷移には猶予処理を挟む
						callDialog (DIALOG_STILL_SAVE, urlStr);
						// Returning here skips the END trace log; the dialog is handed the URL so
						// it can act on it later.
						return (true);
					} else if ("7".equals(viewId)) {
						// シナリオ選択画面へ遷移
						// 戻ってきたときに更新ダイアログを表示したいので情報だけ保持しておく
						setCallBackScenarioId(Integer.parseInt(paramMap.get("scenario_id")));

						/* 次画面がUnityの場合はGSTORYタイプは引き継ぐ */
						setNowGStoryTypeId(Integer.parseInt(paramMap.get("gstory_id")));
						// Preferensにも保存しておく
						FuncPreferences.saveNowGStoryTypeId(getApplicationContext(), Integer.parseInt(paramMap.get("gstory_id")));
						// メールアドレスが登録済みかつ初期メールアドレスフラグONの場合はUNITYへ、それ以外はメール受信画面へ行く
						if (ApiPreferences.loadMailAddress(getApplicationContext()) != null && ApiPreferences.loadMailAddress(getApplicationContext()).length() > 0 && ApiPreferences.loadInitMailAddressFlag(getApplicationContext())) {
							// UNITYへ画面遷移
							moveNextActivity (GO_TO_UNITY);
						} else {
							// メール受信画面へ画面遷移
							moveNextActivity (GO_TO_MAIL_RESIST);
						}
					} else if ("3".equals(viewId)) {
						// ストーリー選択画面へ遷移
						setCallBackGenreId(paramMap.get("genre_id"));
						// 画面遷移には猶予処理を挟む
						moveNextActivity (GO_TO_STORY_SELECT);
					} else if ("15".equals(viewId)) {
						// ロードマップ画面へ遷移
						// 「もらえるアイテム」から遷移
						// 戻ってきたときにインセンティブリストを表示したいので情報だけ保持しておく
						setCallBackSeasonCharaId(paramMap.get("season_chara_id"));
						// The roadmap Intent converts the genre id as well, so it must be stored
						// here along with the season character id.
						setCallBackGenreId(paramMap.get("genre_id"));
						moveNextActivity (GO_TO_ROADMAP);
					} else if ("1".equals(viewId)) {
						// 画面ID 1 の画面へ遷移
						moveNextActivity (GO_TO_HOME);
					} else {
						// チャプター画面の再表示
						webView.loadUrl(urlStr);
					}
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：END");
				// The result is true on every path, so the WebView never loads a link by itself;
				// only the reload branch calls loadUrl.
				return (true);
			}

			@Override
			public void onPageStarted (final WebView view, final String url, final Bitmap favicon) {
				// Pages with view_id 7 or 3 skip the custom indicator, and onPageFinished skips
				// removing it for the same ids, so show and hide stay paired.
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：START");
				// 画面IDを取得する
				final String viewId = ApiUtility.getParameterValue(url, "view_id");
				// View_idが7,3以外の場合
				if (!("7".equals(viewId)
						|| "3".equals(viewId))){
					// カスタムインジケータの表示
					setCustomIndicator();
				}
				// Web画面読み込み失敗時以外は表示フラグをON
				if (!webLoadFailedFlag) {
					// After a failed load, webDisplayFlag stays false, so onPageFinished leaves
					// the page hidden and shows no popup.
					webDisplayFlag = true;
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：END");
			}

			@Override
			public void onPageFinished (final WebView view, final String url) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：START");
				// The popup is shown only after a load that did not fail, so it never appears over
				// a hidden WebView.
				if (webDisplayFlag) {
					// WebViewの表示
					if (webView != null) {
						// WebViewの表示
						webView.setVisibility(View.VISIBLE);
						// ポップアップの表示処理
						initScreenDrawable();
					}
					// 画面IDを取得する
					final String viewId = ApiUtility.getParameterValue(url, "view_id");
					// View_idが7、3以外の場合
					if (!("7".equals(viewId)
							|| "3".equals(viewId))){
						// カスタムインジケータの非表示
						removeCustomIndicator();
					}
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：END");
			}

			@Override
			public void onReceivedError (final WebView view, final int errorCode, final String description, final String failingUrl) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：START");
				// Webエラー時は、WebViewを非表示
				webView.setVisibility(View.INVISIBLE);
				// Web画面読み込み失敗フラグをON
				webLoadFailedFlag = true;
				// Web画面表示フラグをOFF
				webDisplayFlag = false;
				// The retry dialog is offered while webReadRetryCount is below
				// define.MAX_CONNECT_LIMIT; for example, with a limit of 3, counts 0 to 2 offer a
				// retry and a count of 3 shows the final error dialog.
				if (webReadRetryCount < define.MAX_CONNECT_LIMIT) {
					// リトライ可能な場合
					callDialog(DIALOG_CONNECT_RETRY, failingUrl);
				} else {
					// リトライ不可能な場合
					callDialog(DIALOG_CONNECT_ERROR, failingUrl);
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：END");
			}
		};
	}
}
