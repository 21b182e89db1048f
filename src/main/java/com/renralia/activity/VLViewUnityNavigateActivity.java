/*
 * Reads a JSON payload from the launching intent, decides whether to ask for a review first, then
 * picks a destination screen and starts it before finishing itself. When clear_flag is 1, a review
 * prompt or a quality-review screen may come first. Otherwise the flow goes reviewCheck →
 * navigateCheck → navigateActivity, with navigateCheck copying the ids each target needs into
 * fields that navigateActivity reads. The roadmap and character-intro targets instead run
 * AsyncConnectStorySelectFromUnity, which fetches story data in a retry loop driven by dialogs. It
 * fills more fields from the reply, then starts the roadmap or home screen. All of these fields
 * are plain instance state shared by these steps, so setters must run before the step that reads
 * them.
 */
package com.renralia.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;

import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDialogClickListener;
import com.renralia.api.ApiDlGetListScenario;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.function.FuncBuyRoute;
import com.renralia.function.FuncCheckCapture;
import com.renralia.function.FuncPreferences;
import com.renralia.function.FuncReviewPopup;
import com.renralia.function.FuncSendError;
import com.renralia.function.FuncTrackRemarketing;
import com.renralia.function.FuncTranslationReview;
import com.renralia.g.define.define;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 遷移へのナビゲート
 */
public class VLViewUnityNavigateActivity extends AppKoiGame implements Serializable {
private static final long serialVersionUID = -1268132098026317960L;
	
	/** VIEW名 */
	private static final String VIEW_NAME = "UnityNavigate";

	// 遷移IDがどこのものなのか判断し、遷移先の変数に代入する
	/** ロードマップへ遷移 */
	private static final int GO_TO_ROADMAP      = 15;
	/** 初回ロードマップへ遷移 */
	private static final int GO_TO_HOME_FIRST   = 16;
	
	/** ホームへ遷移 */
	private static final int GO_TO_HOME         = 1;
	/** シーズンセレクション */
	private static final int GO_TO_SEASON_SELECT = 2;
	/** キャラクターセレクションへ*/
	private static final int GO_TO_CHARA_SELECT = 3;
	/** キャラクターイントロへ */
	private static final int GO_TO_CHARA_INTRO  = 4;
	/** チャプタセレクション */
	private static final int GO_TO_CHAPTER      = 5;
	
	/** リトライ接続用ダイアログ */
	private static final int DIALOG_CONNECT_RETRY = 1;
	/** エラー用ダイアログ */
	private static final int DIALOG_CONNECT_ERROR = 2;
	/** エラー用ダイアログ */
	private static final int DIALOG_APPLI_ERROR = 3;
	/** データ受取エラー用ダイアログ */
	private static final int DIALOG_DATA_ERROR = 4;

	/** DLAP UID */
	private int dlapUid = 0;
	/** 次のシーズンID */
	private int nextSeasonId = 0;
	/** 次のジャンルID */
	private int nextGenreId = 0;
	/** 次のキャラクターID */
	private int nextSeasonCharaId = 0;
	/** 次のGStoryTypeID */
	private int nextGstoryTypeId = 0;
	/** 次のScenarioID */
	private int nextScenarioId = 0;
	/** Clearフラグ */
	private int clearFlag = 0;
	/** 無料最終シナリオフラグ */
	private int freePlayEndFlag = 0;
	/** 戻り先のView ID */
	private int returnViewId = 0;
	/** エラーコード */
	private int errorCode = 0;
	
	/** ダイアログのリトライカウント */
	private int connectRetryCount = 0;
	
	/**
	 * Purchase details filled by readCallBackData from the "story" part of the server reply and
	 * forwarded as extras in onPostExecute; they keep their defaults (null, false, 0) when no
	 * story entry matches a character key.
	 */
	private String productNo;
	private String itemId;
	private String storyBuyImageFileName;
	/**
	 * True when the matched story entry's buy_flag is nonzero.
	 */
	private boolean buyFlag;
	private int storyFreeDisplayFlag;
	/**
	 * Set only for the chapter target, from next_free_play_flag, and sent as
	 * put_extra_next_free_flag.
	 */
	private int nextFreePlayFlag;
	
	/** activity格納変数 */
	private Activity mainActivity = null;
	
	/**
	 * kill
	 */
	@Override
	protected void finishActivity() {
	}
	
	/**
	 * 別アクティビティ読み込み時のインスタンス再構築用
	 */
	@Override
	public void resume() {
		// Each call re-runs initSetting, so the intent payload is parsed again and the whole
		// review and navigation sequence repeats.
		this.initActivity();
	}
	
	/**
	 * バックグラウンド移行処理
	 */
	@Override
	public void destroy() {
		// finishActivity is empty here, so this does nothing further.
		this.finishActivity();
	}
	
