/*
 * Runs the home screen's start-up chain and then its menu. First a server status check may divert
 * to maintenance or a forced update. Then the top data is downloaded and the lead banner after it;
 * only at the end are the menu buttons shown and animated. Three AsyncTasks form the chain, each
 * starting the next from onPostExecute, and they share the activity's fields: the continue and
 * prologue ids, the banner path and link, the news settings and connectRetryCount. Taps go through
 * clickAction to other screens, to link dialogs or to an overlay WebView for news and campaign
 * pages, whose links a custom WebViewClient sorts. While the overlay is open the home buttons have
 * no listeners; the close button gives them back.
 */
package com.renralia.activity.implement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralia.activity.AppKoiGame;
import com.renralia.activity.VLViewHOMEActivity;
import com.renralia.activity.VLViewUnityActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDialogClickListener;
import com.renralia.api.ApiDlGetStatus;
import com.renralia.api.ApiGetBinaryFromServer;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiSdCardMgr;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncBuyRoute;
import com.renralia.function.FuncCampaign;
import com.renralia.function.FuncNewBadge;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;
import com.renralia.vlink.sdk.VLinkManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HOME画面クラス
 */
public class ViewHOME extends VLViewHOMEActivity {
	/** ビュー設定名 */
	private final static String VIEW_NAME = "HOME画面";

	/** 戻り先IDがnewsの場合 */
	protected static final int NEWS_PAGE = 1;
	/** 戻り先IDがcanpaignの場合 */
	protected static final int CANPAIGN_PAGE = 2;

	/** リンクダイアログ選択時の処理ID */
	protected static final int ACTION_KOI_CATALOG = 1;
	/**
	 * Ids that webConnectDialogAction switches on to choose the URI to open; ACTION_KOI_CATALOG
	 * above belongs to the same set.
	 */
	protected static final int ACTION_BANNER = 2;
	protected static final int ACTION_OPEN_BROWSER = 3;
	protected static final int ACTION_FB = 4;

	/** 通信処理のダイアログID */
	protected static final int DIALOG_CONNECT_RETRY = 1;
	/**
	 * Progress codes that the worker loops of AsyncDlSaveStill and AsyncConnectTop publish and
	 * that their callDialog methods turn into dialogs; all stay below 200, unlike the FU_ codes
	 * below.
	 */
	protected static final int DIALOG_CONNECT_ERROR = 2;
	protected static final int DIALOG_APPLI_ERROR = 3;
	protected static final int DIALOG_DATA_ERROR = 4;

	/** アプリステータス確認処理のダイアログID */
	private static final int FU_DIALOG_CONNECT_RETRY = 201;
	/**
	 * Status-check progress codes. ViewCheckAppliStatus.onProgressUpdate shows a dialog only for
	 * values above 200, which 201 to 204 and 300 all satisfy.
	 */
	private static final int FU_DIALOG_CONNECT_ERROR = 202;
	private static final int FU_DIALOG_APPLI_ERROR = 203;
	private static final int FU_DIALOG_DATA_ERROR = 204;
	/**
	 * Published from onPostExecute rather than from the background loop, so the force-update
	 * dialog still reaches callDialog through onProgressUpdate.
	 */
	private static final int FU_DIALOG_FORCE_UPDATE = 300;

	/** 外部リンク指定文字列 */
	private final static String EXTERNAL_LINK_URL = "external_link_url=";

	/** 画像ダウンロードURLの正規表現 */
	protected final String URL_DOWNLOAD_IMAGES = "(http://.*\\.ggl\\..*\\.com/v3/common/img/download/ggl/.*)";

	/** 有料区分がcontinueの場合 */
	private static final int PAID = 1;

	/** 広告選択処理ID　コンティニュー */
	private static final int CONTINUE = 1;
	/** 広告選択処理ID キャンペーン */
	private static final int CAMPAIGN = 6;
	/** 広告選択処理ID 各種リンク画像  */
	private static final int EACH_LINK = 5;
	/** 広告選択処理ID ニュース */
	private static final int NEWS = 7;
	/** ニュース画像名  */
	private final static String NEWS_NAME = "button_home_info.png";

	/** タッチイベント用リスナ */
	private View.OnTouchListener buttonOnTouchListener = null;
	/** クリックイベント用リスナ */
	private View.OnClickListener buttonOnClickListener = null;

	/** ストーリーボタン */
	private ImageButton buttonStory = null;
	/** コンティニュー・プロ口ーグボタン */
	private ImageButton buttonContinueOrPrologue = null;
	/** サブストーリーボタン */
	private ImageButton buttonSubstory = null;
	/** ヘルプボタン */
	private ImageButton buttonHelp = null;
	/** オプションボタン */
	private ImageButton buttonOption = null;
	/** 広告枠ボタン */
	private ImageButton buttonEachlink = null;
	/** キャンペーンボタン */
	protected ImageButton buttonCampaign = null;
	/** お知らせボタン */
	private ImageButton buttonNews = null;
	/** 黒透過 */
	protected ImageView blackPermeationBg = null;
	/** NEWSのNewアイコン */
	private ImageView newBadgeIconNews = null;
	/** CAMPAIGNのNewアイコン */
	private ImageView newBadgeIconCampaign = null;

	/** コンティニュー表示Image */
	private ImageView imgPlay = null;


	/** ボタンインデックス */
	protected final ImageButton[] imageButton = { buttonStory, buttonContinueOrPrologue, buttonSubstory, buttonHelp, buttonOption, buttonEachlink, buttonCampaign,
			buttonNews };

	/** ImageButtonのViewID */
	private final int[] buttonViewId = { R.id.button_home_story, R.id.buuton_home_procon, R.id.button_home_substory, R.id.button_home_help, R.id.button_home_option,
			R.id.button_home_eachlink, R.id.button_home_campaign, R.id.button_home_news };

	/** HOMEトップバナー画像のBitmap */
	private Bitmap bannerBitmap = null;

	/** Xボタン  */
	private ImageButton buttonClose = null;
	/** コンティニュー表示文字 */
	private TextView textHomeContinue = null;
	/** webView */
	private WebView internalWebView = null;
	/** inflate */
	private FrameLayout frameLayoutNews = null;
	/** レイアウト */
	protected FrameLayout frameLayoutTop = null;

	/** 別ブラウザ表示用URL */
	private String openBrowserUrl = "";

	/** メインアクティビティ */
	private Activity mainActivity = null;
	/** リトライ回数 */
	protected int connectRetryCount = 0;
	/** 強制アップデートフラグ */
	private int forceUpdateFlag = 0;
	/** サーバーメンテフラグ */
	private int maintenanceFlag = 0;

	/** ニュース開閉フラグ */
	private boolean isNewsButtonTap = false;

	/** ニュース画像データ */
	private byte[] newsImgData = null;

	/** top接続_コンティニュージャンルID */
	private int topContinueGenreId;

	/** top接続_コンティニューシーズンorキャラ ID */
	private int topContinueSeasonCharaId;

	/** top接続_コンティニューシナリオ ID */
	private int topContinueScenarioId;

	/** top接続_コンティニュー有料区分 */
	private int topContinuePaymentFlag;

	/** プロローグタイプID */
	private int prologueTypeId;

	/** プロローグシナリオID */
	private int prologueScenarioId;

	/** top接続_コンティニューシナリオ名 */
	private String topContinueScenarioName;

	/** 地いきイメージパス */
	private String topGuideImagePath;
	/** 地いきイメージリンク */
	private String topGuideImageUrl;

	/** ニュースファイル名 */
	private String topNewsDisplayFileName;

	/** ニュースを開くか否か */
	protected int topNewsDisplayFlag;

	/** ダウンロード更新日 */
	private int topDlLastUpdateDate;
	/**top接続 有料トップストーリーgstory */
	private int topContinueScenarioGstory;

	/**
	 * Base-class hook; all set-up is done by initActivity, which also starts the status check.
	 */
	@Override
	public void create(Bundle savedInstanceState) {
		initActivity();
	}

	/**
	 * Release of buttons, banner bitmap, badges and any open overlay is done by finishActivity.
	 */
	@Override
	public void destroy() {
		finishActivity();
	}

