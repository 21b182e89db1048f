/*
 * Shows the introduction page of one extra story and sends the user back, or on toward buying or
 * reading it. Startup reads the season, story type and origin ids from the intent. A background
 * task then fetches the story list from the server, retrying through dialogs, and stores the
 * chosen story's ids, flags and button image name through the inherited setters. Only after that
 * task finishes does the WebView load the intro page, and only a page that finishes without error
 * wires up the buttons and removes the progress indicator. The retry counters and the two web
 * flags are shared between the WebView callbacks and the dialog listeners.
 */
package com.renralia.activity.implement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.renralia.activity.VLViewStoryIntroductionActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDialogClickListener;
import com.renralia.api.ApiDlGetListScenario;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncBuyRoute;
import com.renralia.function.FuncPreferences;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>ストーリー紹介画面（番外編）表示Activityクラス</p>
 *
 */
public class ViewStoryIntroductionExtra extends VLViewStoryIntroductionActivity {
	/** 画面名 */
	private static final String VIEW_NAME = "ストーリー紹介画面(番外編)";
	/**
	 * Dialog ids passed through publishProgress and both callDialog methods. The web callbacks use
	 * only the first two; the story fetch can raise all four.
	 */
	private static final int DIALOG_CONNECT_RETRY 		= 1;
	private static final int DIALOG_CONNECT_ERROR 		= 2;
	private static final int DIALOG_APPLI_ERROR			= 3;
	private static final int DIALOG_DATA_ERROR 			= 4;
	/**
	 * Both listeners come from the base class getters in initSetting, and they are attached to the
	 * buttons only in initScreenDrawable.
	 */
	private View.OnTouchListener buttonOnTouchListener = null;
	private View.OnClickListener  buttonOnClickListener = null;
	/** 戻るボタン */
	private ImageButton buttonReturnStoryIntro = null;
	/** 購入ボタン */
	private ImageButton buttonBuyStory = null;
	/** ストーリー紹介WebView */
	private WebView storyIntroExtraWebView = null;
	/**
	 * Holds one slot per key of the reply's story object, in sorted key order. Only the first
	 * non-null entry is ever read.
	 */
	private JSONObject[] appliListStory = null;
	/**
	 * The reply's story object, keyed by genre.
	 */
	private JSONObject selectDataStory = null;
	/**
	 * The last story object read from a genre's story_list. Its values are the ones left in the
	 * setters.
	 */
	private JSONObject selectSubDataStory = null;
	/**
	 * Holds the story_list object of each genre, at the same index as appliListStory.
	 */
	private JSONObject[] appliGenreStoryList = null;
	/** 本クラスのActivityインスタンス */
	private Activity mainActivity = null;
	/** 遷移元Activityが「ストーリーセレクト画面」を表すフラグ */
	private final static int FROM_STORY_SELECT = 1;
	/** 遷移元Activityが「アルバム画面」の「ストーリーセレクト画面（番外編）」を表すフラグ */
	private final static int FROM_SEANE_SELECT = 2;
	/** データ取得リトライ時に用いるリトライ回数カウント */
	private int connectRetryCount = 0;
	/**
	 * Counts user-confirmed reloads after WebView errors. It is compared against
	 * define.MAX_CONNECT_LIMIT to choose between the retry dialog and the final error dialog.
	 */
	private int webReadRetryCount = 0;
	/**
	 * While this is false, onPageFinished leaves the page hidden and the buttons unset.
	 * onReceivedError clears it, and onPageStarted sets it again only after a retry.
	 */
	private boolean webDisplayFlag = true;
	/**
	 * Starts true, so the first load relies on webDisplayFlag's initial true. A retry clears it so
	 * that the next onPageStarted can set webDisplayFlag again.
	 */
	private boolean webLoadFailedFlag = true;


	@Override
	public void create(Bundle savedInstanceState)
	{
		// Delegates to initActivity, which also starts the network fetch.
		initActivity();
	}