	/**
	 * create<br>
	 */
	@Override
	protected void initActivity() {
		//設定
		initSetting();
	}
	
	/***
	 * 起動パラメータを確認
	 */
	protected void initSetting(){
		// The payload is a JSON string stored under this extra key.
		String unityData = getIntent().getStringExtra("put_extra_unity_data");
		
		// Stays null when parsing fails; reviewCheck and navigateCheck treat null as "no data",
		// which ends at the home target.
		JSONObject json = null;
		try {
			json = new JSONObject(unityData);
		} catch (JSONException err) {
			// The parse error is only logged; control still goes on to reviewCheck.
			FuncSendError.writeLog(getApplicationContext(), err);
		}
		// Every outcome of the parse reaches this call, so some navigation always follows launch.
		reviewCheck(json);
	}

	/***
	 * レビュー確認
	 * @param dialogInitData
	 */
	protected void reviewCheck(JSONObject dialogInitData) {
		//レビュー確認を行う
		if(dialogInitData != null && dialogInitData.has("clear_flag")){
			// optString gives the string form of a JSON number or string, so both 1 and "1" parse
			// to 1; the value is kept because navigateCheck and navigateActivity test clearFlag
			// later.
			setClearFlag(Integer.parseInt(dialogInitData.optString("clear_flag")));
			
			//レビュー実施対象か確認する
			if(getClearFlag() == 1){
				// Only cleared plays (clear_flag 1) can get a review prompt; the popup count is
				// saved before the dialog is shown.
				if(FuncReviewPopup.isShowPopup(getApplicationContext())){
					//レビュー確認ポップアップを表示する
					FuncReviewPopup.saveReviewPopupCount(getApplicationContext());
					// Navigation is deferred here: both buttons of this dialog call navigateCheck
					// with the same payload through ReviewDialogOnClickListener.
					ApiCreateDialog.showTwoButtonDialog(this, define.REVIEW_POPUP_MSG, 
							define.COMMON_YES, define.COMMON_NO, new ReviewDialogOnClickListener(dialogInitData));
				}else{
					// The quality-review check uses the stored current GStoryTypeId, not one from
					// the payload.
					if(FuncTranslationReview.isShowQualityReview(getApplicationContext(), 
							FuncPreferences.loadNowGStoryTypeId(getApplicationContext()))){
						Intent showIntent = FuncTranslationReview.getQualityReviewIntentData(
								getApplicationContext(), dialogInitData);
						// In this branch navigateCheck never runs; the quality-review screen gets
						// the payload instead and this activity ends.
						startActivity(showIntent);
						finish();
					}else{
						navigateCheck(dialogInitData);						
					}
				}
			}else{
				// clear_flag other than 1, such as 0, skips both reviews.
				navigateCheck(dialogInitData);
			}
		}else{
			// 起動データが読めない・clear_flagが無い場合もレビューなしで遷移する(無ければホーム)
			navigateCheck(dialogInitData);
		}
	}
	
