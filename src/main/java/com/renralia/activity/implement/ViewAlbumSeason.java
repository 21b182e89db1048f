/*
 * Shows up to six character buttons for one season's album, fills them from a character list that
 * a background task downloads, and moves on to the chosen character's still list or goes back.
 * initActivity reads the season id and an optional chara id from the intent and starts the task.
 * doInBackground fetches and parses the list and reports each failure to onProgressUpdate, which
 * shows a dialog; onPostExecute draws the buttons unless the screen is ending. A chara click
 * stores that button's tag in nowSeasonCharaId, which moveNextActivity passes on. The retry count
 * and the base-class flags are shared between the dialog callbacks and the waiting loop.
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * スマホゲームアプリ
 * アルバム キャラクター選択画面(シーズン)実装クラス
 * 選んだキャラクターのスチル一覧へ進む。
 * 
 */
public class ViewAlbumSeason extends VLViewStorySelectActivity {

	/**
	 * VIEW名定義
	 */
	private static final String VIEW_NAME = "アルバム キャラクター選択画面";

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
	 * 本編ストーリーのジャンルID(スチル一覧からロードマップへ戻る時のジャンル)
	 */
	private static final int MAIN_STORY = 1;

	//Listener
	private View.OnTouchListener buttonOnTouchListener = getButtonOnTouchListener();
	/**
	 * Both listeners are built as fields are set, before create runs, and the back button and
	 * every enabled chara button share them.
	 */
	private View.OnClickListener buttonOnClickListener = getButtonOnClickListener();

	private ImageButton buttonReturn = null;

	/**
	 * キャラクターボタン(キャラクター一覧の順)
	 */
	private final int[] charaViewId = {R.id.selectChara1, R.id.selectChara2, R.id.selectChara3,
			R.id.selectChara4, R.id.selectChara5, R.id.selectChara6
	};
	/**
	 * charaButton and charaBitmap run parallel to charaViewId, so slot i shows entry i of
	 * seasonCharaIdList and charaImageFileName.
	 */
	private final ImageButton[] charaButton = new ImageButton[charaViewId.length];
	/** タッチ後に戻す通常画像 */
	private final Bitmap[] charaBitmap = new Bitmap[charaViewId.length];

	//キャラクター(キャラクターキー順)
	private List<Integer> seasonCharaIdList = null;
	/**
	 * Parallel to seasonCharaIdList: index i in both lists is the same character, because
	 * readCallBackData fills them in one loop and assigns them together.
	 */
	private List<String> charaImageFileName = null;

	/**
	 * シーズンキャラクターID(選んだキャラクター、または戻り先のスチル一覧のキャラクター)
	 */
	private int nowSeasonCharaId = 0;

	/**
	 * Counts Yes answers on the retry dialog. Once it reaches 4, the next failed fetch shows the
	 * connect-error dialog instead of another retry prompt.
	 */
	private int connectRetryCount = 0;