	@Override
	public void destroy()
	{
		// Releases views and parsed data through finishActivity.
		finishActivity();
	}

	/**
	 * Swaps each button between its pressed image on down and its normal image on up or cancel,
	 * each with a start or end animation. Other views are ignored, and so are buttons that have no
	 * drawable yet.
	 */
	@Override
	public void touchAction(View v, MotionEvent event) {

		ImageButton button = null;
		if (v instanceof ImageButton){
			button = (ImageButton) v;
		}

		if ((v == buttonReturnStoryIntro) && (null != button) && (null != button.getDrawable())) {
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				//戻るボタンを押下状態の画像に設定し、アニメーションを開始
				Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_back));
				button.setImageBitmap(onBitmap);
				Animation btn_effect_start = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_large);
				v.startAnimation(btn_effect_start);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				//戻るボタンが通常画像に設定
				Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_back);
				button.setImageBitmap(normalBitmap);
				Animation btn_effect_end = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_large);
				v.startAnimation(btn_effect_end);
			}
		} else if ((v == buttonBuyStory) && (null != button) && (null != button.getDrawable())) {
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				//購入ボタンを押下状態の画像に設定
				BitmapDrawable bd = (BitmapDrawable) button.getDrawable();
				if (null != bd) {
					// The pressed image is derived from whichever bitmap is currently shown, so it
					// matches the buy or read variant set in initScreenDrawable.
					Bitmap onBitmap = bd.getBitmap();
					if (null != onBitmap) {
						button.setImageBitmap(ApiCreateWiget.getOnButton(onBitmap));
						Animation btn_effect_start = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_small);
						v.startAnimation(btn_effect_start);
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				// The normal image is rebuilt from its source rather than kept, using the same
				// payment-flag split as initScreenDrawable. For an unpaid story it is reloaded
				// from the stored file named by getBuyButtonImageName. If that read fails, the
				// error is logged and the pressed image stays.
				if (0 == getPaymentFlag()) {
					//「購入に進む」ボタンの画像を通常画像に設定（ボタンの拡張画像を設定した場合）
					byte[] imgData = null;
					String fileName = getBuyButtonImageName();
					try {
						imgData = ApiBitmapByte.loadFileData(getApplicationContext(), fileName);
					} catch (IOException e) {
						//エラーログを記録
						FuncSendError.writeLog(getApplicationContext(), e);
					}
					if (null != imgData) {
						buttonBuyStory.setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgData));
					}
				} else {
					//「物語を読む」ボタンの画像を通常画像に設定（固定ボタンの画像を設定した場合）
					buttonBuyStory.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_storyselect_storyread));
				}
				Animation btn_effect_end = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_small);
				v.startAnimation(btn_effect_end);
			}
		}
	}

	@Override
	public void clickAction(View v) {
		// Clicks go straight to moveNextActivity.
		moveNextActivity(v);
	}

	@Override
	protected String getViewName()
	{
		return VIEW_NAME;
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.view_dl_story_intro_extra;
	}

	/**
	 * 初期化処理
	 */
	@Override
	protected void initActivity()
	{
		// Order matters here. The activity reference is used by the fetch task's dialogs, and
		// initSetting must fill the season and story ids before the task reads them in the
		// background.
		setActivity(this);
		initSetting();
		new AsyncConnectStorySelect().execute();
	}

	@Override
	protected void finishActivity()
	{
		// Clears listeners, views and parsed JSON so the screen stops referencing them.
		// setActivity(null) also drops the reference used for dialogs.
		ApiUtility.cleanupView(buttonReturnStoryIntro);
		buttonReturnStoryIntro = null;
		ApiUtility.cleanupView(buttonBuyStory);
		buttonBuyStory = null;
		if (null != appliListStory) {
			int length = appliListStory.length;
			for (int i = 0; i < length; i++) {
				appliListStory[i] = null;
			}
			appliListStory = null;
		}
		selectDataStory = null;
		if (null != appliGenreStoryList) {
			int length = appliGenreStoryList.length;
			for (int i = 0; i < length; i++) {
				appliGenreStoryList[i] = null;
			}
			appliGenreStoryList = null;
		}
		selectSubDataStory = null;
		buttonOnTouchListener = null;
		buttonOnClickListener = null;
		if (null != storyIntroExtraWebView) {
			unregisterForContextMenu(storyIntroExtraWebView);
			ApiUtility.cleanupView(storyIntroExtraWebView);
			storyIntroExtraWebView = null;
		}
		setActivity(null);
		System.gc();
	}

	/**
	 * 各ビュー押下時のアクション処理
	 * @param v
	 */
	protected void moveNextActivity(View v){
		// Views that are not clickable do nothing. Otherwise the screen finishes after starting
		// whichever intent the branch built.
		if (v.isClickable()) {
			Intent intent = null;
			switch (v.getId()){
				case R.id.buttonReturnStoryIntro:
					try {
						ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02");
					} catch (IOException e) {
						//エラーログを記録
						FuncSendError.writeLog(getApplicationContext(), e);
					}
					//遷移元を判断
					if (getNowIntentFrom() == FROM_STORY_SELECT) {
						//遷移先：「ストーリーセレクト画面」へ戻る。
						intent = ViewEnum.STORY_SELECT.getIntent(getApplicationContext());
						// Both origins receive the same season and story type ids. Every back
						// press also clears the buy route info.
						intent.putExtra("put_extra_season_id", getNowSeasonId());
						intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
					} else if (getNowIntentFrom() == FROM_SEANE_SELECT) {
						//「アルバム画面」の「ストーリーセレクト画面（番外編）」へ戻る。
						intent = ViewEnum.ALBUM_STORY_SELECT.getIntent(getApplicationContext());
						intent.putExtra("put_extra_season_id", getNowSeasonId());
						intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
					}
					//購入途中情報の削除
					FuncBuyRoute.clearBuyRouteInfo(getApplicationContext());
					break;
				case R.id.buyOrPaidButton:
					//購入ボタン押下時
					/** 決定音再生 */
					try {
						ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
					} catch (IOException e) {
						//エラーログを記録
						FuncSendError.writeLog(getApplicationContext(), e);
					}

					// A payment flag of 0 means not yet bought and leads to billing. Any other
					// value is treated as bought.
					if (0 == getPaymentFlag()) {
						//遷移先：「購入画面」へ遷移する
						intent = ViewEnum.BILLING.getIntent(getApplicationContext());
						intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
						intent.putExtra("put_extra_product_number", getBuyStoryProductNumber());
						// The item id extra is the two define prefixes concatenated in front of
						// the story's item id.
						intent.putExtra("put_extra_item_id", define.AD_GGL_PARAM + define.AD_ACTION_KEY_PARAM + getBuyStoryItemId());
						intent.putExtra("put_extra_season_id", getNowSeasonId());
						intent.putExtra("put_extra_genre_id", getNowGenreId());
						intent.putExtra("put_extra_buy_button", getBuyButtonImageName());
						intent.putExtra("put_extra_buy_flag", isBuyFlag());
						intent.putExtra("put_extra_free_display_flag", getFreeDisplayFlag());
						// The origin flag is forwarded under the same key that initSetting reads.
						intent.putExtra("put_extra_story_intro_back", getNowIntentFrom());
						ApiMediaMgr.stopMenuModeBGM();
					} else {
						//メールアドレスが既に登録済みかチェック
						if (null != ApiPreferences.loadMailAddress(getApplicationContext()) &&
								0 < (ApiPreferences.loadMailAddress(getApplicationContext())).length()) {
							//メールアドレス登録済みの場合
							//遷移先：Unity画面へ遷移する
							intent = ViewEnum.UNITY.getIntent(getApplicationContext());
							// Only the Unity route stops the menu BGM; the mail registration route
							// leaves it playing.
							ApiMediaMgr.stopMenuModeBGM();
						} else {
							//メールアドレス未登録の場合
							//遷移先：「メールアドレス確認画面」へ遷移する
							intent = ViewEnum.MAIL_RESIST_PREREAD.getIntent(getApplicationContext());
						}
						// Both paid routes get the story type id, save it to preferences and get
						// the scenario id. The scenario id must be a decimal integer string, or
						// Integer.parseInt throws.
						intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
						//物語IDを保存
						FuncPreferences.saveNowGStoryTypeId(getApplicationContext(), getNowGStoryTypeId());
						/* 物語IDの次、アクティビティ間のデータ渡しは「シナリオID」とする。*/
						intent.putExtra("put_extra_scenario_id", Integer.parseInt(getBuyStoryScenarioId()));
					}
					break;
			}
			// Calling startActivity and then finish replaces this screen instead of stacking a new
			// one on top of it.
			this.startActivity(intent);
			finish();
		}
	}

	/**
	 * 初期設定
	 */
	protected void initSetting(){
		buttonOnTouchListener = getButtonOnTouchListener();
		buttonOnClickListener = getButtonOnClickListener();
		// A missing key reads as 0 from Bundle.getInt. With no extras at all, the inherited values
		// are left unchanged.
		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			setNowSeasonId(extras.getInt("put_extra_season_id"));
			setNowGStoryTypeId(extras.getInt("put_extra_gstory_type_id"));
			//前画面から渡された遷移元フラグの設定
			setNowIntentFrom(extras.getInt("put_extra_story_intro_back"));
		}
	}

	/**
	 * 画像等初期設定
	 */
	protected void initScreenDrawable(){
		// Runs from onPageFinished, so the buttons have no listeners until the intro page has
		// loaded.
		buttonReturnStoryIntro = (ImageButton)findViewById(R.id.buttonReturnStoryIntro);
		buttonReturnStoryIntro.setOnClickListener(buttonOnClickListener);
		buttonReturnStoryIntro.setOnTouchListener(buttonOnTouchListener);
		buttonReturnStoryIntro.setVisibility(View.VISIBLE);
		buttonBuyStory = (ImageButton)findViewById(R.id.buyOrPaidButton);
		// For an unpaid story, the image comes from the file named in the reply. When the story
		// can't be bought, the image is passed through getNotBuyButton and no listeners are
		// attached, so the button neither animates nor navigates. If the file can't be read, no
		// image is set here.
		if (0 == getPaymentFlag()) {
			byte[] imgData = null;
			String fileName = getBuyButtonImageName();
			try {
				imgData = ApiBitmapByte.loadFileData(getApplicationContext(), fileName);
			} catch (IOException e) {
				//エラーログを記録
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			if (null != imgData) {
				if (isBuyFlag()) {
					//「購入に進む」ボタンの画像を通常画像に設定（ボタンの拡張画像を設定した場合)
					buttonBuyStory.setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgData));
				} else {
					//「購入に進む」ボタンの画像を購入不可画像に設定（ボタンの拡張画像を設定した場合)
					buttonBuyStory.setImageBitmap(ApiCreateWiget.getNotBuyButton(ApiBitmapByte.getBitmapFromByte(imgData)));
				}
			}
			if (isBuyFlag()) {
				buttonBuyStory.setOnClickListener(buttonOnClickListener);
				buttonBuyStory.setOnTouchListener(buttonOnTouchListener);
			}
		} else {
			//「物語を読む」ボタンの画像を通常画像に設定（固定ボタンの画像を設定した場合）
			buttonBuyStory.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_storyselect_storyread));
			// For a paid story, the fixed read-story image is shown and the button is always
			// clickable.
			buttonBuyStory.setOnClickListener(buttonOnClickListener);
			buttonBuyStory.setOnTouchListener(buttonOnTouchListener);
		}
		buttonBuyStory.setVisibility(View.VISIBLE);

	}

	/**
	 * 本クラスのActivityインスタンスを設定
	 * @param activity
	 */
	protected void setActivity(Activity activity) {
		mainActivity = activity;
	}

	/**
	 * 本クラスが存在するActivityインスタンスを返却する。
	 * @return 本クラスのActivityインスタンス
	 */
	protected Activity getActivity() {
		return mainActivity;
	}

	/**
	 * WebViewのレイアウトアクティベート処理
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void activateWebView() {
		// Runs only after the story fetch succeeds, so getNowGStoryTypeId may return the id parsed
		// from the server reply rather than the one from the intent.
		storyIntroExtraWebView = createDefaultSettingWebView(R.id.storyIntroExtraWebView);
		storyIntroExtraWebView.setWebViewClient(createWebViewClient());
		// Locale.US keeps the formatted ids in ASCII digits whatever the device locale is. The
		// story type id is passed first and the season id second.
		String extraStoryIntroUrl = String.format(Locale.US, define.url_story_intro, getNowGStoryTypeId(), getNowSeasonId());
		storyIntroExtraWebView.loadUrl(extraStoryIntroUrl);
	}

	/**
	 * WebViewClientインスタンスを生成し、返却する。
	 * @return WebViewClientインスタンス
	 */
	private WebViewClient createWebViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：START");
				// Every navigation is loaded into this same WebView rather than handed to another
				// app.
				storyIntroExtraWebView.loadUrl(urlStr);
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：END");
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：START");
				// Display is re-enabled only for a load that a retry started. After an error with
				// no retry yet, the page stays hidden.
				if (!webLoadFailedFlag) {
					webDisplayFlag = true;
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：END");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：START");
				// Pages that finish after an error are skipped. The indicator stays and the
				// buttons stay unset until a retried load succeeds.
				if (webDisplayFlag) {
					if (null != storyIntroExtraWebView) {
						//webviewの描画
						storyIntroExtraWebView.setVisibility(View.VISIBLE);
						//ボタンの初期設定
						initScreenDrawable();
					}
					//カスタムインジケータの削除
					removeCustomIndicator();
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：END");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：START");
				// Example: with webReadRetryCount at 0 and a limit above 0, the retry dialog
				// appears. Each yes raises the count by one. Once the count reaches the limit, the
				// next error shows the final dialog instead.
				storyIntroExtraWebView.setVisibility(View.INVISIBLE);
				webLoadFailedFlag = true;
				webDisplayFlag = false;
				if (webReadRetryCount < define.MAX_CONNECT_LIMIT) {
					//再読込ダイアログの表示
					callDialog(DIALOG_CONNECT_RETRY, failingUrl);
				} else {
					//接続失敗のエラーダイアログを表示し、アプリを終了。
					callDialog(DIALOG_CONNECT_ERROR, failingUrl);
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：END");
			}
		};
	}

	/**
	 * ダイアログを生成します。
	 * 引数で表示種別を設定します。
	 * @param viewState
	 * @param url
	 */
	protected void callDialog(Integer viewState, String url) {
		// Only the two web dialog ids are handled; other ids show nothing. The failing url goes to
		// the retry listener, so a yes reloads exactly that page.
		switch (viewState) {
			case DIALOG_CONNECT_RETRY:
				ApiCreateDialog.showTwoButtonDialog(this, define.CONNECT_RETRY, define.COMMON_YES, define.COMMON_NO, new WebRetryDialogOnClickListener(url));
				break;
			case DIALOG_CONNECT_ERROR:
				ApiCreateDialog.showOneButtonDialog(this, define.CONNECT_ERROR, define.COMMON_OK, new WebErrorDialogOnClickListener());
				break;
		}
	}

	/**
	 * ダイアログのイベントリスナークラス
	 * ダイアログ表示でエラー時の処理を定義する。
	 */
	private class WebErrorDialogOnClickListener extends ApiDialogClickListener{
		@Override
		protected void clickPositive(DialogInterface dialog, int which){
			// OK on the final error removes the indicator and ends the screen through
			// finishByError.
			removeCustomIndicator();
			finishByError();
		}
		@Override
		protected void clickNegative(DialogInterface dialog, int which){
			//ボタンが一つのため処理なし
		}
	}

	/**
	 * ダイアログのイベントリスナークラス
	 * ダイアログ表示でリトライ時の処理を定義する。
	 */
	private class WebRetryDialogOnClickListener extends ApiDialogClickListener{
		private String retryUrl;

		public WebRetryDialogOnClickListener(String url) {
			this.retryUrl = url;
		}

		@Override
		protected void clickPositive(DialogInterface dialog, int which){
			// Clearing webLoadFailedFlag before the reload lets onPageStarted re-enable display
			// for this attempt.
			webReadRetryCount++;
			webLoadFailedFlag = false;
			storyIntroExtraWebView.loadUrl(this.retryUrl);
		}
		@Override
		protected void clickNegative(DialogInterface dialog, int which){
			// No ends the screen the same way as the final error dialog.
			removeCustomIndicator();
			finishByError();
		}
	}

	/**
	 * 「チケット購入完了画面」到達処理（シナリオコピー呼び出し）
	 */
	protected void connectDB() {
		// Runs the server call and then moves to the Unity screen without checking the result.
		new AsyncConnectWrittingDbDebug().execute();
	}

	/**
	 * 「チケット購入完了画面」到達処理（シナリオコピー呼び出し）用非同期処理クラス
	 */
	private class AsyncConnectWrittingDbDebug extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：START");
			//事前処理なし
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：END");

		}

		@Override
		protected Void doInBackground(Void... value) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");
			/**
			 * サーバー上のシナリオコピー処理を実行する。
			 */
			StringBuffer urlBuf = new StringBuffer();
			// The query appends dlap_uid and product_number to the ticket-complete url, taking the
			// uid from preferences and the product number from the parsed story.
			urlBuf.append(define.url_ahead_ticket_complete);
			urlBuf.append("dlap_uid=");
			urlBuf.append(ApiPreferences.loadAplUid(getApplicationContext()));
			urlBuf.append("&product_number=");
			urlBuf.append(getBuyStoryProductNumber());
			try {
				// A failure is only logged, and the move to the Unity screen happens either way.
				ApiConnectMgr.httpGetData(urlBuf.toString(), false, 0);
			} catch (IOException e) {
				//エラーログを記録し、失敗してもそのまま進む
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：START");
			//更新処理なし
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：END");
		}

		@Override
		protected void onPostExecute(Void result) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：START");
			/**
			 *  インジケータ表示を消さないまま次に遷移する。
			 */
			//次画面への遷移処理を実行する。
			Intent intent = ViewEnum.UNITY.getIntent(getApplicationContext());
			intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
			/* 物語IDの次、アクティビティ間のデータ渡しは「シナリオID」とする。*/
			intent.putExtra("put_extra_scenario_id", Integer.parseInt(getBuyStoryScenarioId()));
			ApiMediaMgr.stopMenuModeBGM();
			startActivity(intent);
			finish();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：END");

		}

	}

	/**
	 * 非同期処理で読み込んだストーリーセレクト情報(画像ボタン)処理
	 */
	private class AsyncConnectStorySelect extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：START");
			// The indicator shown here is removed by onPageFinished, or by ending from a web error
			// dialog.
			setCustomIndicator();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：END");
		}

		@Override
		protected Void doInBackground(Void... value) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");
			getStorySelectConnectData();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：START");
			// publishProgress hands dialog ids to the UI thread, where the dialogs must be shown.
			callDialog(values[0]);
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：END");
		}

		@Override
		protected void onPostExecute(Void result) {
			// If the user chose to end while the fetch was running, no web page is loaded.
			if (appliEndFlag) return;
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：START");

			//WebViewの読み込み開始
			activateWebView();

			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：END");
		}

		/**
		 * サーバーに対しアクセスし、ストーリー一覧データを取得処理
		 */

		protected void getStorySelectConnectData() {
			ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：START");

			byte[] callBackData;
			// Loops until a reply parses. Each failure shows a dialog and waits in waitDialog, and
			// the loop ends as soon as waitDialog returns false. Example: connectRetryCount starts
			// at 0, so the first four empty replies show the retry dialog and each yes adds one.
			// The fifth empty reply, with the count at 4, shows the connect-error dialog instead.
			while (true) {
				try {
					callBackData = ApiDlGetListScenario.getStoryIntroData(getApplicationContext(),
							String.valueOf(getNowSeasonId()), String.valueOf(getNowGStoryTypeId()), define.url_story_select_extra);
					if (null != callBackData) {
						ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：GET DATA");
						// A reply that arrives but yields no usable genre shows the app error
						// dialog.
						if (this.readCallBackData(callBackData)) {
							ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：RESOLVE DATA");
							break;
						} else {
							ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：NOT RESOLVE DATA");
							//JSONデータ解析失敗ダイアログを表示
							this.publishProgress(DIALOG_APPLI_ERROR);
						}
					} else {
						if (connectRetryCount == 4) {
							//接続失敗ダイアログを表示
							this.publishProgress(DIALOG_CONNECT_ERROR);
						} else {
							//再接続ダイアログを表示
							this.publishProgress(DIALOG_CONNECT_RETRY);
						}
					}
				} catch (JSONException e) {
					//JSONデータ解析失敗ダイアログを表示
					this.publishProgress(DIALOG_DATA_ERROR);
					FuncSendError.writeLog(getApplicationContext(), e);
				} catch (Exception e) {
					//データ取得失敗ダイアログを表示
					this.publishProgress(DIALOG_DATA_ERROR);
					// A non-numeric id in the reply throws NumberFormatException out of
					// readCallBackData and is shown here as a data error.
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				if (!waitDialog()) {
					return;
				}
			}
			ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：END");
		}

		/**
		 * 取得したJSONデータを解析処理
		 * @param callBackData
		 */
		protected boolean readCallBackData(byte[] callBackData) {
			// Starts false, so only the first genre object found below reports success. A reply
			// with no story or no genre object fails like the two catch blocks.
			boolean isSuccess = false;
			try {
				// returnEncodingCode turns the raw bytes into JSON and may throw
				// UnsupportedEncodingException, which is handled below.
				JSONObject playData = ApiCreateWiget.returnEncodingCode(callBackData);
				String value = null;
				if (null != playData) {
					selectDataStory = playData.optJSONObject("story");

					if (null != selectDataStory) {

						int selectDataStoryLength = selectDataStory.length();
						appliListStory = new JSONObject[selectDataStoryLength];
						appliGenreStoryList = new JSONObject[selectDataStoryLength];

						/* storyのジャンル分キーをソートし、ソートごとに選択肢のデータ取得する。*/
						Iterator<String> storyGenreIte = selectDataStory.keys();
						List<String> extraGenreKeyList = new ArrayList<String>(selectDataStoryLength);
						while (storyGenreIte.hasNext()) {
							String storyGenreHashId = storyGenreIte.next();
							extraGenreKeyList.add(storyGenreHashId);
						}
						// Keys sort as strings, so genre "10" comes before "9". The first genre in
						// that order whose value is an object is the one used.
						Collections.sort(extraGenreKeyList);

						for (int i = 0; i < selectDataStoryLength; i++) {

							appliListStory[i] = selectDataStory.optJSONObject(extraGenreKeyList.get(i));

							if (null != appliListStory[i]) {

								// Within the chosen genre, each story overwrites the same setters.
								// The values left are those of the last non-null story in sorted
								// key order.
								appliGenreStoryList[i] = appliListStory[i].optJSONObject("story_list");

								/* story_list内のストーリーごと処理 */
								Iterator<String> extraGenreStoryIte = appliGenreStoryList[i].keys();
								List<String> extraGenreKeyStoryList = new ArrayList<String>(selectDataStoryLength);
								while (extraGenreStoryIte.hasNext()) {
									String storyGenreHashId = extraGenreStoryIte.next();
									extraGenreKeyStoryList.add(storyGenreHashId);
								}
								Collections.sort(extraGenreKeyStoryList);
								int listSize = extraGenreKeyStoryList.size();
								for (int j = 0; j < listSize; j++) {

									selectSubDataStory = appliGenreStoryList[i].optJSONObject(extraGenreKeyStoryList.get(j));

									if (null != selectSubDataStory) {
										//物語IDの取得
										value = selectSubDataStory.getString("gstory_type_id");
										setNowGStoryTypeId(Integer.parseInt(value));
										//ジャンルIDの取得
										value = appliListStory[i].getString("m_genre_id");
										setNowGenreId(Integer.parseInt(value));
										//購入済フラグの取得
										value = selectSubDataStory.getString("payment_flag");
										setPaymentFlag(Integer.parseInt(value));
										//購入ボタンファイル名取得
										value = selectSubDataStory.getString("story_buy_image_file_name");
										setBuyButtonImageName(value);
										//購入可能フラグ取得
										setBuyFlag(selectSubDataStory.getInt("buy_flag") != 0);
										//シナリオIDの取得
										value = selectSubDataStory.getString("scenario_id");
										setBuyStoryScenarioId(value);
										//商品IDの取得
										value = selectSubDataStory.getString("product_number");
										setBuyStoryProductNumber(value);
										//アイテムIDの取得
										value = selectSubDataStory.getString("item_id");
										setBuyStoryItemId(value);
										//デフォルト表示可能フラグ
										value = selectSubDataStory.getString("free_display_flag");
										setFreeDisplayFlag(Integer.parseInt(value));
									}
								}
								//最初に取得できたジャンルのみ処理する
								return true;
							}
						}
					}
				}
			} catch (UnsupportedEncodingException e1) {
				isSuccess = false;
				FuncSendError.writeLog(getApplicationContext(), e1);
			} catch (JSONException e) {
				isSuccess = false;
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			return isSuccess;
		}

		/**
		 * 非同期処理で発行されるエラー（ダイアログ）表示処理
		 * @param id
		 */
		protected void callDialog(Integer id) {
			// Only the connect retry dialog gets the retry listener; every other dialog here uses
			// AppliErrorDialogOnClickListener. getActivity supplies the activity because this code
			// runs inside the task.
			switch (id) {
			//サーバ接続リトライダイアログ表示
			case DIALOG_CONNECT_RETRY:
				ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY, define.COMMON_YES, define.COMMON_NO, new AppliRetryDialogOnClickListener());
	            break;
			//サーバ接続失敗ダイアログ表示
			case DIALOG_CONNECT_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());
				break;
			//アプリデータ取得失敗ダイアログ表示
			case DIALOG_APPLI_ERROR:
				// Activityを指定する
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());
				break;
			//取得データ解析失敗ダイアログ表示
			case DIALOG_DATA_ERROR:
				// Activityを指定する
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());
				break;
			}

		}
	}

	@Override
	public void appliEndAction(DialogInterface dialog, int which) {
		// 終了ボタン選択時
		// モデルのスレッドを終了させる
		appliEndFlag = true;
		// 画面を終了させる
		finish();
		// Setting appliEndFlag before finishing stops onPostExecute from loading the web page.
		dialog.dismiss();
	}

	@Override
	public void appliRetryAction(DialogInterface dialog, int which) {
		switch (which){
		case DialogInterface.BUTTON_POSITIVE:
			// The retry is counted before dialogWaitFlag is cleared, so the fetch loop sees the
			// new count on its next failure.
			connectRetryCount++;
			// モデルのスレッド待機を解除
			dialogWaitFlag = false;
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			// モデルのスレッドを終了させる
			appliEndFlag = true;
			finishByError();
			break;
		}
		dialog.dismiss();
	}

}