	/***
	 * 遷移確認
	 * @param playData - JSONObject
	 */
	protected void navigateCheck(JSONObject playData){
		// Runs before any branch, so the overlay is removed whatever the target.
		FuncCheckCapture.overlayRemove(getApplicationContext());
		// A null payload or one without return_view_id falls to GO_TO_HOME below.
		if(playData != null && playData.has("return_view_id")){
			// jsonデータがnullで無ければ、画面遷移対象を格納する
			setReturnViewId(Integer.parseInt(playData.optString("return_view_id")));

			// Each case reads only the keys its target uses. Example:
			// {"return_view_id":"3","next_season_id":"2","next_genre_id":"5"} sets nextSeasonId 2
			// and nextGenreId 5, and navigateActivity then opens character select with those two
			// extras.
			switch(getReturnViewId()){
				// The home target needs no ids; navigateActivity chooses between the two home
				// screens.
				case VLViewUnityNavigateActivity.GO_TO_HOME:
					break;
				case VLViewUnityNavigateActivity.GO_TO_SEASON_SELECT:
					setNextSeasonId(Integer.parseInt(playData.optString("next_season_id")));
					break;
				case VLViewUnityNavigateActivity.GO_TO_CHARA_SELECT:
					setNextSeasonId(Integer.parseInt(playData.optString("next_season_id")));
					setNextGenreId(Integer.parseInt(playData.optString("next_genre_id")));
					break;
				case VLViewUnityNavigateActivity.GO_TO_CHARA_INTRO:
					setNextSeasonId(Integer.parseInt(playData.optString("next_season_id")));
					setNextGenreId(Integer.parseInt(playData.optString("next_genre_id")));
					setNextGStoryTypeId(Integer.parseInt(playData.optString("next_gstory_type_id")));
					// free_play_end_flag is read only for this target and the roadmap target.
					setFreePlayEndFlag(Integer.parseInt(playData.optString("free_play_end_flag")));
					break;
				case VLViewUnityNavigateActivity.GO_TO_CHAPTER:
					setNextSeasonId(Integer.parseInt(playData.optString("next_season_id")));
					setNextGStoryTypeId(Integer.parseInt(playData.optString("next_gstory_type_id")));
					// This is the only case that reads next_free_play_flag.
					setNextFreePlayFlag(Integer.parseInt(playData.optString("next_free_play_flag")));
					break;
				// The roadmap is shown only after its tutorial flag is saved. Before that, the
				// target is rewritten to the first home screen and the next ids are not read. The
				// prologue event is tracked only when clear_flag is 0 (or missing).
				case VLViewUnityNavigateActivity.GO_TO_ROADMAP:
					// Same tutorial flag that navigateActivity checks for the home target.
					if(!ApiPreferences.loadTutorialRoadmapFlg(getApplicationContext())){
						if(getClearFlag() == 0){
							FuncTrackRemarketing.tracking(getApplicationContext(), "tokso-en_prologue");
						}
						// Rewriting the target makes navigateActivity take the GO_TO_HOME_FIRST
						// case instead of the roadmap case.
						setReturnViewId(GO_TO_HOME_FIRST);
					} else {
						setNextSeasonId(Integer.parseInt(playData.optString("next_season_id")));
						setNextGenreId(Integer.parseInt(playData.optString("next_genre_id")));
						setNextGStoryTypeId(Integer.parseInt(playData.optString("next_gstory_type_id")));
						setFreePlayEndFlag(Integer.parseInt(playData.optString("free_play_end_flag")));
					}
					break;
			}
		}else{
			// With no usable payload the target is plain home, and clearFlag stays 0.
			setReturnViewId(GO_TO_HOME);			
		}
		
		// Reads returnViewId and the id fields set above, so it must come after the switch.
		navigateActivity();
	}
	
	/***
	 * 遷移
	 */
	protected void navigateActivity(){
		//初期化
		Intent postgameIntent = null;
		
		//画面IDに基づいて遷移する
		switch(getReturnViewId()){
		// The tutorial flag decides the screen: saved leads to normal home, not saved to the
		// first-time home.
		case VLViewUnityNavigateActivity.GO_TO_HOME:
			if(ApiPreferences.loadTutorialRoadmapFlg(getApplicationContext())){
				//アロケーション
				postgameIntent = ViewEnum.HOME.getIntent(getApplicationContext());
			} else{
				//初回ロードマップへ遷移
				postgameIntent = ViewEnum.HOME_FIRST.getIntent(getApplicationContext());
			}
			break;
		// The genre screen gets only the season id.
		case VLViewUnityNavigateActivity.GO_TO_SEASON_SELECT:
			//アロケーション
			postgameIntent = ViewEnum.GENRE.getIntent(getApplicationContext());
			
			//Extraをsetする
			postgameIntent.putExtra("put_extra_season_id", 
					this.getNextSeasonId());

			break;

		// Character select needs both season and genre ids, both set in navigateCheck.
		case VLViewUnityNavigateActivity.GO_TO_CHARA_SELECT:
			//アロケーション
			postgameIntent = ViewEnum.CHARACTER_SELECT.getIntent(getApplicationContext());
			
			//Extraをsetする
			postgameIntent.putExtra("put_extra_season_id", 
					this.getNextSeasonId());
			postgameIntent.putExtra("put_extra_genre_id", 
					this.getNextGenreId());

			break;

		// The host activity is stored for the dialogs the task may show; returning here skips the
		// startActivity below because onPostExecute starts the next screen.
		case VLViewUnityNavigateActivity.GO_TO_CHARA_INTRO:
			setActivity(this);
			
			// 読み込み（この処理で次画面へ遷移する）
			new AsyncConnectStorySelectFromUnity().execute();
			
			return;
			
		// Chapter gets season id, GStoryTypeId and the next free play flag, all read in
		// navigateCheck's chapter case.
		case VLViewUnityNavigateActivity.GO_TO_CHAPTER:
			//アロケーション
			postgameIntent = ViewEnum.CHAPTER.getIntent(getApplicationContext());
			
			//Extraをsetする
			postgameIntent.putExtra("put_extra_season_id", 
					this.getNextSeasonId());			
			postgameIntent.putExtra("put_extra_gstory_type_id", 
					this.getNextGStoryTypeId());
			postgameIntent.putExtra("put_extra_next_free_flag", 
					this.getNextFreePlayFlag());
			
			break;
		// Reached only when the tutorial flag was saved, since navigateCheck rewrites the target
		// otherwise.
		case VLViewUnityNavigateActivity.GO_TO_ROADMAP:
			
			// The free reading end event and buy route 7 are recorded only when clear_flag is 0
			// (or missing) and free_play_end_flag is 1.
			if(getClearFlag() == 0 && getFreePlayEndFlag() == 1){
				FuncTrackRemarketing.tracking(getApplicationContext(), "tokso-en_finishedreading-free");
				// Buy route 7 is added alongside the tracking event, both before the fetch starts.
				FuncBuyRoute.addBuyRouteInfo(getApplicationContext(), 7);
			}
			
			// Like the character-intro case, the async task does the actual screen change.
			setActivity(this);
			
			// 読み込み（この処理で次画面へ遷移する）
			new AsyncConnectStorySelectFromUnity().execute();
			
			return;

			
		// Reached only through the rewrite in navigateCheck's roadmap case.
		case VLViewUnityNavigateActivity.GO_TO_HOME_FIRST:
			//初回ロードマップへ遷移
			postgameIntent = ViewEnum.HOME_FIRST.getIntent(getApplicationContext());

			break;
		}

		//次のActivityを呼び出す
		startActivity(postgameIntent);

		//このActivityを消す
		finish();			

	}
	
	
	/***
	 * DLAP UID
	 * @param int - dlap uid
	 */
	protected void setDlapUid(int dlapUid) {
		this.dlapUid = dlapUid;
	}

