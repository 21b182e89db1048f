/*
 * Drives the roadmap screen, where the user picks a character on a ring menu and a genre on a bar,
 * then sees that pair's story status with buttons for prologue, free preview, purchase or reading,
 * album, correlation diagram and home. Startup chains three background fetches in a fixed order:
 * genres, then characters with stories, then prologues. Each fetch retries through dialogs, and
 * the screen is built only after the last one succeeds. Per-story values live in maps keyed by a
 * "genreNN-charaNN" string, and setNowStatus copies the current pair's entries into inherited
 * state that the button setters read. Ring and genre changes fade the lower views out, refresh
 * them and bring them back.
 */
package com.renralia.activity.implement;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renralia.activity.VLViewRoadMapActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDisplayMgr;
import com.renralia.api.ApiDlGetListScenario;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.customview.RoadMapGenreBarView;
import com.renralia.customview.RoadMapListenerInterface;
import com.renralia.customview.RoadMapRingView;
import com.renralia.function.FuncBuyRoute;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ロードマップ画面
 *
 */
public class ViewRoadMap extends VLViewRoadMapActivity implements RoadMapListenerInterface {
	/***********************************************************************************************
	 * Field (static)
	 **********************************************************************************************/
	/** viewで表記する名前 */
	private static final String VIEW_NAME = "ロードマップ画面";

	/** 本編ストーリーのジャンルID */
	private static final int MAIN_STORY = 1;
	/** 購入ボタンプロモーション画像ファイル名 */
	private static final String buyButtonSale = "button_buy_sale_g%02d.png";

	/** アルバムボタンのインデックス */
	private static final int ALBUM = 1;
	/** お気に入りボタンのインデックス */
	private static final int FAVORITE = 2;
	/** プロローグボタンのインデックス */
	private static final int PROLOGUE = 3;
	/** 無料試し読みボタンのインデックス */
	private static final int BUTTON_FREE = 4;
	/** 相関図ボタンのインデックス */
	private static final int CORRELATION = 5;
	/** お年玉ストーリーのジャンルID */
	private static final int NY_STORY = 6;

	/** 無料フラグの値 */
	private static final int FREE = 1;
	/** 支払い済みフラグの値 */
	private static final int PAID = 1;

	/** プロモーション表示フラグの値 */
	private static final int DELIVERED = 1;

	/** IDからインデックスへの変換値 */
	private static final int ID_TO_INDEX = 1;

	/** リターン値 */
	private final static int RETURN = 0;

	/** 接続用ダイアログの定義 */
	private static final int DIALOG_CONNECT_RETRY = 1;
	/** エラーダイアログの定義 */
	private static final int DIALOG_CONNECT_ERROR = 2;
	/** アプリエラーダイアログの定義 */
	private static final int DIALOG_APPLI_ERROR = 3;
	/** データエラーダイアログの定義 */
	private static final int DIALOG_DATA_ERROR = 4;

	/** お気に入りキャラ未設定時の値 */
	private static final int UNDEFINED_FAVORITE_CHARA = -1;

	/** キャラ変更時アニメーションの定数 */
	private static final int CHANGED_CHARA = 1;
	/** ジャンル変更時アニメーションの定数 */
	private static final int CHANGED_GENRE = 2;
	
	/*************************************
	 ** Activity関係
	 *************************************/
	/** ロードマップ画面コンテナ */
	private FrameLayout roadmapLayout = null;
	/** ホームボタン */
	private ImageButton buttonHome = null;
	/** アルバムボタン */
	private ImageButton buttonAlbum = null;
	/** お気に入り設定ボタン */
	private ImageButton buttonFavorite = null;
	/** プロローグボタン */
	private ImageButton buttonPrologue = null;
	/** 無料試し読みボタン */
	private ImageButton buttonReadFree = null;
	/** 購入ボタン */
	private ImageButton buttonBuyStory = null;
	/** プロモーション画像 */
	private ImageButton imgRecommend = null;
	/** 相関図ボタン */
	private ImageButton buttonCorrelation = null;

	/** ImageButtonの配列生成 */
	private final ImageButton[] imageButton = {
			buttonHome,
			buttonAlbum,
			buttonFavorite,
			buttonPrologue,
			buttonReadFree,
			buttonCorrelation
	};

	/** ロードマップ画面に表示されて居るボタンタイプを配列として作成 */
	private final int[] buttonDrawableId = {
			R.drawable.button_home,
			R.drawable.button_map_album,
			R.drawable.button_map_favorite_on,
			R.drawable.button_map_prologue,
			R.drawable.button_map_free,
			R.drawable.button_correlation_diagram
	};

	/** ロードマップ画面キャラクターリングメニュー */
	private RoadMapRingView ringView;
	/** ロードマップ画面ジャンルバーメニュー */
	private RoadMapGenreBarView genreBarView;
	/** イメージビュー(立ち絵) 立ち絵を表す */
	private ImageView charaWaistupImage;
	/** イメージビュー(キャラクター情報) キャラクター立ち絵下部の表示情報 */
	private ImageView charaInfoImage;

	/*************************************
	 ** JSONObject
	 *************************************/

	/** ジャンルレスポンス */
	private JSONObject selectDataGenre = null;
	/** ジャンルレスポンス リスト */
	private JSONObject[] appliListGenre = null;
	/** キャラクターレスポンス　リスト */
	private JSONObject[] appliListChara = null;
	/** キャラクターレスポンス */
	private JSONObject selectDataChara = null;
	/** ストーリーレスポンス　リスト */
	private JSONObject[] appliListStory = null;
	/** ストーリーレスポンス */
	private JSONObject selectDataStory = null;

	/** キャラクターごとのストーリーレスポンス */
	private JSONObject[] appliSubListStory = null;

	/*************************************
	 ** LinkedHashMap・List
	 *************************************/

	/** ジャンルID保持用ハッシュマップ */
	private LinkedHashMap<String, String> genreId;
	/** ジャンルIDごとの並び順 */
	private LinkedHashMap<String, String> genreSortNumber;
	/** ジャンルメニュー用ハッシュマップ*/
	private LinkedHashMap<String, String> genreImageFileName;
	/** キャラクターidマップ*/
	private LinkedHashMap<String, String> charaId;
	/** キャラクターリングメニュー立ち絵用マップ*/
	private LinkedHashMap<String, String> charaRingImageFileName;

	/** 購入フラグ有無フラグ*/
	protected LinkedHashMap<String, Boolean> buyFlag;
	/** 表示フラグ*/
	private LinkedHashMap<String, String> displayFlag;
	/** 購入ボタン画像ファイルネーム*/
	private LinkedHashMap<String, String> buyButtonImageFileName;
	/** アイテムID*/
	private LinkedHashMap<String, String> buyItemId;
	/** ペイメントフラグ*/
	private LinkedHashMap<String, String> paymentFlag;
	/** 無料表示フラグ*/
	private LinkedHashMap<String, String> freeFlag;
	/** ストーリータイプID*/
	private LinkedHashMap<String, String> gstoryTypeIdMap;
	/** プロダクションナンバー*/
	private LinkedHashMap<String, String> buyProductNumber;
	/** 情報画像名*/
	private LinkedHashMap<String, String> charaInfoImageFileName;
	/** 立ち絵ファイルネーム*/
	private LinkedHashMap<String, String> charaWaistupImageFileName;

	/** ジャンルキーリスト */
	private List<String> genreKeyList;

	/** キャラクターキーリスト */
	private List<String> charaKeyList;
	
	/** プロモーションフラグ */
	protected LinkedHashMap<String, Boolean> storySaleFlag;

	/** 接続リトライ回数 */
	private int connectRetryCount = 0;

	/** 表示アニメーションの種類（キャラ変更・ジャンル変更） */
	private int whichAnimation = CHANGED_CHARA;

	/***********************************************************************************************
	 * Method
	 **********************************************************************************************/
	@Override
	public void create(Bundle savedInstanceState) {
		// 画面の初期処理
		initActivity();
		// 通常通り画面を起動して処理を行う
		new AsyncGetGenreList().execute();
	}

	/**
	 * Runs finishActivity first. It then clears each button and image view through ApiUtility and
	 * drops its reference. For the ring and the genre bar it removes this listener and clears
	 * their bitmap lists before nulling them. The two menus are only looked up in initSetting,
	 * which runs after all three fetches, so the null checks cover a screen whose data never
	 * finished loading.
	 */
	@Override
	public void destroy() {
		finishActivity();
		ApiUtility.cleanupView(buttonHome);
		buttonHome = null;
		ApiUtility.cleanupView(buttonAlbum);
		buttonAlbum = null;
		ApiUtility.cleanupView(buttonFavorite);
		buttonFavorite = null;
		ApiUtility.cleanupView(buttonCorrelation);
		buttonCorrelation = null;
		ApiUtility.cleanupView(buttonPrologue);
		buttonPrologue = null;
		ApiUtility.cleanupView(buttonReadFree);
		buttonReadFree = null;
		ApiUtility.cleanupView(buttonBuyStory);
		buttonBuyStory = null;
		ApiUtility.cleanupView(imgRecommend);
		imgRecommend = null;
		ApiUtility.cleanupView(charaInfoImage);
		charaInfoImage = null;
		ApiUtility.cleanupView(charaWaistupImage);
		charaWaistupImage = null;
		if (ringView != null) {
			ringView.removeListener();
			ringView.clearBitmapRingCharaList();
			ringView = null;
		}
		if (genreBarView != null) {
			genreBarView.removeListener();
			genreBarView.clearBitmapGenreArray();
			genreBarView = null;
		}
	}

