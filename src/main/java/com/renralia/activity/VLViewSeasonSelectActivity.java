package com.renralia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlGetListScenario;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * シーズン選択画面 ベースクラス
 * 
 * Tabs choose a season: seasons 1 to 3 and the substory (Extra, season 4) tab. Each tab has its
 * own tab row (categoryButtonSet*) drawn with that tab selected, and only the row of the chosen
 * tab is shown. Seasons missing from the server's list cannot be chosen. The buttons below go on
 * with the chosen season: story select, plot page, album and prologue.
 */
public abstract class VLViewSeasonSelectActivity extends AppKoiGame {

	/**
	 * VIEW名定義
	 */
	private static final String VIEW_NAME = "シーズン選択画面";

	/**
	 * 接続リトライ
	 */
	private static final int DIALOG_CONNECT_RETRY = 1;

	/**
	 * 接続エラー
	 */
	private static final int DIALOG_CONNECT_ERROR = 2;

	/**
	 * アプリ内部エラー
	 */
	private static final int DIALOG_APPLI_ERROR = 3;

	/**
	 * データ内部エラー
	 */
	private static final int DIALOG_DATA_ERROR = 4;

	/**
	 * 番外編(Extra)タブの位置
	 */
	private static final int TAB_SUBSTORY = 3;

	/**
	 * タブ列(選択中のタブごと)
	 */
	private static final int[] TAB_SET_VIEW_ID = {R.id.categoryButtonSetSeason1,
			R.id.categoryButtonSetSeason2, R.id.categoryButtonSetSeason3, R.id.categoryButtonSetSubstory
	};

	/**
	 * タブ [タブ列][タブ]
	 */
	private static final int[][] TAB_VIEW_ID = {
			{R.id.season1_s1, R.id.season2_s1, R.id.season3_s1, R.id.substory_s1},
			{R.id.season1_s2, R.id.season2_s2, R.id.season3_s2, R.id.substory_s2},
			{R.id.season1_s3, R.id.season2_s3, R.id.season3_s3, R.id.substory_s3},
			{R.id.season1_sub, R.id.season2_sub, R.id.season3_sub, R.id.substory_sub}
	};

	/**
	 * 本編のシーズンID(プロローグのあるシーズン)
	 */
	private static final int MAIN_SEASON = 1;

	/** ボタンのインデックス */
	private static final int BUTTON_CHARA_CHOICE = 0;
	private static final int BUTTON_PROLOGUE = 3;
	private static final int BUTTON_RETURN = 4;

	/**
	 * ボタン:ストーリー選択、あらすじ、アルバム、プロローグ、戻る
	 */
	private final int[] buttonViewId = {R.id.buttonCharachoice, R.id.buttonFloorPlan,
			R.id.buttonAlbum, R.id.buttonPrologue, R.id.buttonReturn
	};
	private final ImageButton[] imageButton = new ImageButton[buttonViewId.length];
	/** ボタンの画像(ストーリー選択ボタンは番外編タブで変わる) */
	private final int[] buttonDrawableId = {R.drawable.button_storyselect_charaselect,
			R.drawable.button_select_plot, R.drawable.button_album, R.drawable.button_map_prologue,
			R.drawable.button_back
	};

	//Listener
	private View.OnTouchListener buttonOnTouchListener = getButtonOnTouchListener();
	private View.OnClickListener buttonOnClickListener = getButtonOnClickListener();

	/**
	 * シーズンの背景画像ファイル名(タブ順、null=シーズンなし)
	 * タブの位置はシーズンID-1(シーズン1～3、番外編はシーズン4)
	 */
	private final String[] seasonImageFileName = new String[TAB_VIEW_ID.length];

	/**
	 * 選択中のタブ
	 */
	private int nowTab = -1;

	/**
	 * 呼び出し元から指定されたシーズンID
	 */
	private int requestSeasonId = 0;

	private int connectRetryCount = 0;

	@Override
	protected abstract int getLayoutId();

	/**
	 * 「VIEW名」を返す
	 */
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	@Override
	protected String getBgmName() {
		return "bgm01";
	}