	/***
	 * DLAP UID
	 * @return int - dlap uid
	 */
	protected int getDlapUid() {
		return dlapUid;
	}
	
	/***
	 * 次のシーズンID
	 * @param int - next season id
	 */
	protected void setNextSeasonId(int nextSeasonId) {
		// Read by every target except home and first-time home, and forwarded by onPostExecute.
		this.nextSeasonId = nextSeasonId;
	}

	/***
	 * 次のシーズンID
	 * @return int - next season id
	 */
	protected int getNextSeasonId() {
		return nextSeasonId;
	}

	/***
	 * 次のジャンルID
	 * @param int - next genre id
	 */
	protected void setNextGenreId(int nextGenreId) {
		this.nextGenreId = nextGenreId;
	}

	/***
	 * 次のジャンルID
	 * @return int - next genre id
	 */
	protected int getNextGenreId() {
		return nextGenreId;
	}

	/***
	 * GStroyTypeID
	 * @param int - g story type id
	 */
	protected void setNextGStoryTypeId(int nextGstoryTypeId) {
		// Also the id sent to the server in getStorySelectConnectData.
		this.nextGstoryTypeId = nextGstoryTypeId;
	}

	/***
	 * GStroyTypeID
	 * @return int - g story type id
	 */
	protected int getNextGStoryTypeId() {
		return nextGstoryTypeId;
	}
	
	/***
	 * ScenarioID
	 * @param int - scenario type id
	 */
	protected void setNextScenarioId(int nextScenarioId) {
		this.nextScenarioId = nextScenarioId;
	}

	/***
	 * ScenarioID
	 * @return int - scenario type id
	 */
	protected int getNextScenarioId() {
		return nextScenarioId;
	}

	/***
	 * SesonCharaID
	 * @param int - seasonchara id
	 */
	protected void setNextSeasonCharaId(int nextSeasonCharaId) {
		// readCallBackData overwrites this once per character entry; 0 after the fetch makes
		// onPostExecute open home instead of the roadmap.
		this.nextSeasonCharaId = nextSeasonCharaId;
	}

	/***
	 * CeasonCharaID
	 * @return int - seasonchara id
	 */
	protected int getNextSeasonCharaId() {
		return nextSeasonCharaId;
	}

	/***
	 * Clearフラグ
	 * @param int - clear flag
	 */
	protected void setClearFlag(int clearFlag) {
		// Set only when the payload has clear_flag; 0 otherwise, which enables the tracking in the
		// roadmap branches.
		this.clearFlag = clearFlag;
	}

	/***
	 * Clearフラグ
	 * @return int - clear flag
	 */
	protected int getClearFlag() {
		return clearFlag;
	}
	/***
	 * 無料最終シナリオフラグ収納
	 * @param int - free play end flag
	 */
	protected void setFreePlayEndFlag(int flag) {
		this.freePlayEndFlag = flag;
	}
	/***
	 * 無料最終シナリオフラグ取得
	 * @return int - free play end flag
	 */
	protected int getFreePlayEndFlag() {
		return freePlayEndFlag;
	}
	
	/***
	 * 戻り先のView ID
	 * @param int - return view id
	 */
	protected void setReturnViewId(int returnViewId) {
		// Written twice for the roadmap target: first the payload value, then GO_TO_HOME_FIRST
		// when the tutorial flag is not saved.
		this.returnViewId = returnViewId;
	}

