/*
 * Lets the player choose a genre within a season and then a character's story in that genre, then
 * opens the chapter screen for that story or goes back to season select. initActivity takes the
 * season id and an optional genre id from the intent and starts a background task. That task
 * downloads a genre list and a story list, parses both in readCallBackData and turns each failure
 * into a dialog. onPostExecute then draws up to six genre buttons and four story buttons. Story
 * entries sit in two maps keyed by "genreNN-charaKey", and extractMappingKey builds that key from
 * the current genre and a story slot. So every story redraw and every story click depends on the
 * current genre id.
 */
package com.renralia.activity.implement;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.renralia.activity.VLViewStorySelectActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlGetListScenario;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * スマホゲームアプリ
 * シーズン別ストーリー選択画面実装クラス
 * ジャンルを選ぶと、そのジャンルのキャラクターごとのストーリーが並ぶ。
 * 
 */
public class ViewStorySelectSeason extends VLViewStorySelectActivity {

	/**
	 * VIEW名定義
	 */
	private static final String VIEW_NAME = "ストーリー選択(シーズン)画面";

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

	//Listener
	private View.OnTouchListener buttonOnTouchListener = getButtonOnTouchListener();
	/**
	 * This call resolves to this class's override below, so the one shared listener also decides
	 * whether a clicked button is disabled.
	 */
	private View.OnClickListener buttonOnClickListener = getButtonOnClickListener();

	private ImageButton buttonReturn = null;

	/**
	 * ジャンルボタン(ジャンル一覧の順)
	 */
	private final int[] genreViewId = {R.id.genreImage1, R.id.genreImage2, R.id.genreImage3,
			R.id.genreImage4, R.id.genreImage5, R.id.genreImage6
	};
	/**
	 * Entry i of genreButton shows entry i of genreIdList and genreImageFileName.
	 */
	private final ImageButton[] genreButton = new ImageButton[genreViewId.length];

	/**
	 * ストーリーボタン(キャラクター一覧の順、キャラクター1人に1ストーリー)
	 */
	private final int[] storyViewId = {R.id.selectStoryType1, R.id.selectStoryType2,
			R.id.selectStoryType3, R.id.selectStoryType4
	};
	/**
	 * Story slot i belongs to the character at index i of charaKeyList, and storyBitmap holds that
	 * slot's loaded icon.
	 */
	private final ImageButton[] storyButton = new ImageButton[storyViewId.length];
	/** タッチ後に戻す通常画像 */
	private final Bitmap[] storyBitmap = new Bitmap[storyViewId.length];

	//ジャンル(ジャンルキー順)
	private List<Integer> genreIdList = null;
	/**
	 * Parallel to genreIdList: both are filled in one loop over the sorted genre keys.
	 */
	private List<String> genreImageFileName = null;

	//キャラクター(キャラクターキー順)
	private List<String> charaKeyList = null;
	/**
	 * Parallel to charaKeyList, and it also sets the order of the story slots.
	 */
	private List<String> charaImageFileName = null;

	//storyMapping 「genreNN-キャラクターキー」
	private LinkedHashMap<String, Integer> storyGstoryTypeId = null;
	/**
	 * Both maps use the same keys and are filled together, so a key is present in one exactly when
	 * it is present in the other.
	 */
	private LinkedHashMap<String, String> storyDisplayFlag = null;

	/**
	 * Counts Yes answers on the retry dialog. When it reaches 4, the next failure shows the
	 * connect-error dialog instead.
	 */
	private int connectRetryCount = 0;

	/**
	 * レイアウトIDを返す
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_menu_charachoice_icon;
	}

	/**
	 * initActivity
	 */
	@Override
	public void create(Bundle savedInstanceState) {
		initActivity();
	}

	/**
	 * finishActivity
	 */
	@Override
	public void destroy() {
		finishActivity();
	}