	/**
	 * Called from the prologue task's onPostExecute once all fetched maps are filled, because
	 * setGenreAndCharaPosition reads genreSortNumber and setNowStatus reads the story maps.
	 * Positions are chosen before setNowStatus so that it sees any character and genre ids they
	 * replaced, for example the saved favorite character on a plain arrival from home.
	 */
	@Override
	protected void initSetting() {
		super.initSetting();
		// The menus are looked up here rather than in initScreenDrawable because
		// setGenreAndCharaPosition sets their selected slots before any view is drawn.
		ringView = (RoadMapRingView) findViewById(R.id.roadmap_ringmenu);
		genreBarView = (RoadMapGenreBarView) findViewById(R.id.roadmap_genre_bar);
		setGenreAndCharaPosition();
		setNowStatus(getNowGenreId(), getNowCharaId());
		/* ホームからお知らせを通ってロードマップを表示した際には購入済みのストーリーを読む */
		if (getFromNewsFlag() && PAID == getNowStoryPaymentFlag()) {
			// A news entry for an already paid story skips the roadmap: the chapter screen opens
			// for the current season and story type, and this screen finishes. The same
			// onPostExecute still goes on to run initScreenDrawable afterwards.
			Intent intent = ViewEnum.CHAPTER.getIntent(getApplicationContext());
			intent.putExtra("put_extra_season_id", getNowSeasonId());
			intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
			startActivity(intent);
			finish();
		}
	}