	/***
	 * 戻り先のView ID
	 * @return int - return view id
	 */
	protected int getReturnViewId() {
		return returnViewId;
	}

	/***
	 * エラーコード
	 * @param int - error code
	 */
	protected void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/***
	 * エラーコード
	 * @return int - error code
	 */
	protected int getErrorCode() {
		return errorCode;
	}
			
	/***
	 * 商品番号 収納
	 * @param String - product number
	 */
	protected void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	/***
	 * 商品番号 取得
	 * @return String - product number
	 */
	protected String getProductNo() {
		return productNo;
	}
			
	/***
	 * ItemID 収納
	 * @param String - item id
	 */
	protected void setItemId(String itemId) {
		this.itemId = itemId;
	}

	/***
	 * ItemID 取得
	 * @return String - item id
	 */
	protected String getItemId() {
		return itemId;
	}
	
	/***
	 * ボタンイメージファイル名 収納
	 * @param String - file name
	 */
	protected void setStoryBuyImageFileName(String storyBuyImageFileName) {
		this.storyBuyImageFileName = storyBuyImageFileName;
	}

	/***
	 * ボタン画像ファイル名 取得
	 * @return String - file name
	 */
	protected String getStoryBuyImageFileName() {
		return storyBuyImageFileName;
	}

	/***	 * buyフラグ 取得
	 * @return boolean - buy flag
	 */
	protected boolean isBuyFlag() {
		return buyFlag;
	}
	 /***
	 * buyフラグ 収納
	 * @param boolean - buy flag
	 */
	protected void setBuyFlag(boolean buyFlag) {
		this.buyFlag = buyFlag;
	}

	/***
	 * free display フラグをセットする。
	 * @param storyFreeDisplayFlag - flag
	 */
	protected void setFreeDisplayFlag(int storyFreeDisplayFlag) {
		this.storyFreeDisplayFlag = storyFreeDisplayFlag;
	}

	/***
	 * free display フラグを返す。
	 * @return flag
	 */
	protected int getFreeDisplayFlag() {
		return this.storyFreeDisplayFlag;
	}

	/**
	 * Set only for the chapter target; 0 otherwise.
	 */
	protected void setNextFreePlayFlag(int nextFreePlayFlag) {
		this.nextFreePlayFlag = nextFreePlayFlag;
	}
	protected int getNextFreePlayFlag() {
		return nextFreePlayFlag;
	}
	
	/**
	 * 現在のアクティビティを格納する。
	 * @param activity
	 */
	protected void setActivity(Activity activity) {
		// callDialog shows its dialogs on this activity, so it is set before the async task
		// starts.
		this.mainActivity = activity;
	}

	/**
	 * 現在のアクティビティを返す。
	 * @return activity
	 */
	protected Activity getActivity() {
		return this.mainActivity;
	}
	

	/**
	 * 対象アクティビティに定義されたlayoutIdを返す
	 */
	@Override
	protected int getLayoutId() {
		//何もない
		return 0;
	}
	
	/**
	 * Empty because this screen has no layout (id 0) and no views to click.
	 */
	@Override
	public void clickAction(View v) {
	}

	/**
	 * Empty for the same reason as clickAction.
	 */
	@Override
	public void touchAction(View v, MotionEvent event) {
	}

	
	/**
	 * 対象Activityで使用するBGM名
	 */
	@Override
	protected String getBgmName() {
		// Name of the BGM this screen uses.
		return "bgm01";
	}

	/**
	 * VIEW名を返す
	 */
	@Override
	protected String getViewName() {
		// Returns the fixed view name, also used as the log prefix in the async task.
		return VIEW_NAME;
	}

	/**
	 * 通信中断ダイアログを表示した後の処理<br>
	 * 「キャンセル」ボタン押下時に実行する。　
	 */
	@Override
	public void appliEndAction(DialogInterface dialog, int which) {
		//アプリケーション終了フラグを立てる
		this.appliEndFlag = true;
		//エラー終了処理を行う
		this.finishByError();

		//ダイアログを破棄する
		dialog.dismiss();
	}

	/**
	 * 通信リトライのダイアログを表示した後の処理<br>
	 * 「はい」ボタン押下時にはカウントアップして通信を最初からやり直す。<br>
	 * 「いいえ」ボタン押下時にはエラー終了処理を行う。
	 */
	@Override
	public void appliRetryAction(DialogInterface dialog, int which) {
		//「はい」ボタンが選択された場合
		if (DialogInterface.BUTTON_POSITIVE == which) {
			//再接続カウントをインクリメントする
			this.connectRetryCount++;
			//ダイアログの表示待ちフラグを切っておく
			this.dialogWaitFlag = false;
		}
		//「いいえ」ボタンが選択された場合
		else if (DialogInterface.BUTTON_NEGATIVE == which) {
			//アプリケーション終了フラグを立てる
			this.appliEndFlag = true;

			//エラー終了処理を行う
			this.finishByError();
		}

		//ダイアログを破棄する
		dialog.dismiss();
	}