	/**
	 * 「VIEW名」を返す
	 */
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	/**
	 * initActivity
	 */
	@Override
	protected void initActivity() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Bundle.getInt gives 0 for a missing key.
			setNowSeasonId(extras.getInt("put_extra_season_id"));
			// 0 (absent) means no genre chosen; the first genre is taken once the list is read.
			setNowGenreId(extras.getInt("put_extra_genre_id"));
		}
		// The screen is drawn in onPostExecute, from the downloaded lists.
		new AsyncConnectStorySelectSeason().execute();
	}

	/**
	 * 終了処理
	 */
	@Override
	protected void finishActivity() {
		ApiUtility.cleanupView(buttonReturn);
		buttonReturn = null;
		ApiUtility.cleanupView(genreButton);
		ApiUtility.cleanupView(storyButton);

		genreIdList = null;
		genreImageFileName = null;
		charaKeyList = null;
		charaImageFileName = null;
		storyGstoryTypeId = null;
		storyDisplayFlag = null;

		System.gc();
	}

	/**
	 * タッチイベント
	 */
	@Override
	public void touchAction(View v, MotionEvent action) {
		if (v == buttonReturn) {
			drawTouchButton(buttonReturn, action,
					ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_back), true);
		} else {
			// Genre buttons are left out of this check, so only the back button and story buttons
			// get touch redraws.
			int index = indexOfView(storyButton, v);
			if (index >= 0) {
				drawTouchButton(storyButton[index], action, storyBitmap[index], false);
			}
		}
	}

	/**
	 * クリックイベント
	 */
	@Override
	protected View.OnClickListener getButtonOnClickListener() {
		// Overrides the base listener so that genre clicks keep the button clickable while other
		// buttons are disabled after one click.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickAction(v);
				// Genre buttons only redraw this screen, so they stay clickable. Buttons that
				// leave the screen must not start the move twice.
				if (indexOfView(genreButton, v) < 0) {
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
		// A view is at most one of the genre buttons, a story button or the back button, and the
		// branches below test them in that order.
		int genreIndex = indexOfView(genreButton, v);
		int storyIndex = indexOfView(storyButton, v);
		if (genreIndex >= 0) {
			//ジャンル切替
			if (genreIdList.get(genreIndex).intValue() != getNowGenreId()) {
				startSoundEffect("se_01");
				setNowGenreId(genreIdList.get(genreIndex).intValue());
				drawGenreButton();
				drawStoryButton();
			}
		} else if (storyIndex >= 0) {
			startSoundEffect("se_01");
			// The story id is the slot position counted from 1, so slot 0 gives story id 1.
			setNowStoryId(storyIndex + 1);
			// The key is always present here. A story button is clickable only when its display
			// flag is "1", which needs an entry under this same key, and both maps are filled
			// together.
			setNowGStoryTypeId(storyGstoryTypeId.get(extractMappingKey(storyIndex)).intValue());
			moveNextActivity(v);
		} else if (v == buttonReturn) {
			startSoundEffect("se_02");
			moveNextActivity(v);
		}
	}

	/**
	 * ViewIDをもとに各イベントを分岐させる
	 * @param v 押下したビュー
	 */
	protected void moveNextActivity(View v) {
		Intent intent = null;
		// Only the back button goes to season select; every story click goes to the chapter
		// screen.
		if (v == buttonReturn) {
			//シーズン選択画面へ
			intent = ViewEnum.GENRE.getIntent(getApplicationContext());
			intent.putExtra("put_extra_season_id", getNowSeasonId());
		} else {
			//チャプター画面へ
			intent = ViewEnum.CHAPTER.getIntent(getApplicationContext());
			intent.putExtra("put_extra_season_id", getNowSeasonId());
			// Carries the gstory type id set in clickAction just before this call.
			intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
		}
		startActivity(intent);
		finish();
	}

	/**
	 * initScreenDrawable
	 */
	protected void initScreenDrawable() {
		//戻る
		buttonReturn = (ImageButton)findViewById(R.id.buttonReturnCharaSelect);
		buttonReturn.setOnClickListener(buttonOnClickListener);
		buttonReturn.setOnTouchListener(buttonOnTouchListener);

		// ジャンルが選択されていない(または一覧にない)時は、先頭のジャンルを対象とする
		if (!genreIdList.contains(Integer.valueOf(getNowGenreId()))) {
			// Example: the intent gave genre 0 and the list is [2, 4], so genre 2 becomes current.
			// readCallBackData rejects a genre object with no keys, and this fallback relies on
			// that.
			setNowGenreId(genreIdList.get(0).intValue());
		}
		//ジャンル
		for (int i = 0; i < genreButton.length; i++) {
			genreButton[i] = (ImageButton)findViewById(genreViewId[i]);
			// Only as many genre buttons as there are genres get a listener; the rest stay
			// invisible. Genres past the sixth are not shown.
			if (i < genreIdList.size()) {
				genreButton[i].setOnClickListener(buttonOnClickListener);
				genreButton[i].setVisibility(View.VISIBLE);
			} else {
				genreButton[i].setVisibility(View.INVISIBLE);
			}
		}
		// Both draws read the current genre id, so it has to be settled above before they run.
		drawGenreButton();
		//ストーリー
		drawStoryButton();
	}

	/**
	 * ジャンルボタンの描画(選択中のジャンルは通常の画像、それ以外は暗い画像)
	 */
	protected void drawGenreButton() {
		// The bound guards both ways, against having fewer genres than buttons and against having
		// more.
		final int length = Math.min(genreIdList.size(), genreButton.length);
		for (int i = 0; i < length; i++) {
			Bitmap genreBitmap = loadFileBitmap(genreImageFileName.get(i));
			// Example: genres [3, 5, 7] with 5 current. Slot 1 keeps its loaded image, while slots
			// 0 and 2 go through getOnButton. A bitmap that failed to load is set as null,
			// unchanged.
			if (genreBitmap != null && genreIdList.get(i).intValue() != getNowGenreId()) {
				genreBitmap = ApiCreateWiget.getOnButton(genreBitmap);
			}
			genreButton[i].setImageBitmap(genreBitmap);
		}
	}

	/**
	 * ストーリーボタンの描画(選択中のジャンルのキャラクターごとのストーリー)
	 */
	protected void drawStoryButton() {
		for (int i = 0; i < storyButton.length; i++) {
			ImageButton storyImage = (ImageButton)findViewById(storyViewId[i]);
			storyButton[i] = storyImage;
			// Example: genre 2 and chara key "c01" look up "genre02-c01". A slot past the chara
			// count gets a null key and so a null flag, as does a chara with no story in this
			// genre.
			String displayFlag = storyDisplayFlag.get(extractMappingKey(i));
			// A chara without a story in this genre, or without its icon file, gets the empty icon.
			Bitmap icon = (displayFlag != null) ? loadFileBitmap(charaImageFileName.get(i)) : null;
			storyBitmap[i] = icon;
			// A non-null flag implies that the slot index is within charaKeyList, so the
			// charaImageFileName lookup above stays in range.
			if (icon == null) {
				//ナッシンアイコン
				storyImage.setImageBitmap(
						ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_select_chara_no));
				storyImage.setOnTouchListener(null);
				storyImage.setOnClickListener(null);
				storyImage.setEnabled(false);
			} else if ("1".equals(displayFlag)) {
				//有効
				storyImage.setImageBitmap(icon);
				storyImage.setOnTouchListener(buttonOnTouchListener);
				storyImage.setOnClickListener(buttonOnClickListener);
				storyImage.setEnabled(true);
			} else {
				//無効(暗い画像で押せない)
				storyImage.setImageBitmap(ApiCreateWiget.getOnButton(icon));
				storyImage.setOnTouchListener(null);
				storyImage.setOnClickListener(null);
				storyImage.setEnabled(false);
			}
			// All four story slots are made visible, including the placeholders.
			storyImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 選択中のジャンルとキャラクターのMapキーを返す
	 * @param charaIndex キャラクター一覧の位置
	 * @return 「genreNN-キャラクターキー」(キャラクターがいない時はnull)
	 */
	protected String extractMappingKey(int charaIndex) {
		// Story slots past the number of characters have no key; callers treat the null result as
		// "no story".
		if (charaIndex >= charaKeyList.size()) {
			return null;
		}
		// Story genre keys are "genre" plus the two-digit genre id, as on the roadmap.
		return String.format(Locale.US, "genre%02d", getNowGenreId()) + "-" + charaKeyList.get(charaIndex);
	}

	/**
	 * ビューの配列内の位置を返す
	 * @return 位置(無い時は-1)
	 */
	private static int indexOfView(View[] views, View v) {
		// Matches by identity. Slots not yet filled by findViewById are null and never match a
		// clicked view.
		for (int i = 0; i < views.length; i++) {
			if (views[i] == v) {
				return i;
			}
		}
		return -1;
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
			// Clearing dialogWaitFlag lets the waiting loop in doInBackground fetch again.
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
		// The default covers DIALOG_DATA_ERROR as well as any other value.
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
	private class AsyncConnectStorySelectSeason extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			setCustomIndicator();
		}

		@Override
		protected Void doInBackground(Void... value) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");
			// Repeats until both lists are read. Each failure shows a dialog and waits for the
			// user's answer; waitDialog() is false once the screen is being closed.
			do {
				try {
					String seasonId = String.valueOf(getNowSeasonId());
					byte[] genreData = ApiDlGetListScenario.getCharacterSelectData(
							getApplicationContext(), seasonId, define.url_get_genre_for_season);
					byte[] storyData = null;
					// The story list is fetched only after the genre list arrives, and a failure
					// of either one goes down the same retry path.
					if (genreData != null) {
						storyData = ApiDlGetListScenario.getCharacterSelectData(
								getApplicationContext(), seasonId, define.url_charactor_select);
					}
					// Parsing needs both payloads, and storyData is non-null only if genreData was
					// too.
					if (storyData != null) {
						if (readCallBackData(genreData, storyData)) {
							break;
						}
						publishProgress(DIALOG_APPLI_ERROR);
					} else if (connectRetryCount == 4) {
						publishProgress(DIALOG_CONNECT_ERROR);
					} else {
						publishProgress(DIALOG_CONNECT_RETRY);
					}
				} catch (Exception e) {
					// Decoding and parse exceptions, such as a missing field or a non-numeric id,
					// are shown as a data error and logged.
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
			// Drawing is skipped once the screen is ending, because the lists may never have been
			// filled.
			if (!appliEndFlag) {
				initScreenDrawable();
			}
			removeCustomIndicator();
		}

		/**
		 * 通信結果取得<BR>
		 * genre: {キー:{genre_id, genre_image_file_name}}<BR>
		 * chara: {キャラクターキー:{chara_image_file_name}}<BR>
		 * story: {genreNN:{キャラクターキー:{gstory_type_id, display_flg}}}
		 * @return false=データなし
		 */
		protected boolean readCallBackData(byte[] genreData, byte[] storyData)
				throws UnsupportedEncodingException, JSONException {
			JSONObject genreJson = ApiCreateWiget.returnEncodingCode(genreData);
			JSONObject storyJson = ApiCreateWiget.returnEncodingCode(storyData);
			if (genreJson == null || storyJson == null) {
				return false;
			}
			JSONObject selectDataGenre = genreJson.optJSONObject("genre");
			JSONObject selectDataChara = storyJson.optJSONObject("chara");
			JSONObject selectDataStory = storyJson.optJSONObject("story");
			// A genre object with no keys is rejected, as is any missing object, so the result
			// counts as unreadable.
			if (selectDataGenre == null || selectDataGenre.length() == 0
					|| selectDataChara == null || selectDataStory == null) {
				return false;
			}
			// Keys are sorted, as on the roadmap, so the order does not depend on the JSON text.
			List<Integer> genreIds = new ArrayList<Integer>();
			List<String> genreImages = new ArrayList<String>();
			for (String genreKey : ApiUtility.getJsonKeyList(selectDataGenre)) {
				JSONObject appliGenre = selectDataGenre.getJSONObject(genreKey);
				// genre_id arrives as a string. A non-numeric value throws NumberFormatException,
				// which the catch in doInBackground handles.
				genreIds.add(Integer.valueOf(appliGenre.getString("genre_id")));
				genreImages.add(appliGenre.getString("genre_image_file_name"));
			}
			// This sorted key list fixes the slot order: the character at index i fills story slot
			// i, and only the first four have slots.
			List<String> charaKeys = ApiUtility.getJsonKeyList(selectDataChara);
			List<String> charaImages = new ArrayList<String>();
			for (String charaKey : charaKeys) {
				charaImages.add(selectDataChara.getJSONObject(charaKey).getString("chara_image_file_name"));
			}
			LinkedHashMap<String, Integer> gstoryTypeIds = new LinkedHashMap<String, Integer>();
			LinkedHashMap<String, String> displayFlags = new LinkedHashMap<String, String>();
			// The outer keys of the story object have to match the "genreNN" form that
			// extractMappingKey builds, or no story button for that genre is found. Characters
			// missing from the chara object are never looked up.
			for (String genreKey : ApiUtility.getJsonKeyList(selectDataStory)) {
				JSONObject appliStory = selectDataStory.getJSONObject(genreKey);
				for (String charaKey : charaKeys) {
					JSONObject subStory = appliStory.optJSONObject(charaKey);
					if (subStory != null) {
						// Example: genre key "genre03" with chara key "c02" gives map key
						// "genre03-c02".
						String mapKey = genreKey + "-" + charaKey;
						gstoryTypeIds.put(mapKey, Integer.valueOf(subStory.getString("gstory_type_id")));
						// The flag is kept as a string; drawStoryButton enables a story only when
						// it equals "1".
						displayFlags.put(mapKey, subStory.getString("display_flg"));
					}
				}
			}
			// Set only once everything has been read, so a failed read leaves nothing half-filled.
			genreIdList = genreIds;
			genreImageFileName = genreImages;
			charaKeyList = charaKeys;
			charaImageFileName = charaImages;
			storyGstoryTypeId = gstoryTypeIds;
			storyDisplayFlag = displayFlags;
			return true;
		}
	}
}