	/**
	 * ロードマップ用の画面の初期化処理を行う
	 */
	private void initScreenDrawable() {
		/* コンテナ表示 */
		roadmapLayout = (FrameLayout) findViewById(R.id.roadmapLayout);
		// The steps below depend on initSetting having run. Every button setter reads the status
		// that setNowStatus stored, and the ring's slot count comes from charaRingImageFileName.
		roadmapLayout.setVisibility(View.VISIBLE);

		/* ホームボタン表示 */
		buttonHome = (ImageButton) findViewById(R.id.button_roadmap_home);
		// The imageButton array was built while these fields were still null, so each slot is
		// filled here by index. touchAction relies on slot i matching buttonDrawableId[i]; for
		// example, slot 2 is the favorite button, paired with button_map_favorite_on.
		imageButton[0] = buttonHome;
		buttonHome.setOnClickListener(buttonOnClickListener);
		buttonHome.setOnTouchListener(buttonOnTouchListener);
		buttonHome.setVisibility(View.VISIBLE);

		/* アルバムボタン表示 */
		buttonAlbum = (ImageButton) findViewById(R.id.button_roadmap_album);
		imageButton[ALBUM] = buttonAlbum;
		buttonAlbum.setOnClickListener(buttonOnClickListener);
		buttonAlbum.setOnTouchListener(buttonOnTouchListener);
		buttonAlbum.setVisibility(View.VISIBLE);

		/* 相関図表示 */
		buttonCorrelation = (ImageButton) findViewById(R.id.button_correlation_diagram);
		imageButton[CORRELATION] = buttonCorrelation;
		setImageCorrelationButton();
		setClickableCorrelationButton();

		/* お気に入り表示 */
		buttonFavorite = (ImageButton) findViewById(R.id.button_roadmap_favorite);
		imageButton[FAVORITE] = buttonFavorite;
		setImageFavoriteButton();
		setClickableFavoriteButton();

		/* プロローグ表示 */
		buttonPrologue = (ImageButton) findViewById(R.id.button_roadmap_prologue);
		imageButton[PROLOGUE] = buttonPrologue;
		setImageNowPrologueButton();
		setVisibilityNowPrologueButton();
		setClickableNowPrologueButton();

		/* 無料試し読み 表示 */
		buttonReadFree = (ImageButton) findViewById(R.id.button_roadmap_free);
		imageButton[BUTTON_FREE] = buttonReadFree;
		setImageNowReadFreeButton();
		setVisibilityNowReadFreeButton();
		setClickableNowReadFreeButton();

		/* プロモーション画像（おすすめ画像）表示*/
		imgRecommend = (ImageButton) findViewById(R.id.img_roadmap_recommend);
		// The recommend image only toggles visibility. No slot in imageButton and no listener is
		// set for it here.
		setVilibilityRecommendImg();

		/* 購入ボタン表示 */
		buttonBuyStory = (ImageButton) findViewById(R.id.button_roadmap_buy_story);
		// Image, visibility and clickability are set by three setters that share the same paid,
		// display and buy-flag tests. They are called again together from the fade listener
		// whenever the status changes.
		setImageNowBuyButton();
		setVisibilityNowBuyButton();
		setClickableNowBuyButton();

		/* ロードマップキャラクターリングメニュー 初期座標表示 */
		ringView.initPositionRingChara(charaRingImageFileName.size());
		// The ring receives the number of characters so it lays out one slot per entry. This
		// matches the bitmap list that drawCharaRingMenue builds from charaKeyList. The scale
		// comes from the screen height.
		ringView.setPositionScale(ApiDisplayMgr.getScaleHeightPixel(getWindowManager()));
		/* リングメニューのキャラクター画像を設定 */
		drawCharaRingMenue();
		/* チュートリアル済みの場合のみリングメニューを表示 */
		setVisibilityRingMenu();

		/* ジャンルバー表示 */
		genreBarView.setPositionYScale(ApiDisplayMgr.getScaleHeightPixel(getWindowManager()));
		// Unlike the ring, the genre bar is scaled on both axes, by screen height for y and by
		// screen width for x.
		genreBarView.setPositionXScale(ApiDisplayMgr.getScaleWidthPixel(getWindowManager()));
		drawGenreBarMenue();
		setVisibilityGenreBarMenue();

		/* 立ち絵表示 */
		charaWaistupImage = (ImageView) findViewById(R.id.view_roadmap_chara);
		drawNowCharaWaistupImage();
		charaWaistupImage.setVisibility(View.VISIBLE);

		/* キャラ情報表示 */
		charaInfoImage = (ImageView) findViewById(R.id.view_roadmap_chara_info);
		drawNowCharaInfoImage();
		charaInfoImage.setVisibility(View.VISIBLE);

		/* リスナーのセット */
		ringView.setListener(this);
		// This listener and the ring's listener just above are attached last. As a result,
		// onRingMenuChanged and onGenreBarMenuChanged cannot run before the buttons and images
		// they refresh have been looked up and drawn.
		genreBarView.setListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_roadmap;
	}

	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	/**
	 * ロードマップ画面ボタンタッチ処理
	 *
	 * @param v
	 * @param action
	 */
	@Override
	protected void touchAction(View v, MotionEvent action) {

		// fileName is only used by the buy button's release branch.
		String fileName = null;

		// 購入ボタン処理
		ImageButton button = null;
		if (v instanceof ImageButton) {
			button = (ImageButton)v;
		}
		// The buy button is not in imageButton, so it gets its own branch. A press swaps in the
		// pressed bitmap that ApiCreateWiget.getOnButton builds from the current image. A release
		// rebuilds the normal image from its source instead of restoring the earlier bitmap.
		if (v == buttonBuyStory && button != null && button.getDrawable() != null) {
			if (action.getAction() == MotionEvent.ACTION_DOWN) {
				BitmapDrawable bd = (BitmapDrawable) button.getDrawable();
				if (bd != null) {
				Bitmap onBitmap = bd.getBitmap();
					if (onBitmap != null) {
						button.setImageBitmap(ApiCreateWiget.getOnButton(onBitmap));
						Animation btn_effect_start = AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.button_effect_start_large);
						v.startAnimation(btn_effect_start);
					}
				}
			} else if (action.getAction() == MotionEvent.ACTION_UP
					|| action.getAction() == MotionEvent.ACTION_CANCEL) {
				byte[] imgData = null;

				// An unpaid story reloads the buy or sale image named in the current status, and
				// only the plain version is restored. This matches because
				// setClickableNowBuyButton attaches this listener to an unpaid story only when its
				// buy flag is set. A paid story gets the read image back.
				if (getNowStoryPaymentFlag() == 0) {
					fileName = getNowBuyButtonImageName();
					try {
						imgData = ApiBitmapByte.loadFileData(getApplicationContext(),fileName);
					} catch (IOException e) {
						FuncSendError.writeLog(getApplicationContext(), e);
					}
					if (imgData != null) {
						buttonBuyStory.setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgData));
					}
				} else {
					buttonBuyStory.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.object_map_storyeread));
				}
                Animation btn_effect_end = AnimationUtils.loadAnimation(
                		getApplicationContext(), R.anim.button_effect_end_large);
                v.startAnimation(btn_effect_end);
			}
		} else
		// プロローグボタン処理
		if (v == buttonPrologue && button != null && button.getDrawable() != null) {
			// The prologue bitmap shown was decoded just for this button, so it is recycled once
			// the pressed copy exists. The release branch below decodes a fresh one instead of
			// reusing it.
			if (action.getAction() == MotionEvent.ACTION_DOWN) {
				BitmapDrawable bd = (BitmapDrawable) button.getDrawable();
				Bitmap onBitmap = bd.getBitmap();
				button.setImageBitmap(ApiCreateWiget.getOnButton(onBitmap));
				if (onBitmap != null){
					onBitmap.recycle();//RecycledBitmapException対策
				}
				Animation btn_effect_start = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.button_effect_start_large);
				v.startAnimation(btn_effect_start);
			} else if (action.getAction() == MotionEvent.ACTION_UP
					|| action.getAction() == MotionEvent.ACTION_CANCEL) {
				// Only genres 1 and 6 are handled on release because setClickableNowPrologueButton
				// attaches this listener for those two genres alone.
				if (MAIN_STORY == getNowGenreId()) {
					Bitmap normalBitmap = ApiBitmapByte.getBitmap(
							getApplicationContext(),
							R.drawable.button_map_prologue);
					((ImageButton) v).setImageBitmap(normalBitmap);
				} else if (NY_STORY == getNowGenreId()) {
					Bitmap normalBitmap = ApiBitmapByte.getBitmap(
							getApplicationContext(),
							R.drawable.button_map_prologueny);
					((ImageButton) v).setImageBitmap(normalBitmap);
				}

				Animation btn_effect_end = AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.button_effect_end_large);
				v.startAnimation(btn_effect_end);
			}
		} else {
			// The remaining buttons are matched by identity against imageButton, and both states
			// are decoded from the resource at the same index in buttonDrawableId. So pressing the
			// favorite button shows a pressed button_map_favorite_on whatever it showed before.
			// This holds because that button only has listeners while it shows that very image.
			if (((ImageButton) v).getDrawable() != null) {
				int length = imageButton.length;
				for (int i = 0; i < length; i++) {
					if (v == imageButton[i]) {
						if (action.getAction() == MotionEvent.ACTION_DOWN) {
							Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte
									.getBitmap(getApplicationContext(),
											buttonDrawableId[i]));
							((ImageButton) v).setImageBitmap(onBitmap);
							Animation btn_effect_start = AnimationUtils
									.loadAnimation(getApplicationContext(),
											R.anim.button_effect_start_large);
							v.startAnimation(btn_effect_start);
						} else if (action.getAction() == MotionEvent.ACTION_UP
								|| action.getAction() == MotionEvent.ACTION_CANCEL) {
							Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(),
									buttonDrawableId[i]);
							((ImageButton) v).setImageBitmap(normalBitmap);
							Animation btn_effect_end = AnimationUtils
									.loadAnimation(getApplicationContext(),
											R.anim.button_effect_end_large);
							v.startAnimation(btn_effect_end);
						}
					}
				}
			}
		}
	}
	/**
	 * ロードマップ画面ボタンクリック処理 ホームボタン アルバムボタン お気に入りボタン プロローグボタン 無料試し読みボタン
	 * 購入ボタン
	 *
	 * @param v
	 */
	@Override
	protected void clickAction(View v) {
		// The click is ignored unless the view is clickable. The home button plays se_02 and every
		// other button se_01. A failure to play the sound is logged without stopping the action.
		if (v.isClickable()) {
			String se;

			if (v.getId() == R.id.button_roadmap_home) {
				se = "se_02";
			} else {
				se = "se_01";
			}
			try {
				// SE再生
				ApiMediaMgr.startSoundEffect(getApplicationContext(), se);
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			switch (v.getId()) {
			/* お気に入りボタン */
			case R.id.button_roadmap_favorite:
				// お気に入りキャラの設定
				ApiPreferences.saveFavoriteCharId(getApplicationContext(), getNowCharaId());
				// The ring's favorite slot is the character id minus one, so id 3 marks slot 2.
				// Because the current character is now the favorite, the favorite button then
				// switches to its off image and loses its listeners.
				ringView.setFavoriteCharaIndex(getNowCharaId() - ID_TO_INDEX);
				ringView.favoriteImageDraw();
				// お気に入り変更時画像切り替え処理
				setImageFavoriteButton();
				setClickableFavoriteButton();
				break;
			// 遷移系
			case R.id.button_roadmap_album:
			case R.id.button_roadmap_home:
			case R.id.button_correlation_diagram:
			case R.id.button_roadmap_prologue:
			case R.id.button_roadmap_free:
			case R.id.button_roadmap_buy_story:
				// Every listed transition button goes through moveNextActivity, which also decides
				// the prologue and buy targets from the current genre and payment state.
				moveNextActivity(v);
				break;
			}

		}

	}

	/**
	 * 次の画面に遷移する処理
	 * @param v
	 */
	protected void moveNextActivity(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.button_roadmap_album:
		/** アルバムボタン */
			intent = ViewEnum.ALBUM_LIST.getIntent(getApplicationContext());
			// The album and correlation screens receive the same three values: the season,
			// character and genre ids.
			intent.putExtra("put_extra_season_id", getNowSeasonId());
			intent.putExtra("put_extra_season_chara_id", getNowCharaId());
			intent.putExtra("put_extra_genre_id", getNowGenreId());
			break;
		case R.id.button_roadmap_home:
		/** ホーム画面遷移処理*/
			intent = ViewEnum.HOME.getIntent(getApplicationContext());
			break;
		case R.id.button_correlation_diagram:
		/** 相関図ボタン */
			intent = ViewEnum.CORRELATION.getIntent(getApplicationContext());
			intent.putExtra("put_extra_season_id", getNowSeasonId());
			intent.putExtra("put_extra_season_chara_id", getNowCharaId());
			intent.putExtra("put_extra_genre_id", getNowGenreId());
			break;

		case R.id.button_roadmap_prologue:
		/** プロローグ表示 */
			if (MAIN_STORY == getNowGenreId()) {
				//　本編プロローグ
				intent = ViewEnum.UNITY.getIntent(getApplicationContext());
				// The main-story prologue ids come from getPrologueTypeId and
				// getPrologueScenarioId, not from the prologue maps used for genre 6. Menu music
				// stops before the Unity scene starts.
				intent.putExtra("put_extra_gstory_type_id", getPrologueTypeId());
				intent.putExtra("put_extra_scenario_id", getPrologueScenarioId());
				ApiMediaMgr.stopMenuModeBGM();
			} else if (NY_STORY == getNowGenreId()) {
				//　お年玉プロローグ
				String ny_story_type_id = prologueGenreTypeIdList.get(String.valueOf(NY_STORY));
				// The New Year prologue is looked up under the key "6", the genre id as a string,
				// in both maps filled from the prologue response. The stored strings are parsed to
				// ints below, so a non-numeric value throws NumberFormatException here.
				String ny_scenario_id = prologueGenreScenarioIdList.get(String.valueOf(NY_STORY));
				if (ny_story_type_id != null && ny_scenario_id != null) {
					intent = ViewEnum.UNITY.getIntent(getApplicationContext());
					intent.putExtra("put_extra_gstory_type_id", Integer.parseInt(ny_story_type_id));
					intent.putExtra("put_extra_scenario_id", Integer.parseInt(ny_scenario_id));
					ApiMediaMgr.stopMenuModeBGM();
				}
			}

			break;

		case R.id.button_roadmap_free:
		/** 無料試し読みボタン */
			intent = ViewEnum.CHAPTER.getIntent(getApplicationContext());
			// The free preview opens the chapter screen with the app uid and ViewEnum.ROADMAP as
			// its origin, along with the season, story type, character and genre.
			intent.putExtra("put_extra_dlap_uid", ApiPreferences.loadAplUid(getApplicationContext()));
			intent.putExtra("put_extra_season_id", getNowSeasonId());
			intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
			intent.putExtra("put_extra_season_chara_id", getNowCharaId());
			intent.putExtra("put_extra_genre_id", getNowGenreId());
			intent.putExtra("put_extra_from_activity", ViewEnum.ROADMAP);
			break;
		case R.id.button_roadmap_buy_story:
		/** お金を払ってストーリーを読む or　払い済みのストーリーを読む */
			if (PAID == getNowStoryPaymentFlag()) {
				//支払いが終わっているストーリー
				intent = ViewEnum.CHAPTER.getIntent(getApplicationContext());
				// A paid story opens the chapter screen directly with only the season and story
				// type, the same extras that initSetting's news shortcut sends.
				intent.putExtra("put_extra_season_id", getNowSeasonId());
				intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
			} else {
				// An unpaid story goes to billing with everything the offer needs: product number,
				// the item id prefixed with the two define constants, buy button image name, buy
				// flag and free display flag. The current season, character and genre are sent as
				// well.
				intent = ViewEnum.BILLING.getIntent(getApplicationContext());
				intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
				intent.putExtra("put_extra_product_number", getBuyProductNumber());
				intent.putExtra("put_extra_item_id",
						define.AD_GGL_PARAM + define.AD_ACTION_KEY_PARAM + getNowItemId());
				intent.putExtra("put_extra_season_id", getNowSeasonId());
				intent.putExtra("put_extra_season_chara_id", getNowCharaId());
				intent.putExtra("put_extra_genre_id", getNowGenreId());
				intent.putExtra("put_extra_buy_button", getNowBuyButtonImageName());
				intent.putExtra("put_extra_buy_flag", isNowStoryBuyFlag());
				intent.putExtra("put_extra_free_display_flag", getFreeDisplayFlag());
				ApiMediaMgr.stopMenuModeBGM();
			}
			break;
		}

		// A New Year prologue missing from the prologue response builds no intent; the roadmap
		// then stays as it is.
		if (intent == null) {
			return;
		}
		// The roadmap finishes after every transition started here, so it does not stay behind the
		// next screen.
		startActivity(intent);
		finish();
	}

	/**
	 * プロモーション画像を表示 or 非表示に変更するメソッド
	 */
	private void setVilibilityRecommendImg() {
		// Only a promotion flag of exactly 1 shows the recommend image. Both menu listeners set
		// the flag to 0 before calling this, so any ring or genre change hides it.
		if (DELIVERED == getBuyPromotionFlag()) {
			imgRecommend.setVisibility(View.VISIBLE);
		} else {
			imgRecommend.setVisibility(View.GONE);
		}
	}

	/**
	 * 相関図ボタンの表示を変更する
	 */
	private void setImageCorrelationButton() {
		buttonCorrelation.setVisibility(View.VISIBLE);
	}

	/**
	 * 相関図ボタンの押下可能にする。
	 */
	private void setClickableCorrelationButton() {
		// The correlation diagram button is wired unconditionally; unlike the story buttons, it
		// has no status test.
		buttonCorrelation.setOnClickListener(buttonOnClickListener);
		buttonCorrelation.setOnTouchListener(buttonOnTouchListener);
	}

	/**
	 * お気に入りボタンの表示を変更する。
	 */
	private void setImageFavoriteButton() {
		/* お気に入りキャラID取得*/
		int favoriteCharaId = ApiPreferences.loadFavoriteCharId(getApplicationContext());
		// When the current character is already the saved favorite, the off image is shown;
		// otherwise the on image is shown. With no favorite saved, the stored id is the value
		// setGenreAndCharaPosition treats as unset, -1.
		if (favoriteCharaId == getNowCharaId()) {
			buttonFavorite.setImageResource(R.drawable.button_map_favorite_off);
			buttonFavorite.setVisibility(View.VISIBLE);
		} else {
			buttonFavorite.setImageResource(R.drawable.button_map_favorite_on);
			buttonFavorite.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * 現在のキャラがお気に入りキャラでなければ押せるようにする。
	 */
	private void setClickableFavoriteButton() {
		int favoriteCharaId = ApiPreferences.loadFavoriteCharId(getApplicationContext());
		// Uses the same test as setImageFavoriteButton, so the button is clickable exactly while
		// it shows the on image. Clicking it makes the current character the favorite, which then
		// disables the button.
		if (favoriteCharaId == getNowCharaId()) {
			buttonFavorite.setOnClickListener(null);
			buttonFavorite.setOnTouchListener(null);
		} else {
			buttonFavorite.setOnClickListener(buttonOnClickListener);
			buttonFavorite.setOnTouchListener(buttonOnTouchListener);
		}
	}

	/**
	 * プロローグボタンの表示を変更する。
	 */
	private void setImageNowPrologueButton() {
		/** 表示対象でないときは画像にnullを入れる */
		if (1 != getNowStoryDisplayFlag()) {
			// A display flag other than 1, or a genre other than 1 and 6, clears the image. The
			// visibility and clickability setters below apply the same two tests.
			buttonPrologue.setImageBitmap(null);
		} else if (MAIN_STORY == getNowGenreId()) {
			// Both images are decoded anew, not taken from the shared resource cache, since a
			// press recycles the bitmap shown.
			buttonPrologue.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_map_prologue));
		} else if (NY_STORY == getNowGenreId()) {
			buttonPrologue.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_map_prologueny));
		} else {
			buttonPrologue.setImageBitmap(null);
		}
	}

	/**
	 * プロローグボタンの表示非表示を変更する。
	 */
	private void setVisibilityNowPrologueButton() {
		if (1 != getNowStoryDisplayFlag()) {
			buttonPrologue.setVisibility(View.INVISIBLE);
			return;
		} else {
			if (MAIN_STORY == getNowGenreId() || NY_STORY == getNowGenreId()) {
				buttonPrologue.setVisibility(View.VISIBLE);
				return;
			}
		}
		buttonPrologue.setVisibility(View.INVISIBLE);
	}

	/**
	 * プロローグボタンの押下可否を変更する。
	 */
	private void setClickableNowPrologueButton() {
		if (1 != getNowStoryDisplayFlag()) {
			buttonPrologue.setOnClickListener(null);
			buttonPrologue.setOnTouchListener(null);
		} else if (MAIN_STORY == getNowGenreId() || NY_STORY == getNowGenreId()) {
			buttonPrologue.setOnClickListener(buttonOnClickListener);
			buttonPrologue.setOnTouchListener(buttonOnTouchListener);
		} else {
			buttonPrologue.setOnClickListener(null);
			buttonPrologue.setOnTouchListener(null);
		}
	}


	/**
	 * 無料試し読みボタンの表示を変更する。
	 */
	private void setImageNowReadFreeButton() {
		// A paid story never shows the free preview. Otherwise both the display flag and the free
		// display flag must be 1; for example, display 1 with free 0 clears the image.
		if (PAID == getNowStoryPaymentFlag()) {
			buttonReadFree.setImageBitmap(null);
		} else if (1 == getNowStoryDisplayFlag() && FREE == getFreeDisplayFlag()) {
			buttonReadFree.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_map_free));
		} else {
			buttonReadFree.setImageBitmap(null);
		}
	}

	/**
	 * 無料試し読みボタンの表示非表示を変更する。
	 */
	private void setVisibilityNowReadFreeButton() {
		if (PAID == getNowStoryPaymentFlag()) {
			buttonReadFree.setVisibility(View.INVISIBLE);
		} else if (1 == getNowStoryDisplayFlag() && FREE == getFreeDisplayFlag()) {
			buttonReadFree.setVisibility(View.VISIBLE);
		} else {
			buttonReadFree.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 無料試し読みボタンのクリック可否を変更する。
	 */
	private void setClickableNowReadFreeButton() {
		if (PAID == getNowStoryPaymentFlag()) {
			buttonReadFree.setOnClickListener(null);
			buttonReadFree.setOnTouchListener(null);
		} else if (FREE == getFreeDisplayFlag()) {
			buttonReadFree.setOnClickListener(buttonOnClickListener);
			buttonReadFree.setOnTouchListener(buttonOnTouchListener);
		} else {
			buttonReadFree.setOnClickListener(null);
			buttonReadFree.setOnTouchListener(null);
		}
	}

	/**
	 * 現在のストーリーの購入ボタンの表示変更
	 */
	private void setImageNowBuyButton() {
		// There are three states. A paid story shows the read image. A display flag other than 1
		// clears the button. Otherwise the buy or sale image chosen by setNowStatus is loaded,
		// drawn as is when the buy flag is set and through getNotBuyButton when it isn't.
		if (PAID == getNowStoryPaymentFlag()) {
			//お金払ってあるから読むのみ表示
			buttonBuyStory.setImageResource(R.drawable.object_map_storyeread);
		} else if (1 != getNowStoryDisplayFlag()){
			//なにもない時
			buttonBuyStory.setImageBitmap(null);
		} else {
			//まだ払っていないから購入ボタンを表示
			byte[] imgData = null;
			String fileName = getNowBuyButtonImageName();
			try {
				// A failed load is logged and leaves imgData null, so the button keeps whatever
				// image it already had.
				imgData = ApiBitmapByte.loadFileData(getApplicationContext(),fileName);
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			if (imgData != null) {
				if (isNowStoryBuyFlag()) {
					buttonBuyStory.setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgData));
				} else {
					buttonBuyStory.setImageBitmap(ApiCreateWiget.getNotBuyButton(ApiBitmapByte.getBitmapFromByte(imgData)));
				}
			}
		}
	}

	/**
	 * 現在のストーリーの購入ボタンの表示非表示の変更
	 */
	private void setVisibilityNowBuyButton() {
		// The button is visible in both the paid case and the display-1 case. This includes a
		// story whose buy flag is false: it stays visible with the getNotBuyButton image but has
		// no listeners.
		if (PAID == getNowStoryPaymentFlag()) {
			buttonBuyStory.setVisibility(View.VISIBLE);
		} else if (1 != getNowStoryDisplayFlag()){
			buttonBuyStory.setVisibility(View.INVISIBLE);
		} else {
			buttonBuyStory.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 現在のストーリーの購入ボタンのクリック可否の変更
	 */
	private void setClickableNowBuyButton() {
		// An unpaid, displayed story is clickable only when its buy flag is set. That is the case
		// touchAction assumes when it restores the plain buy image on release.
		if (PAID == getNowStoryPaymentFlag()) {
			buttonBuyStory.setOnClickListener(buttonOnClickListener);
			buttonBuyStory.setOnTouchListener(buttonOnTouchListener);
		} else if (1 != getNowStoryDisplayFlag()){
			buttonBuyStory.setOnClickListener(null);
			buttonBuyStory.setOnTouchListener(null);
		} else {
			if (isNowStoryBuyFlag()) {
				buttonBuyStory.setOnClickListener(buttonOnClickListener);
				buttonBuyStory.setOnTouchListener(buttonOnTouchListener);
			} else {
				buttonBuyStory.setOnClickListener(null);
				buttonBuyStory.setOnTouchListener(null);
			}
		}
	}

	/**
	 * 画面立ち絵を表示する。
	 */
	private void drawNowCharaWaistupImage() {
		byte[] imgData = null;
		// The file name comes from the status stored by setNowStatus. An IOException is logged,
		// and the null bytes are still passed on to getBitmapFromByte.
		String fileName = getNowWaistupImageFileName();
		try {
			imgData = ApiBitmapByte
					.loadFileData(getApplicationContext(), fileName);
		} catch (IOException e) {
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		charaWaistupImage.setImageBitmap(ApiBitmapByte
				.getBitmapFromByte(imgData));
	}

	/**
	 * 画面キャラクター情報表示する。
	 */
	private void drawNowCharaInfoImage() {
		byte[] imgData = null;
		// Reads the introduction image named in the current status, in the same way as the
		// standing image above.
		String fileName = getNowCharaInfoImageName();
		try {
			imgData = ApiBitmapByte
					.loadFileData(getApplicationContext(), fileName);
		} catch (IOException e) {
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		charaInfoImage.setImageBitmap(ApiBitmapByte
				.getBitmapFromByte(imgData));
	}

	/**
	 * ロードマップ画面キャラクターリングメニューの画像を設定する
	 */
	private void drawCharaRingMenue() {
		byte[] imgData = null;
		// Nothing is set when the character map was never created. Bitmaps are added in
		// charaKeyList order, the same sorted order onRingMenuChanged uses to turn a ring index
		// back into a character key, so slot i stands for charaKeyList[i].
		if (charaRingImageFileName != null) {
			List<Bitmap> list = new ArrayList<Bitmap>(charaKeyList.size());
			for (String key : charaKeyList) {
				String fileName = charaRingImageFileName.get(key);
				try {
					imgData = ApiBitmapByte.loadFileData(getApplicationContext(), fileName);
				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				list.add(ApiBitmapByte.getBitmapFromByte(imgData));
			}
			ringView.setBitmapRingCharaList(list);
		}
	}

	/**
	 * キャラクター選択状態リングメニューを表示する。
	 */
	private void setVisibilityRingMenu() {
		// The ring and the genre bar stay invisible until the roadmap tutorial flag is saved.
		// INVISIBLE rather than GONE keeps their layout space.
		if (!ApiPreferences.loadTutorialRoadmapFlg(getApplicationContext())) {
			ringView.setVisibility(View.INVISIBLE);
		} else {
			ringView.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * ジャンルバー選択状態を表示する
	 */
	private void drawGenreBarMenue() {
	//アセットからジャンルバーに表示する画像をロードして、そのデータを
	//RoadMapGenreBarViewのbitmapGenreArrayにセットする。
		byte[] imgData = null;
		// Genre images are added in genreKeyList order, so bar slot i corresponds to
		// genreKeyList[i], which onGenreBarMenuChanged relies on.
		List<Bitmap> list = new ArrayList<Bitmap>(genreKeyList.size());
		for (String key : genreKeyList) {
			String fileName = genreImageFileName.get(key);
			try {
				imgData = ApiBitmapByte.loadFileData(getApplicationContext(), fileName);
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			list.add(ApiBitmapByte.getBitmapFromByte(imgData));
		}
		genreBarView.setBitmapGenreArray(list);
	}

	/**
	 * ジャンルバー選択状態表示の処理
	 */
	private void setVisibilityGenreBarMenue() {
		if (!ApiPreferences.loadTutorialRoadmapFlg(getApplicationContext())) {
			genreBarView.setVisibility(View.INVISIBLE);
		} else {
			genreBarView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * キャラクター選択後の処理。
	 */
	@Override
	public void onRingMenuChanged(int charaIdIndex) {
		ApiTraceLog.LogD(getApplicationContext(),
				VIEW_NAME + " ：onRingMenuChange");
		// The ring index maps through charaKeyList to that key's season_chara_id; with keys
		// [chara01, chara02], index 1 gives the id stored under chara02. The status is then
		// reloaded for the current genre and the new character.
		setNowCharaId(Integer.parseInt(charaId.get(charaKeyList.get(charaIdIndex))));
		setNowStatus(getNowGenreId(), getNowCharaId());
		setBuyPromotionFlag(0);
		setVilibilityRecommendImg();
		// Passing CHANGED_CHARA records the mode for showGenreBarViews. The info image's fade-out
		// refreshes the buttons and images when it ends, and the separate fade-out of the standing
		// image makes it fade back in.
		hideGenreBarViews(CHANGED_CHARA);
		hideCharaViews();
		/** 購入後のルートにおいてキャラ変更のみは購入後を通らないので、オプション情報をクリア */
		FuncBuyRoute.clearBuyRouteInfo(getApplicationContext());
	}

	/**
	 * ジャンルバータッチ後にジャンルが変化した場合の処理。
	 * @param genreIdIndex
	 */
	@Override
	public void onGenreBarMenuChanged(int genreIdIndex) {
		ApiTraceLog.LogD(getApplicationContext(),
				VIEW_NAME + " ：onGenreBarMenuChanged");
		// Follows the same path as a character change except that the standing image is not faded.
		// It is still redrawn by the info image's fade-out listener, and showGenreBarViews slides
		// the three buttons in instead of fading them.
		setNowGenreId(Integer.parseInt(genreId.get(genreKeyList.get(genreIdIndex))));
		setNowStatus(getNowGenreId(), getNowCharaId());
		setBuyPromotionFlag(0);
		setVilibilityRecommendImg();
		hideGenreBarViews(CHANGED_GENRE);
		/** 購入後のルートにおいてキャラ変更のみは購入後を通らないので、オプション情報をクリア */
		FuncBuyRoute.clearBuyRouteInfo(getApplicationContext());
	}

	/**
	 * キャラクター立ち絵を表示する。
	 */
	private void showCharaViews() {
		startFadeAnimation(charaWaistupImage, 1);
	}

	/**
	 * キャラクター立ち絵を非表示にする。
	 */
	private void hideCharaViews() {
		startFadeAnimation(charaWaistupImage, 0);

	}

	/**
	 * キャラクター立ち絵下部を再設定後、表示させる。
	 */
	private void showGenreBarViews() {
		// A character change fades the three buttons and the info image back in. A genre change
		// fades in only the info image and slides each button in from three times its own width to
		// the right, over 350 ms with no delay.
		if(CHANGED_CHARA == whichAnimation) {
			startFadeAnimation(buttonPrologue, 1);
			startFadeAnimation(buttonBuyStory, 1);
			startFadeAnimation(buttonReadFree, 1);
			startFadeAnimation(charaInfoImage, 1);
		} else if(CHANGED_GENRE == whichAnimation) {
			startFadeAnimation(charaInfoImage, 1);
			startSlide(buttonPrologue, 3f, 0f, 0);
			startSlide(buttonBuyStory, 3f, 0f, 0);
			startSlide(buttonReadFree, 3f, 0f, 0);
		}

	}

	/**
	 * キャラクター立ち絵下部を再設定のため、非表示にする。
	 */
	private void hideGenreBarViews(int changed) {
		// The mode is stored before the fades start because the info image's end listener calls
		// showGenreBarViews, which reads it.
		whichAnimation = changed;
		startFadeAnimation(buttonPrologue, 0);
		startFadeAnimation(buttonBuyStory, 0);
		startFadeAnimation(buttonReadFree, 0);
		startFadeAnimation(charaInfoImage, 0);
	}

	/**
	 * 指定したジャンルとキャラクターのMapに保持しているキーを取得する。
	 * @param genre
	 * @param chara
	 * @return 指定したジャンルとキャラクターのMapに保持しているキー
	 */
	@SuppressLint("DefaultLocale")
	private String extractMappingKey(int genre, int chara) {
		// 1 桁の場合は lpad 的な感じに 0 を付け加える
		String genreKey = String.format(Locale.US, "genre%02d", genre);
		String charaKey = String.format(Locale.US, "chara%02d", chara);
		// ハッシュマップで取り出す時必要なキーを作る
		StringBuffer sb = new StringBuffer();
		// The result looks like "genre01-chara03" for genre 1 and character 3, with ids of 100 or
		// more giving three digits. Lookups only find entries when the response's genre and
		// character keys have exactly this form.
		sb.append(genreKey);
		sb.append("-");
		sb.append(charaKey);
		return sb.toString();
	}

	/**
	 * 現在のステータス情報を更新する。
	 *
	 * @param genre
	 * @param chara
	 */
	private void setNowStatus(int genre, int chara) {
		try {
			String key = extractMappingKey(genre, chara);
			// Copies each per-story value for the pair into the inherited current state. A key
			// missing from any map yields null, which fails on Boolean unboxing or in
			// Integer.parseInt; the catch below logs it and ends through finishByError.
			setNowStoryBuyFlag(buyFlag.get(key));
			setNowStoryDisplayFlag(Integer.parseInt(displayFlag.get(key)));
			
			if (storySaleFlag.get(key)) {
				// A sale flag replaces the server's buy image with a local name built from the
				// genre; genre 6 gives "button_buy_sale_g06.png". That name is what
				// setImageNowBuyButton and touchAction later load.
				setNowBuyButtonImageName(String.format(Locale.US , buyButtonSale, genre));
			} else {
				setNowBuyButtonImageName(buyButtonImageFileName.get(key));
			}
			
			setNowItemId(buyItemId.get(key));
			setNowStoryPaymentFlag(Integer.parseInt(paymentFlag.get(key)));
			setFreeDisplayFlag(Integer.parseInt(freeFlag.get(key)));
			setNowGStoryTypeId(Integer.parseInt(gstoryTypeIdMap.get(key)));
			setNowCharaInfoImageName(charaInfoImageFileName.get(key));
			setBuyStoryProductNumber(buyProductNumber.get(key));
			setNowWaistupImageFileName(charaWaistupImageFileName.get(key));
		} catch (Exception e) {
		// どのジャンルキャラでも IllegalArgumentException等が発生すると致命的な問題があるので
		// アプリ終了させる
			FuncSendError.writeLog(getApplicationContext(), e);
			finishByError();
		}
	}

	/**
	 * ロードマップ画面初期表示﹁画面表示時＝起動時﹂に使用される。 その時の起動時はactivityから来ているのでfromActivityが使える
	 * その上で画面表示に使用しているジャンルとidを保持してそれに従って表示。
	 */
	private void setGenreAndCharaPosition() {
		// Slots are derived from ids. The ring slot is the character id minus one. The genre slot
		// is the genre's sort_number minus one, looked up by genre id; for example, genre 6 with
		// sort_number "2" selects slot 1. The bar is drawn in sorted-key order, so this selection
		// lines up with it only while the sort numbers follow that order.
		switch (getFromActivity()) {
		case HOME:
		/*ホーム画面から遷移してきたときのジャンルとキャラのポジション設定*/
			if (getFromNewsFlag()) {
				ringView.setSelectedCharaIdIndex(getNowCharaId() - ID_TO_INDEX);
				genreBarView.setSelectedGenreIdIndex(Integer.parseInt(genreSortNumber.get(Integer.toString(getNowGenreId()))) - ID_TO_INDEX);
			} else if (getFromContinuedFlag()) {
				ringView.setSelectedCharaIdIndex(getNowCharaId() - ID_TO_INDEX);
				genreBarView.setSelectedGenreIdIndex(Integer.parseInt(genreSortNumber.get(Integer.toString(getNowGenreId()))) - ID_TO_INDEX);
			} else {
				// A plain arrival from home with a saved favorite starts on that character, in the
				// first genre slot, with the main story. Without a saved favorite it keeps the
				// current ids.
				if (UNDEFINED_FAVORITE_CHARA != ApiPreferences.loadFavoriteCharId(getApplicationContext())) {
					ringView.setSelectedCharaIdIndex(ApiPreferences.loadFavoriteCharId(getApplicationContext()) - ID_TO_INDEX);
					genreBarView.setSelectedGenreIdIndex(0);
					setNowCharaId(ApiPreferences.loadFavoriteCharId(getApplicationContext()));
					setNowGenreId(MAIN_STORY);
				} else {
					ringView.setSelectedCharaIdIndex(getNowCharaId() - ID_TO_INDEX);
					genreBarView.setSelectedGenreIdIndex(Integer.parseInt(genreSortNumber.get(Integer.toString(getNowGenreId()))) - ID_TO_INDEX);
				}
			}
			break;
			/*以下の画面から遷移スタートした場合には、フラグによる状態設定はない。*/
		case UNITY:
		case CHAPTER:
		case ALBUM_LIST:
		case BILLING:
		case CORRELATION:
			ringView.setSelectedCharaIdIndex(getNowCharaId() - ID_TO_INDEX);
			genreBarView.setSelectedGenreIdIndex(Integer.parseInt(genreSortNumber.get(Integer.toString(getNowGenreId()))) - ID_TO_INDEX);
			break;
		/* その他の場合はタイトル画面からの遷移を想定。 */
		default:
			// Any other origin starts on the first slot of each menu, with character id 1 and the
			// main story.
			ringView.setSelectedCharaIdIndex(0);
			genreBarView.setSelectedGenreIdIndex(0);
			setNowCharaId(1);
			setNowGenreId(MAIN_STORY);
			break;
		}
	}

	protected void connectDB() {
		// Starts the purchase-complete notification task, which opens the chapter screen once the
		// request has been made.
		new AsyncConnectWrittingDbDebug().execute();
	}

	/**
	 * アプリ終了ダイアログのボタン処理（初期化）
	 */
	@Override
	public void appliEndAction(DialogInterface dialog, int which) {
		// appliEndFlag is set before finishing, so each fetch task's onPostExecute skips chaining
		// the next task and building the screen.
		appliEndFlag = true;
		finish();
		dialog.dismiss();
	}

	/**
	 * リトライボタン押下時の処理
	 */
	@Override
	public void appliRetryAction(DialogInterface dialog, int which) {
		// Accepting clears dialogWaitFlag and raises the shared retry counter. Declining sets
		// appliEndFlag, so the waiting loop returns, and ends the screen.
		if (DialogInterface.BUTTON_POSITIVE == which) {
			connectRetryCount++;
			dialogWaitFlag = false;
		} else if (DialogInterface.BUTTON_NEGATIVE == which) {
			appliEndFlag = true;
			finishByError();
		}
		dialog.dismiss();
	}

	/**
	 * キャラ・ジャンル変更時のアニメーションを実装する
	 * @param target
	 * @param toAlpha
	 */
	protected void startFadeAnimation(View target, int toAlpha) {
		// Any toAlpha other than 1 fades out. The fade-outs of the info image and the standing
		// image carry listeners, so hiding those two views is what drives the refresh and the fade
		// back in; other views fade with no follow-up. Both directions last 150 ms.
		AlphaAnimation alpha;
		if (1 == toAlpha) {
			//表示アニメーション
			alpha = new AlphaAnimation(0f, 1f);
		} else {
			//フェードアウト
			alpha = new AlphaAnimation(1f, 0f);
			if (target.getId() == R.id.view_roadmap_chara_info) {
				alpha.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						/* アニメーション終了後ボタンの表示非表示を変更 */
						setImageFavoriteButton();
						setClickableFavoriteButton();
						setImageNowPrologueButton();
						setVisibilityNowPrologueButton();
						setClickableNowPrologueButton();
						setImageNowReadFreeButton();
						setVisibilityNowReadFreeButton();
						setClickableNowReadFreeButton();
						setImageNowBuyButton();
						setVisibilityNowBuyButton();
						setClickableNowBuyButton();
						/* アニメーション終了後、リソースを更新 */
						drawNowCharaWaistupImage();
						drawNowCharaInfoImage();
						// This runs after the images and button states already match the new
						// status, so the views reappear updated.
						showGenreBarViews();
					}
				});
			} else if (target.getId() == R.id.view_roadmap_chara) {
				alpha.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// The standing image fades back in as soon as its fade-out ends. Its new
						// bitmap is set by the info image's listener, not here.
						showCharaViews();
					}
				});
			}
		}
		alpha.setDuration(150);
		target.startAnimation(alpha);
	}

	/**
	 * fromX and fromY are multiples of the view's own width and height, and the view ends at its
	 * laid-out position. lateTime is a start delay in milliseconds.
	 */
	protected void startSlide(View target, float fromX, float fromY, int lateTime) {
		TranslateAnimation trans = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, fromX,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY,
				Animation.RELATIVE_TO_SELF, 0);
		trans.setDuration(350);
		trans.setStartOffset(lateTime);
		target.startAnimation(trans);
	}
	/***********************************************************************************************
	 * Inner Class
	 **********************************************************************************************/
	/**
	 * 購入完了を通知し、チャプター画面へ遷移する
	 */
	private class AsyncConnectWrittingDbDebug extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
					+ " ：onPreExecute：START");
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
					+ " ：onPreExecute：END");
		}

		@Override
		protected Void doInBackground(Void... value) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
					+ " ：doInBackground：START");
			// The request URL is url_ahead_ticket_complete followed by the app uid and the current
			// product number as query parameters. An IOException is logged and the task carries
			// on.
			StringBuffer sb = new StringBuffer();
			sb.append(define.url_ahead_ticket_complete);
			sb.append("dlap_uid=");
			sb.append(ApiPreferences.loadAplUid(getApplicationContext()));
			sb.append("&product_number=");
			sb.append(getBuyProductNumber());
			try {
				ApiConnectMgr.httpGetData(sb.toString(), false, 0);
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}

			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
					+ " ：doInBackground：END");
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
					+ " ：onProgressUpdate：START");
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
					+ " ：onProgressUpdate：END");
		}

		@Override
		protected void onPostExecute(Void result) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
					+ " ：onPostExecute：START");

			// Opens the chapter screen whether or not the request succeeded, after stopping menu
			// music, and then finishes the roadmap.
			Intent intent = ViewEnum.CHAPTER.getIntent(
					getApplicationContext());
			intent.putExtra("put_extra_season_id", getNowSeasonId());
			intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
			ApiMediaMgr.stopMenuModeBGM();
			startActivity(intent);
			finish();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
					+ " ：onPostExecute：END");
		}
	}

	/**
	 * ロードマップ情報取得用インナークラス
	 */
	private class AsyncConnectroadmap extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
					+ " ：onPreExecute：START");
			// Each fetch task shows the loading indicator, but only AsyncGetPrologeData removes
			// it, after the screen has been built.
			setCustomIndicator();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
					+ " ：onPreExecute：END");
		}

		@Override
		protected Void doInBackground(Void... value) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
					+ " ：doInBackground：START");

			getroadmapConnectData();

			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
					+ " ：doInBackground：END");
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
					+ " ：onProgressUpdate：START");
			// Values from publishProgress in the loop arrive here on the UI thread and select a
			// dialog.
			callDialog(values[0]);
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
					+ " ：onProgressUpdate：END");
		}

		@Override
		protected void onPostExecute(Void result) {
			// appliEndFlag is set when the user quits from a dialog; in that case the prologue
			// fetch is not started.
			if (!appliEndFlag) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
						+ " ：onPostExecute：START");
				// 続けてプロローグ情報を取得する
				new AsyncGetPrologeData().execute();

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
						+ " ：onPostExecute：END");
			}
		}

		/**
		 * ロードマップ情報取得処理
		 */
		protected void getroadmapConnectData() {
			byte[] callBackData = null;
			ApiTraceLog.LogD(getApplicationContext(),
					"getStorySelectConnectData：START");
			// Repeats until a response is parsed. A parse failure shows the app-error dialog, and
			// any thrown exception shows the data-error dialog. After each dialog, waitDialog
			// decides whether to try again, and a false result returns without data.
			while (true) {
				try {
					callBackData = ApiDlGetListScenario.getCharacterSelectData(
							getApplicationContext(),
							String.valueOf(getNowSeasonId()), // 選択した章のID
							define.url_charactor_select); // キャラ選択用のAPIURL
					if (callBackData != null) {
						ApiTraceLog.LogD(getApplicationContext(),
								"getStorySelectConnectData：GET DATA");
						// コールバック取得
						if (readCallBackData(callBackData)) {
							ApiTraceLog.LogD(getApplicationContext(),
									"getStorySelectConnectData：RESOLVE DATA");
							break;
						}
						ApiTraceLog.LogD(getApplicationContext(),
								"getStorySelectConnectData：NOT RESOLVE DATA");
						publishProgress(DIALOG_APPLI_ERROR);
					} else {
						// connectRetryCount is a single field shared by all three fetch tasks and
						// raised by the retry dialog's yes button. Retries accepted during the
						// genre fetch therefore count here too: once the total is 4, a null
						// response shows the error dialog instead of offering a retry.
						if (connectRetryCount == 4) {
							publishProgress(DIALOG_CONNECT_ERROR);
						} else {
							publishProgress(DIALOG_CONNECT_RETRY);
						}
					}
				} catch (JSONException e) {
					publishProgress(DIALOG_DATA_ERROR);
					FuncSendError.writeLog(getApplicationContext(), e);
				} catch (Exception e) {
					publishProgress(DIALOG_DATA_ERROR);
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				if (!waitDialog()) {
					return;
				}
			}
			ApiTraceLog.LogD(getApplicationContext(),
					"getStorySelectConnectData：END");
		}

		/**
		 * 初期処理のコールバック処理。
		 *
		 * @return
		 */
		protected boolean readCallBackData(byte[] callBackData) {
			// 処理終了の判定
			boolean endConnect = false;
			// ジソンデータ
			JSONObject playData;

			// Any decoding or JSON exception, including a required field missing at getString,
			// returns false. Otherwise the result is true, even when the decoded object is null,
			// in which case the fields keep their earlier values.
			try {
				playData = ApiCreateWiget
						.returnEncodingCode(callBackData);
				if (playData != null) {

					// キャラクター
					selectDataChara = playData.optJSONObject("chara");
					// The maps are replaced rather than cleared, so a retry after a partial parse
					// starts from empty maps.
					charaKeyList = null;
					// 空きのハッシュマップ初期化
					charaId = new LinkedHashMap<String,String>();
					charaRingImageFileName = new LinkedHashMap<String, String>();

					if (selectDataChara != null) {
						int selectDataCharaLength = selectDataChara.length();
						// ローカルの初期化
						appliListChara = new JSONObject[selectDataCharaLength];
						Iterator<String> charaIte = selectDataChara.keys();
						charaKeyList = new ArrayList<String>(selectDataCharaLength);
						while (charaIte.hasNext()) {
							String charaHashId = charaIte.next();
							charaKeyList.add(charaHashId);
						}
						// Keys are sorted as strings, so chara10 and chara02 become chara02,
						// chara10. This order fixes the ring slots and only works numerically
						// because the keys are zero-padded like those built by extractMappingKey.
						Collections.sort(charaKeyList);
						for (int i = 0; i < selectDataCharaLength; i++) {
							String charaKey = charaKeyList.get(i);
							JSONObject appliChara = selectDataChara.optJSONObject(charaKey);
							appliListChara[i] = appliChara;
							if (appliChara != null) {
								// Both character maps are keyed by the response key, so
								// onRingMenuChanged reaches them through charaKeyList.
								charaId.put(charaKey, appliChara.getString("season_chara_id"));
								charaRingImageFileName.put(charaKey, appliChara.getString("chara_image_file_name"));
							}

						}
					}

					/** ストーリー情報を取得する。*/
					selectDataStory = playData.optJSONObject("story");

					/** 初期化 */
					buyFlag = new LinkedHashMap<String,Boolean>();
					displayFlag = new LinkedHashMap<String, String>();
					buyButtonImageFileName = new LinkedHashMap<String, String>();
					buyItemId = new LinkedHashMap<String, String>();
					paymentFlag = new LinkedHashMap<String, String>();
					freeFlag = new LinkedHashMap<String, String>();
					gstoryTypeIdMap = new LinkedHashMap<String, String>();
					charaInfoImageFileName = new LinkedHashMap<String, String>();
					buyProductNumber = new LinkedHashMap<String, String>();
					charaWaistupImageFileName = new LinkedHashMap<String, String>();
					storySaleFlag = new LinkedHashMap<String, Boolean>();

					if (selectDataStory != null) {
						int selectDataStoryLength = selectDataStory.length();
						// ローカルの初期化
						appliListStory = new JSONObject[selectDataStoryLength];
						Iterator<String> storyGenreIte = selectDataStory.keys();
						List<String> storyGenreKeyList = new ArrayList<String>(selectDataStoryLength);
						while (storyGenreIte.hasNext()) {
							String storyGenreHashId = storyGenreIte.next();
							storyGenreKeyList.add(storyGenreHashId);
						}
						// ストーリーはジャンルのキーごとに格納されている
						Collections.sort(storyGenreKeyList);
						for (int i = 0; i < selectDataStoryLength; i++) {
							JSONObject appliStory = selectDataStory
									.optJSONObject(storyGenreKeyList.get(i));
							appliListStory[i] = appliStory;
							if (appliStory != null) {
								// Without a chara object, charaKeyList is empty, no story entries
								// are stored, and a later setNowStatus lookup ends through
								// finishByError.
								if (charaKeyList == null) {
									charaKeyList = new ArrayList<String>();
								}
								/** ストーリーを保持する配列を初期化 */
								appliSubListStory = new JSONObject[charaKeyList.size()];
								int charaKeyListSize = charaKeyList.size();
								// サブストーリーはキャラのキーごとに格納されている
								for (int j = 0; j < charaKeyListSize; j++) {
									String charaKey = charaKeyList.get(j);
									JSONObject subListStory = appliStory.optJSONObject(charaKey);
									appliSubListStory[j] = subListStory;
									if (subListStory != null) {
										/** ジャンルとキャラの組み合わせをキーにして登録 */
                                        StringBuffer key = new StringBuffer();
                                        key.append(storyGenreKeyList.get(i));
                                        key.append("-");
                                        key.append(charaKey);

                                        // Entries are stored under "genreKey-charaKey", taken
                                        // straight from the response keys, which is the same form
                                        // extractMappingKey rebuilds from numeric ids.
                                        String mapKey = key.toString();
										// buy_flag and sale_flag become booleans, with any nonzero
										// value counting as true. The other values are kept as
										// strings and parsed in setNowStatus.
										buyFlag.put(mapKey, subListStory.getInt("buy_flag") != 0);
										displayFlag.put(mapKey, subListStory.getString("display_flg"));
										buyButtonImageFileName.put(mapKey, subListStory.getString("story_buy_image_file_name"));
										buyItemId.put(mapKey, subListStory.getString("item_id"));
										paymentFlag.put(mapKey, subListStory.getString("payment_flag"));
										freeFlag.put(mapKey, subListStory.getString("free_display_flag"));
										gstoryTypeIdMap.put(mapKey, subListStory.getString("gstory_type_id"));
										charaInfoImageFileName.put(mapKey, subListStory.getString("story_introduction_image_file_name"));
										buyProductNumber.put(mapKey, subListStory.getString("product_number"));
										charaWaistupImageFileName.put(mapKey, subListStory.getString("roadmap_chara_image_file_name"));
										storySaleFlag.put(mapKey, subListStory.getInt("sale_flag") != 0);
									}
								}
							}
						}
					}
				}
				endConnect = true;
			} catch (UnsupportedEncodingException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			} catch (JSONException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			return endConnect;
		}

		/**
		 * ダイアログを呼び出す
		 *
		 * @param value
		 */
		protected void callDialog(Integer value) {
			// Only the connection-retry case offers two buttons with the retry listener, whose yes
			// answer raises connectRetryCount. The three error cases share the one-button error
			// listener.
			switch (value) {
				case DIALOG_CONNECT_RETRY:
					ApiCreateDialog.showTwoButtonDialog(
							getActivity(),
							define.CONNECT_RETRY, // メッセージ
							define.COMMON_YES, // ボタン１
							define.COMMON_NO, // ボタン2
							new AppliRetryDialogOnClickListener());
					break;
				case DIALOG_CONNECT_ERROR:
					ApiCreateDialog.showOneButtonDialog(
							getActivity(),
							define.CONNECT_ERROR, // メッセージ
							define.COMMON_OK, // ボタン
							new AppliErrorDialogOnClickListener());
					break;
				case DIALOG_APPLI_ERROR:
					ApiCreateDialog.showOneButtonDialog(
							getActivity(),
							define.APPLI_ERROR, // メッセージ
							define.COMMON_OK, // ボタン
							new AppliErrorDialogOnClickListener());
					break;
				case DIALOG_DATA_ERROR:
					ApiCreateDialog.showOneButtonDialog(
							getActivity(),
							define.DATA_ERROR, // メッセージ
							define.COMMON_OK, // ボタン
							new AppliErrorDialogOnClickListener());
					break;
			}
		}

	}

	/**
	 * ジャンルリスト取得処理。
	 */
	private class AsyncGetGenreList extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(), "onPreExecute：START");
			setCustomIndicator();
			ApiTraceLog.LogD(getApplicationContext(), "onPreExecute：END");
		}

		@Override
		protected Void doInBackground(Void... params) {
			ApiTraceLog.LogD(getApplicationContext(), "doInBackground：START");

			getGenreList();
			ApiTraceLog.LogD(getApplicationContext(), "doInBackground：END");
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			ApiTraceLog.LogD(getApplicationContext(), "onProgressUpdate：START");
			callDialog(values[0]);
			ApiTraceLog.LogD(getApplicationContext(), "onProgressUpdate：END");
		}

		@Override
		protected void onPostExecute(Void result) {
			ApiTraceLog.LogD(getApplicationContext(), "onPostExecute：START");

			// 続けてロードマップ情報を取得する
			if (!appliEndFlag) {
				// Genres are loaded before characters and stories because initSetting and the
				// genre bar need genreSortNumber, genreImageFileName and genreKeyList, and the
				// chain reaches initSetting only after the last fetch.
				new AsyncConnectroadmap().execute();
			}
			ApiTraceLog.LogD(getApplicationContext(), "onPostExecute：END");
		}

		/**
		 * ジャンル情報を取得する。
		 */
		protected void getGenreList() {
			byte[] callBackData = null;
			ApiTraceLog.LogD(getApplicationContext(),
					"getGenreList：START");
			// Uses the same retry loop as the roadmap fetch, against the genre URL for the current
			// season.
			while (true) {
				try {
					callBackData = ApiDlGetListScenario.getCharacterSelectData(
							getApplicationContext(),
							String.valueOf(getNowSeasonId()), // 選択した章のID
							define.url_get_genre_for_season); // ジャンル取得用のAPIURL
					if (callBackData != null) {
						ApiTraceLog.LogD(getApplicationContext(),
								"getStorySelectConnectData：GET DATA");
						// コールバック取得
						if (readCallBackData(callBackData)) {
							ApiTraceLog.LogD(getApplicationContext(),
									"getStorySelectConnectData：RESOLVE DATA");
							break;
						}
						ApiTraceLog.LogD(getApplicationContext(),
								"getStorySelectConnectData：NOT RESOLVE DATA");
						publishProgress(DIALOG_APPLI_ERROR);
					} else {
						if (connectRetryCount == 4) {
							publishProgress(DIALOG_CONNECT_ERROR);
						} else {
							publishProgress(DIALOG_CONNECT_RETRY);
						}
					}
				} catch (JSONException e) {
					publishProgress(DIALOG_DATA_ERROR);
					FuncSendError.writeLog(getApplicationContext(), e);
				} catch (Exception e) {
					publishProgress(DIALOG_DATA_ERROR);
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				if (!waitDialog()) {
					return;
				}
			}
			ApiTraceLog.LogD(getApplicationContext(),
					"getStorySelectConnectData：END");
		}

		/**
		 * 初期処理のコールバック処理。
		 *
		 * @return
		 */
		protected boolean readCallBackData(byte[] callBackData) {
			// 処理終了の判定
			boolean endConnect = false;
			// ジソンデータ
			JSONObject playData;

			try {
				playData = ApiCreateWiget
						.returnEncodingCode(callBackData);
				if (playData != null) {

					selectDataGenre = playData.optJSONObject("genre");
					genreKeyList = null;
					genreId = new LinkedHashMap<String,String>();
					genreSortNumber = new LinkedHashMap<String, String>();
					genreImageFileName = new LinkedHashMap<String, String>();

					if (selectDataGenre != null) {
						int selectDataGenreLength = selectDataGenre.length();
						// ローカルの初期化
						appliListGenre = new JSONObject[selectDataGenreLength];
						Iterator<String> genrteIte = selectDataGenre.keys();
						genreKeyList = new ArrayList<String>(selectDataGenreLength);
						while (genrteIte.hasNext()) {
							String genreHashId = genrteIte.next();
							genreKeyList.add(genreHashId);
						}
						Collections.sort(genreKeyList);
						for (int i = 0; i < selectDataGenreLength; i++) {
							String genreKey = genreKeyList.get(i);
							JSONObject appliGenre = selectDataGenre.optJSONObject(genreKey);
							appliListGenre[i] = appliGenre;
							if (appliGenre != null) {
								genreId.put(genreKey, appliGenre.getString("genre_id"));
								// genreSortNumber is keyed by the genre_id value, not by the
								// response key, because setGenreAndCharaPosition looks it up from
								// the current genre id. genreId and genreImageFileName use the
								// response key, matching genreKeyList positions.
								genreSortNumber.put(appliGenre.getString("genre_id"), appliGenre.getString("sort_number"));
								genreImageFileName.put(genreKey, appliGenre.getString("genre_image_file_name"));
							}
						}
					}
				}
				endConnect = true;
			} catch (UnsupportedEncodingException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			} catch (JSONException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			return endConnect;
		}

		/**
		 * ダイアログを呼び出す
		 *
		 * @param value
		 */
		protected void callDialog(Integer value) {
			// Maps the same four codes to the same dialogs as the roadmap task's callDialog.
			switch (value) {
				case DIALOG_CONNECT_RETRY:
					ApiCreateDialog.showTwoButtonDialog(
							getActivity(),
							define.CONNECT_RETRY, // メッセージ
							define.COMMON_YES, // ボタン１
							define.COMMON_NO, // ボタン2
							new AppliRetryDialogOnClickListener());
					break;
				case DIALOG_CONNECT_ERROR:
					ApiCreateDialog.showOneButtonDialog(
							getActivity(),
							define.CONNECT_ERROR, // メッセージ
							define.COMMON_OK, // ボタン
							new AppliErrorDialogOnClickListener());
					break;
				case DIALOG_APPLI_ERROR:
					ApiCreateDialog.showOneButtonDialog(
							getActivity(),
							define.APPLI_ERROR, // メッセージ
							define.COMMON_OK, // ボタン
							new AppliErrorDialogOnClickListener());
					break;
				case DIALOG_DATA_ERROR:
					ApiCreateDialog.showOneButtonDialog(
							getActivity(),
							define.DATA_ERROR, // メッセージ
							define.COMMON_OK, // ボタン
							new AppliErrorDialogOnClickListener());
					break;
			}
		}

	}
	/**
	 * プロローグ情報取得処理
	 */
	private class AsyncGetPrologeData extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(), "onPreExecute：START");
			setCustomIndicator();
			ApiTraceLog.LogD(getApplicationContext(), "onPreExecute：END");
		}

		@Override
		protected Void doInBackground(Void... params) {
			ApiTraceLog.LogD(getApplicationContext(), "doInBackground：START");
			getPrologData();
			ApiTraceLog.LogD(getApplicationContext(), "doInBackground：END");
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			ApiTraceLog.LogD(getApplicationContext(), "onProgressUpdate：START");
			callDialog(values[0]);
			ApiTraceLog.LogD(getApplicationContext(), "onProgressUpdate：END");
		}

		@Override
		protected void onPostExecute(Void result) {
			// The screen is built only after this last fetch succeeds: initSetting sets positions
			// and status, initScreenDrawable builds the views, and the loading indicator is
			// removed.
			if (!appliEndFlag) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：START");

				// データ読み込み完了後、画面を初期化してローディング終了
				initSetting();
				initScreenDrawable();
				removeCustomIndicator();
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：END");
				}
		}

		/**
		 * プロローグ情報取得処理
		 */
		protected void getPrologData() {
			byte[] callBackData = null;
			ApiTraceLog.LogD(getApplicationContext(),"getPrologData：START");
			while (true) {
				try {
					// Fetches the prologue list without a season id; the loop, counter and dialogs
					// behave as in the other two tasks.
					callBackData = ApiDlGetListScenario.getPrologData(getApplicationContext());
					if (callBackData != null) {
						ApiTraceLog.LogD(getApplicationContext(),"getPrologData：GET DATA");
						// コールバック取得
						if (readCallBackData(callBackData)) {
							ApiTraceLog.LogD(getApplicationContext(),"getPrologData：RESOLVE DATA");
							break;
						}
						ApiTraceLog.LogD(getApplicationContext(),"getPrologData：NOT RESOLVE DATA");
						publishProgress(DIALOG_APPLI_ERROR);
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
			ApiTraceLog.LogD(getApplicationContext(),"getPrologData：END");
		}

		/**
		 * 初期処理のコールバック処理。
		 *
		 * @return
		 */
		protected boolean readCallBackData(byte[] callBackData) {
			// 処理終了の判定
			boolean endConnect = false;
			try {
				JSONObject jsonObject = ApiCreateWiget.returnEncodingCode(callBackData);
				if (jsonObject != null) {
					JSONObject prologueData = jsonObject.optJSONObject("prologue");
					// Both maps are inherited fields read by moveNextActivity. They are keyed by
					// the response key, which is looked up as the genre id string, such as "6".
					prologueGenreTypeIdList = new LinkedHashMap<String, String>();
					prologueGenreScenarioIdList = new LinkedHashMap<String, String>();
					// ジャンルごとのプロローグのタイプとシナリオIDを保持する
					if (prologueData != null) {
						int prologueLength = prologueData.length();
						JSONObject appliListPrologue[] = new JSONObject[prologueLength];
						Iterator<String> prologueIte = prologueData.keys();
						List<String> prologueKeyList = new ArrayList<String>(prologueLength);
						while (prologueIte.hasNext()) {
							String prologueHashId = prologueIte.next();
							prologueKeyList.add(prologueHashId);
						}
						// Sorting only fixes insertion order here; moveNextActivity reads the maps
						// by key, not by position.
						Collections.sort(prologueKeyList);
						for (int i = 0; i < prologueLength; i++) {
							String prologueKey = prologueKeyList.get(i);
							JSONObject appliPrologue = prologueData.optJSONObject(prologueKey);
							appliListPrologue[i] = appliPrologue;
							if (appliPrologue != null) {
								prologueGenreTypeIdList.put(prologueKey, appliPrologue.getString("type"));
								prologueGenreScenarioIdList.put(prologueKey, appliPrologue.getString("id"));
							}
						}
					}
				}
				endConnect = true;
			} catch (UnsupportedEncodingException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			} catch (JSONException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			return endConnect;
		}
		/**
		 * ダイアログを呼び出す
		 *
		 * @param value
		 */
		protected void callDialog(Integer value) {
		switch (value) {
			case DIALOG_CONNECT_RETRY:
				ApiCreateDialog.showTwoButtonDialog(
						getActivity(),
						define.CONNECT_RETRY, // メッセージ
						define.COMMON_YES, // ボタン１
						define.COMMON_NO, // ボタン2
						new AppliRetryDialogOnClickListener());
                break;
			case DIALOG_CONNECT_ERROR:
				ApiCreateDialog.showOneButtonDialog(
						getActivity(),
						define.CONNECT_ERROR, // メッセージ
						define.COMMON_OK, // ボタン
						new AppliErrorDialogOnClickListener());
                break;
			case DIALOG_APPLI_ERROR:
				ApiCreateDialog.showOneButtonDialog(
						getActivity(),
						define.APPLI_ERROR, // メッセージ
						define.COMMON_OK, // ボタン
						new AppliErrorDialogOnClickListener());
                break;
			case DIALOG_DATA_ERROR:
				ApiCreateDialog.showOneButtonDialog(
						getActivity(),
						define.DATA_ERROR, // メッセージ
						define.COMMON_OK, // ボタン
						new AppliErrorDialogOnClickListener());
                break;
        }
		}
	}
}