	/**
	 * Shows a loading indicator, then loops on a background thread until the story data parses or
	 * the user gives up. Each failure is published as a dialog mode, callDialog shows it on the UI
	 * thread, and waitDialog holds the loop until the user answers. onPostExecute then either
	 * starts the next screen or, when appliEndFlag was set by a dialog, does nothing more.
	 */
	private class AsyncConnectStorySelectFromUnity extends AsyncTask<Void , Integer , Void> {
		@Override
		protected void onPreExecute() {
		    ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：START");
		    //非同期読み込み画面を表示
			setCustomIndicator();
		    ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：END");
		}

		@Override
		protected Void doInBackground(Void... value) {
		    ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");
			// Returns only after a successful parse or when waitDialog returns false.
			getStorySelectConnectData();
		    ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		    ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：START");
			// values[0] is one of the DIALOG_* constants published by getStorySelectConnectData.
			callDialog(values[0]);
		    ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：END");
		}

		@Override
		protected void onPostExecute(Void result) {
		    ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：START");
		    //非同期読み込み画面を非表示		    
			removeCustomIndicator();
			
			// appliEndFlag is set by the cancel and "no" dialog handlers; the indicator is removed
			// either way, but no screen is started.
			if(!appliEndFlag) {

				//初期化
				Intent postgameIntent = ViewEnum.ROADMAP.getIntent(getApplicationContext());
				
				// A season chara id of 0 means no character entry was parsed, so home opens
				// instead of the roadmap; the same extras are attached either way.
				if(getNextSeasonCharaId() == 0){
					postgameIntent = ViewEnum.HOME.getIntent(getApplicationContext());
				}

				//Extraをsetする
				postgameIntent.putExtra("put_extra_season_id", 
						getNextSeasonId());
				postgameIntent.putExtra("put_extra_genre_id", 
						getNextGenreId());
				// The purchase extras below carry whatever readCallBackData last stored, or
				// defaults when nothing matched.
				postgameIntent.putExtra("put_extra_free_display_flag", 
						getFreeDisplayFlag());
				postgameIntent.putExtra("put_extra_gstory_type_id", 
						getNextGStoryTypeId());
				postgameIntent.putExtra("put_extra_buy_button", 
						getStoryBuyImageFileName());
				postgameIntent.putExtra("put_extra_buy_flag",
						isBuyFlag());
				postgameIntent.putExtra("put_extra_product_number",
						getProductNo());
				postgameIntent.putExtra("put_extra_item_id",
						getItemId());
				// The free-play-end flag from the payload is reused as the buy promotion image
				// flag.
				postgameIntent.putExtra("put_extra_buy_promotion_image_flag",
						getFreePlayEndFlag());
				// Tells the next screen it was reached from this flow.
				postgameIntent.putExtra("put_extra_from_activity",
						ViewEnum.UNITY);				
				postgameIntent.putExtra("put_extra_season_chara_id",
						getNextSeasonCharaId());
	
				//次のActivityを呼び出す
				startActivity(postgameIntent);
	
				//このActivityを消す
				finish();
			}
		    ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：END");
		}
		
		/**
		 * サーバからストーリーセレクト情報を取得する<br>
		 * 何らかのエラーが発生した場合はonProgressUpdate()でprogress値を返す
		 */
		protected void getStorySelectConnectData() {
		    ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：START");
			//イントロ情報を取得する
			//通信ループ
			while(true) {
				// Each pass fetches, checks, publishes a dialog on failure, then waits for the
				// user before fetching again.
				try {
					//サーバからデータを取得
					byte[] callBackData = ApiDlGetListScenario.getCharacterIntroData(
							getApplicationContext(), 
							String.valueOf(getNextGStoryTypeId()), 
							define.url_story_select_from_unity);
					
					//サーバから取得したデータをチェックする
					if (callBackData != null) {
					    ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：GET DATA");
						//取得データが正しければ処理を終了する
						if (this.readCallBackData(callBackData)) {
						    ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：RESOLVE DATA");
						    
							// The only exit that keeps the parsed data; every other path goes
							// through waitDialog.
							break;
						}
						//読み取りに失敗した場合はエラーを表示する
						else { 
						    ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：NOT RESOLVE DATA");
							// Data came back but could not be read: an application error dialog,
							// not a retry prompt.
							this.publishProgress(DIALOG_APPLI_ERROR);
						}
					}
					//データ取得に失敗した場合はリトライする
					else {
						//リトライ上限に達した場合は接続エラーを表示する
					    if(connectRetryCount == 4)
					    {
							// connectRetryCount grows only when the user answers "yes" to a retry
							// dialog, so counts 0 to 3 show the retry prompt and the failure after
							// the fourth "yes" shows this error instead; the count is never reset
							// here.
							this.publishProgress(DIALOG_CONNECT_ERROR);
					    }
					    else
					    {
						//通信エラーを表示させる
							this.publishProgress(DIALOG_CONNECT_RETRY);
					    }
					}
				} catch (JSONException err) {
					// Logged and shown as a data error, then the loop waits like any other
					// failure.
					FuncSendError.writeLog(getApplicationContext(), err);
					this.publishProgress(DIALOG_DATA_ERROR);
				} catch(Exception err) {
					// Catches anything else, including a NumberFormatException from parseInt
					// inside readCallBackData, which that method does not catch itself.
					FuncSendError.writeLog(getApplicationContext(), err);
					this.publishProgress(DIALOG_DATA_ERROR);
				}

				//ユーザの判断を待つ
				if (!waitDialog()) {
					return;
				}
			}
		    ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：END");
		}
		