	/**
	 * Press feedback. Buttons without a drawable and the banner button are ignored. Campaign,
	 * continue and news get the small press animation, news only once its image bytes have loaded,
	 * and the other home buttons get the large one. v is cast to ImageButton, so every view routed
	 * here must be one.
	 */
	@Override
	public void touchAction(View v, MotionEvent event) {
		// EACH_LINK, CAMPAIGN, NEWS and CONTINUE index imageButton in buttonViewId order: 5
		// banner, 6 campaign, 7 news, 1 continue/prologue.
		if (((ImageButton)v).getDrawable() != null && v != imageButton[EACH_LINK]) {
			if (v == imageButton[CAMPAIGN]) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Animation btn_effect_start = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_small);
					v.startAnimation(btn_effect_start);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Animation btn_effect_end = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_small);
					v.startAnimation(btn_effect_end);
				}
			}else if(v == imageButton[NEWS]){
				if(newsImgData != null){
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						Animation btn_effect_start = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_small);
						v.startAnimation(btn_effect_start);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						Animation btn_effect_end = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_small);
						v.startAnimation(btn_effect_end);
					}
				}

			}else if(v == imageButton[CONTINUE]){
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Animation btn_effect_start = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_small);
					v.startAnimation(btn_effect_start);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Animation btn_effect_end = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_small);
					v.startAnimation(btn_effect_end);
				}
			}else {
				// Story, substory, help and option are found by this loop; a view outside the
				// array, such as the overlay's close button, matches no slot and gets no
				// animation.
				for (int i = 0, length = imageButton.length; i < length; i++) {
					if (v == imageButton[i]) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							Animation btn_effect_start = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_large);
							v.startAnimation(btn_effect_start);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							Animation btn_effect_end = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_large);
							v.startAnimation(btn_effect_end);
						}
					}
				}
			}

		}
	}

	/**
	 * Dispatches on view id. Each branch plays its sound effect first; a sound failure is only
	 * logged, so the action still runs.
	 */
	@Override
	public void clickAction(View v) {
		switch (v.getId()) {
		// Closing the overlay puts back the listeners that internalWebviewDrawable removed from
		// every home button, hides the dimming layer, then releases the WebView and the inflated
		// layout.
		case R.id.buttonClose:
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02");
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			for (int i = 0, length = imageButton.length; i < length; i++) {
				imageButton[i].setOnClickListener(buttonOnClickListener);
				imageButton[i].setOnTouchListener(buttonOnTouchListener);
			}
			blackPermeationBg.setVisibility(View.INVISIBLE);
			closeNewsPage();

			v.setClickable(true);

			break;
		case R.id.button_home_news:
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			// isNewsButtonTap records that the overlay was opened by a tap; initScreenDrawable
			// skips the entrance animation while it is true.
			isNewsButtonTap = true;
			internalWebviewDrawable(NEWS_PAGE);

			v.setClickable(true);

			// A true result from saveNewBadgeFlg hides the news New icon. newBadgeIconNews is
			// assigned in initScreenDrawable.
			if(FuncNewBadge.saveNewBadgeFlg(getApplicationContext(),NEWS_PAGE)){
				newBadgeIconNews.setVisibility(View.INVISIBLE);
			}

			break;
		case R.id.button_home_campaign:
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			isNewsButtonTap = true;
			internalWebviewDrawable(CANPAIGN_PAGE);

			v.setClickable(true);

			// Same rule as for news, applied to the campaign page and its New icon.
			if(FuncNewBadge.saveNewBadgeFlg(getApplicationContext(),CANPAIGN_PAGE)){
				newBadgeIconCampaign.setVisibility(View.INVISIBLE);
			}
			break;

		// Continue/prologue, story, substory, option and help all leave the home screen through
		// moveNextActivity, which finishes this activity.
		case R.id.buuton_home_procon: // コンティニュー・プロローグ
		case R.id.button_home_story:
		case R.id.button_home_substory:
		case R.id.button_home_option:
		case R.id.button_home_help:
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			moveNextActivity(v);

			break;

		case R.id.button_home_eachlink:
			// A tap counts only while the banner button is clickable. The confirmation dialog
			// carries ACTION_BANNER, the id under which webConnectDialogAction opens the lead_url
			// link from the top data.
			if(v.isClickable()) {
				try {
					ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				ApiCreateDialog.showTwoButtonDialog(this, define.EXPRESSION_WEBSITE_MSG, define.COMMON_YES, define.COMMON_NO, new AppKoiGame.WebSiteOnClickListener(ACTION_BANNER, v));
			}

			break;
		}
	}



	/**
	 * ビュー名を取得する
	 *
	 * @return ビュー名
	 */
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	/**
	 * レイアウトIDの取得
	 *
	 * @return レイアウトID
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_home;
	}

	/**
	 * メインアクティビティのセット
	 *
	 * @param　activity
	 */
	protected void setActivity(Activity activity) {
		// Kept so inner tasks and listeners can pass this activity to the dialog helpers through
		// getActivity.
		mainActivity = activity;
	}

	/**
	 * メインアクティビティの取得
	 *
	 * @return Activity
	 */
	protected Activity getActivity() {
		return this.mainActivity;
	}

	/**
	 * 起動時に必ず処理されるメソッドです。 画面表示後に必ず処理を実行させたい処理を記述してください。
	 */
	@Override
	protected void initActivity() {
		// Order matters: the activity reference and the view lookups must exist before the
		// status-check task starts, because its callbacks show dialogs on getActivity() and later
		// work on the buttons.
		setActivity(this);
		initSetting();
		/** アプリステータスの確認 */
		new ViewCheckAppliStatus().execute();
	}

	/**
	 * 画面が遷移する際に処理されるメソッドです。 画面アニメーションに対応した終了処理を実行します。
	 */
	@Override
	protected void finishActivity() {
		// ボタン解放
		ApiUtility.cleanupView(imageButton);
		ApiUtility.cleanupBitmap(bannerBitmap);
		bannerBitmap = null;
		ApiUtility.cleanupView(newBadgeIconNews);
		ApiUtility.cleanupView(newBadgeIconCampaign);
		// The static campaign helper is told the screen is ending, closing the createButton and
		// setProvide calls made earlier in the chain.
		FuncCampaign.finish();
		// A news or campaign page left open (a link moved on) is released with the screen.
		closeNewsPage();
		buttonOnTouchListener = null;
		buttonOnClickListener = null;
		System.gc();
	}

	/**
	 * 次の画面へ遷移します。
	 */
	protected void moveNextActivity(View v) {
		Intent intent = null;

		switch (v.getId()) {
		case R.id.buuton_home_procon:
			// A continue payment flag of PAID (1) from the top data goes straight into the Unity
			// story scene with the gstory and scenario ids, stopping the menu music first. Any
			// other value, including the 0 that optInt gives for a missing key, opens the roadmap
			// at the continued genre and season/character.
			if (PAID == topContinuePaymentFlag) {
				intent = ViewEnum.UNITY.getIntent(getApplicationContext());
				intent.putExtra("put_extra_gstory_type_id", topContinueScenarioGstory);
				intent.putExtra("put_extra_scenario_id", topContinueScenarioId);
                ApiMediaMgr.stopMenuModeBGM();
			} else {
				intent = ViewEnum.ROADMAP.getIntent(getApplicationContext());
				intent.putExtra("put_extra_from_activity", ViewEnum.HOME);
				intent.putExtra("put_extra_from_continued", true);
				intent.putExtra("put_extra_genre_id", topContinueGenreId);
				intent.putExtra("put_extra_season_chara_id", topContinueSeasonCharaId);
			}
			break;
		case R.id.button_home_story:
			// Story starts from the prologue type and scenario ids read from the top data, on
			// season/character 1 and genre 1.
			intent = ViewEnum.ROADMAP.getIntent(getApplicationContext());

			intent.putExtra("put_extra_from_activity", ViewEnum.HOME);
			intent.putExtra("put_extra_gstory_type_id", prologueTypeId);
			intent.putExtra("put_extra_scenario_id", prologueScenarioId);

			intent.putExtra("put_extra_season_chara_id", 1);
			intent.putExtra("put_extra_genre_id", 1);
			break;
		case R.id.button_home_substory:
			// Substory opens story selection for the season id define.SUBSTORY.
			intent = ViewEnum.STORY_SELECT.getIntent(getApplicationContext());
			intent.putExtra("put_extra_season_id", define.SUBSTORY);
			break;
		case R.id.button_home_option:
			intent = ViewEnum.SETTING.getIntent(getApplicationContext());
			break;
		case R.id.button_home_help:
			intent = ViewEnum.HELP.getIntent(getApplicationContext());
			break;
		}

		// Home is finished after the next screen starts, so returning to home later creates a
		// fresh instance that reruns the whole start-up chain.
		startActivity(intent);
		finish();
	}

	/**
	 * リンクダイアログ選択時の処理
	 *
	 * @param actionId
	 */
	@Override
	public void webConnectDialogAction(int actionId) {
		// Maps the dialog action to a URI, then acts only if a network is connected; offline, the
		// choice is dropped with no message.
		String uri = null;
		boolean connectFailFlag = false;

		switch (actionId) {
		case ACTION_KOI_CATALOG:
			uri = "http://catalog.example/index/?";
			break;

		case ACTION_BANNER:
			uri = getTopBannerImageLink();
			break;

		case ACTION_OPEN_BROWSER:
			uri = getOpenBrowserUrl();
			break;

		case ACTION_FB:
			// The Facebook app is detected through its share activity. With it installed the page
			// opens through the app's fb scheme, otherwise through the web address.
			String activityName = isFaceBookApp();
			ApiTraceLog.LogD(getApplicationContext(), "activityName : " + activityName);

			// FBアプリがあればアプリで、無ければブラウザで開く
			if (activityName != null) {
				uri = "fb://page/156602444406116";
			} else {
				uri = "https://www.facebook.com/156602444406116";
			}

			break;

		}

		// The active network decides. No active network (null info) or one that is not connected
		// counts as offline.
		ConnectivityManager connectivityManger = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManger.getActiveNetworkInfo();

		if (null != info && info.isConnected()) {
			connectFailFlag = false;
		} else {
			connectFailFlag = true;
		}
		if (!connectFailFlag) {
			Intent intent = new Intent(getApplicationContext(), ViewHOMEPopUpWindow.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// The store-link helper gets the URI, fixed identifiers and the app user id. A URI
			// containing define.VLINK_PARAM then starts the pop-up window through
			// multiStartActivity. Any other URI first calls finishIncludeUnity and sets
			// VLViewUnityActivity.finishFlag before the pop-up starts.
			VLinkManager.openStoreLink(this, uri, "25", "77", ApiPreferences.loadAplUid(getApplicationContext()));
			if (uri.indexOf(define.VLINK_PARAM) != -1) {
				multiStartActivity(intent);
			} else {
				finishIncludeUnity();
				VLViewUnityActivity.finishFlag = true;
				startActivity(intent);
			}
		}
	}

	/**
	 *
	 * FaceBookアプリ存在確認
	 * @return　　FB-App存在すればアクテテビティ名　無ければNull
	 */
	private String isFaceBookApp() {
		// Queries every activity that handles a plain-text ACTION_SEND and returns the name of the
		// first one from the Facebook package, or null when none is found; only that share handler
		// is used to judge whether the app is installed.
		String strPackageName = "com.facebook.katana";
		String strFacebookActivityName = null;

		PackageManager pm = getApplicationContext().getPackageManager();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		List<ResolveInfo> riList = pm.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : riList) {
			ActivityInfo ai = ri.activityInfo;
			if (ai.packageName.equals(strPackageName)) {        // 投稿アプリのパッケージ名で判断
				strFacebookActivityName = ai.name;
				break;
			}
		}
		return strFacebookActivityName ;
	}

	/**
	 * 各種データを初期化します。
	 */
	protected void initSetting() {
		/** タッチイベントリスナのセット */
		buttonOnTouchListener = getButtonOnTouchListener();

		/** クリックイベントリスナのセット */
		buttonOnClickListener = getButtonOnClickListener();

		// Root of the home layout. The news/campaign overlay is added to it, and AsyncConnectTop
		// makes it visible.
		frameLayoutTop = (FrameLayout) findViewById(R.id.homeLayout);

		// imageButton starts as eight nulls, since it is built from the button fields while they
		// are still null. This loop fills each slot from buttonViewId at the same index, so the
		// two arrays must keep the same order for CONTINUE, EACH_LINK, CAMPAIGN and NEWS to hit
		// the right button.
		for (int i = 0, length = imageButton.length; i < length; i++) {
			imageButton[i] = (ImageButton) findViewById(buttonViewId[i]);
		}

		textHomeContinue = (TextView) findViewById(R.id.text_home_continue);
		imgPlay = (ImageView) findViewById(R.id.image_home_play);

		blackPermeationBg = (ImageView) findViewById(R.id.imageBlackPermeation);

		// 購入経路情報の初期化
		FuncBuyRoute.clearBuyRouteInfo(getApplicationContext());
	}

	/**
	 * お知らせ画像を設定します。
	 */
	protected void initScreenDrawable() {
		// Runs from the banner task when news is not auto-opened. FuncCampaign sets up the
		// campaign button with the shared listeners, the news button takes its picture from a
		// locally stored file, and every other button is shown and wired.
		for (int i = 0, length = imageButton.length; i < length; i++) {
			if (imageButton[i].getId() == R.id.button_home_campaign) { //キャンペーンの場合
				FuncCampaign.createButton(getApplicationContext(), imageButton[i], buttonOnClickListener, buttonOnTouchListener);
			} else if (imageButton[i].getId() == R.id.button_home_news){
				try {
					// On an IOException newsImgData keeps its earlier value, null on a first run.
					// The news button is still shown and wired but has no loaded image, and
					// touchAction gives it no press animation while the bytes are null.
					newsImgData = ApiBitmapByte.loadFileData(getApplicationContext(), NEWS_NAME);
				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				if(newsImgData != null) {
					imageButton[i].setImageBitmap(ApiBitmapByte.getBitmapFromByte(newsImgData));
				}
				imageButton[i].setVisibility(View.VISIBLE);
				imageButton[i].setOnClickListener(buttonOnClickListener);
				imageButton[i].setOnTouchListener(buttonOnTouchListener);

			} else {
				imageButton[i].setVisibility(View.VISIBLE);
				imageButton[i].setOnClickListener(buttonOnClickListener);
				imageButton[i].setOnTouchListener(buttonOnTouchListener);
			}
		}
		textHomeContinue.setText(topContinueScenarioName);
		textHomeContinue.setVisibility(View.VISIBLE); // コンティニュー
		imgPlay.setVisibility(View.VISIBLE);
		// isNewsButtonTap is true only after a news or campaign tap; AsyncDlTopBanner sets it to
		// false before auto-opening news.
		if (!isNewsButtonTap) {
			initScreenDrawableAnimetion();
		}

		// The badge views are looked up only here, so newBadgeIconNews and newBadgeIconCampaign
		// stay null until this method has run.
		newBadgeIconNews = (ImageView) findViewById(R.id.newsBadgeImg);
		FuncNewBadge.createViewNews(getApplicationContext(), newBadgeIconNews);
		newBadgeIconCampaign = (ImageView) findViewById(R.id.campaignBadgeImg);
		FuncNewBadge.createViewCampaign(getApplicationContext(),newBadgeIconCampaign);
	}
	/**
	 * ボタンの表示アニメーションを開始します。
	 */
	protected void initScreenDrawableAnimetion() {
		// Reads every button from the layout again, then animates by id: continue slides in from
		// three widths to the left, story and substory fade in, and the banner slides up from two
		// heights below. Help, option, campaign and news appear without animation.
		for (int i = 0, length = imageButton.length; i < length; i++) {
			imageButton[i] = (ImageButton) findViewById(buttonViewId[i]);
			switch (imageButton[i].getId()) {

			case R.id.buuton_home_procon: // コンティニュー
				startSlide(imageButton[i], -3f, 0f, 300);
				break;
			case R.id.button_home_story: // プロローグ

				startFadeIn(imageButton[i], 300);
				break;

			case R.id.button_home_substory:

				startFadeIn(imageButton[i], 300);
				break;

			case R.id.button_home_eachlink:

				startSlide(imageButton[i], 0f, 2f, 400);
				break;

			default:
				break;
			}

			// Called on each of the eight passes, but startSlide does nothing for a view that
			// already holds an animation, so the play icon and continue label are animated once.
			startSlide(imgPlay, -3f, 0f, 300);
			startSlide(textHomeContinue, -3f, 0f, 300);
		}
	}

	/**
	 * バナー画像を表示します。
	 */
	protected void initBanner() {
		// Does nothing when the banner download failed or was skipped, so the banner button keeps
		// whatever state the layout gave it.
		if (bannerBitmap != null) {
			ApiTraceLog.LogD(getApplicationContext(), "initBanner : START");
			// The slot is read from the layout again, then given the downloaded bitmap and the
			// shared listeners and made visible.
			imageButton[EACH_LINK] = (ImageButton) findViewById(R.id.button_home_eachlink);
			imageButton[EACH_LINK].setImageBitmap(bannerBitmap);
			imageButton[EACH_LINK].setOnClickListener(buttonOnClickListener);
			imageButton[EACH_LINK].setOnTouchListener(buttonOnTouchListener);
			imageButton[EACH_LINK].setVisibility(View.VISIBLE);
			ApiTraceLog.LogD(getApplicationContext(), "initBanner : END");
		}
	}

	/**
	 * 地いきパスの取得
	 *
	 * @return topGuideImagePath
	 */
	protected String getTopBannerImagePath() {
		// Filled from lead_img_path. A null or empty value makes AsyncDlTopBanner skip the
		// download.
		return topGuideImagePath;
	}

	/**
	 * 地いきパスのセット
	 *
	 * @param topGuideImagePath
	 */
	protected void setTopBannerImagePath(String topGuideImagePath) {
		this.topGuideImagePath = topGuideImagePath;
	}

	/**
	 * 地いきリンクの取得
	 *
	 * @return topGuideImageUrl
	 */
	protected String getTopBannerImageLink() {
		// Filled from lead_url; webConnectDialogAction opens it for ACTION_BANNER.
		return topGuideImageUrl;
	}

	/**
	 * 地いきバナーイメージリンクのセット
	 *
	 * @param topGuideImageUrl
	 */
	protected void setTopBannerImageLink(String topGuideImageUrl) {
		this.topGuideImageUrl = topGuideImageUrl;
	}

	/**
	 * ニュースファイル名のセット
	 *
	 * @param topNewsDisplayFileName
	 */
	protected void setTopNewsDisplayFileName(String topNewsDisplayFileName) {
		// news_filename from the top data; FuncNewBadge builds the news page URL from it.
		this.topNewsDisplayFileName = topNewsDisplayFileName;
	}
	/**
	 * ニュース開閉フラグのセット
	 *
	 * @param topNewsDisplayFlag
	 */
	protected void setTopNewsDisplayFlag(int topNewsDisplayFlag) {
		// news_flag from the top data. A value of 1 while the stored news flag is still 0 opens
		// the news page automatically once.
		this.topNewsDisplayFlag = topNewsDisplayFlag;
	}
	/**
	 * 最終更新日のセット
	 * @param topDlLastUpdateDate
	 */
	protected void setTopDlLastUpdateDate(int topDlLastUpdateDate) {
		// last_update from the top data, compared with the stored update date in
		// AsyncConnectTop.onPostExecute.
		this.topDlLastUpdateDate = topDlLastUpdateDate;
	}

	/** setter **/
	protected void setTopContinueScenarioGstory(int topContinueScenarioGstory) {
		// These setters are called by AsyncConnectTop.readCallBackData on its background thread.
		// moveNextActivity and initScreenDrawable read the values on the UI thread after that task
		// has finished.
		this.topContinueScenarioGstory = topContinueScenarioGstory;
	}

	protected void setTopContinueGenreId(int topContinueGenreId) {
		this.topContinueGenreId = topContinueGenreId;
	}

	protected void setTopContinueSeasonCharaId(int topContinueSeasonCharaId) {
		this.topContinueSeasonCharaId = topContinueSeasonCharaId;
	}

	protected void setTopContinueScenarioName(String topContinueScenarioName) {
		this.topContinueScenarioName = topContinueScenarioName;
	}

	protected void setTopContinueScenarioId(int topContinueScenarioId) {
		this.topContinueScenarioId = topContinueScenarioId;
	}

	protected void setTopContinuePaymentFlag(int topContinuePaymentFlag) {
		this.topContinuePaymentFlag = topContinuePaymentFlag;
	}

	protected void setPrologueTypeId(int prologueTypeId) {
		this.prologueTypeId = prologueTypeId;
	}

	protected void setPrologueScenarioId(int prologueScenarioId) {
		this.prologueScenarioId = prologueScenarioId;
	}

	/**
	 * キャンペーン・お知らせ画面の表示処理
	 *
	 * @param flg
	 */
	// 画像と背景とXボタン、webview
	@SuppressLint("SetJavaScriptEnabled")
	protected void internalWebviewDrawable(int flg) {
		// Builds the overlay. It inflates the WebView layout on top of the home layout, wires the
		// close button and loads the news or campaign page. It then strips the listeners from
		// every home button and shows the dimming layer, so only the overlay reacts.
		ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：internalWebviewDrawable：START");

		setInflater();
		//xボタン
		buttonClose = (ImageButton) findViewById(R.id.buttonClose);
		// The close button lives in the inflated overlay, so findViewById finds it only after
		// setInflater; its click reaches the buttonClose branch of clickAction.
		buttonClose.setOnClickListener(buttonOnClickListener);
		buttonClose.setOnTouchListener(buttonOnTouchListener);

		//webview
		internalWebView = createDefaultSettingWebView(R.id.newsWebView);
		internalWebView.setVerticalScrollBarEnabled(true);
		internalWebView.requestFocus(View.FOCUS_DOWN);

		internalWebView.setWebViewClient(createWebViewClient());
		String url = null;
		// NEWS_PAGE builds the URL through FuncNewBadge from the news file name and the badge
		// view. Any other flag, as for CANPAIGN_PAGE, formats define.url_campaign with the stored
		// app user id.
		if (flg == NEWS_PAGE) {
			url = FuncNewBadge.getNewBadgeNewsUrl(getApplicationContext(), topNewsDisplayFileName, newBadgeIconNews);
		} else {
			url = String.format(define.url_campaign, ApiPreferences.loadAplUid(getApplicationContext()));
		}
		ApiTraceLog.LogD(getApplicationContext(), "url" + url);
		internalWebView.loadUrl(url);

		// The null check covers slots not filled yet; the close branch of clickAction puts the
		// listeners back.
		for (int i = 0, length = imageButton.length; i < length; i++) {
			if (imageButton[i] != null) {
				imageButton[i].setOnClickListener(null);
				imageButton[i].setOnTouchListener(null);
			}
		}

		blackPermeationBg.setVisibility(View.VISIBLE);

		ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：internalWebviewDrawable：end");
	}

	/**
	 * WebViewClientを作成します。
	 *
	 * @return WebViewClient
	 */
	protected WebViewClient createWebViewClient() {
		// Every URL the page tries to open is intercepted and true is returned, so the WebView
		// never navigates by itself. The branches are tested in order and the first match wins. A
		// page kept in the overlay is loaded explicitly and hidden until onPageFinished.
		return new WebViewClient() {
			// Cleared by onReceivedError and never set again inside this client, so after one
			// error no later page through it becomes visible. Each internalWebviewDrawable call
			// creates a new client, which starts with the flag set.
			boolean webConnectFlag = true;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "shouldOverrideUrlLoading：");
				startSE(url);
				String actionPackage = ApiUtility.getParameterValue(url, "app_id");
				// The whole URL must match the image download pattern; the user is then offered to
				// save the picture through AsyncDlSaveStill.
				if (Pattern.matches(URL_DOWNLOAD_IMAGES, url)) {
					ApiCreateDialog.showTwoButtonDialog(getActivity(), define.IMG_SAVE_TITLE, define.COMMON_YES, define.COMMON_NO,
							new stillDialogOnClickListener(url));
					ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "shouldOverrideUrlLoading：END");
				} else if (getNextViewId(url) != 0) {
					Intent intent = getIntentNavigation(url);
					startActivity(intent);
					finish();
				} else if (!("".equals(actionPackage))) {
					try {
						// 指定パッケージ名の端末情報を取得
						ApplicationInfo appInfo = getPackageManager().getApplicationInfo(actionPackage, PackageManager.GET_META_DATA);
						ApiCreateDialog.showTwoButtonDialog(getActivity(), define.EXPRESSION_APPLI_MSG, define.COMMON_OK, define.COMMON_NO,
								new AppliStartOnClickListener(appInfo.packageName));
					} catch (NameNotFoundException e) {
						// 存在しなかったらストアへ誘導する
						openBrowserUrl = "market://details?id=" + actionPackage;
						ApiCreateDialog.showTwoButtonDialog(getActivity(), define.EXPRESSION_STORE_MSG, define.COMMON_YES, define.COMMON_NO, new WebSiteOnClickListener(
								ACTION_OPEN_BROWSER));
					}
				} else if (checkAppliNameLink(url)) {
					try {
						// The install check uses a package name made of a fixed prefix plus
						// judge_app_scheme. If installed, the full-view screen opens with the URL.
						// If not, the overlay reloads define.url_appli_name_link filled with
						// no_inst_tmpl and the app user id.
						String appScheme = "com.renralia.g." + ApiUtility.getParameterValue(url, "judge_app_scheme");
						// 指定パッケージ名の端末情報を取得
						getPackageManager().getApplicationInfo(appScheme, PackageManager.GET_META_DATA);
						Intent intent = ViewEnum.FULL_VIEW.getIntent(getApplicationContext());
						intent.putExtra("put_extra_full_view_url", url);
						startActivity(intent);
						finish();
					} catch (NameNotFoundException e) {
						String noInstTemplate = ApiUtility.getParameterValue(url, "no_inst_tmpl");
						String callbackUrl = String.format(define.url_appli_name_link, noInstTemplate, ApiPreferences.loadAplUid(getApplicationContext()));
						internalWebView.loadUrl(callbackUrl);
					}
				} else if (checkFullViewLink(url)) {
					// Full-view links leave home for the FULL_VIEW screen, which receives the
					// whole URL.
					Intent intent = ViewEnum.FULL_VIEW.getIntent(getApplicationContext());
					intent.putExtra("put_extra_full_view_url", url);
					startActivity(intent);
					finish();
				} else if (FuncNewBadge.checkBadgeActionLink(url)) {
					// Badge links load the page that FuncNewBadge builds from badge_action and
					// badge_path, hidden until it finishes loading.
					String badgeType = ApiUtility.getParameterValue(url, "badge_action");
					String badgePath = ApiUtility.getParameterValue(url, "badge_path");
					String badgeUrl = FuncNewBadge.getNewBadgeTypeUrl(getApplicationContext(), badgeType, badgePath);
					internalWebView.loadUrl(badgeUrl);
					internalWebView.setVisibility(View.INVISIBLE);
				} else if (url.contains(EXTERNAL_LINK_URL)) {
					// Everything after the marker becomes the browser URL:
					// "...&external_link_url=REST" gives "REST", taken as is with no decoding.
					int index = url.indexOf(EXTERNAL_LINK_URL);
					index += EXTERNAL_LINK_URL.length();
					openBrowserUrl = url.substring(index);
					ApiCreateDialog.showTwoButtonDialog(getActivity(), define.EXPRESSION_WEBSITE_MSG, define.COMMON_YES, define.COMMON_NO,
							new WebSiteOnClickListener(ACTION_OPEN_BROWSER));
				} else if (!checkOutsideLink(url)) {
					// Links that checkOutsideLink rejects are offered to the external browser
					// unchanged.
					openBrowserUrl = url;
					ApiCreateDialog.showTwoButtonDialog(getActivity(), define.EXPRESSION_WEBSITE_MSG, define.COMMON_YES, define.COMMON_NO,
							new WebSiteOnClickListener(ACTION_OPEN_BROWSER));
				} else if (url.contains("/kcafe_en/cgi-bin/connect_appli/link.cgi")){
					// This link path gets its own confirmation text (define.TEXT_KCAFE_LINK)
					// before it opens in the browser.
					openBrowserUrl = url;
					ApiCreateDialog.showTwoButtonDialog(getActivity(), define.TEXT_KCAFE_LINK, define.COMMON_YES, define.COMMON_NO,
							new WebSiteOnClickListener(ACTION_OPEN_BROWSER));
				}
					else {
					// Any other link stays inside the overlay; the view stays hidden until
					// onPageFinished shows it again.
					internalWebView.loadUrl(url);
					internalWebView.setVisibility(View.INVISIBLE);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onPageFinished：START");
				// Shows the WebView only while this client has seen no error.
				if (webConnectFlag) {
					internalWebView.setVisibility(View.VISIBLE);
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onPageFinished：END");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onReceivedError：START");
				// Hides the failed page. The dimming layer and close button remain, so the user
				// can still close the overlay.
				internalWebView.setVisibility(View.INVISIBLE);
				webConnectFlag = false;
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onReceivedError：END");
			};
		};
	}

	/**
	 * inflateされたViewを設定
	 */
	protected void setInflater() {

		// Inflates a fresh overlay on each call and adds it as a child of the home layout;
		// removeInflater takes it out again.
		frameLayoutNews = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.internal_webview, null);
		frameLayoutTop.addView(frameLayoutNews);
		frameLayoutNews.setVisibility(View.VISIBLE);
	}

	/**
	 * inflateを解除
	 */
	protected void removeInflater() {
		// Expects frameLayoutNews to be non-null; closeNewsPage checks this before calling.
		frameLayoutNews.setVisibility(View.GONE);
		frameLayoutTop.removeView(frameLayoutNews);
		frameLayoutNews = null;
	}

	/**
	 * ニュース画面を閉じます
	 */
	protected void closeNewsPage() {
		// Null checks let this run both from the close button and from finishActivity when no
		// overlay is open. The WebView is released before its parent overlay is removed.
		if (internalWebView != null) {
			unregisterForContextMenu(internalWebView);
			ApiUtility.cleanupView(internalWebView);
			internalWebView = null;
		}

		ApiUtility.cleanupView(buttonClose);
		buttonClose = null;

		if (frameLayoutNews != null) {
			removeInflater();
		}
		System.gc();
	}

	/**
	 * topダウンロード
	 */
	protected void doConnectTop() {
		// Second stage of the start-up chain, started by ViewCheckAppliStatus only when neither
		// maintenance nor a forced update applies.
		new AsyncConnectTop().execute();
	}

	/**
	 * 地域バナーを取得する
	 */
	protected void doGetTopBanner() {
		// Third stage, started by AsyncConnectTop when no re-download is needed.
		new AsyncDlTopBanner().execute();
	}

	/**
	 * AsyncTask：スチル画像保存処理
	 *
	 */
	protected class AsyncDlSaveStill extends AsyncTask<String, Integer, Void> {

		/**
		 * 描画前の処理
		 */
		@Override
		protected void onPreExecute() {
			// Shows the base class's processing indicator; onPostExecute removes it.
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：START");
			/** 処理中の表示アイコン表示 */
			setIndicator();

			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：END");
		}

		/**
		 * スチル画像取得処理
		 */
		@Override
		protected Void doInBackground(String... params) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");
			// params[0] is the image URL passed in by stillDialogOnClickListener.
			getStill(params[0]);
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");
			return null;
		}

		/**
		 * 進行状態の表示（ダイアログの表示）
		 */
		@Override
		protected void onProgressUpdate(Integer... actionId) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：START");
			// appliEndFlag is set once the user has chosen to end after an error; no more dialogs
			// are raised while it is set.
			if (!appliEndFlag) {
				callDialog(actionId[0]);
			}
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：END");
		}

		/**
		 * 描画後の処理
		 */
		@Override
		protected void onPostExecute(Void result) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：START");

			if (!appliEndFlag) {
				// The completion dialog appears unless the app is ending; the indicator is removed
				// either way.
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.IMG_SAVE_COMPLEATE, define.COMMON_OK, new stillSaveOkDialogOnClickListener());
			}
			removeIndicator();

			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：END");
		}

		/**
		 * 画像を取得し、SDカードに保存する
		 */
		protected void getStill(String urlWithFile) {
			ApiTraceLog.LogD(getApplicationContext(), "getStill：START");
			// Retries until the image is saved or waitDialog returns false. Each failure publishes
			// one dialog code: null data gives a retry dialog, or the connection error once
			// connectRetryCount is 4; undecodable bytes give the app error; any exception gives
			// the data error.
			for (;;) {
				try {
					//URLからファイルを取得

					byte[] callBackData = ApiGetBinaryFromServer.getBinaryFromFullPath(urlWithFile);
					if (callBackData != null) {
						ApiTraceLog.LogD(getApplicationContext(), "getStill：GET DATA");
						Bitmap still_img = ApiBitmapByte.getBitmapFromByte(callBackData, 0, callBackData.length);
						if (still_img != null) {
							// Name and extension come from the URL's tail: for ".../abc.png" the
							// name is "abc" and the extension ".png", dot included.
							String still_img_name = urlWithFile.substring(urlWithFile.lastIndexOf("/") +1, urlWithFile.lastIndexOf("."));
							String still_extension = urlWithFile.substring(urlWithFile.lastIndexOf("."), urlWithFile.length());
							ApiSdCardMgr.saveSdCard(getApplicationContext(), still_img, still_img_name, still_extension);
							ApiTraceLog.LogD(getApplicationContext(), "getStill：RESOLVE DATA");
							break;
						} else {
							ApiTraceLog.LogD(getApplicationContext(), "getStill：NOT RESOLVE DATA");
							publishProgress(DIALOG_APPLI_ERROR);
						}
					} else {
						// connectRetryCount is shared with the start-up tasks and raised by
						// appliRetryAction on each Yes. Starting from 0, failures at counts 0 to 3
						// offer a retry, and the fifth failure in a row (count 4) shows the final
						// connection error.
						if (connectRetryCount == 4) {
							publishProgress(DIALOG_CONNECT_ERROR);
						} else {
							publishProgress(DIALOG_CONNECT_RETRY);
						}
					}

				} catch (Exception e) {
					publishProgress(DIALOG_DATA_ERROR);
				}
				if (!waitDialog()) {
					return;
				}
			}
			ApiTraceLog.LogD(getApplicationContext(), "getStill：END");
		}

		/**
		 * ダイアログを表示します
		 *
		 * @param actionId
		 */
		protected void callDialog(Integer actionId) {
			// Only the retry code offers Yes/No. The other three codes show a single OK dialog
			// with the error listener.
			if (actionId == DIALOG_CONNECT_RETRY) {
				ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY, define.COMMON_YES, define.COMMON_NO, new AppliRetryDialogOnClickListener());

			} else if (actionId == DIALOG_CONNECT_ERROR) {
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());

			} else if (actionId == DIALOG_APPLI_ERROR) {
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());

			} else if (actionId == DIALOG_DATA_ERROR) {
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());

			}
		}
	}

	/**
	 * stillダイアログのOKボタンを押したときの処理
	 */
	class stillSaveOkDialogOnClickListener implements DialogInterface.OnClickListener {
		public stillSaveOkDialogOnClickListener() {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * stillダイアログを出す
	 */
	class stillDialogOnClickListener implements DialogInterface.OnClickListener {

		String stillUrl = null;

		public stillDialogOnClickListener(String url) {
			stillUrl = url;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button starts the download; the dialog is dismissed on either
			// choice.
			if (DialogInterface.BUTTON_POSITIVE == which) {
				new AsyncDlSaveStill().execute(stillUrl);
			}
			dialog.dismiss();
		}
	}

	/**
	 * AsyncTask：トップバナー取得処理
	 */
	protected class AsyncDlTopBanner extends AsyncTask<Void, Integer, Void> {

		/** 画面名 */
		private static final String VIEW_NAME = "AsyncDlTopBanner";

		/** ダウンロードリトライ回数 */
		private int retryCount = 0;

		/**
		 * トップバナー取得処理
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// VIEW_NAME here is the task's own constant, which hides the activity's field of the
			// same name.
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");
			getTopBanner();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");
			return null;
		}

		/**
		 * 描画後の処理
		 */
		@Override
		protected void onPostExecute(Void result) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：START");
			ApiTraceLog.LogD(getApplicationContext(), "bannerBitmap : " + bannerBitmap);

			// initBanner runs first, so the banner is in place whichever branch follows.
			initBanner();

			// 初回のみニュースを自動で開く
			if(topNewsDisplayFlag == 1 && ApiPreferences.loadAppliNewsFlag(getApplicationContext()) == 0){
				ApiPreferences.saveAppliNewsFlag(getApplicationContext(), 1);
				isNewsButtonTap = false;
				internalWebviewDrawable(NEWS_PAGE);
			}else {
				initScreenDrawable();
			}
			// Removes the custom indicator that ViewCheckAppliStatus.onPreExecute put up, ending
			// the start-up chain's loading state.
			removeCustomIndicator();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：END");
		}

		/**
		 * バナー画像を取得する
		 */
		protected void getTopBanner() {
			// A null or empty lead_img_path skips the download, so bannerBitmap stays null.
			if (getTopBannerImagePath() != null && getTopBannerImagePath().length() > 0) {
				ApiTraceLog.LogD(getApplicationContext(), "getTopBanner：START");
				// No dialogs here. Failed or undecodable attempts are logged and retried at once
				// until retryCount reaches define.MAX_CONNECT_LIMIT, so there are at most
				// MAX_CONNECT_LIMIT + 1 attempts; with a limit of 3 they run at retryCount 0, 1, 2
				// and 3.
				for (;;) {
					try {
						//URLからファイルを取得
						byte[] callBackData = ApiGetBinaryFromServer.getBinaryFromFullPath(getTopBannerImagePath());
						if (callBackData != null) {
							ApiTraceLog.LogD(getApplicationContext(), "getTopBanner：GET DATA");
							// Written on the background thread; onPostExecute reads it on the UI
							// thread after doInBackground has returned.
							bannerBitmap = ApiBitmapByte.getBitmapFromByte(callBackData);
							if (bannerBitmap != null) {
								ApiTraceLog.LogD(getApplicationContext(), "getTopBanner：RESOLVE DATA");
								break;
							} else {
								ApiTraceLog.LogD(getApplicationContext(), "getTopBanner：NOT RESOLVE DATA");
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						FuncSendError.writeLog(getApplicationContext(), e);
					}
					ApiTraceLog.LogD(getApplicationContext(), "retryCount : " + retryCount);
					if (retryCount >= define.MAX_CONNECT_LIMIT) {
						break;
					}
					retryCount++;
				}
				ApiTraceLog.LogD(getApplicationContext(), "getTopBanner：END");
			}
		}
	}

	/**
	 * アプリイベント開始アクション選択時の処理
	 *
	 * @param dialog
	 * @param which
	 */
	@Override
	public void appliEndAction(DialogInterface dialog, int which) {
		// Ends after an error dialog. appliEndFlag keeps the tasks' onProgressUpdate and
		// onPostExecute from going on.
		appliEndFlag = true;
		finishByError();
		dialog.dismiss();
	}

	/**
	 * アプリイベント開始リトライ選択時の処理
	 *
	 * @param dialog
	 * @param which
	 */
	@Override
	public void appliRetryAction(DialogInterface dialog, int which) {
		if (DialogInterface.BUTTON_POSITIVE == which) {
			// Yes raises the shared connectRetryCount, which moves the worker loops toward the
			// final connection error at 4, and clears the inherited dialogWaitFlag. No ends the
			// app the same way as appliEndAction.
			connectRetryCount++;
			dialogWaitFlag = false;
		} else if (DialogInterface.BUTTON_NEGATIVE == which) {
			appliEndFlag = true;
			finishByError();
		}
		dialog.dismiss();
	}

	/**
	 * ブラウザに表示するurlの格納
	 *
	 * @param openUrl
	 */
	protected void setOpenBrowserUrl(String openUrl) {
		// Set by the WebView client before it shows an ACTION_OPEN_BROWSER dialog.
		openBrowserUrl = openUrl;
	}

	/**
	 * ブラウザに表示するurlの取得
	 */
	protected String getOpenBrowserUrl() {
		// Read by webConnectDialogAction for ACTION_OPEN_BROWSER.
		return openBrowserUrl;
	}

	/**
	 *
	 * スライドアニメーション
	 * @param target ターゲットビュー
	 * @param fromX X軸の開始点
	 * @param fromY Y軸の開始点
	 */
	protected void startSlide(View target, float fromX, float fromY, int lateTime) {
		// Slides from an offset, in multiples of the view's own size, back to its laid-out place
		// over 350 ms, starting after lateTime ms. fromX -3 starts three widths to the left; fromY
		// 2 starts two heights below. A view that already has an animation is left alone.
		if (target.getAnimation() == null) {
			TranslateAnimation trans = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, fromX,
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, fromY,
					TranslateAnimation.RELATIVE_TO_SELF, 0f);

			trans.setDuration(350);
			trans.setStartOffset(lateTime);
			target.startAnimation(trans);

		}
	}

	/**
	 * フェードインアニメーション
	 *
	 * @param target ターゲットビュー
	 */
	protected void startFadeIn(View target, int lateTime) {
		// Fades from fully transparent to opaque over 500 ms after lateTime ms, again skipping
		// views that already hold an animation.
		if (target.getAnimation() == null) {
			AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
			alpha.setDuration(500);
			alpha.setStartOffset(lateTime);
			target.startAnimation(alpha);
		}
	}

	/**
	 *
	 * 遷移先のビューIDの取得
	 *
	 * @param url
	 * @return　ビューID
	 */
	protected int getNextViewId(String url) {
		// Returns 0 when view_id is missing or not an integer, and the WebView client reads 0 as
		// "no screen change". "view_id=19" gives 19; "view_id=abc" gives 0.
		int viewId = 0;
		String viewString = ApiUtility.getParameterValue(url, "view_id");
		try {
			viewId = Integer.parseInt(viewString);
		} catch (NumberFormatException e) {
			// nop
		}
		return viewId;
	}

	/**
	 * 各画面に遷移するIntentを返す
	 *
	 * @param url
	 * @return Intent
	 */
	protected Intent getIntentNavigation(String url) {
		Intent intent;
		// Reached from the WebView client after getNextViewId found a non-zero view_id. Ids other
		// than 1, 4, 7, 9, 18 and 19 fall back to HOME.
		Map<String, String> paramMap = ApiUtility.splitParameter(url);

		String viewId = paramMap.get("view_id");
		if (viewId.equals("1")) {
			// HOME
			intent = ViewEnum.HOME.getIntent(getApplicationContext());
		} else if (viewId.equals("4")) {
			// STRRY ロードマップ
			intent = ViewEnum.ROADMAP.getIntent(getApplicationContext());
			intent.putExtra("put_extra_from_activity", ViewEnum.HOME);
			intent.putExtra("put_extra_from_news", true);
			// Missing or bad parameters take their defaults through getParamValue. For example
			// "view_id=4&genre_id=2" opens the roadmap at genre 2 and season/character 1, and
			// FuncBuyRoute copies the purchase-route parameters.
			intent.putExtra("put_extra_season_chara_id", getParamValue(paramMap, "select_char_no", 1));
			intent.putExtra("put_extra_genre_id", getParamValue(paramMap, "genre_id", 1));
			FuncBuyRoute.addBuyRouteInfo(getApplicationContext(), intent, paramMap);
		} else if (viewId.equals("7")) {
			// STRRY UNITY
			intent = ViewEnum.UNITY.getIntent(getApplicationContext());
			// "view_id=7&scenario_id=12" starts Unity scenario 12 with gstory 1; the menu music
			// stops first.
			intent.putExtra("put_extra_scenario_id", getParamValue(paramMap, "scenario_id", 0));
			intent.putExtra("put_extra_gstory_type_id", getParamValue(paramMap, "gstory_id", 1));
            ApiMediaMgr.stopMenuModeBGM();
		} else if (viewId.equals("9")) {
			// 有料サブストーリー　しおり詳細
			intent = ViewEnum.EXTRA_STORY_INTRO.getIntent(getApplicationContext());
			// Without season_id the intro opens for define.SUBSTORY, and a back marker of 1 is
			// passed along.
			intent.putExtra("put_extra_season_id", getParamValue(paramMap, "season_id", define.SUBSTORY));
			intent.putExtra("put_extra_gstory_type_id", getParamValue(paramMap, "gstory_id", 1));
			intent.putExtra("put_extra_story_intro_back", 1);
			FuncBuyRoute.addBuyRouteInfo(getApplicationContext(), intent, paramMap);
		} else if (viewId.equals("18")) {
			// 汎用WebView

			intent = ViewEnum.GENERICWEB.getIntent(getApplicationContext());
		} else if (viewId.equals("19")) {
			// 関係性ランキング画面
			intent = ViewEnum.CORRELATION.getIntent(getApplicationContext());
		} else {
			intent = ViewEnum.HOME.getIntent(getApplicationContext());
		}
		return intent;
	}

	/**
	 * パラメータを取得する
	 *
	 * @param paramMap
	 * @param key
	 * @param defaltValue
	 * @return
	 */
	protected int getParamValue(Map<String, String> paramMap, String key, int defaltValue) {
		// A present key whose value is not an integer hits the general catch and returns the
		// default: {"gstory_id":"x"} with default 1 gives 1.
		if (paramMap.containsKey(key)) {
			try {
				return Integer.parseInt(paramMap.get(key));
			} catch (Exception e) {
				return defaltValue;
			}
		} else {
			return defaltValue;
		}
	}

	/**
	 * アプリ起動ダイアログクリック時のリスナークラス
	 */
	protected class AppliStartOnClickListener extends ApiDialogClickListener {

		/** 起動するアプリのパッケージ名 */
		private String packageName = "";

		public AppliStartOnClickListener(String packageName) {
			this.packageName = packageName;
		}

		@Override
		protected void clickPositive(DialogInterface dialog, int which) {
			PackageManager pm = ViewHOME.this.getPackageManager();
			// Launch intent for the installed package that shouldOverrideUrlLoading found, started
			// in a new task before home finishes.
			Intent intent = pm.getLaunchIntentForPackage(packageName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ViewHOME.this.startActivity(intent);
			ViewHOME.this.finish();
		}

		@Override
		protected void clickNegative(DialogInterface dialog, int which) {

		}
	}

	/**
	 * AsyncTask：トップ接続処理
	 *
	 */
	protected class AsyncConnectTop extends AsyncTask<Void, Integer, Void> {

		/**
		 * 描画前処理
		 */
		@Override
		protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：START");
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：END");
		}

		/**
		 * HOMEトップダウンロード処理
		 */
		@Override
		protected Void doInBackground(Void... params) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");
			getTopConnectData();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");

			return null;
		}

		/**
		 * 進行状態の表示（ダイアログの表示）
		 */
		@Override
		protected void onProgressUpdate(Integer... apiKind) {
			callDialog(apiKind[0]);
		}

		/**
		 * 描画後の処理
		 */
		@Override
		protected void onPostExecute(Void result) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：START");
			// With appliEndFlag set nothing more happens and the chain stops here.
			if (!appliEndFlag) {
				// プレリュード直後のチェック
				Bundle buldle = getIntent().getExtras();

				// When the download screen returns with put_extra_dl_finish_flag, the server's
				// last_update is stored first, so the check below does not send the user straight
				// back to the download.
				if (buldle != null && buldle.getBoolean("put_extra_dl_finish_flag", false)) {
					ApiPreferences.saveUpdateDate(getApplicationContext(), topDlLastUpdateDate);
				}

				// ダウンロード日の更新日チェック
				if (ApiPreferences.loadUpdateDate(getApplicationContext()) < topDlLastUpdateDate
						|| ApiPreferences.loadReDownloadFlag(getApplicationContext())) {
					ApiPreferences.saveReDownloadFlag(getApplicationContext(), false);
					ApiPreferences.saveUpdateDate(getApplicationContext(), topDlLastUpdateDate);

					Intent intent = ViewEnum.FIRST_DOWNLOAD.getIntent(getApplicationContext());
					startActivity(intent);
					finish();
					removeCustomIndicator();
					return;
				} else {

					frameLayoutTop.setVisibility(View.VISIBLE);
					doGetTopBanner();
				}
			}

			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：END");
		}

		/**
		 * GETデータの取得
		 */
		protected void getTopConnectData() {
			ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：START");
			// Same loop as getStill. Status bytes that parse end the loop; unparsable data or
			// exceptions publish error codes; null data offers a retry until connectRetryCount is
			// 4. A false waitDialog ends the task.
			for (;;) {
				try {
					byte[] callBackData = ApiDlGetStatus.getStatus(getApplicationContext());
					if (callBackData != null) {
						ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：GET DATA");
						if (readCallBackData(callBackData)) {
							ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：RESOLVE DATA");
							break;
						} else {
							ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：NOT RESOLVE DATA");
							publishProgress(DIALOG_APPLI_ERROR);
						}
					} else {
						if (connectRetryCount == 4) {
							publishProgress(DIALOG_CONNECT_ERROR);
						} else {
							publishProgress(DIALOG_CONNECT_RETRY);
						}
					}

				} catch (JSONException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
					publishProgress(DIALOG_DATA_ERROR);
				} catch (Exception e) {
					FuncSendError.writeLog(getApplicationContext(), e);
					publishProgress(DIALOG_DATA_ERROR);
				}
				if (!waitDialog()) {
					return;
				}
			}
			ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：END");
		}

		/**
		 * GETデータを各データにセットします。
		 *
		 * @param callBackData
		 * @return resultFlag
		 */
		protected boolean readCallBackData(byte[] callBackData) {
			// A null JSON object still returns true and leaves earlier field values in place.
			// optInt and optString give 0 and "" for absent keys, so a missing
			// continue_payment_flag sends continue to the roadmap.
			boolean resultFlag = true;
			// CBDデータをJSONオブジェクトに変換
			try {

				JSONObject jsonObject = ApiCreateWiget.returnEncodingCode(callBackData);

				if (jsonObject != null) {
					setTopBannerImagePath(jsonObject.optString("lead_img_path"));
					setTopBannerImageLink(jsonObject.optString("lead_url"));
					setTopNewsDisplayFileName(jsonObject.optString("news_filename"));
					setTopNewsDisplayFlag(jsonObject.optInt("news_flag"));
					setTopDlLastUpdateDate(jsonObject.optInt("last_update"));
					setTopContinueScenarioGstory(jsonObject.optInt("continue_gstory"));
					setTopContinueGenreId(jsonObject.optInt("continue_genre_id"));
					setTopContinueSeasonCharaId(jsonObject.optInt("continue_season_chara_id"));
					setTopContinueScenarioName(jsonObject.optString("continue_scenario_name"));
					setTopContinueScenarioId(jsonObject.optInt("continue_scenario_id"));
					setTopContinuePaymentFlag(jsonObject.optInt("continue_payment_flag"));

					setPrologueTypeId(jsonObject.optInt("type"));
					// The prologue ids are also copied to static fields on define, so code outside
					// this activity can see them.
					define.prologueTypeId= jsonObject.optInt("type");
					setPrologueScenarioId(jsonObject.optInt("id"));
					define.prologueScenarioId= jsonObject.optInt("id");
					//CP広告設定
					FuncCampaign.setProvide(getApplicationContext(), (jsonObject.optInt("invite_display_flag") == 1));

					//new badge 処理
					FuncNewBadge.deployNewBadgeData(getApplicationContext(), jsonObject.optJSONObject("new_badge"));
				}
			} catch (UnsupportedEncodingException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
				resultFlag = false;
			} catch (JSONException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
				resultFlag = false;
			}
			return resultFlag;
		}

		/**
		 * ダイアログを表示します
		 *
		 * @param dialogId
		 */
		protected void callDialog(Integer dialogId) {
			// Only the retry code offers Yes/No; the three error codes show a single OK dialog.
			switch (dialogId) {
			case DIALOG_CONNECT_RETRY:
				ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY, define.COMMON_YES, define.COMMON_NO, new AppliRetryDialogOnClickListener());
				break;
			case DIALOG_CONNECT_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());
				break;
			case DIALOG_APPLI_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());
				break;
			case DIALOG_DATA_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());
				break;
			}
		}
	}

	/**
	 * カスタムインディケーター表示するクラス
	 */
	private class ViewCheckAppliStatus extends AsyncTask<Void, Integer, Boolean> {

		/**
		 * 描画前
		 */
		@Override
		protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(), "onPreExecute：START");
			// This indicator stays up across the three start-up tasks until the maintenance,
			// force-update, re-download or banner step removes it.
			setCustomIndicator();
			ApiTraceLog.LogD(getApplicationContext(), "onPreExecute：END");

		}

		/**
		 * 裏処理
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			ApiTraceLog.LogD(getApplicationContext(), "doInBackground：START");
			forceUpdateVersionCheck();
			ApiTraceLog.LogD(getApplicationContext(), "doInBackground：END");

			// The result is not used; onPostExecute reads the flags set in the background instead.
			return false;
		}

		/**
		 * 進行状態の表示（ダイアログの表示）
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {
			ApiTraceLog.LogD(getApplicationContext(), "onProgressUpdate：START");
			// Only status-check codes, all above 200, become dialogs here.
			if(progress[0] > 200){
				callDialog(progress[0]);
			}
			ApiTraceLog.LogD(getApplicationContext(), "onProgressUpdate：END");
		}

		/**
		 * アップデート「した」、「しない」を判定し判定結果で呼び出す画面を変えれるように
		 * AsyncTaskのフラグをセットします。
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			ApiTraceLog.LogD(getApplicationContext(), "onPostExecute：START");
			// Maintenance is checked before a forced update. With neither flag at 1 the top-data
			// stage begins. Maintenance opens its own screen and calls finishIncludeUnity.
			if (!appliEndFlag) {
				// 【メンテナンスチェック】を行う
				if (maintenanceFlag == 1) {
					// メンテナンス表示に必要なデータがサーバから取得されていた場合、メンテナンス画面を表示
					removeCustomIndicator();
					Intent intent = ViewEnum.MAINTENANCE.getIntent(getApplicationContext());
					startActivity(intent);
					finishIncludeUnity();
				} else if (forceUpdateFlag == 1) {
					// 【強制アップデートチェック】を行う
					// 強制アップデートを促す画面を表示
					removeCustomIndicator();
					publishProgress(FU_DIALOG_FORCE_UPDATE);
				} else {
					doConnectTop();
				}
			}
			ApiTraceLog.LogD(getApplicationContext(), "onPostExecute：END");
		}

		/**
		 * アプリステータスを取得し、強制アップデート・メンテナンスを確認します。
		 */
		private void forceUpdateVersionCheck() {
			ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：START");

			// Returns as soon as the status parses. Failures publish FU_ codes under the same
			// connectRetryCount rule, and the loop ends when waitDialog returns false.
			for (;;) {
				try {
					byte[] callBackData = ApiDlGetStatus.getAppliStatus(getApplicationContext());
					if (callBackData != null) {
						ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：GET DATA");
						if (readCallBackVersionData(callBackData)) {
							ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：RESOLVE DATA");
							return;
						} else {
							ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：NOT RESOLVE DATA");
							publishProgress(FU_DIALOG_APPLI_ERROR);
						}
					} else {
						ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：CONNECT ERROR");
						if (connectRetryCount == 4) {
							publishProgress(FU_DIALOG_CONNECT_ERROR);
						} else {
							publishProgress(FU_DIALOG_CONNECT_RETRY);
						}
					}

				} catch (JSONException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
					publishProgress(FU_DIALOG_DATA_ERROR);
				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
					publishProgress(FU_DIALOG_DATA_ERROR);

				}
				if (!waitDialog()) {
					return;
				}
			}
		}

		/**
		 * forceUpdateVersionCheckメソッドのcallBackDataからGetStatus取得データを設定します。
		 *
		 * @param callBackData
		 * @return boolean
		 * @throws UnsupportedEncodingException
		 * @throws JSONException
		 */
		protected boolean readCallBackVersionData(byte[] callBackData) throws UnsupportedEncodingException, JSONException {
			try {
				boolean resultFlag = true;
				// A null object makes the method return false, which the loop reports as
				// FU_DIALOG_APPLI_ERROR.
				JSONObject jsonDeta = ApiCreateWiget.returnEncodingCode(callBackData);

				if (jsonDeta != null) {
					forceUpdateFlag = jsonDeta.optInt(define.UPDATEFLAG_PARAM);

					ApiTraceLog.LogV(getApplicationContext(), "************getStatus************");
					ApiTraceLog.LogV(getApplicationContext(), "forceUpdateFlag:" + forceUpdateFlag);
					ApiTraceLog.LogV(getApplicationContext(), "*********************************");

					// デバッグビルドの場合メンテナンスチェック処理はスルーする
					if (!ApiTraceLog.isDebuggable(getApplicationContext())) {
						maintenanceFlag = jsonDeta.optInt(define.MAINTENANCE_PARAM);

					}

					ApiTraceLog.LogV(getApplicationContext(), "************getStatus************");
					ApiTraceLog.LogV(getApplicationContext(), "maintenanceFlag:" + maintenanceFlag);
					ApiTraceLog.LogV(getApplicationContext(), "*********************************");

				} else {
					resultFlag = false;
				}
				return resultFlag;

			} catch (Throwable e) {
				throw e;
			}
		}

		/**
		 * ダイアログを表示します
		 *
		 * @param actionId
		 */
		protected void callDialog(Integer actionId) {
			// Retry offers Yes/No. The three error codes and the force-update code each show a
			// single OK dialog with their own listener.
			if (actionId == FU_DIALOG_CONNECT_RETRY) {
				ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY, define.COMMON_YES, define.COMMON_NO, new AppliRetryDialogOnClickListener());

			} else if (actionId == FU_DIALOG_CONNECT_ERROR) {

				ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());

			} else if (actionId == FU_DIALOG_APPLI_ERROR) {
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());

			} else if (actionId == FU_DIALOG_DATA_ERROR) {
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());

			} else if (actionId == FU_DIALOG_FORCE_UPDATE) {
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.FORCEUPDATE_MSG, define.COMMON_OK, new ForceUpdateDialogOnClickListener());
			}
		}

		/**
		 * 強制アップデートダイアログクリック時のリスナークラス
		 *
		 */
		private class ForceUpdateDialogOnClickListener extends ApiDialogClickListener {

			@Override
			protected void clickPositive(DialogInterface dialog, int which) {
				// Opens this app's store page in a new task, then ends the screen through
				// finishIncludeUnity.
				removeCustomIndicator();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.renralia.g.tokso.en"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				multiStartActivity(intent);
				finishIncludeUnity();
			}

			@Override
			protected void clickNegative(DialogInterface dialog, int which) {

			}

		}
	}

}
