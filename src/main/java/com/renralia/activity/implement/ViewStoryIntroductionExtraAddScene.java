/*
 * Shows the introduction page for an extra-episode story. It reads the season, story type and
 * return-origin ids from the launching intent, fetches the story list on a background AsyncTask,
 * and then loads an HTML introduction into a WebView. readCallBackData stores the chosen story's
 * payment, purchase and scenario values through the base class setters, and those values later
 * decide how the buttons look and where each click leads. The buttons are wired only after the
 * WebView reports a finished page without error, so touch and click handling depend on that load.
 * Failures show retry or error dialogs, with separate retry counters for the data request and the
 * web page.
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
 * 番外編用ストーリー紹介画面
 *
 */
public class ViewStoryIntroductionExtraAddScene extends VLViewStoryIntroductionActivity{
	/**
	 * Screen name returned by getViewName and used as the prefix of most trace log lines;
	 * getStorySelectConnectData logs without it.
	 */
	private static final String VIEW_NAME = "ストーリー紹介画面(番外編)";
	/** 接続リトライ：ダイアログ */
	private static final int DIALOG_CONNECT_RETRY = 1;
	/** 接続エラー：ダイアログ */
	private static final int DIALOG_CONNECT_ERROR = 2;
	/** アプリエラー：ダイアログ */
	private static final int DIALOG_APPLI_ERROR = 3;
	/** データ処理エラー */
	private static final int DIALOG_DATA_ERROR = 4;

	/** ボタン押下時のリスナー */
	private View.OnTouchListener buttonOnTouchListener = null;
	/** ボタンクリック時のリスナー */
	private View.OnClickListener buttonOnClickListener = null;
	/** 戻るボタン */
	private ImageButton buttonReturnStoryIntro = null;
	/** 購入or本編へボタン */
	private ImageButton buttonBuyStory = null;
	/** スチルボタン */
	private ImageButton buttonScene = null;
	/** ホームボタン */
	private ImageButton buttonHome = null;
	/** Webview */
	private WebView storyIntroExtraWebView = null;

	/** 取得データ */
	private JSONObject[] appliListStory = null;
	/** 選んだデータ */
	private JSONObject selectDataStory = null;
	/** 選んだ本編データ */
	private JSONObject selectSubDataStory = null;
	/** 表示するデータ */
	private JSONObject[] appliGenreStoryList = null;
	/** Activity */
	private Activity mainActivity = null;
	/** 接続リトライカウント */
	private int connectRetryCount = 0;
	/** Web画面リトライカウント */
	private int webReadRetryCount = 0;
	/** Web画面表示フラグ */
	private boolean webDisplayFlag = true;
	/** Web画面ロード失敗フラグ */
	private boolean webLoadFailedFlag = true;