		/**
		 * サーバから取得したデータを読み込む<br>
		 * @param callBackData サーバから取得したデータ
		 * @return 解析の結果<br>
		 * 	true：成功　false：失敗
		 */
		protected boolean readCallBackData(byte[] callBackData) {
			//戻り値
			boolean result = true;
			// result stays true unless an encoding or JSON exception occurs, so a null selectData
			// also counts as success with no fields set.
			try {
				//エンコーディングコードを考慮し、JSONデータを作成する
				JSONObject selectData = ApiCreateWiget
						.returnEncodingCode(callBackData);
				
				if(selectData != null){
					// セレクトデータを取得(chara)
					JSONObject selectDataChara = selectData.optJSONObject("chara");
					
					List<String> charaKeyList = null;

					// The "chara" object maps hash ids to character entries; its keys are kept in
					// charaKeyList for the story lookup below.
					if(selectDataChara != null) {
						//データ配列
						JSONObject[] appliListChara = null;

						//データ配列の数を確認する
						int selectDataCharaLength = selectDataChara.length();
						
						//メモリに場所を確保する
						appliListChara = new JSONObject[selectDataCharaLength];
					
						//ソートするためのHashID配列を用意する
						Iterator<String> charaIte = selectDataChara.keys();
						charaKeyList = new ArrayList<String>(selectDataChara.length());
						
						//配列にHashIDを格納する
						while(charaIte.hasNext()) {
						    String charaHashId = charaIte.next();
							charaKeyList.add(charaHashId);
						}

						//ソートを実施する
						Collections.sort(charaKeyList);
						
						//ソート済みのHashIDの順番で出演しているキャラクターを配列に格納する
						for(int i = 0; i < selectDataCharaLength; i++) {

						    String charaKey = charaKeyList.get(i);
						    JSONObject appliChara =selectDataChara.optJSONObject(charaKey);
							
							//キャラクターの情報を格納する
							appliListChara[i] = appliChara;				
							
							// Each entry overwrites nextSeasonCharaId, so the last key in sorted
							// order wins; with keys "a" → 3 and "b" → 7 the stored id is 7. A
							// missing season_chara_id throws JSONException, making result false.
							if(appliChara != null){
								setNextSeasonCharaId(Integer.parseInt(appliChara.getString("season_chara_id")));
							}
						}
					} 
					
					// セレクトデータを取得(Story)
					JSONObject selectDataStory = selectData.optJSONObject("story");
					
					// The "story" object maps genre hash ids to entries that are themselves keyed
					// by the character hash ids found above.
					if(selectDataStory != null) {
						//データ配列
						JSONObject[] selectDataStoryList = null;

						//データ配列の数を確認する
						int storyLength = selectDataStory.length();
						
						//メモリに場所を確保する
						selectDataStoryList = new JSONObject[storyLength];
					
						//ソートするためのHashID配列を用意する
						Iterator<String> storyGenreIte = selectDataStory.keys();
						List<String> storyGenreKeyList = new ArrayList<String>(storyLength);
						
						//配列にHashIDを格納する
						while(storyGenreIte.hasNext()) {
							String storyGenreHashId = storyGenreIte.next();
							storyGenreKeyList.add(storyGenreHashId);
						}

						//ソートを実施する
						Collections.sort(storyGenreKeyList);
						
						//ソート済みのHashIDの順番でストーリーを配列に格納する
						for(int i = 0; i < storyLength; i++) {
							selectDataStoryList[i] = selectDataStory.optJSONObject(storyGenreKeyList.get(i));
							
							// Without a "chara" block the list is empty, the inner loop runs zero
							// times and no purchase fields are set.
							if(charaKeyList == null) {
								charaKeyList = new ArrayList<String>();
							}

							// Looks up each character key inside each story entry.
							for(int j = 0, charaKeyListSize = charaKeyList.size(); j < charaKeyListSize; j++) {
								JSONObject selectSubDataStory = 
										selectDataStoryList[i].optJSONObject(charaKeyList.get(j));
								if(selectSubDataStory != null) {
									JSONObject[] selectSubDataStoryList = 
											new JSONObject[charaKeyListSize];
									selectSubDataStoryList[j] = selectSubDataStory;

									// Every match overwrites all five purchase fields, so the
									// values from the last match in sorted story-then-character
									// order are what onPostExecute sends; any missing key throws
									// JSONException and the method returns false.
									setStoryBuyImageFileName(
											selectSubDataStory.getString("story_buy_image_file_name"));
									// buy_flag is read as an int, while free_display_flag below is
									// read as a string and parsed.
									setBuyFlag(
											selectSubDataStory.getInt("buy_flag") != 0);
									setFreeDisplayFlag(
											Integer.parseInt(selectSubDataStory.getString("free_display_flag")));
									setProductNo(
											selectSubDataStory.getString("product_number"));
									setItemId(
											selectSubDataStory.getString("item_id"));
								}
							}				
						}
					} 
				}
			} catch (UnsupportedEncodingException err) {
				// Either caught exception turns the whole parse into a failure, which the caller
				// shows as an application error.
				FuncSendError.writeLog(getApplicationContext(), err);
				result = false;
			} catch (JSONException err) {
				FuncSendError.writeLog(getApplicationContext(), err);
				result = false;
			}
			return result;
		}
		
		
		
