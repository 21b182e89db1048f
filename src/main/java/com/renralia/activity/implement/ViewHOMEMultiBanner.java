/*
 * Shows the home screen with two inline banners and an optional popup banner when
 * FuncMultiBanner.isProvide is on, and otherwise falls back to ViewHOME's single-banner behaviour.
 * AsyncConnectTopMultiBanner fetches the status JSON and fills two maps keyed by define banner
 * type: topGuideImageUrlMap with link URLs and bannerMap with downloaded bitmaps. initBanner then
 * binds those bitmaps to the inline buttons and calls popupBannerDrawable. That method overlays
 * the popup layout and detaches the main buttons' listeners while isShowPopupBanner is true. A
 * banner tap asks for confirmation and then webConnectDialogAction opens the link, while the back
 * button or finishActivity tears the popup down.
 */
package com.renralia.activity.implement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renralia.activity.AppKoiGame;
import com.renralia.activity.VLViewUnityActivity;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlGetStatus;
import com.renralia.api.ApiGetBinaryFromServer;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncCampaign;
import com.renralia.function.FuncMultiBanner;
import com.renralia.function.FuncNewBadge;
import com.renralia.function.FuncPopUpWindow;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;
import com.renralia.vlink.sdk.VLinkManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewHOMEMultiBanner extends ViewHOME {
	/**
	 * Returned by getViewName as this screen's name.
	 */
	private static final String VIEW_NAME = "TOP画面(バナー追加)";
	/** トップガイドの画像URL */
	private Map<Integer, String> topGuideImageUrlMap;
	private ImageButton buttonEachlink = null;
	/** 静的処理用ボタン */
	private final ImageButton[] imageBannerButton = { buttonEachlink, buttonEachlink };
	/**
	 * Inline banner button ids, matched by index with define.BANNER_TYPE_ID; banner types at index
	 * 2 or later get no inline button.
	 */
	private final int[] buttonBannerViewId = { R.id.button_home_eachlink2, R.id.button_home_eachlink3 };
	/**
	 * Popup button ids, looked up only after the popup layout is inflated; index i fills
	 * popImageButton[i], and clickAction handles both ids (browser_back closes, eachlink opens the
	 * popup link).
	 */
	private final int[] bannerButtonId = { R.id.browser_back, R.id.eachlink };
	/**
	 * Downloaded banner bitmaps keyed by banner type; a type whose image path was empty or whose
	 * download failed maps to null, which hides its button in initBanner.
	 */
	private Map<Integer, Bitmap> bannerMap;
	/** ポップアップ用ボタン */
	private ImageButton buttonReturn;
	private ImageButton popupEachLink;
	/**
	 * Seeded with nulls like imageBannerButton; popupBannerDrawable fills it, and touchAction
	 * compares taps against it.
	 */
	private final ImageButton[] popImageButton = { buttonReturn, popupEachLink };
	/**
	 * The inflated popup overlay; non-null only while attached to frameLayoutTop, which
	 * closePopupbanner checks so the view is removed at most once.
	 */
	private FrameLayout frameLayoutBanner;
	//ポップアップバナー表示中か
	private boolean isShowPopupBanner = false;
	//News画面が表示されたか
	private int dispNews;

	/**
	 * Read from pop_disp_span; zero or less, which is also optInt's result when the key is
	 * missing, makes isPopupBannerEmpty true.
	 */
	private int spanDispPopupbanner;

	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	@Override
	protected int getLayoutId() {
		int layoutId = 0;

		// 2枠対応の場合は切り替え
		if (FuncMultiBanner.isProvide(getApplicationContext())) {
			ApiTraceLog.LogD(getApplicationContext(), "表示レイアウトパターン：２枠版");
			layoutId = R.layout.view_dl_home_multibanner;
		}
		else {
			ApiTraceLog.LogD(getApplicationContext(), "表示レイアウトパターン：通常版");
			layoutId = super.getLayoutId();
		}

		return layoutId;
	}

	@Override
	public void clickAction(View v) {
		super.clickAction(v);

		switch (v.getId()) {
		case R.id.button_home_eachlink2:
		case R.id.button_home_eachlink3:
		case R.id.eachlink:
			// A view that is not clickable is ignored, so no confirmation dialog appears for it.
			if (v.isClickable()) {
				try {
					ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
				}
				catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
				}

				// “ウェブサイトに接続しますか？”ダイアログの表示
				ApiCreateDialog.showTwoButtonDialog(
						this,
						define.EXPRESSION_WEBSITE_MSG,
						define.COMMON_YES,
						define.COMMON_NO,
						new AppKoiGame.WebSiteOnClickListener(v.getId(), v));
			}
			break;
		// 「戻る」ボタン
		case R.id.browser_back:
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02");
			}
			catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}

			// Re-attach the main buttons' listeners that popupBannerDrawable removed, so the home
			// screen responds again once the popup is gone.
			for (int i = 0, max = imageButton.length; i < max; i++) {
				imageButton[i].setOnClickListener(getButtonOnClickListener());
				imageButton[i].setOnTouchListener(getButtonOnTouchListener());
			}

			// 黒透過背景を非表示に
			blackPermeationBg.setVisibility(View.INVISIBLE);
			// The popup must be closed first so isShowPopupBanner is false.
			// internalWebviewDrawable(NEWS_PAGE) then takes the news branch instead of closing news again.
			closePopupbanner();
			if (topNewsDisplayFlag == 1 && dispNews == 0) {
				internalWebviewDrawable(NEWS_PAGE);
			}

			v.setClickable(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void touchAction(View v, MotionEvent action) {
		super.touchAction(v, action);

		Bitmap bitmap = null;
		ImageButton imageButton = (ImageButton)v;

		// A button with no image has nothing to swap, so no pressed state is drawn.
		if (imageButton.getDrawable() == null) {
			return;
		}
		// ボタンタップ時(ポップアップバナー)
		for (int i = 0, max = bannerButtonId.length; i < max; i++) {
			if (v == popImageButton[i]) {
				// ボタンタッチ時に画像を変える
				if (action.getAction() == MotionEvent.ACTION_DOWN) {
					bitmap = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_close);
					bitmap = ApiCreateWiget.getOnButton(bitmap);
					imageButton.setImageBitmap(bitmap);
				}
				else if (action.getAction() == MotionEvent.ACTION_UP) {
					// ボタンタッチ時に画像を戻す
					bitmap = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_close);
					imageButton.setImageBitmap(bitmap);
				}
			}
		}
	}

	@Override
	public void webConnectDialogAction(int viewId) {
		String url = null;

		// Map the tapped button to its banner type, e.g. eachlink2 reads the LEFT_BANNER_TYPE URL;
		// any other id, or a type with no stored URL, leaves url null and hands the request to
		// ViewHOME.
		switch (viewId) {
		case R.id.button_home_eachlink2:
			url = getTopGuideImageUrlMap().get(define.LEFT_BANNER_TYPE);
			break;
		case R.id.button_home_eachlink3:
			url = getTopGuideImageUrlMap().get(define.RIGHT_BANNER_TYPE);
			break;
		case R.id.eachlink:
			url = getTopGuideImageUrlMap().get(define.POP_BANNER_TYPE);
			break;
		}
		if (url == null) {
			super.webConnectDialogAction(viewId);
		}
		else {
			boolean airPlaneModeFlag = false;
			ConnectivityManager  cm = (ConnectivityManager)getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = cm.getActiveNetworkInfo();
			// With no active connected network the flag is set, and then nothing is opened and no
			// message is shown.
			if (network != null && network.isConnected()) {
				airPlaneModeFlag = false;
			}
			else {
				airPlaneModeFlag = true;
			}
			if (!airPlaneModeFlag) {
				Intent intentPopUpWindow = new Intent(getApplicationContext(), ViewHOMEPopUpWindow.class);
				intentPopUpWindow.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The link goes to VLinkManager before either screen change below.
				VLinkManager.openStoreLink(this, url, "25", "77", ApiPreferences.loadAplUid(getApplicationContext()));
				// A URL containing VLINK_PARAM keeps this activity and opens the popup window
				// screen through multiStartActivity. Any other URL first finishes this screen
				// together with the Unity view and sets VLViewUnityActivity.finishFlag before
				// starting that screen.
				if (url.indexOf(define.VLINK_PARAM) != -1) {
					// vl-appajaxの場合ポップアップ画面を表示する
					multiStartActivity(intentPopUpWindow);
				}
				else {
					// 外部サイトへの遷移の場合
					finishIncludeUnity();
					VLViewUnityActivity.finishFlag = true;
					startActivity(intentPopUpWindow);
				}
			}
		}
	}

	@Override
	protected void finishActivity() {
		super.finishActivity();
		// トップガイドURLマップの開放
		if (topGuideImageUrlMap != null) {
			topGuideImageUrlMap.clear();
			topGuideImageUrlMap = null;
		}
		// バナー画像Mapの開放
		if (bannerMap != null) {
			// Replacing the value of an existing key is not a structural change to a HashMap, so
			// the put inside this key iteration does not throw ConcurrentModificationException;
			// each bitmap is cleaned up before the map is cleared.
			for (Iterator<Integer> it = bannerMap.keySet().iterator(); it.hasNext();) {
				Integer key = it.next();
				// Bitmapの開放
				ApiUtility.cleanupBitmap(bannerMap.get(key));
				// null値を挿入
				bannerMap.put(key, null);
			}
			bannerMap.clear();
			bannerMap = null;
		}
		ApiUtility.cleanupView(buttonEachlink);
		buttonEachlink = null;
		ApiUtility.cleanupView(imageBannerButton);

		// Also detaches the popup overlay if it is still shown when the activity ends.
		closePopupbanner();
	}

	@Override
	protected void doConnectTop() {
		// インナークラス「AsyncConnectTopMultiBanner」のインスタンスを生成
		AsyncConnectTopMultiBanner asyncConnectTopMultiBanner = new AsyncConnectTopMultiBanner();
		// Replaces the base task so the status request can use the multi-banner endpoint and parse
		// per-banner data.
		asyncConnectTopMultiBanner.execute();
	}

	/**
	 * トップバナー画像の取得
	 * 
	 * @param imagePath
	 *            トップバナー画像のパス
	 */
	private Bitmap getBannerImage(String imagePath) {
		// Tries the download up to define.MAX_CONNECT_LIMIT + 1 times back to back with no delay.
		// With a limit of 3, retryCount runs 0, 1, 2, 3 and the fourth failure ends the loop. A
		// null download, undecodable bytes or an exception each count as a failure, and null is
		// returned after the last one. The calling thread is blocked throughout.
		int retryCount = 0;
		byte[] callBackData = null;
		Bitmap bBitmap = null;

		ApiTraceLog.LogD(getApplicationContext(), "getTopBanner：START");

		// リトライ処理を行うため、無限ループ
		while (true) {
			try {
				ApiTraceLog.LogD(getApplicationContext(), imagePath);

				callBackData = ApiGetBinaryFromServer.getBinaryFromFullPath(imagePath);

				if (callBackData != null) {
					ApiTraceLog.LogD(getApplicationContext(), "getTopBanner：GET DATA");
					// コールバックデータが取得できた場合、Bitmapに変換
					bBitmap = ApiBitmapByte.getBitmapFromByte(callBackData);

					if (bBitmap != null) {
						ApiTraceLog.LogD(getApplicationContext(), "getTopBanner：RESOLVE DATA");
						break;
					}
					else {
						ApiTraceLog.LogD(getApplicationContext(), "getTopBanner：NOT RESOLVE DATA");
					}
				}
			}
			catch (Exception e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}

			ApiTraceLog.LogD(getApplicationContext(), "retryCount : " + String.valueOf(retryCount));

			// リトライ回数の確認
			if (retryCount >= define.MAX_CONNECT_LIMIT) {
				break;
			}
			retryCount++;
		}
		ApiTraceLog.LogD(getApplicationContext(), "getTopBanner：END");

		return bBitmap;
	}

	@Override
	protected void initBanner() {
		if (FuncMultiBanner.isProvide(getApplicationContext())) {
			ApiTraceLog.LogD(getApplicationContext(), "initBanner : START");
			ApiTraceLog.LogD(getApplicationContext(), "initBanner : ２枠対応版");

			// Two-slot mode hides the single-banner row and shows the two-slot row; the normal
			// branch below does the reverse.
			LinearLayout banner1 = (LinearLayout)findViewById(R.id.eachlink1);
			if (banner1 != null) {
				banner1.setVisibility(View.INVISIBLE);
			}
			LinearLayout banner2 = (LinearLayout)findViewById(R.id.eachlink2);
			if (banner2 != null) {
				banner2.setVisibility(View.VISIBLE);
			}
			int length = define.BANNER_TYPE_ID.length;

			for (int i = 0; i < length; i++) {
				// Only banner types with an inline button slot are bound, and nothing is bound
				// while bannerMap is still null because no data has been read.
				if (getBannerMap() != null && buttonBannerViewId.length > i) {
					ImageButton imageButton = (ImageButton)findViewById(buttonBannerViewId[i]);
					imageBannerButton[i] = imageButton;
					Bitmap bannerImg = getBannerMap().get(define.BANNER_TYPE_ID[i]);

					// A type without a bitmap hides its button and drops its listeners so the
					// empty slot cannot be tapped. A present bitmap gets the shared click listener
					// but no touch listener, so no pressed image is drawn for it.
					if (bannerImg == null) {
						imageButton.clearAnimation();
						imageButton.setOnClickListener(null);
						imageButton.setOnTouchListener(null);
						imageButton.setVisibility(View.INVISIBLE);
					}
					else {
						imageButton.setImageBitmap(bannerImg);
						imageButton.setOnClickListener(getButtonOnClickListener());
						imageButton.setOnTouchListener(null);
					}
				}
			}
			// The popup is considered only after the inline banners are bound.
			popupBannerDrawable();
			ApiTraceLog.LogD(getApplicationContext(), "initBanner : END");
		}
		else {
			ApiTraceLog.LogD(getApplicationContext(), "initBanner : 通常版");

			LinearLayout banner1 = (LinearLayout)findViewById(R.id.eachlink1);
			if (banner1 != null) {
				banner1.setVisibility(View.VISIBLE);
			}
			LinearLayout banner2 = (LinearLayout)findViewById(R.id.eachlink2);
			if (banner2 != null) {
				banner2.setVisibility(View.INVISIBLE);
			}
			super.initBanner();
		}
	}

	/**
	 * インナークラス「AsyncConnectTopMultiBanner」
	 * トップ画面の初期データを取得
	 */
	protected class AsyncConnectTopMultiBanner extends AsyncConnectTop {

		@Override
		protected void getTopConnectData() {
			// コールバックデータを格納する変数
			byte[] callBackData = null;
			ApiTraceLog.LogD(getApplicationContext(), "AsyncConnectTopMultiBanner#getTopConnectData：START");
			boolean isMultiBanner = FuncMultiBanner.isProvide(getApplicationContext());
			// リトライ処理を行うため、無限ループ
			while (true) {
				try {
					if (isMultiBanner) {
						callBackData = ApiDlGetStatus.getStatusMultiBanner(getApplicationContext());
					}
					else {
						callBackData = ApiDlGetStatus.getStatus(getApplicationContext());
					}

					if (callBackData != null) {
						ApiTraceLog.LogD(getApplicationContext(), "AsyncConnectTopMultiBanner#getTopConnectData：GET DATA");
						if (readCallBackData(callBackData)) {
							ApiTraceLog.LogD(getApplicationContext(), "AsyncConnectTopMultiBanner#getTopConnectData：RESOLVE DATA");
							break;
						}
						else {
							ApiTraceLog.LogD(getApplicationContext(), "AsyncConnectTopMultiBanner#getTopConnectData：NOT RESOLVE DATA");
							publishProgress(DIALOG_APPLI_ERROR);
						}
					}
					else {
						// リトライ回数の上限に達した場合、メッセージ「通信を中断」表示
						if (connectRetryCount == 4) {
							publishProgress(DIALOG_CONNECT_ERROR);
						}
						else {
							publishProgress(DIALOG_CONNECT_RETRY);
						}
					}
				}
				catch (JSONException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
					publishProgress(DIALOG_DATA_ERROR);
				}
				catch (Exception e) {
					FuncSendError.writeLog(getApplicationContext(), e);
					publishProgress(DIALOG_DATA_ERROR);
				}

				// メッセージダイアログが「再試行」をクリックされるまで待つ
				boolean retry = waitDialog();

				if (!retry) {
					// 「取消」をクリックされた場合、処理を終了
					return;
				}
			}

			ApiTraceLog.LogD(getApplicationContext(), "AsyncConnectTopMultiBanner#getTopConnectData：END");
		}

		@SuppressLint("UseSparseArrays")
		@Override
		protected boolean readCallBackData(byte[] callBackData) {
			// Parses the decoded status object into the screen's top data and, in two-slot mode,
			// downloads every banner image before returning. It returns false when no object can
			// be decoded or decoding throws.
			boolean isSuccessful = true;

			try {
				JSONObject jsonObject = ApiCreateWiget.returnEncodingCode(callBackData);

				if (jsonObject != null) {
					ApiTraceLog.LogD(getApplicationContext(), jsonObject.toString());
					Map<Integer, String> guideImageNameMap = null;

					if (FuncMultiBanner.isProvide(getApplicationContext())) {
						guideImageNameMap = new HashMap<Integer, String>();
						spanDispPopupbanner = jsonObject.optInt("pop_disp_span");

						for (int i = 0, max = define.BANNER_TYPE_ID.length; i < max; i++) {
							String lead_img_path = "";
							String lead_url = "";
							// Field names get a suffix of the banner type unless it is
							// NORMAL_BANNER_TYPE. For a type of 2 the fields read are
							// lead_img_path_2 and lead_url_2, while the normal type reads plain
							// lead_img_path and lead_url.
							int key = define.BANNER_TYPE_ID[i];

							StringBuffer imgPath = new StringBuffer();
							imgPath.append("lead_img_path");
							if (key != define.NORMAL_BANNER_TYPE) {
								imgPath.append("_" + key);
							}
							lead_img_path = imgPath.toString();

							// A missing field is stored as an empty path, which later becomes a
							// null bitmap for that type.
							guideImageNameMap.put(key, jsonObject.optString(lead_img_path));

							StringBuffer leadUrl = new StringBuffer();
							leadUrl.append("lead_url");
							if (key != define.NORMAL_BANNER_TYPE) {
								leadUrl.append("_" + key);
							}
							lead_url = leadUrl.toString();

							putTopGuideImageUrlMap(key, jsonObject.optString(lead_url));
						}
					}
					else {
						// Normal mode keeps the base class's single banner path and link.
						setTopBannerImagePath(jsonObject.optString("lead_img_path"));
						setTopBannerImageLink(jsonObject.optString("lead_url"));
					}

					setTopNewsDisplayFileName(jsonObject.optString("news_filename"));
					setTopNewsDisplayFlag(jsonObject.optInt("news_flag"));
					setTopDlLastUpdateDate(jsonObject.optInt("last_update"));

					// ダウンロード関連データの格納
					setTopContinueScenarioGstory(jsonObject.optInt("continue_gstory"));
					setTopContinueGenreId(jsonObject.optInt("continue_genre_id"));
					setTopContinueSeasonCharaId(jsonObject.optInt("continue_season_chara_id"));
					// ポップアップ用の情報
					setTopContinueScenarioName(jsonObject.optString("continue_scenario_name"));
					setTopContinueScenarioId(jsonObject.optInt("continue_scenario_id"));
					setTopContinuePaymentFlag(jsonObject.optInt("continue_payment_flag"));
					// プロローグ表示に必要なデータ
					setPrologueTypeId(jsonObject.optInt("type"));
					// The prologue type and id are written both to this screen and to define's
					// static fields, so code reading define sees the same values.
					define.prologueTypeId = jsonObject.optInt("type");
					setPrologueScenarioId(jsonObject.optInt("id"));
					define.prologueScenarioId = jsonObject.optInt("id");
					// 招待対応：招待機能対応バージョンかどうかのフラグを取得
					FuncCampaign.setProvide(
							getApplicationContext(),
							jsonObject.optInt("invite_display_flag") == 1);
					// 新着バッジ対応
					FuncNewBadge.deployNewBadgeData(
							getApplicationContext(),
							jsonObject.optJSONObject("new_badge"));

					// Only two-slot mode builds this map. Images are fetched last and one at a
					// time, each with getBannerImage's retries, so a slow image server delays the
					// whole result.
					if (guideImageNameMap != null) {
						// バナー画像を取得するループ
						for (Iterator<Integer> it = guideImageNameMap.keySet().iterator(); it.hasNext();) {
							Integer key = it.next();
							String imagePath = guideImageNameMap.get(key);
							if (imagePath != null && !"".equals(imagePath)) {
								// バナー画像の取得
								putBannerMap(key, getBannerImage(imagePath));
							}
							else {
								putBannerMap(key, null);
							}
						}
					}
				}
				else {
					// A reply that decodes to no object is a failure.
					isSuccessful = false;
				}
			}
			catch (UnsupportedEncodingException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
				isSuccessful = false;
			}
			catch (JSONException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
				isSuccessful = false;
			}
			return isSuccessful;
		}
	}

	@Override
	protected void internalWebviewDrawable(int pageType) {
		ApiTraceLog.LogD(getApplicationContext(), "ViewTOPMultiBanner#internalWebviewDrawable :START");

		if (pageType == NEWS_PAGE) {
			// While the popup is up, news is closed instead of shown, and dispNews (0 in that
			// case) is saved so news stays marked as not yet shown. The else branch saves 1 once
			// news is really displayed, for example after the back button closes the popup.
			if (isShowPopupBanner && FuncPopUpWindow.popupWindowCheck(getApplicationContext())) {
				ApiTraceLog.LogD(getApplicationContext(), "show popup banner");
				if (topNewsDisplayFlag == 1 && dispNews == 0) {
					ApiPreferences.saveAppliNewsFlag(getApplicationContext(), dispNews);
				}
				// ポップアップバナー表示中はNews画面を閉じる
				super.closeNewsPage();
			}
			else {
				ApiTraceLog.LogD(getApplicationContext(), "show news");
				if (topNewsDisplayFlag == 1 && dispNews == 0) {
					ApiPreferences.saveAppliNewsFlag(getApplicationContext(), 1);
				}
				super.internalWebviewDrawable(NEWS_PAGE);
			}
		}
		else {
			super.internalWebviewDrawable(pageType);
		}

		ApiTraceLog.LogD(getApplicationContext(), "ViewTOPMultiBanner#internalWebviewDrawable :END");
	}

	@Override
	protected void initScreenDrawable() {
		// Banner buttons are made visible before the base screen is drawn.
		if (FuncMultiBanner.isProvide(getApplicationContext()) && imageBannerButton != null) {
			for (ImageButton button : imageBannerButton) {
				button.setVisibility(View.VISIBLE);
			}
		}
		super.initScreenDrawable();
		// ポップアップバナー表示中はメイン画面のボタンを無効のままにする
		if (isShowPopupBanner) {
			for (int i = 0, max = imageButton.length; i < max; i++) {
				imageButton[i].setOnClickListener(null);
				imageButton[i].setOnTouchListener(null);
			}
		}
	}

	@Override
	protected void initScreenDrawableAnimetion() {
		if (FuncMultiBanner.isProvide(getApplicationContext()) && imageBannerButton != null) {
			for (ImageButton button : imageBannerButton) {
				// Banner buttons start their slide animation before the base screen's animations.
				startSlide(button, 0.0f, 2.0f, 400);
			}
		}
		super.initScreenDrawableAnimetion();
	}

	/**
	 * ポップアップバナーを表示する
	 */
	protected void popupBannerDrawable() {

		// Needs both the span check and the popup-window check. setDispPopupBanner records this
		// showing before isPopupBannerEmpty is tested, so it is recorded even when no popup is
		// drawn.
		if (FuncMultiBanner.isDispPopupBanner(getApplicationContext(), spanDispPopupbanner)
				&& FuncPopUpWindow.popupWindowCheck(getApplicationContext())) {
			// ポップアップバナーの表示状態を更新
			FuncMultiBanner.setDispPopupBanner(getApplicationContext());
			// dispNews, loaded here, later decides whether the back button and
			// internalWebviewDrawable show news or only save its flag.
			dispNews = ApiPreferences.loadAppliNewsFlag(getApplicationContext());
			if (!isPopupBannerEmpty()) {
				// News is closed and isShowPopupBanner set before the overlay is added, so a later
				// NEWS_PAGE request is routed to closeNewsPage.
				super.closeNewsPage();
				isShowPopupBanner = true;
				setInflaterBanner();
				// The popup buttons exist only after setInflaterBanner has added the layout, so
				// this lookup must follow it.
				for (int i = 0, max = bannerButtonId.length; i < max; i++) {
					ImageButton imageButton = (ImageButton)findViewById(bannerButtonId[i]);
					popImageButton[i] = imageButton;
					popImageButton[i].setOnClickListener(getButtonOnClickListener());
					popImageButton[i].setOnTouchListener(getButtonOnTouchListener());
				}
				ImageView popupBgView = (ImageView)findViewById(R.id.popup_banner);
				popupBgView.setImageBitmap(bannerMap.get(define.POP_BANNER_TYPE));
				for (int i = 0, max = imageButton.length; i < max; i++) {
					imageButton[i].setOnClickListener(null);
					imageButton[i].setOnTouchListener(null);
				}
				// Looked up here so the back button can hide it when the popup closes.
				blackPermeationBg = (ImageView)findViewById(R.id.imageBlackPermeation);
			}
		}
	}

	/**
	 * ポップアップバナーのレイアウト設定
	 */
	protected void setInflaterBanner() {

		// The popup is inflated without a parent and added on top of homeLayout; frameLayoutTop
		// must stay set for removeInflaterBanner.
		frameLayoutTop = (FrameLayout)findViewById(R.id.homeLayout);
		// BANNERレイアウトの展開
		LayoutInflater inflaterBanner = LayoutInflater.from(this);
		frameLayoutBanner = (FrameLayout)inflaterBanner.inflate(
				R.layout.view_dl_popup,
				null);
		frameLayoutTop.addView(frameLayoutBanner);
		frameLayoutBanner.setVisibility(View.VISIBLE);
	}

	/**
	 * ポップアップバナーを閉じる
	 */
	protected void closePopupbanner() {
		// Can run more than once: after the first call frameLayoutBanner is null, so only the
		// button cleanup and the flag reset repeat.
		ApiUtility.cleanupView(popImageButton);
		if (frameLayoutBanner != null) {
			removeInflaterBanner();
		}
		isShowPopupBanner = false;
		System.gc();
	}

	/**
	 * ポップアップバナーの表示設定をクローズ
	 */
	protected void removeInflaterBanner() {
		// Requires frameLayoutBanner to be non-null; closePopupbanner checks this before calling.
		frameLayoutBanner.setVisibility(View.GONE);
		frameLayoutTop.removeView(frameLayoutBanner);
		frameLayoutBanner = null;
	}

	protected Map<Integer, String> getTopGuideImageUrlMap() {
		return topGuideImageUrlMap;
	}

	@SuppressLint("UseSparseArrays")
	protected void putTopGuideImageUrlMap(Integer key, String value) {
		// Created on first use with room for every banner type; a repeated key overwrites the
		// earlier URL.
		if (topGuideImageUrlMap == null) {
			topGuideImageUrlMap = new HashMap<Integer, String>(define.BANNER_TYPE_ID.length);
		}
		topGuideImageUrlMap.put(key, value);
	}

	protected Map<Integer, Bitmap> getBannerMap() {
		return bannerMap;
	}

	@SuppressLint("UseSparseArrays")
	protected void putBannerMap(Integer key, Bitmap value) {
		// Created on first use like topGuideImageUrlMap; a null value records a banner type that
		// has no image.
		if (bannerMap == null) {
			bannerMap = new HashMap<Integer, Bitmap>(define.BANNER_TYPE_ID.length);
		}
		bannerMap.put(key, value);
	}

	/**
	 * ポップアップバナーを表示可否
	 */
	private boolean isPopupBannerEmpty() {
		// True when anything the popup needs is missing. For example, a span of 0, no downloaded
		// popup bitmap, or a popup URL that is null or empty each count as empty.
		return (spanDispPopupbanner <= 0
		|| bannerMap == null
		|| bannerMap.get(define.POP_BANNER_TYPE) == null
		|| topGuideImageUrlMap == null
		|| topGuideImageUrlMap.get(define.POP_BANNER_TYPE) == null
		|| "".equals(topGuideImageUrlMap.get(define.POP_BANNER_TYPE)));
	}
}