	/**
	 * initActivity
	 */
	@Override
	protected void initActivity() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			requestSeasonId = extras.getInt("put_extra_season_id");
		}
		// The screen is drawn in onPostExecute, from the downloaded season list.
		new AsyncConnectSeasonSelect().execute();
	}

	/**
	 * 終了処理
	 */
	@Override
	protected void finishActivity() {
		ApiUtility.cleanupView(imageButton);
		System.gc();
	}

	/**
	 * タッチイベント
	 */
	@Override
	public void touchAction(View v, MotionEvent action) {
		for (int i = 0; i < imageButton.length; i++) {
			if (v == imageButton[i] && imageButton[i].getDrawable() != null) {
				// Return gets the large animation and the others the small one.
				boolean large = (i == BUTTON_RETURN);
				if (action.getAction() == MotionEvent.ACTION_DOWN) {
					imageButton[i].setImageBitmap(ApiCreateWiget.getOnButton(
							ApiBitmapByte.getBitmap(getApplicationContext(), buttonDrawableId[i])));
					v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
							large ? R.anim.button_effect_start_large : R.anim.button_effect_start_small));
				} else if (action.getAction() == MotionEvent.ACTION_UP
						|| action.getAction() == MotionEvent.ACTION_CANCEL) {
					imageButton[i].setImageResource(buttonDrawableId[i]);
					v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
							large ? R.anim.button_effect_end_large : R.anim.button_effect_end_small));
				}
			}
		}
	}

	/**
	 * クリックイベント
	 */
	@Override
	protected View.OnClickListener getButtonOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickAction(v);
				// Tabs only redraw this screen, so they stay clickable. Buttons that leave the
				// screen must not start the move twice.
				if (findTab(v.getId()) < 0) {
					//クリック連打防止処理
					v.setClickable(false);
				}
			}
		};
	}

	/**
	 * 各タッチイベント処理
	 */
	@Override
	public void clickAction(View v) {
		int tab = findTab(v.getId());
		if (tab >= 0) {
			//タブ切替
			if (tab != nowTab) {
				startSoundEffect("se_01");
				nowTab = tab;
				drawSeason();
			}
			return;
		}
		startSoundEffect(v.getId() == R.id.buttonReturn ? "se_02" : "se_01");
		moveNextActivity(v);
	}

	/**
	 * 選択中のシーズンIDを返す
	 * @return シーズンID
	 */
	protected int getNowSeasonId() {
		return nowTab + 1;
	}

	/**
	 * ViewIDをもとに各イベントを分岐させる
	 * @param v 押下したビュー
	 */
	protected void moveNextActivity(View v) {
		Intent intent = null;
		boolean substory = (nowTab == TAB_SUBSTORY);
		switch (v.getId()) {
		case R.id.buttonCharachoice:
			// 番外編はExtraストーリー選択、シーズンはシーズン別ストーリー選択
			intent = (substory ? ViewEnum.STORY_SELECT : ViewEnum.CHARACTER_SELECT)
					.getIntent(getApplicationContext());
			intent.putExtra("put_extra_season_id", getNowSeasonId());
			break;
		case R.id.buttonFloorPlan:
			// シーズンのあらすじページを全画面WebViewで表示
			intent = ViewEnum.FULL_VIEW.getIntent(getApplicationContext());
			intent.putExtra("put_extra_full_view_url", String.format(Locale.US, define.url_floor_plan,
					getNowSeasonId(), ApiPreferences.loadAplUid(getApplicationContext())));
			break;
		case R.id.buttonAlbum:
			// 番外編はストーリーごと、シーズンはキャラクターごとのアルバム
			intent = (substory ? ViewEnum.ALBUM_STORY_SELECT : ViewEnum.ALBUM_CHARA_SELECT)
					.getIntent(getApplicationContext());
			intent.putExtra("put_extra_season_id", getNowSeasonId());
			break;
		case R.id.buttonPrologue:
			// 本編プロローグ(ホーム画面で取得したID、ロードマップと同じ)
			intent = ViewEnum.UNITY.getIntent(getApplicationContext());
			intent.putExtra("put_extra_gstory_type_id", define.prologueTypeId);
			intent.putExtra("put_extra_scenario_id", define.prologueScenarioId);
			// OpenALで再生しているメニュー画面BGMをストップ
			ApiMediaMgr.stopMenuModeBGM();
			break;
		default:
			//戻る
			intent = ViewEnum.HOME.getIntent(getApplicationContext());
			break;
		}
		startActivity(intent);
		finish();
	}

	/**
	 * initScreenDrawable
	 */
	protected void initScreenDrawable() {
		// The tab of the season the caller named is opened first; otherwise the first season in
		// the list.
		int requestTab = requestSeasonId - 1;
		if (requestTab >= 0 && requestTab < seasonImageFileName.length
				&& seasonImageFileName[requestTab] != null) {
			nowTab = requestTab;
		}
		//タブ(一覧にないシーズンは押せない)
		for (int t = 0; t < seasonImageFileName.length; t++) {
			boolean exist = (seasonImageFileName[t] != null);
			for (int s = 0; s < TAB_SET_VIEW_ID.length; s++) {
				View tabView = findViewById(TAB_VIEW_ID[s][t]);
				tabView.setOnClickListener(exist ? buttonOnClickListener : null);
				tabView.setEnabled(exist);
			}
		}
		//ボタン
		for (int i = 0; i < imageButton.length; i++) {
			imageButton[i] = (ImageButton)findViewById(buttonViewId[i]);
			imageButton[i].setOnClickListener(buttonOnClickListener);
			imageButton[i].setOnTouchListener(buttonOnTouchListener);
		}
		drawSeason();
	}

	/**
	 * 選択中のタブの描画
	 */
	protected void drawSeason() {
		boolean substory = (nowTab == TAB_SUBSTORY);
		for (int s = 0; s < TAB_SET_VIEW_ID.length; s++) {
			findViewById(TAB_SET_VIEW_ID[s]).setVisibility(s == nowTab ? View.VISIBLE : View.GONE);
		}
		//シーズンの背景
		((ImageView)findViewById(R.id.extraBgImage)).setImageBitmap(loadFileBitmap(seasonImageFileName[nowTab]));
		//ストーリー選択ボタン
		buttonDrawableId[BUTTON_CHARA_CHOICE] = substory
				? R.drawable.button_storyselect_sub : R.drawable.button_storyselect_charaselect;
		imageButton[BUTTON_CHARA_CHOICE].setImageResource(buttonDrawableId[BUTTON_CHARA_CHOICE]);
		//プロローグボタン(本編のシーズンだけ)
		imageButton[BUTTON_PROLOGUE].setVisibility(
				getNowSeasonId() == MAIN_SEASON ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * タブの位置を返す
	 * @param id ビューID
	 * @return タブの位置(タブでない時は-1)
	 */
	protected int findTab(int id) {
		for (int s = 0; s < TAB_VIEW_ID.length; s++) {
			for (int t = 0; t < TAB_VIEW_ID[s].length; t++) {
				if (TAB_VIEW_ID[s][t] == id) {
					return t;
				}
			}
		}
		return -1;
	}

	/**
	 * 効果音を鳴らす
	 * @param seName 効果音名
	 */
	protected void startSoundEffect(String seName) {
		try {
			ApiMediaMgr.startSoundEffect(getApplicationContext(), seName);
		} catch (IOException e) {
			//ログ出力
			FuncSendError.writeLog(getApplicationContext(), e);
		}
	}

	/**
	 * ダウンロード済みの画像ファイルを読み込む
	 * @param fileName ファイル名
	 * @return 画像(ファイルが無い場合はnull)
	 */
	protected Bitmap loadFileBitmap(String fileName) {
		byte[] imgData = null;
		try {
			imgData = ApiBitmapByte.loadFileData(getApplicationContext(), fileName);
		} catch (IOException e) {
			//ログ出力
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		return (imgData != null) ? ApiBitmapByte.getBitmapFromByte(imgData) : null;
	}

	/**
	 * 終了ボタン押下時の処理<BR>
	 *
	 * 強制終了
	 */
	@Override
	public void appliEndAction(DialogInterface dialog, int which) {
		// appliEndFlag ends the waiting background loop, and onPostExecute then draws nothing.
		appliEndFlag = true;
		finish();
		dialog.dismiss();
	}

	/**
	 * リトライボタン押下時の処理<BR>
	 *
	 * リトライ回数カウントアップ
	 */
	@Override
	public void appliRetryAction(DialogInterface dialog, int which) {
		// Yes counts one more retry and resumes the loop. No ends the loop and the screen.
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
	 * ダイアログ表示処理
	 */
	protected void callDialog(int value) {
		switch (value) {
		case DIALOG_CONNECT_RETRY:
			ApiCreateDialog.showTwoButtonDialog(this, define.CONNECT_RETRY,
					define.COMMON_YES, define.COMMON_NO, new AppliRetryDialogOnClickListener());
			break;
		case DIALOG_CONNECT_ERROR:
			ApiCreateDialog.showOneButtonDialog(this, define.CONNECT_ERROR,
					define.COMMON_OK, new AppliErrorDialogOnClickListener());
			break;
		case DIALOG_APPLI_ERROR:
			ApiCreateDialog.showOneButtonDialog(this, define.APPLI_ERROR,
					define.COMMON_OK, new AppliErrorDialogOnClickListener());
			break;
		default:
			ApiCreateDialog.showOneButtonDialog(this, define.DATA_ERROR,
					define.COMMON_OK, new AppliErrorDialogOnClickListener());
			break;
		}
	}

	/**
	 * ＜内部クラス＞<BR>
	 *
	 * 通信処理<BR>
	 * 通信中は「ぐるぐる's」を表示する。<BR>
	 * 通信結果に応じてダイアログを表示させる。
	 */
	private class AsyncConnectSeasonSelect extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			setCustomIndicator();
		}

		@Override
		protected Void doInBackground(Void... value) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");
			// Repeats until the list is read. Each failure shows a dialog and waits for the
			// user's answer; waitDialog() is false once the screen is being closed.
			do {
				try {
					byte[] callBackData = ApiDlGetListScenario.getDlSeasonSelectData(getApplicationContext());
					if (callBackData != null) {
						if (readCallBackData(callBackData)) {
							break;
						}
						publishProgress(DIALOG_APPLI_ERROR);
					} else if (connectRetryCount == 4) {
						publishProgress(DIALOG_CONNECT_ERROR);
					} else {
						publishProgress(DIALOG_CONNECT_RETRY);
					}
				} catch (Exception e) {
					publishProgress(DIALOG_DATA_ERROR);
					FuncSendError.writeLog(getApplicationContext(), e);
				}
			} while (waitDialog());
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// ダイアログの表示
			callDialog(values[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!appliEndFlag) {
				initScreenDrawable();
			}
			removeCustomIndicator();
		}

		/**
		 * 通信結果取得<BR>
		 * season: {シーズンキー:{m_season_id, file_name}}
		 * @return false=表示できるシーズンなし
		 */
		protected boolean readCallBackData(byte[] callBackData)
				throws UnsupportedEncodingException, JSONException {
			JSONObject playData = ApiCreateWiget.returnEncodingCode(callBackData);
			JSONObject selectDataSeason = (playData != null) ? playData.optJSONObject("season") : null;
			if (selectDataSeason == null) {
				return false;
			}
			// Keys are sorted, so the first season in the list is the lowest key.
			for (String seasonKey : ApiUtility.getJsonKeyList(selectDataSeason)) {
				JSONObject appliSeason = selectDataSeason.getJSONObject(seasonKey);
				int tab = Integer.parseInt(appliSeason.getString("m_season_id")) - 1;
				// Seasons without a tab (outside 1 to 4) are left out.
				if (tab >= 0 && tab < seasonImageFileName.length) {
					seasonImageFileName[tab] = appliSeason.getString("file_name");
					if (nowTab < 0) {
						nowTab = tab;
					}
				}
			}
			return nowTab >= 0;
		}
	}
}