		/**
		 * エラーダイアログを表示する<br>
		 * 表示条件は以下の定数を指定して行う<br>
		 * DIALOG_CONNECT_RETRY：接続再試行用ダイアログ<br>
		 * DIALOG_CONNECT_ERROR：接続エラー用ダイアログ<br>
		 * DIALOG_APPLI_ERROR：アプリケーションエラー用ダイアログ<br>
		 * DIALOG_DATA_ERROR：データ受取エラー用ダイアログ
		 * @param mode ダイアログモード
		 */
		protected void callDialog(Integer mode) {
			//現在のモードに従ってダイアログを作成する
			switch(mode) {
			//接続再試行
			case DIALOG_CONNECT_RETRY:
				//「はい」「いいえ」の選択式ダイアログを表示する
				ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY,
						define.COMMON_YES, define.COMMON_NO, new AppliRetryDialogOnClickListener());
				break;
			//接続エラー
			case DIALOG_CONNECT_ERROR:
				//「OK」だけのダイアログを表示する
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR,
						define.COMMON_OK, new AppliErrorDialogOnClickListener());
				break;
			//アプリケーションエラー
			case DIALOG_APPLI_ERROR:
				//「OK」だけのダイアログを表示する
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR,
						define.COMMON_OK, new AppliErrorDialogOnClickListener());
				break;
			//データ受け取りエラー分岐
			case DIALOG_DATA_ERROR:
				//「OK」だけのダイアログを表示する
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR,
						define.COMMON_OK, new AppliErrorDialogOnClickListener());
				break;
			// Any other mode shows no dialog.
			default:
				//何もしない
				break;
			}
		}
	}
	
	/**
	 * レビュー確認用DialogClickListener
	 */
	private class ReviewDialogOnClickListener extends ApiDialogClickListener {
		
		/** 遷移確認に渡すjsonObject */
		private JSONObject reviewObject = null;
		/**
		 * Keeps the payload so the dialog buttons can resume navigation with it.
		 */
		private ReviewDialogOnClickListener(JSONObject jsonObject) {
			this.reviewObject = jsonObject;
		}
		
		/**
		 * Opens the app's store page in a new task, then resumes navigation in this activity;
		 * clearing the reference means a second click would pass null, which navigateCheck sends
		 * to home.
		 */
		@Override
		protected void clickPositive(DialogInterface dialog, int which) {
			//プレイストアを表示させる
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
					"https://play.google.com/store/apps/details?id=com.renralia.g.tokso.en"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			multiStartActivity(intent);
			//遷移を確認する
			navigateCheck(reviewObject);
			//参照破棄
			reviewObject = null;	
		}

		/**
		 * Declining goes straight to navigation with the same payload.
		 */
		@Override
		protected void clickNegative(DialogInterface dialog, int which) {
			//遷移を確認する
			navigateCheck(reviewObject);
			//参照破棄
			reviewObject = null;
		}
	}	
}