	/**
	 *  onCreateメソッド
	 *  @param savedInstanceState Bundle
	 */
	@Override
	public void create(Bundle savedInstanceState) {
		// All setup is delegated to initActivity, which ends by starting the background fetch, so
		// create returns before any data or page has arrived.
		initActivity();

	}
	/**
	 *  onDestroyメソッド
	 */
	@Override
	public void destroy() {
		// Releases the buttons, parsed JSON, listeners and WebView held by this screen.
		finishActivity();

	}
	/**
	 *  onTouchEventメソッド
	 *  @param v View
	 *  @param action MotionEvent
	 */
	@Override
	public void touchAction(View v, MotionEvent action) {

		// Only ImageButton views are cast; any other view leaves button null, so no branch below
		// matches and the event is ignored.
		ImageButton button = null;
		if(v instanceof ImageButton)
		{
			button = (ImageButton)v;
		}

		// Each branch swaps in a pressed image on ACTION_DOWN and restores the source image on
		// ACTION_UP or ACTION_CANCEL, so a cancelled gesture doesn't leave the button looking
		// pressed; buttons without a drawable are skipped.
		if(v == buttonReturnStoryIntro && button != null && button.getDrawable() != null)
		{
			//タッチイベントボタン
			if(action.getAction() == MotionEvent.ACTION_DOWN)
			{
				//貼り付け画像生成
				Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(),R.drawable.button_back));
				button.setImageBitmap(onBitmap);

			     //アニメーション生成
			    Animation btn_effect_start = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_large);
			    // The return and home buttons use the large press animations, while the buy and
			    // album buttons use the small ones.
			    v.startAnimation(btn_effect_start);

			}else if(action.getAction() == MotionEvent.ACTION_UP || action.getAction() == MotionEvent.ACTION_CANCEL)
			{
				Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(),R.drawable.button_back);
				button.setImageBitmap(normalBitmap);

			     //アニメーション生成
			    Animation btn_effect_end = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_large);
			    v.startAnimation(btn_effect_end);
			}

		}else if(v == buttonBuyStory && button != null && button.getDrawable() != null)
		{

			//タッチイベントボタン
			if(action.getAction() == MotionEvent.ACTION_DOWN)
			{

				//貼り付け画像生成
				BitmapDrawable bd = (BitmapDrawable)button.getDrawable();

				// The buy button has no fixed resource, so its current bitmap, whichever image
				// initScreenDrawable or the last release set, is taken and turned into the pressed
				// version.
				if(bd != null)
				{
					Bitmap onBitmap = bd.getBitmap();

					if(onBitmap != null)
					{
						button.setImageBitmap(ApiCreateWiget.getOnButton(onBitmap));

					     //アニメーション生成
					    Animation btn_effect_start = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_small);
					    v.startAnimation(btn_effect_start);
					}
				}

			}else if(action.getAction() == MotionEvent.ACTION_UP || action.getAction() == MotionEvent.ACTION_CANCEL)
			{

				// On release the image is rebuilt from its source rather than from the pressed
				// bitmap: the downloaded buy image file while unpaid (payment flag 0), otherwise
				// the read-story resource. If the file can't be read, imgData stays null and the
				// pressed image remains.
				byte[] imgData = null;

				//画像読み込みエラー時のログ出力とダイアグ出力
				if(getPaymentFlag() == 0)
				{
					/*
					 *	購入前
					 */

					//ファイル名取得
					@SuppressWarnings("static-access")
					String fileName = getBuyButtonImageName();

					//画像バイナリ取得
					try {
						imgData = ApiBitmapByte.loadFileData(getApplicationContext(),fileName);
					} catch (IOException e) {
						FuncSendError.writeLog(getApplicationContext(), e);
					}

					if(imgData != null)
					{
						// No greyscale version is built here, because initScreenDrawable binds the
						// buy button's listeners only when isBuyFlag is true or payment is done;
						// touches that arrive through those listeners therefore come from a
						// buyable button.
						buttonBuyStory.setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgData));
					}

				}else{
					/*
					 *	購入後
					 */

					Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(),R.drawable.button_storyselect_storyread);
					buttonBuyStory.setImageBitmap(normalBitmap);
				}



			     //アニメーション生成
			    Animation btn_effect_end = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_small);
			    v.startAnimation(btn_effect_end);

			}
		}else if(v == buttonScene && button != null && button.getDrawable() != null)
		{
			//タッチイベントボタン
			if(action.getAction() == MotionEvent.ACTION_DOWN)
			{
				//貼り付け画像生成
				Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(),R.drawable.button_album));

				button.setImageBitmap(onBitmap);

			     //アニメーション生成
			    Animation btn_effect_start = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_small);
			    v.startAnimation(btn_effect_start);

			}else if(action.getAction() == MotionEvent.ACTION_UP || action.getAction() == MotionEvent.ACTION_CANCEL)
			{
				Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(),R.drawable.button_album);
				button.setImageBitmap(normalBitmap);

			     //アニメーション生成
			    Animation btn_effect_end = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_small);
			    v.startAnimation(btn_effect_end);
			}
		}else if(v == buttonHome && button != null && button.getDrawable() != null)
		{
			//タッチイベントボタン
			if(action.getAction() == MotionEvent.ACTION_DOWN)
			{
				//貼り付け画像生成
				Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(),R.drawable.button_home));

				button.setImageBitmap(onBitmap);

			     //アニメーション生成
			    Animation btn_effect_start = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_large);
			    v.startAnimation(btn_effect_start);

			}else if(action.getAction() == MotionEvent.ACTION_UP || action.getAction() == MotionEvent.ACTION_CANCEL)
			{
				Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(),R.drawable.button_home);
				button.setImageBitmap(normalBitmap);

			     //アニメーション生成
			    Animation btn_effect_end = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_large);
			    v.startAnimation(btn_effect_end);
			}
		}
	}

	/**
	 * onClickメソッド
	 */
	@Override
	public void clickAction(View v){

		// Clicks go straight to navigation, which checks the view's clickable state itself.
		moveNextActivity(v);

	}

	/**
	 * getViewNameメソッド
	 */
	@Override
	protected String getViewName(){

		return VIEW_NAME;

	}
	/**
	 * getLayoutIdメソッド
	 */
	@Override
	protected int getLayoutId(){

		// The layout must contain every id looked up in initScreenDrawable, setAlbumButtonState
		// and activateWebView.
		return R.layout.view_dl_story_intro_extra_add_scene;

	}
	/**
	 * initActivityメソッド
	 * Activity初期化
	 *=============================================*
	 *【実装内容】
	 *・オブジェクト初期化
	 *・表示画像の取得及び表示
	 *=============================================*
	 */
	@Override
	protected void initActivity()
	{
		// Stores this activity so that getActivity can supply it to the background task's dialogs;
		// finishActivity clears it again.
		setActivity(this);

		// Listeners and intent ids must be ready before the fetch starts, because the background
		// request sends the season and story type ids read here.
		initSetting();

		// The fetch runs off the UI thread; its onPostExecute starts the WebView load, and the
		// buttons are bound only after that page finishes.
		new AsyncConnectStorySelect().execute();

	}

	/**
	 * finishActivityメソッド
	 * Activityの画像を破棄します
	 *=============================================*
	 *【実装内容】
	 *・Activityの画像のクリーンアップ
	 *=============================================*
	 */
	@Override
	protected void finishActivity() {

		// The button fields are assigned only in initScreenDrawable, so they are still null here
		// when the page never finished loading.
		ApiUtility.cleanupView(buttonReturnStoryIntro);
		buttonReturnStoryIntro = null;
		ApiUtility.cleanupView(buttonBuyStory);
		buttonBuyStory = null;
		ApiUtility.cleanupView(buttonScene);
		buttonScene = null;
		ApiUtility.cleanupView(buttonHome);
		buttonHome = null;

		// The array slots are nulled before the arrays themselves, dropping each parsed JSON
		// object.
		if(appliListStory != null){
			int length = appliListStory.length;
			for(int i = 0;i < length;i++){
				appliListStory[i] = null;
			}
			appliListStory = null;
		}
		selectDataStory = null;

		if(appliGenreStoryList != null){
			int length = appliGenreStoryList.length;
			for(int i = 0;i < length;i++){
				appliGenreStoryList[i] = null;
			}
			appliGenreStoryList = null;
		}
		selectSubDataStory = null;

		buttonOnTouchListener = null;
		buttonOnClickListener = null;

		// The WebView exists only once onPostExecute has run activateWebView, hence the null
		// check.
		if(storyIntroExtraWebView != null)
		{
			//WebViewクリーンアップ
			unregisterForContextMenu(storyIntroExtraWebView);
			ApiUtility.cleanupView(storyIntroExtraWebView);
	    	storyIntroExtraWebView = null;
		}

		// From here on getActivity returns null.
		setActivity(null);

		System.gc();


	}

	/**
	 * moveNextActivityメソッド
	 * 次の遷移先Activityへ遷移します
	 *=============================================*
	 *【実装内容】
	 *・次の画面へ遷移
	 *・モード終了時の設定処理
	 *=============================================*
	 */
	protected void moveNextActivity(View v)
	{
			//useClickableでチェック
			if(v.isClickable())
			{
				Intent intent = null;


				// Each case plays a sound, builds the intent for its target screen and copies the
				// ids that screen needs; the new activity is then started and this one finished,
				// so this screen is not left on the back stack.
				switch(v.getId())
				{
				// Back returns to story select with the current season and story type ids and
				// clears the stored purchase route.
				case R.id.buttonReturnStoryIntro:
					//共通音声
					try {
						//サウンドエフェクト
						ApiMediaMgr.startSoundEffect(getApplicationContext(),"se_02");
					} catch (IOException e) {
						//エラー出力
						FuncSendError.writeLog(getApplicationContext(), e);
					}

					intent = ViewEnum.STORY_SELECT.getIntent(getApplicationContext());
					intent.putExtra("put_extra_season_id", getNowSeasonId());
					intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
					//遷移情報削除
					FuncBuyRoute.clearBuyRouteInfo(getApplicationContext());

					break;
					
				// The target of the buy button depends on the payment flag: 0 opens billing, and
				// any other value opens the story or mail registration.
				case R.id.buyOrPaidButton:
					//共通音声
					try {
						ApiMediaMgr.startSoundEffect(this.getApplicationContext()
								,"se_01");
					} catch (IOException e) {
						FuncSendError.writeLog(getApplicationContext(), e);
					}

					if(getPaymentFlag() == 0)
					{
						/*
						 *	決済処理へ遷移
						 */
						intent = ViewEnum.BILLING.getIntent(getApplicationContext());

						// Billing receives what it needs to come back to this story: ids, product
						// number, buy button image name, buy and free-display flags and the screen
						// this intro was opened from. item_id is the two define prefixes followed
						// by the story's item id, joined as plain strings. Menu BGM is stopped
						// before leaving.
						intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());//本編遷移
						//遷移先
						intent.putExtra("put_extra_product_number",getBuyStoryProductNumber() );//商品番号
						//Adwords広告連携
						intent.putExtra("put_extra_item_id",define.AD_GGL_PARAM+define.AD_ACTION_KEY_PARAM+getBuyStoryItemId());//item_id
						//可変長格納
						intent.putExtra("put_extra_season_id", getNowSeasonId());//本編遷移
						intent.putExtra("put_extra_genre_id", getNowGenreId());//本編遷移
						intent.putExtra("put_extra_buy_button", getBuyButtonImageName());//本編遷移
						intent.putExtra("put_extra_buy_flag", isBuyFlag());//本編遷移
						//無料表示フラグ
						intent.putExtra("put_extra_free_display_flag", getFreeDisplayFlag());//本編遷移
						//本編遷移元情報
						intent.putExtra("put_extra_story_intro_back", getNowIntentFrom());//本編遷移

						//BGMストップ
						ApiMediaMgr.stopMenuModeBGM();

					}else{//支払完了後
						/*
						 * ゲーム本編へ遷移
						 */

						if(ApiPreferences.loadMailAddress(getApplicationContext()) != null
							&& ApiPreferences.loadMailAddress(getApplicationContext()).length() > 0 && ApiPreferences.loadInitMailAddressFlag(getApplicationContext()))//空の場合はメール登録へ遷移
						{
							// The story starts only when a non-empty mail address is saved and the
							// initial-mail flag is set; otherwise mail registration opens first,
							// and menu BGM is not stopped on that path.
							intent = ViewEnum.UNITY.getIntent(getApplicationContext());

							//BGMストップ
							ApiMediaMgr.stopMenuModeBGM();

						}else{

							//メール情報登録へ処理遷移
							intent = ViewEnum.MAIL_RESIST_PREREAD.getIntent(getApplicationContext());
						}

						// Both targets get the story type id and the scenario id; Integer.parseInt
						// throws NumberFormatException if the stored scenario id isn't a decimal
						// integer.
						intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());//本編遷移
						//遷移先本編シナリオID
						intent.putExtra("put_extra_scenario_id", Integer.parseInt(getBuyStoryScenarioId()));

					}
					break;

				case R.id.sceneButton:
					//共通音声
					try {
						ApiMediaMgr.startSoundEffect(this.getApplicationContext()
								,"se_01");
					} catch (IOException e) {
						FuncSendError.writeLog(getApplicationContext(), e);
					}

					// The extra album list gets the season, story type and genre ids.
					intent = ViewEnum.ALBUM_LIST_EXTRA.getIntent(getApplicationContext());
					intent.putExtra("put_extra_season_id", getNowSeasonId());
					intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
					intent.putExtra("put_extra_genre_id", getNowGenreId());

					break;

				case R.id.buttonHome:
					//共通音声
					try {
						ApiMediaMgr.startSoundEffect(getApplicationContext(),"se_02");
					} catch (IOException e) {
						//エラー出力
						FuncSendError.writeLog(getApplicationContext(), e);
					}

					// Home needs no extras.
					intent = ViewEnum.HOME.getIntent(getApplicationContext());
					break;

					default:
						break;
				}

				startActivity(intent);

				finish();
			}


	}

	/**
	 * initSettingメソッド
	 *
	 *=============================================*
	 *【実装内容】
	 *・前画面データの取得
	 *・リスナーの初期化
	 *=============================================*
	 */
	protected void initSetting() {

		// Listener instances come from the base class and are kept in fields because
		// initScreenDrawable binds them later, once the page has loaded.
		buttonOnTouchListener = getButtonOnTouchListener();//ボタンイベントリスナインスタンス生成
		buttonOnClickListener= getButtonOnClickListener();//ボタンクリックリスナインスタンス生成

		//前画面からデータ取得
		Bundle extras = getIntent().getExtras();

		// Without extras no ids are set here; with extras, a missing key reads as 0 through
		// Bundle.getInt.
		if(extras != null)
		{
			setNowSeasonId(extras.getInt("put_extra_season_id"));
			setNowGStoryTypeId(extras.getInt("put_extra_gstory_type_id"));
			setNowIntentFrom(extras.getInt("put_extra_story_intro_back"));
		}


	}


	/**
	 * initScreenDrawableメソッド
	 * 画面UIの描画
	 */
	protected void initScreenDrawable() {

			/*
			 * 戻るボタン
			 */
			buttonReturnStoryIntro = (ImageButton)findViewById(R.id.buttonReturnStoryIntro);
			// The return button is always active.
			buttonReturnStoryIntro.setOnClickListener(buttonOnClickListener);
			buttonReturnStoryIntro.setOnTouchListener(buttonOnTouchListener);//リスナのbind
			buttonReturnStoryIntro.setVisibility(View.VISIBLE);

			/*
			 * ストーリー購入ボタン
			 */
			buttonBuyStory = (ImageButton)findViewById(R.id.buyOrPaidButton);


			// Unpaid (flag 0): the buy button shows the downloaded image named by
			// getBuyButtonImageName, greyed through getNotBuyButton when isBuyFlag is false, and
			// gets listeners only when buying is allowed. Any other flag value shows the
			// read-story image with listeners.
			if(getPaymentFlag() == 0)
			{
				/*
				 *	購入前
				 */
				byte[] imgData = null;

				//ファイル名取得
				@SuppressWarnings("static-access")
				String fileName = getBuyButtonImageName();

				//画像バイナリ取得
				try {
					// A read failure is logged and leaves imgData null, and the button then keeps
					// whatever image it already had.
					imgData = ApiBitmapByte.loadFileData(getApplicationContext(),fileName);
				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
				}

				if(imgData != null)
				{
					//購入可能かどうかチェック
					if(isBuyFlag())
					{
						buttonBuyStory.setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgData));
					}else{
						//購入出来ない場合グリースケール処理
						buttonBuyStory.setImageBitmap(ApiCreateWiget.getNotBuyButton(ApiBitmapByte.getBitmapFromByte(imgData)));
					}

				}

				//購入可能な場合のみイベントリスナーをバインド
				if(isBuyFlag())
				{
					buttonBuyStory.setOnClickListener(buttonOnClickListener);
					buttonBuyStory.setOnTouchListener(buttonOnTouchListener);//リスナのbind
				}

			}else{
				/*
				 *	購入後
				 */
				buttonBuyStory.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(),R.drawable.button_storyselect_storyread));
				buttonBuyStory.setOnClickListener(buttonOnClickListener);
				buttonBuyStory.setOnTouchListener(buttonOnTouchListener);//リスナのbind
			}

			// The button is shown in every case, even without listeners, so a story that can't be
			// bought still displays its greyed button.
			buttonBuyStory.setVisibility(View.VISIBLE);


			/*
			 * スチルボタン
			 */
			setAlbumButtonState();


			/*
			 * ホームボタン
			 */
			buttonHome = (ImageButton)findViewById(R.id.buttonHome);
			// Home is always active.
			buttonHome.setVisibility(View.VISIBLE);
			buttonHome.setOnClickListener(buttonOnClickListener);
			buttonHome.setOnTouchListener(buttonOnTouchListener);//リスナのbind


	}

	/**
	 * setActivityメソッド
	 */
	protected void setActivity(Activity activity)
	{
		mainActivity = activity;
	}

	/**
	 * getActivityメソッド
	 */
	protected Activity getActivity()
	{
		return mainActivity;
	}

	/**
	 * スチルボタンの状態を設定する。
	 *
	 */
	private void setAlbumButtonState(){
		buttonScene = (ImageButton)findViewById(R.id.sceneButton);

		//決済済みの場合のみスチルボタン押下可とする
		if(1 == getPaymentFlag()){
			// Only flag value 1 enables the album. With a flag of 2, for example, the buy button
			// takes its paid state with listeners while the album shows the off image without
			// listeners.
			buttonScene.setImageResource(R.drawable.button_album);
			buttonScene.setOnClickListener(buttonOnClickListener);
			buttonScene.setOnTouchListener(buttonOnTouchListener);
		}
		else{
			buttonScene.setImageResource(R.drawable.button_album_off);
			// Listeners are cleared explicitly because initScreenDrawable can run again on a later
			// page finish, and a binding from an earlier run would otherwise survive.
			buttonScene.setOnClickListener(null);
			buttonScene.setOnTouchListener(null);
		}
		buttonScene.setVisibility(View.VISIBLE);
	}

	/**
	 * activateWebViewメソッド
	 * WebViewの設定をする
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void activateWebView()
	{
		// Web画面の設定
		storyIntroExtraWebView = createDefaultSettingWebView(R.id.storyIntroExtraWebView);
		// Page events go to the client built below, which binds the buttons when loading succeeds.
		storyIntroExtraWebView.setWebViewClient(createWebViewClient());

		// サーバーからHTMLデータを取得して表示
		String extraStoryIntroUrl = String.format(Locale.US, define.url_story_intro
										, getNowGStoryTypeId()
										, getNowSeasonId());
		// Locale.US keeps the formatted ids in ASCII digits on any device locale;
		// define.url_story_intro receives the story type id first, then the season id.
		storyIntroExtraWebView.loadUrl(extraStoryIntroUrl);
	}


	/**
	 * WebViewClientを生成します。
	 * @return WebViewClient
	 */
	private WebViewClient createWebViewClient() {

		// webLoadFailedFlag and webDisplayFlag both start true, so the first page needs no change
		// in onPageStarted. An error sets failed to true and display to false. A retry clears
		// failed, so the next onPageStarted sets display to true again. onPageFinished shows the
		// page and binds the buttons only while display is true, so a failed load finishes without
		// binding.
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：START");
				// Link targets are loaded into this same WebView.
				storyIntroExtraWebView.loadUrl(urlStr);
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：END");
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon){
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：START");
				if(!webLoadFailedFlag){
					webDisplayFlag = true;
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：END");
			}

			@Override
			public void onPageFinished(WebView view, String url){
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：START");
				// This runs on every finished page while the display flag holds, so links followed
				// inside the page rebind the buttons again.
				if(webDisplayFlag){
					if(storyIntroExtraWebView != null){
						storyIntroExtraWebView.setVisibility(View.VISIBLE);
						// initScreenDrawable needs the payment and buy values parsed in the
						// background, which are already set because this WebView load only starts
						// from onPostExecute.
						initScreenDrawable();
					}
					// インジケータを非表示にする。
					removeCustomIndicator();
				}
							ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：END");
			}

			/**
			 * 例外発生時の処理
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl)
			{
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：START");
				//WebView非表示
				storyIntroExtraWebView.setVisibility(View.INVISIBLE);

				// Marking the load as failed keeps the onPageFinished that follows from binding
				// the buttons.
				webLoadFailedFlag = true;
				webDisplayFlag = false;

				//接続エラー
				if(webReadRetryCount < define.MAX_CONNECT_LIMIT){
					// Retry is offered while webReadRetryCount is below define.MAX_CONNECT_LIMIT.
					// Each accepted retry increments the count, so once the limit is reached only
					// the error dialog appears, and its OK ends the screen.
					callDialog(DIALOG_CONNECT_RETRY,failingUrl);
				}else{
					callDialog(DIALOG_CONNECT_ERROR,failingUrl);
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：END");
			}
		};

	}

	/**
	 * ダイアログを生成します。
	 */
	protected void callDialog(Integer value,String url) {
		// Web-load dialogs carry the failing URL to WebRetryDialogOnClickListener so that the
		// positive answer reloads exactly that page; unknown values show nothing.
		switch (value) {
		//接続リトライ
		case DIALOG_CONNECT_RETRY:
			ApiCreateDialog.showTwoButtonDialog(this, define.CONNECT_RETRY,
				define.COMMON_YES, define.COMMON_NO, new WebRetryDialogOnClickListener(url));
			break;
		//接続エラー
		case DIALOG_CONNECT_ERROR:
			ApiCreateDialog.showOneButtonDialog(this, define.CONNECT_ERROR,
				define.COMMON_OK, new WebErrorDialogOnClickListener());
			break;
		default:
			break;
		}
	}

	/**
	 * connectDBメソッド
	 * DBへの接続処理を行います。
	 */
	protected void connectDB()
	{
		// Starts the task that reports the completed purchase and then opens the story.
		new AsyncConnectWrittingDbDebug().execute();

	}

	/**
	 * 通信で取得したデータをActivityに設定します。
	 */
	private class AsyncConnectStorySelect extends AsyncTask<Void, Integer, Void> {
		/**
		 * 事前準備
		 */
        protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：START");
        	// The indicator set here is removed in onPageFinished or on the web dialogs' paths
        	// that end the screen.
        	setCustomIndicator();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：END");
        }

        /**
         *
         * {@inheritDoc}
         */
        @Override
        protected Void doInBackground(Void... value) {
			// Runs on a worker thread; the fetch loop returns only after data is resolved or
			// waitDialog returns false.
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");
        	//ストーリー選択画面の接続
        	getStorySelectConnectData();

			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");
        	return null;
        }

        /**
         *
         * {@inheritDoc}
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：START");
            // publishProgress on the worker delivers values here on the UI thread, where dialogs
            // may be shown; values[0] is one of the DIALOG_ constants.
            callDialog(values[0]);
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：END");
        }

        /**
         *
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(Void result) {
			// appliEndFlag is set by appliEndAction and by the negative answer in
			// appliRetryAction.
			if (appliEndFlag) return;
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：START");
        	activateWebView();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：END");
        }

        /**
		 * ストーリー選択画面の通信処理を行います。
		 */
        protected void getStorySelectConnectData()
		{
			ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：START");

			// Each pass requests the data once. On success it breaks out; otherwise it queues a
			// dialog and waits on waitDialog before trying again or returning.
			while (true) {
				try {
					// Requests data for the season and story type ids, passed as strings, from
					// define.url_story_select_extra.
					byte[] callBackData = ApiDlGetListScenario.getStoryIntroData(
											getApplicationContext()
										, String.valueOf(getNowSeasonId())
										, String.valueOf(getNowGStoryTypeId())
										,define.url_story_select_extra);

					if (callBackData != null) {
						ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：GET DATA");
						// Parsed data with no usable genre is reported as an application error,
						// not a connection problem, although the loop still waits and may request
						// again.
						if(readCallBackData(callBackData))
						{
							ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：RESOLVE DATA");
							break;
						}
						else
						{
							ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：NOT RESOLVE DATA");

							//呼び出し画面に問題がある場合
							publishProgress(DIALOG_APPLI_ERROR);
						}
					} else {
						// appliRetryAction increments connectRetryCount on each positive answer.
						// Failures at counts 0 to 3 therefore offer a retry, and the fifth
						// failure, at count 4, shows the connection error.
						if (connectRetryCount == 4) {
							//接続エラー
							publishProgress(DIALOG_CONNECT_ERROR);
						} else {
							//接続リトライ
							publishProgress(DIALOG_CONNECT_RETRY);
						}
					}
				} catch (JSONException e) {
					//データ処理エラー
					publishProgress(DIALOG_DATA_ERROR);
					// Only a JSONException from the request itself lands here; one raised while
					// parsing is already caught inside readCallBackData.
					FuncSendError.writeLog(getApplicationContext(), e);
				} catch (Exception e) {
					//データ処理エラー
					publishProgress(DIALOG_DATA_ERROR);
					// Other failures are reported as data errors, such as a NumberFormatException
					// from parseInt or a NullPointerException from calling keys() when story_list
					// is missing.
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				// Returning here still ends doInBackground normally; onPostExecute then sees
				// appliEndFlag and loads nothing.
				if (!waitDialog()) {
					return;
				}
			}

			// Reached only through the break, that is, after readCallBackData succeeded.
			ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：END");
		}

        /**
		 * 取得データの読み込みを行います。
		 * @param callBackData
		 * @return true:読み込み成功 false:読み込み失敗
		 */
        protected boolean readCallBackData(final byte[] callBackData)
		{
			// Only a genre object found below reports success.
			boolean isSuccess = false;

			try
			{
				// returnEncodingCode turns the response bytes into a JSON object; a null result
				// makes this method return false.
				JSONObject playData = ApiCreateWiget.returnEncodingCode(callBackData);
				if(playData != null)
				{
					//storyデータ
					selectDataStory = playData.optJSONObject("story");//storyが存在するか確認

					//データ存在確認
					if(selectDataStory != null)
					{
						int selectDataStoryLength = selectDataStory.length();

						// Both arrays are sized to the number of genre keys, but only the slot of
						// the first genre that is a JSON object is filled before returning.
						appliListStory = new JSONObject[selectDataStoryLength];
						appliGenreStoryList = new JSONObject[selectDataStoryLength];

						//可変長のハッシュキーのリスト生成
						Iterator<String> storyGenreIte = selectDataStory.keys();
						List<String> extraGenreKeyList = new ArrayList<String>(selectDataStoryLength);

						while(storyGenreIte.hasNext())
						{
							String storyGenreHashId = storyGenreIte.next();
							extraGenreKeyList.add(storyGenreHashId);
						}

						//リストのソート
						Collections.sort(extraGenreKeyList);

						//配列にデータ設定
						for(int i = 0;i < selectDataStoryLength;i++)
						{
							// Keys are sorted as strings, not as numbers: keys "2" and "10" sort
							// as "10", "2", so genre "10" is tried first.
							appliListStory[i] = selectDataStory.optJSONObject(extraGenreKeyList.get(i));

							if(appliListStory[i] != null)
							{

								//表示するデータリスト設定
								appliGenreStoryList[i] = appliListStory[i].optJSONObject("story_list");

								/*
								 *	可変長のハッシュキーのリスト生成
								 */
								Iterator<String> extraGenreStoryIte = appliGenreStoryList[i].keys();
								// Story keys are sorted the same string-wise way; the list
								// capacity reuses the genre count but grows as needed.
								List<String> extraGenreKeyStoryList = new ArrayList<String>(selectDataStoryLength);

								while(extraGenreStoryIte.hasNext())
								{
									String storyHashId = extraGenreStoryIte.next();
									extraGenreKeyStoryList.add(storyHashId);
								}

								//リストのソート
								Collections.sort(extraGenreKeyStoryList);

								// Every non-null story in the genre overwrites the same screen
								// values, so the last one in sorted key order wins. With keys "a1"
								// and "a2", the buttons use the payment flag, scenario id and
								// product number of "a2".
								for(int storyInfoPos=0,makeStoryNum=extraGenreKeyStoryList.size();storyInfoPos < makeStoryNum;storyInfoPos++)
								{
									//storyデータリストデータ
									selectSubDataStory = appliGenreStoryList[i].optJSONObject(extraGenreKeyStoryList.get(storyInfoPos));

									if(selectSubDataStory != null)
									{
										// Numeric fields arrive as strings and go through
										// Integer.parseInt, except buy_flag, which is read with
										// getInt and treated as true when non-zero.
										setNowGStoryTypeId(Integer.parseInt(selectSubDataStory.getString("gstory_type_id"))); //本編種類ID
										setNowGenreId(Integer.parseInt(appliListStory[i].getString("m_genre_id"))); //ジャンルID
										//ifコントロールキー
										setPaymentFlag(Integer.parseInt(selectSubDataStory.getString("payment_flag")));//決済フラグ
										//画像データ ＜表示ファイルリスト＞
										setBuyButtonImageName(selectSubDataStory.getString("story_buy_image_file_name"));//購入・本編へボタンファイル名
										//購入情報
										setBuyFlag(selectSubDataStory.getInt("buy_flag") != 0);//購入・本編へボタン押下可不可フラグ
										//決済情報
										setBuyStoryScenarioId(selectSubDataStory.getString("scenario_id"));//決済開始シナリオID
										setBuyStoryProductNumber(selectSubDataStory.getString("product_number"));//商品番号
										setBuyStoryItemId(selectSubDataStory.getString("item_id"));//決済アイテムID
										setFreeDisplayFlag(Integer.parseInt(selectSubDataStory.getString("free_display_flag")));
										//セール販売フラグ
										setStorySaleFlag(Integer.parseInt(selectSubDataStory.getString("sale_flag")));
									}
								}

								//最初に見つかったジャンルのデータのみ使用する
								return true;
							}
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
				isSuccess = false;
			} catch (JSONException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
				isSuccess = false;
			}
			// Returns false when playData is null, when there is no story object, when no genre
			// value is a JSON object, or after either caught exception.
			return isSuccess;
		}

        /**
		 *
		 * @param value
		 */
        protected void callDialog(final Integer value) {
			// Dialogs are shown on the activity held by getActivity; unknown values show nothing.
			switch (value) {
			//接続リトライ
			case DIALOG_CONNECT_RETRY:
				ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY,
					define.COMMON_YES, define.COMMON_NO, new AppliRetryDialogOnClickListener());
				break;
			//接続エラー
			case DIALOG_CONNECT_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR,
					define.COMMON_OK, new AppliErrorDialogOnClickListener());
				break;
			//呼び出し元に問題がある場合
			case DIALOG_APPLI_ERROR:
				ApiCreateDialog.showOneButtonDialog(
						getActivity(), define.APPLI_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());
				break;
			case DIALOG_DATA_ERROR:
				ApiCreateDialog.showOneButtonDialog(
						getActivity(), define.DATA_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 購入完了をサーバーへ通知し、ゲーム本編へ遷移します。
	 */
	private class AsyncConnectWrittingDbDebug extends AsyncTask<Void, Void, Void> {
		/**
		 * 事前準備
		 */
        protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：START");

			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：END");
        }

        /**
         *
         * {@inheritDoc}
         */
        @Override
        protected Void doInBackground(Void... value) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");

			StringBuffer sb = new StringBuffer();
			// The completion URL carries dlap_uid from preferences and the stored product number
			// as query parameters.
			sb.append(define.url_ahead_ticket_complete).append("dlap_uid=")
					.append(ApiPreferences.loadAplUid(getApplicationContext()));
			sb.append("&product_number=").append(getBuyStoryProductNumber());

			try {
				// The response is ignored and an IOException is only logged, so onPostExecute
				// opens the story whether or not the report reached the server.
				ApiConnectMgr.httpGetData(sb.toString(), false,0);
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}

			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");

			return null;
        }

        /**
         *
         * {@inheritDoc}
         */
        @Override
        protected void onProgressUpdate(Void... values) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：START");

			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：END");
        }

        /**
         *
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(Void result) {
			// Opens the story with the stored type and scenario ids, stops the menu BGM and
			// finishes this screen; parseInt throws if the scenario id isn't numeric.
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：START");

			//クエリ後ゲーム本編へ遷移
			Intent intent = ViewEnum.UNITY.getIntent(getApplicationContext());
			//遷移先本編種類ID
			intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
			//遷移先本編シナリオID
			intent.putExtra("put_extra_scenario_id", Integer.parseInt(getBuyStoryScenarioId()));

			//BGMストップ
			ApiMediaMgr.stopMenuModeBGM();

			startActivity(intent);

			finish();

			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：END");

        }
	}

	/**
	 * OK on the one-button web error dialog removes the indicator and ends the screen through
	 * finishByError; the negative handler is empty because that dialog has no second button.
	 */
	private class WebErrorDialogOnClickListener extends ApiDialogClickListener {
		protected void clickPositive(DialogInterface dialog, int which) {
			removeCustomIndicator();
			finishByError();
		}
		protected void clickNegative(DialogInterface dialog, int which) {
		}
	}
	/**
	 * Remembers the URL that failed so that a positive answer reloads that exact page.
	 */
	private class WebRetryDialogOnClickListener extends ApiDialogClickListener {
		/**
		 * リトライURL
		 */
		private String retryUrl;

		/**
		 * コンストラクタ
		 * @param url
		 */
		public WebRetryDialogOnClickListener(String url) {
			this.retryUrl = url;
		}
		protected void clickPositive(DialogInterface dialog, int which) {
			// Counting before the reload lets onReceivedError switch to the error dialog once
			// MAX_CONNECT_LIMIT retries have been used; clearing webLoadFailedFlag lets the next
			// onPageStarted restore webDisplayFlag.
			webReadRetryCount++;
			webLoadFailedFlag = false;
			storyIntroExtraWebView.loadUrl(retryUrl);
		}
		protected void clickNegative(DialogInterface dialog, int which) {
			// Declining removes the indicator and ends the screen.
			removeCustomIndicator();
			finishByError();
		}
	}


	/**
	 * アプリ終了処理
	 * {@inheritDoc}
	 */
	@Override
	public void appliEndAction(DialogInterface dialog, int which) {

		// appliEndFlag ends the waiting background loop, and onPostExecute then loads nothing.
		appliEndFlag = true;
		finish();

		dialog.dismiss();
	}
	/**
	 * 接続リトライ処理
	 * {@inheritDoc}
	 */
	@Override
	public void appliRetryAction(DialogInterface dialog, int which) {

		// Only the two dialog buttons act, and any other which value just dismisses. Positive
		// counts the retry that the connectRetryCount == 4 check reads and clears dialogWaitFlag.
		// Negative marks the app as ending, so onPostExecute skips the WebView, and leaves through
		// finishByError.
		if(DialogInterface.BUTTON_POSITIVE == which)//ボタンイベント判別
		{
			connectRetryCount++;
			dialogWaitFlag = false;

		}else if(DialogInterface.BUTTON_NEGATIVE == which)
		{
			appliEndFlag = true;
			finishByError();

		}

		dialog.dismiss();
	}

}
