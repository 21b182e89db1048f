/*
 * Shows a season's Extra stories as album pages of eight icons, and opens a purchased story's
 * still list or an unpurchased story's intro screen. initActivity reads the caller's extras and
 * starts AsyncConnectAlbumExtra, which downloads the story list in a loop that shows a dialog
 * after each failure. readCallBackData fills five parallel lists, where one index is one story.
 * onPostExecute then calls initScreenDrawable, which picks the page and draws it through
 * drawStoryPage. Clicks read each icon's tag, which drawStoryPage sets, so the lists must be
 * filled before anything is drawn or clicked.
 */
package com.renralia.activity.implement;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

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
 * アルバム Extraストーリー選択画面実装クラス
 * 購入済みのストーリーはスチル一覧へ、未購入のストーリーはストーリー紹介画面へ進む。
 * 
 */
public class ViewAlbumExtra extends VLViewStorySelectActivity {

	/**
	 * VIEW名定義
	 */
	private static final String VIEW_NAME = "アルバム Extraストーリー選択画面";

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
	 * イベント遷移元定義（アルバムのExtraストーリー選択画面）
	 */
	private static final int FROM_ALBUM_STORY_SELECT = 2;

	//Listener
	private View.OnTouchListener buttonOnTouchListener = getButtonOnTouchListener();
	/**
	 * Built once when the object is constructed and shared by every button, so onClick and
	 * clickAction branch by comparing the view with the button fields.
	 */
	private View.OnClickListener buttonOnClickListener = getButtonOnClickListener();

	/**
	 * These stay null until initScreenDrawable runs, so touchAction matches nothing before the
	 * download ends.
	 */
	private ImageButton buttonReturn = null;
	private ImageButton pagerLeft = null;
	private ImageButton pagerRight = null;

	/**
	 * ストーリーボタン。配列の長さ(8)が1ページのアイコン数
	 */
	private final int[] storyViewId = {R.id.selectStory1, R.id.selectStory2, R.id.selectStory3,
			R.id.selectStory4, R.id.selectStory5, R.id.selectStory6, R.id.selectStory7, R.id.selectStory8
	};
	/**
	 * Refilled from the layout on each drawStoryPage call, not once at start.
	 */
	private final ImageButton[] storyButton = new ImageButton[storyViewId.length];
	/** タッチ後に戻す通常画像 */
	private final Bitmap[] storyBitmap = new Bitmap[storyViewId.length];

	/**
	 * アイコンに重ねるバッジ(購入済み・ロック)
	 */
	private final int[] optionViewId = {R.id.optionImage1, R.id.optionImage2, R.id.optionImage3,
			R.id.optionImage4, R.id.optionImage5, R.id.optionImage6, R.id.optionImage7, R.id.optionImage8
	};
	private final ImageView[] imageOption = new ImageView[optionViewId.length];

	/**
	 * Pages start at 1, and page p covers list indices (p-1)*8 to p*8-1; for example, page 2
	 * covers 8 to 15.
	 */
	private int nowSelectPage = 1;

	//ストーリー(ジャンルキー順、ジャンル内はストーリーキー順)
	private List<Integer> storyGstoryTypeId = null;
	/**
	 * The lists are null until a successful read, and again after finishActivity; the same index
	 * in each list describes the same story.
	 */
	private List<Integer> storyGenreId = null;
	private List<String> storyDisplayFlag = null;
	private List<String> storyPaymentFlag = null;
	private List<String> storyIconImageFileName = null;

	/**
	 * 呼び出し元のストーリータイプID(0=シーズン選択画面から来た)
	 * 購入済みのストーリーならそのスチル一覧へ戻る(ストーリー紹介画面から戻った未購入のストーリーはスチルがない)
	 */
	private int returnGStoryTypeId = 0;

	/**
	 * Counts the Yes answers on the retry dialog; the background loop compares it with 4 to decide
	 * which dialog to show.
	 */
	private int connectRetryCount = 0;

	/**
	 * レイアウトIDを返す
	 */
	@Override
	protected int getLayoutId() {
		// Layout that holds the eight icons, their badges, the pagers and the return button.
		return R.layout.view_dl_album_extra;
	}

	/**
	 * initActivity
	 */
	@Override
	public void create(Bundle savedInstanceState) {
		// Screen setup is delegated to initActivity.
		initActivity();
	}