	/**
	 * レイアウトIDを返す
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_album_season;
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
			// Bundle.getInt gives 0 for a missing key, so an absent season id reads as 0.
			setNowSeasonId(extras.getInt("put_extra_season_id"));
			// 0 (absent) when opened from the season select screen rather than a still list.
			nowSeasonCharaId = extras.getInt("put_extra_season_chara_id");
		}
		// initScreenDrawable needs the downloaded lists, so nothing is drawn here; drawing waits
		// for onPostExecute.
		new AsyncConnectAlbumSeason().execute();
	}

	/**
	 * 終了処理
	 */
	@Override
	protected void finishActivity() {
		ApiUtility.cleanupView(buttonReturn);
		buttonReturn = null;
		ApiUtility.cleanupView(charaButton);
		seasonCharaIdList = null;
		charaImageFileName = null;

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
			for (int i = 0; i < charaButton.length; i++) {
				if (v == charaButton[i]) {
					// charaBitmap[i] is the icon loaded in initScreenDrawable. Only slots with a
					// non-null icon get the touch listener, so the bitmap handed on here is never
					// the empty placeholder.
					drawTouchButton(charaButton[i], action, charaBitmap[i], false);
				}
			}
		}
	}

	/**
	 * 各タッチイベント処理
	 */
	@Override
	public void clickAction(View v) {
		if (v == buttonReturn) {
			startSoundEffect("se_02");
		} else {
			startSoundEffect("se_01");
			// The tag holds the season chara id set in drawCharaButton.
			nowSeasonCharaId = ((Integer)v.getTag()).intValue();
		}
		// moveNextActivity reads nowSeasonCharaId, so the tag has to be stored before this call.
		moveNextActivity(v);
	}

	/**
	 * ViewIDをもとに各イベントを分岐させる
	 * @param v 押下したビュー
	 */
	protected void moveNextActivity(View v) {
		Intent intent = null;
		// Back goes to season select only when no chara id is known. Example: the screen was
		// opened from the still list of chara 12 and Back is pressed, so nowSeasonCharaId is 12
		// and the else branch reopens that still list. A chara click also takes the else branch,
		// with the id it just stored.
		if (v == buttonReturn && nowSeasonCharaId == 0) {
			//シーズン選択画面へ
			intent = ViewEnum.GENRE.getIntent(getApplicationContext());
			intent.putExtra("put_extra_season_id", getNowSeasonId());
		} else {
			// A chosen chara, or Back to the still list this screen was opened from.
			intent = ViewEnum.ALBUM_LIST.getIntent(getApplicationContext());
			intent.putExtra("put_extra_season_id", getNowSeasonId());
			intent.putExtra("put_extra_season_chara_id", nowSeasonCharaId);
			// The still list always gets the main story genre, whichever way it is reached from
			// here.
			intent.putExtra("put_extra_genre_id", MAIN_STORY);
		}
		startActivity(intent);
		// finish closes this screen after the next one starts, so it is not kept behind it.
		finish();
	}

	/**
	 * initScreenDrawable
	 */
	protected void initScreenDrawable() {
		//戻る
		buttonReturn = (ImageButton)findViewById(R.id.buttonReturnAlbum);
		buttonReturn.setOnClickListener(buttonOnClickListener);
		buttonReturn.setOnTouchListener(buttonOnTouchListener);
		//キャラクター
		for (int i = 0; i < charaButton.length; i++) {
			ImageButton charaImage = (ImageButton)findViewById(charaViewId[i]);
			charaButton[i] = charaImage;
			// A slot gets a real icon only if the list has an entry for it and its image file
			// loads. Example: with four characters, slots 5 and 6 get no icon and fall through to
			// the disabled placeholder below.
			Bitmap icon = (i < seasonCharaIdList.size()) ? loadFileBitmap(charaImageFileName.get(i)) : null;
			charaBitmap[i] = icon;
			if (icon != null) {
				// The tag is the season chara id that clickAction reads back when this button is
				// pressed.
				charaImage.setTag(seasonCharaIdList.get(i));
				charaImage.setImageBitmap(icon);
				charaImage.setOnTouchListener(buttonOnTouchListener);
				charaImage.setOnClickListener(buttonOnClickListener);
				charaImage.setEnabled(true);
			} else {
				//ナッシンアイコン
				charaImage.setImageBitmap(
						ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_select_chara_no));
				// Listeners are cleared and the button is disabled, so a placeholder slot reacts
				// neither to touch nor to click.
				charaImage.setOnTouchListener(null);
				charaImage.setOnClickListener(null);
				charaImage.setEnabled(false);
			}
			charaImage.setVisibility(View.VISIBLE);
		}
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
			// Clearing dialogWaitFlag lets the waiting loop in doInBackground run the fetch again.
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
	private class AsyncConnectAlbumSeason extends AsyncTask<Void, Integer, Void> {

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
					byte[] callBackData = ApiDlGetListScenario.getCharacterSelectData(
							getApplicationContext(), String.valueOf(getNowSeasonId()),
							define.url_charactor_album);
					if (callBackData != null) {
						if (readCallBackData(callBackData)) {
							break;
						}
						// Data arrived but had no readable chara object; this shows the app-error
						// dialog and does not add to the retry count.
						publishProgress(DIALOG_APPLI_ERROR);
					} else if (connectRetryCount == 4) {
						publishProgress(DIALOG_CONNECT_ERROR);
					} else {
						publishProgress(DIALOG_CONNECT_RETRY);
					}
				} catch (Exception e) {
					// Exceptions from decoding or parsing, such as a missing field or a
					// non-numeric id, are shown as a data error and written to the error log.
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
		 * chara: {キャラクターキー:{season_chara_id, chara_image_file_name}}
		 * @return false=データなし
		 */
		protected boolean readCallBackData(byte[] callBackData)
				throws UnsupportedEncodingException, JSONException {
			JSONObject playData = ApiCreateWiget.returnEncodingCode(callBackData);
			// A payload that does not decode, or that has no chara object, returns false.
			JSONObject selectDataChara = (playData != null) ? playData.optJSONObject("chara") : null;
			if (selectDataChara == null) {
				return false;
			}
			List<Integer> charaIds = new ArrayList<Integer>();
			List<String> charaImages = new ArrayList<String>();
			// Keys are sorted, as on the roadmap, so the order does not depend on the JSON text.
			for (String charaKey : ApiUtility.getJsonKeyList(selectDataChara)) {
				JSONObject appliChara = selectDataChara.getJSONObject(charaKey);
				// season_chara_id is read as a string and parsed. A non-numeric value throws
				// NumberFormatException, which the catch in doInBackground handles.
				charaIds.add(Integer.valueOf(appliChara.getString("season_chara_id")));
				charaImages.add(appliChara.getString("chara_image_file_name"));
			}
			// The fields are assigned only after the whole loop succeeds, so an exception partway
			// through leaves their previous values.
			seasonCharaIdList = charaIds;
			charaImageFileName = charaImages;
			return true;
		}
	}
}