	/**
	 * finishActivity
	 */
	@Override
	public void destroy() {
		// Teardown is delegated to finishActivity.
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
		// Bundle.getInt gives 0 for a missing key, so a caller that leaves out the story type id
		// leaves returnGStoryTypeId at 0.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			setNowSeasonId(extras.getInt("put_extra_season_id"));
			setNowGenreId(extras.getInt("put_extra_genre_id"));
			returnGStoryTypeId = extras.getInt("put_extra_gstory_type_id");
		}
		// The download runs off the UI thread, and nothing is drawn until it finishes.
		new AsyncConnectAlbumExtra().execute();
	}

	/**
	 * 終了処理
	 */
	@Override
	protected void finishActivity() {
		// Each view is cleaned up before its field is dropped; the story and badge arrays are
		// cleaned up as a whole.
		ApiUtility.cleanupView(buttonReturn);
		buttonReturn = null;
		ApiUtility.cleanupView(pagerLeft);
		pagerLeft = null;
		ApiUtility.cleanupView(pagerRight);
		pagerRight = null;
		ApiUtility.cleanupView(storyButton);
		ApiUtility.cleanupView(imageOption);
		storyGstoryTypeId = null;
		storyGenreId = null;
		storyDisplayFlag = null;
		storyPaymentFlag = null;
		storyIconImageFileName = null;

		System.gc();
	}

	/**
	 * タッチイベント
	 */
	@Override
	public void touchAction(View v, MotionEvent action) {
		// The return and pager buttons reload their resource image on every touch, while story
		// icons reuse storyBitmap, which is null for empty slots, so drawTouchButton ignores
		// those.
		if (v == buttonReturn) {
			drawTouchButton(buttonReturn, action,
					ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_back), true);
		} else if (v == pagerLeft) {
			drawTouchButton(pagerLeft, action,
					ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_left), true);
		} else if (v == pagerRight) {
			drawTouchButton(pagerRight, action,
					ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_right), true);
		} else {
			for (int i = 0; i < storyButton.length; i++) {
				if (v == storyButton[i]) {
					drawTouchButton(storyButton[i], action, storyBitmap[i], false);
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
				// Pagers only redraw this screen and stay clickable; their visibility decides
				// whether they can be tapped. Buttons that leave the screen must not start the
				// move twice.
				if (v != pagerLeft && v != pagerRight) {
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
		// Paging plays no sound, and drawPager hides a pager at the edge, so the page cannot fall
		// below 1 or past the last page.
		if (v == pagerLeft) {
			nowSelectPage--;
			drawStoryPage();
		} else if (v == pagerRight) {
			nowSelectPage++;
			drawStoryPage();
		} else if (v == buttonReturn) {
			startSoundEffect("se_02");
			moveNextActivity(v);
		} else {
			startSoundEffect("se_01");
			// The tag holds the entry index set in drawStoryPage.
			int index = ((Integer)v.getTag()).intValue();
			setNowStoryId(index + 1);
			setNowGStoryTypeId(storyGstoryTypeId.get(index).intValue());
			setNowGenreId(storyGenreId.get(index).intValue());
			moveNextActivity(v);
		}
	}

	/**
	 * ViewIDをもとに各イベントを分岐させる
	 * @param v 押下したビュー
	 */
	protected void moveNextActivity(View v) {
		Intent intent = null;
		if (v == buttonReturn) {
			// The return target is found by story type id; when it is missing from the list
			// (including 0) or unpurchased, the user goes to the GENRE screen instead of a still
			// list.
			int returnIndex = storyGstoryTypeId.indexOf(Integer.valueOf(returnGStoryTypeId));
			if (returnIndex < 0 || !"1".equals(storyPaymentFlag.get(returnIndex))) {
				//シーズン選択画面へ
				intent = ViewEnum.GENRE.getIntent(getApplicationContext());
				intent.putExtra("put_extra_season_id", getNowSeasonId());
			} else {
				//開いた元のスチル一覧へ
				intent = ViewEnum.ALBUM_LIST_EXTRA.getIntent(getApplicationContext());
				intent.putExtra("put_extra_season_id", getNowSeasonId());
				intent.putExtra("put_extra_gstory_type_id", returnGStoryTypeId);
				intent.putExtra("put_extra_genre_id", getNowGenreId());
			}
		} else if ("1".equals(storyPaymentFlag.get(getNowStoryId() - 1))) {
			//購入済み：スチル一覧へ
			intent = ViewEnum.ALBUM_LIST_EXTRA.getIntent(getApplicationContext());
			intent.putExtra("put_extra_season_id", getNowSeasonId());
			intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
			intent.putExtra("put_extra_genre_id", getNowGenreId());
		} else {
			//未購入：ストーリー紹介画面へ(戻るとこの画面に来る)
			intent = ViewEnum.STORY_INTRO.getIntent(getApplicationContext());
			intent.putExtra("put_extra_season_id", getNowSeasonId());
			intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
			// Tells the intro screen to come back to this album screen.
			intent.putExtra("put_extra_story_intro_back", FROM_ALBUM_STORY_SELECT);
		}
		// The screen finishes after starting the next one, so Back does not return here.
		startActivity(intent);
		finish();
	}

	/**
	 * initScreenDrawable
	 */
	protected void initScreenDrawable() {
		//戻る
		buttonReturn = (ImageButton)findViewById(R.id.buttonReturnAlbumExtra);
		buttonReturn.setOnClickListener(buttonOnClickListener);
		buttonReturn.setOnTouchListener(buttonOnTouchListener);
		//Pager
		pagerLeft = (ImageButton)findViewById(R.id.pagerLeft);
		pagerLeft.setOnClickListener(buttonOnClickListener);
		pagerLeft.setOnTouchListener(buttonOnTouchListener);
		pagerRight = (ImageButton)findViewById(R.id.pagerRight);
		pagerRight.setOnClickListener(buttonOnClickListener);
		pagerRight.setOnTouchListener(buttonOnTouchListener);
		// 呼び出し元のストーリーがあるページを開く。戻る時はそのストーリーのジャンルを渡す
		for (int i = 0; i < storyGstoryTypeId.size(); i++) {
			if (returnGStoryTypeId == storyGstoryTypeId.get(i).intValue()) {
				nowSelectPage = (i / storyButton.length) + 1;
				setNowGenreId(storyGenreId.get(i).intValue());
			}
		}
		drawStoryPage();
	}

	/**
	 * 現在のページのストーリーアイコンとPagerを描画する
	 */
	protected void drawStoryPage() {
		final int countPerPage = storyButton.length;
		for (int i = 0; i < countPerPage; i++) {
			int iconNo = ((nowSelectPage - 1) * countPerPage) + i;
			ImageButton storyImage = (ImageButton)findViewById(storyViewId[i]);
			storyButton[i] = storyImage;
			// The badge is cleared first, so a badge from the previous page does not stay on a
			// slot that now needs none.
			ImageView optionImage = (ImageView)findViewById(optionViewId[i]);
			imageOption[i] = optionImage;
			optionImage.setImageDrawable(null);

			// The icon is null past the end of the list or when the downloaded file cannot be
			// read; both cases show the placeholder.
			Bitmap icon = (iconNo < storyIconImageFileName.size())
					? loadFileBitmap(storyIconImageFileName.get(iconNo)) : null;
			storyBitmap[i] = icon;
			// Placeholder slots lose their listeners and are disabled, so they cannot be tapped.
			if (icon == null) {
				//ナッシンアイコン
				storyImage.setImageBitmap(
						ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_select_chara_no));
				storyImage.setOnTouchListener(null);
				storyImage.setOnClickListener(null);
				storyImage.setEnabled(false);
			} else if ("1".equals(storyDisplayFlag.get(iconNo))) {
				//有効
				storyImage.setTag(Integer.valueOf(iconNo));
				storyImage.setImageBitmap(icon);
				storyImage.setOnTouchListener(buttonOnTouchListener);
				storyImage.setOnClickListener(buttonOnClickListener);
				storyImage.setEnabled(true);
				//購入済み
				if ("1".equals(storyPaymentFlag.get(iconNo))) {
					optionImage.setImageBitmap(
							ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_select_paid_sub));
				}
			} else {
				//無効(ロックアイコン)
				storyImage.setImageBitmap(ApiCreateWiget.getOnButton(icon));
				storyImage.setOnTouchListener(null);
				storyImage.setOnClickListener(null);
				storyImage.setEnabled(false);
				optionImage.setImageBitmap(
						ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_select_chara_cs));
			}
			storyImage.setVisibility(View.VISIBLE);
		}
		//左Pager(2ページ目以降)・右Pager(次のページがある時)
		drawPager(pagerLeft, nowSelectPage != 1);
		drawPager(pagerRight, storyGstoryTypeId.size() > (nowSelectPage * countPerPage));
	}

	/**
	 * Pagerの表示切替(表示中は矢印を揺らし続ける)
	 */
	protected void drawPager(ImageButton pager, boolean visible) {
		// The animation is cleared first, since a running animation keeps drawing the view.
		pager.clearAnimation();
		if (visible) {
			// The arrow moves between 0 and 4 pixels: the X offset is 2-2·sin, and 34,900 cycles
			// over 10,000,000 ms gives roughly one swing every 287 ms for about 2.8 hours.
			TranslateAnimation moveArrowPager = new TranslateAnimation(2, 0, 0, 0);
			moveArrowPager.setDuration(10000000);
			moveArrowPager.setInterpolator(new CycleInterpolator((float) 34.9 * 1000));
			pager.startAnimation(moveArrowPager);
			pager.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the layout space and stops the arrow from taking clicks.
			pager.setVisibility(View.INVISIBLE);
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
		// The flag is set before finish so the background loop and onPostExecute see that the
		// screen is ending.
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
		// The default case covers the data error and any other value.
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
	private class AsyncConnectAlbumExtra extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			// The indicator stays up for the whole download loop, dialogs included, and is removed
			// only in onPostExecute.
			setCustomIndicator();
		}

		@Override
		protected Void doInBackground(Void... value) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");
			// Repeats until the list is read. Each failure shows a dialog and waits for the
			// user's answer; waitDialog() is false once the screen is being closed.
			do {
				try {
					byte[] callBackData = ApiDlGetListScenario.getStorySelectData(
							getApplicationContext(), String.valueOf(getNowSeasonId()),
							define.url_story_select_extra);
					if (callBackData != null) {
						// Data that arrives but has no readable story object is treated as an app
						// error rather than a connection failure.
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
					// Parse failures, such as a missing field or a non-numeric id, arrive here,
					// show the data error and are logged.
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
			// When the user ended the screen from a dialog, nothing is drawn into the finishing
			// activity.
			if (!appliEndFlag) {
				initScreenDrawable();
			}
			removeCustomIndicator();
		}

		/**
		 * 通信結果取得<BR>
		 * story: {ジャンルキー:{m_genre_id, story_list:{ストーリーキー:
		 * {display_flg, gstory_type_id, payment_flag, story_image_file_name}}}}
		 * @return false=データなし
		 */
		protected boolean readCallBackData(byte[] callBackData)
				throws UnsupportedEncodingException, JSONException {
			JSONObject playData = ApiCreateWiget.returnEncodingCode(callBackData);
			// A null decode and a missing "story" object both return false.
			JSONObject selectDataStory = (playData != null) ? playData.optJSONObject("story") : null;
			if (selectDataStory == null) {
				return false;
			}
			// Results are gathered into local lists and only then assigned to the fields.
			List<Integer> gstoryTypeIds = new ArrayList<Integer>();
			List<Integer> genreIds = new ArrayList<Integer>();
			List<String> displayFlags = new ArrayList<String>();
			List<String> paymentFlags = new ArrayList<String>();
			List<String> iconImageFileNames = new ArrayList<String>();
			// Every genre is listed, one after another; keys are sorted as on the story select
			// screen.
			for (String genreKey : ApiUtility.getJsonKeyList(selectDataStory)) {
				JSONObject appliStory = selectDataStory.getJSONObject(genreKey);
				// One genre id is shared by all stories listed under that genre key and is copied
				// into each of their entries.
				Integer genreId = Integer.valueOf(appliStory.getString("m_genre_id"));
				JSONObject storyListData = appliStory.getJSONObject("story_list");
				for (String storyKey : ApiUtility.getJsonKeyList(storyListData)) {
					JSONObject appliSubStory = storyListData.getJSONObject(storyKey);
					// getString throws when a field is missing; that read then ends in the data
					// error dialog.
					gstoryTypeIds.add(Integer.valueOf(appliSubStory.getString("gstory_type_id")));
					genreIds.add(genreId);
					displayFlags.add(appliSubStory.getString("display_flg"));
					paymentFlags.add(appliSubStory.getString("payment_flag"));
					iconImageFileNames.add(appliSubStory.getString("story_image_file_name"));
				}
			}
			// Set only once everything has been read, so a failed read leaves nothing half-filled.
			storyGstoryTypeId = gstoryTypeIds;
			storyGenreId = genreIds;
			storyDisplayFlag = displayFlags;
			storyPaymentFlag = paymentFlags;
			storyIconImageFileName = iconImageFileNames;
			// An empty story object still succeeds; page 1 then shows eight placeholders and
			// neither pager.
			return true;
		}
	}
}
