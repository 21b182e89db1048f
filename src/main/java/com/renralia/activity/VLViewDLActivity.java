/*
 * Runs the startup data download screen as a chain of AsyncTasks: it checks app status and policy
 * agreement, fetches a list of data files, downloads those whose stored version is older than the
 * server's, and then opens name entry, the tutorial or home. ViewCheckAppliStatus starts from
 * initSetting, and the maintenance, force-update and agreement flags it parses choose the next
 * step: the maintenance screen, the store, the PolicyDialog screens, or the download. On the
 * first-download path ViewZipFileCheck runs before AsyncGetFileDownloadList, which builds the list
 * that AsyncFileDownload fetches as one ZIP or file by file. Background loops report failures by
 * publishing dialog codes above 200 and then wait on the inherited waitDialog or on dialogWaitFlag
 * polling. connectRetryCount, appliEndFlag and dialogWaitFlag are shared between these tasks and
 * the dialog handlers.
 */
package com.renralia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDialogClickListener;
import com.renralia.api.ApiDlGetStatus;
import com.renralia.api.ApiGetBinaryFromServer;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncGetUserEx;
import com.renralia.function.FuncSecureUdid;
import com.renralia.function.FuncSendError;
import com.renralia.function.FuncZipDownload;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;
import com.renralia.vlink.sdk.VLinkManager;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *
 * パッチダウンロード画面の基底クラス
 */
public abstract class VLViewDLActivity extends AppKoiGame {

	/** 画面名 */
	private static final String VIEW_NAME = "初回ダウンロード画面";

	/** 最小パーセント */
	private static final int MIN_PERCENT_VALUE = 0;
	/** ｘ％ */
	private static final String NOW_PERCENT = "%";
	/** ９９% */
	private static final int PRE_MAX_PERCENT_VALUE = 99;
	/** ９９% */
	private static final String PRE_MAX_PERCENT = "99%";
	/** 最大パーセント */
	private static final int MAX_PERCENT_VALUE = 100;
	/** 最大パーセント */
	private static final String MAX_PERCENT = "100%";

	/** バージョンチェックコンファクティブダイアログ 再試行ダイアログ */
	private static final int FIRST_DL_DIALOG_CONNECT_RETRY = 201;
	/** バージョンチェックコンファクティブダイアログ 通信エラーダイアログ */
	private static final int FIRST_DL_DIALOG_CONNECT_ERROR = 202;
	/** バージョンチェックコンファクティブダイアログ アプリエラーダイアログ */
	private static final int FIRST_DL_DIALOG_APPLI_ERROR = 203;
	/** バージョンチェックコンファクティブダイアログ データエラーダイアログ */
	private static final int FIRST_DL_DIALOG_DATA_ERROR = 204;
	/** バージョンチェックコンファクティブダイアログ 再試行ダイアログ */
	private static final int FU_DIALOG_CONNECT_RETRY = 201;
	/** バージョンチェックコンファクティブダイアログ 通信エラーダイアログ */
	private static final int FU_DIALOG_CONNECT_ERROR = 202;
	/** バージョンチェックコンファクティブダイアログ アプリエラーダイアログ */
	private static final int FU_DIALOG_APPLI_ERROR = 203;
	/** バージョンチェックコンファクティブダイアログ データエラーダイアログ */
	private static final int FU_DIALOG_DATA_ERROR = 204;
	/** バージョンチェックコンファクティブダイアログ 強制更新ダイアログ */
	private static final int FU_DIALOG_FORCE_UPDATE = 300;
	/** バージョンチェックコンファクティブダイアログ 初回ダウンロードダイアログ */
	private static final int FU_DIALOG_FIRST_DL = 400;
	/** バージョンチェックコンファクティブダイアログ ポリシー同意チェッククラス */
	private static final int FU_DIALOG_POLICY_CHECK = 500;
	/** バージョンチェックコンファクティブダイアログ ポリシー参照クラス */
	private static final int FU_DIALOG_POLICY_VIEW_LICENSE = 501;
	/** バージョンチェックコンファクティブダイアログ ポリシー同意クラス */
	private static final int FU_DIALOG_POLICY_AGREEMENT = 502;
	/** バージョンチェックコンファクティブダイアログ ポリシー不同意クラス */
	private static final int FU_DIALOG_POLICY_DISAGREEMENT = 503;
	/** バージョンチェックコンファクティブダイアログ プライバシーポリシー参照クラス */
	private static final int FU_DIALOG_POLICY_VIEW_PRIVACY_POLICY = 504;

	/** ダイアログ管理 */
	private static final String POLICY_DIALOG = "policy_dialog";

	/**
	 * Shared with the polling thread in getZipData: the amount added to the ZIP progress for each
	 * file version saved after the archive is stored.
	 */
	public static double progressUnit = 0;
	/**
	 * Keeps the getZipData polling thread publishing progress; it is cleared by that thread at
	 * 100, at the end of getZipData, on a user stop, or when the ZIP path falls back to per-file
	 * download.
	 */
	public static boolean progressCheckflag = true;

	/** プロセスバー */
	private ProgressBar dlProgressBar = null;

	/** ％表示テキスト */
	private TextView percent = null;

	/** データ更新済フラグ */
	private boolean dldata_compleate_flg = false;

	/** 表示テキスト */
	private TextView dlListText = null;

	/** アップデート表示用テキスト */
	private TextView updateText = null;

	/** アップデートテキスト表示切替フラグ */
	private boolean updateTextChangeFlag = false;

	/** リトライ回数 */
	private int connectRetryCount = 0;

	/** 強制アップデートフラグ */
	private int forceUpdateFlag = 0;

	/** メンテンナンスフラグ */
	private int maintenanceFlag = 0;

	/** ポリシー同意フラグ */
	private int agreementFlag = 0;
	
	/**
	 * メインアクティビティ
	 */
	private Activity mainActivity = null;

	/** 仮状態：利用規約チェックボックスフラグ */
	private boolean tempTermsFlag = false;

	/** 仮状態：プライシーポリシーチェックボックスフラグ */
	private boolean tempPrivacyPolicyFlag = false;

	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	@Override
	protected String getBgmName() {
		return null;
	}

	/**
	 * The whole screen flow starts here: initSetting sets the dialog owner and starts the status
	 * task, and each task starts the next one.
	 */
	@Override
	protected void initActivity() {
		initSetting();
	}

	/**
	 * Nulls the view fields so that a progress update from a task still running hits its
	 * NullPointerException catch and returns instead of touching a closed screen, and clears the
	 * activity that owns every dialog.
	 */
	@Override
	protected void finishActivity() {

		this.dlProgressBar = null;
		this.percent = null;
		this.dlListText = null;
		this.updateText = null;

		this.setActivity(null);

		// Only a request to the VM; collection is not guaranteed.
		System.gc();
	}

	/**
	 * 次の画面に遷移します。
	 */
	protected void moveNextActivity() {
		Intent intent = null;
		// Navigation treats the download as done only when the first-download flag is 1 and both
		// stored name parts are non-empty; if any of these fails the user goes to name entry, even
		// right after a finished download.
		if (ApiPreferences.loadFirstTimeDownloadEndFlag(getApplicationContext()) == 1
				&& !"".equals(ApiPreferences.loadPlayFirstName(getApplicationContext()))
				&& !"".equals(ApiPreferences.loadPlayLastName(getApplicationContext()))) {
			// Both tutorial flags must be set to go home; one alone still routes to HOME_FIRST.
			if (ApiPreferences.loadTutorialPrologueFlg(getApplicationContext())
					&& ApiPreferences.loadTutorialRoadmapFlg(getApplicationContext())) {
				// チュートリアルが終わっている場合はホーム画面へ遷移
				intent = ViewEnum.HOME.getIntent(getApplicationContext());
				intent.putExtra("put_extra_dl_finish_flag", true);
			} else {
				// チュートリアル画面へ遷移
				intent = ViewEnum.HOME_FIRST.getIntent(getApplicationContext());
			}
			// 再DLフラグ
			ApiPreferences.saveReDownloadFlag(getApplicationContext(), false);
		} else {
			// 名前入力画面へ遷移
			intent = ViewEnum.NAME_RESIST.getIntent(getApplicationContext());
			intent.putExtra("put_extra_change_name_bar", 1);
		}
		// finish() after starting the next screen takes this one off the back stack, so Back from
		// the next screen does not return here.
		startActivity(intent);
		finish();
	}

	@Override
	public void touchAction(View v, MotionEvent action) {
	}

	@Override
	public void clickAction(View v) {
	}

	/**
	 *
	 * 画面表示のためのクラスのインスタンスを生成
	 */
	protected void initSetting() {
		// アクティビティの設定
		this.setActivity(this);
		// バージョンチェックステータスチェック -> メンテチェック -> フォースアップデータチェック
		// -> クリーンインストールチェック -> 2回目以降チェックを実施
		new ViewCheckAppliStatus().execute();
	}

	/**
	 * 各パーツの初期化
	 */
	protected void initScreenDrawable() {

		// The four views come from the subclass layout given by getLayoutId, which must contain
		// these ids; the bar, percent and list text stay hidden until AsyncGetFileDownloadList
		// finds files to fetch.
		this.dlProgressBar = (ProgressBar) this.findViewById(R.id.progressBarNormal);
		this.dlProgressBar.setVisibility(View.INVISIBLE);

		this.percent = (TextView) this.findViewById(R.id.percent);
		this.percent.setVisibility(View.INVISIBLE);

		this.dlListText = (TextView) this.findViewById(R.id.dlListText);
		this.dlListText.setText(define.NOW_LOADING);
		this.dlListText.setVisibility(View.INVISIBLE);

		this.updateText = (TextView) this.findViewById(R.id.update);
		this.updateText.setText(define.NEW_DATA_UPDATE);
		this.updateText.setVisibility(View.INVISIBLE);
	}

	/**
	 * アップデートテキストの表示切替フラグ
	 *
	 * @param flag
	 */
	protected void setUpdateTextChangeFlag(boolean flag) {
		// Read on each AsyncGetFileDownloadList progress update to pick the downloading text with
		// the update notice shown, or the loading text with it hidden.
		this.updateTextChangeFlag = flag;
	}

	/**
	 * アップデートテキストの表示切替フラグ取得
	 *
	 * @return
	 */
	protected boolean getUpdateTextChangeFlag() {
		return this.updateTextChangeFlag;
	}

	/**
	 * アクティビティの設定
	 *
	 * @param activity
	 */
	protected void setActivity(Activity activity) {
		// Every dialog in this class is built on this activity; initSetting sets it before the
		// first task starts and finishActivity clears it.
		this.mainActivity = activity;
	}

	/**
	 * アクティビティの取得
	 *
	 * @return
	 */
	protected Activity getActivity() {
		return this.mainActivity;
	}

	/**
	 * The end flag is set first because the background wait loops read it to stop instead of
	 * retrying.
	 */
	@Override
	public void appliEndAction(DialogInterface dialog, int which) {
		// ダウンロード中止
		appliEndFlag = true;
		// エラー終了
		finishByError();
		dialog.dismiss();
	}

	@Override
	public void appliRetryAction(DialogInterface dialog, int which) {
		// Positive counts one confirmed retry, clears dialogWaitFlag so a loop waiting on it tries
		// again, and resets the ZIP progress to 0 for the new attempt. After four confirmed
		// retries the counter is 4 and the next connection failure shows the one-button error
		// instead. Negative stops the download the same way as appliEndAction.
		if (DialogInterface.BUTTON_POSITIVE == which) {
			// リトライ確認、リトライ回数をカウント
			this.connectRetryCount++;
			this.dialogWaitFlag = false;
			FuncZipDownload.setProgressValue(0);

		} else if (DialogInterface.BUTTON_NEGATIVE == which) {
			// ダウンロード中止
			this.appliEndFlag = true;
			// エラー終了
			finishByError();
		}
		dialog.dismiss();
	}

	/**
	 * ファイルダウンロード時にエラーが発生した時にダイアログを表示する。
	 *
	 * @param value
	 *            表示したいダイアログ
	 */
	@SuppressWarnings("deprecation")
	protected void callFirstDlDialog(Integer value) {
		// Called from the file list and download tasks, so codes 201 to 204 arrive here and any
		// other value shows nothing. The FU_ codes that downloadZipData publishes have the same
		// numbers, so they open these dialogs too.
		switch (value) {
			case FIRST_DL_DIALOG_CONNECT_RETRY:
				// リトライダイアログ定義
				ApiCreateDialog.showTwoButtonDialog(this.getActivity(), define.CONNECT_RETRY,
						define.COMMON_OK, define.COMMON_NO,
						new AppliRetryDialogOnClickListener());
				break;
			case FIRST_DL_DIALOG_CONNECT_ERROR:
				// 通信エラー発生
				ApiCreateDialog.showOneButtonDialog(this.getActivity(), define.CONNECT_ERROR,
						define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			case FIRST_DL_DIALOG_APPLI_ERROR:
				// アプリエラー発生
				ApiCreateDialog.showOneButtonDialog(this.getActivity(), define.APPLI_ERROR,
						define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			case FIRST_DL_DIALOG_DATA_ERROR:
				// データエラー発生
				ApiCreateDialog.showOneButtonDialog(this.getActivity(), define.DATA_ERROR,
						define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
		}
	}

	@Override
	protected abstract int getLayoutId();

	/**
	 * バージョンチェック
	 */
	private class ViewCheckAppliStatus extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Set only in the agreement branch of onPostExecute; every PolicyDialog case of callDialog
		 * shows its fragment through it, so those cases rely on that branch having run first.
		 */
		FragmentManager fragmentManager;

		@Override
		protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(), "onPreExecute：START");
			// Runs on the UI thread before doInBackground, so the views are looked up and hidden
			// before any progress or dialog code touches them.
			initScreenDrawable();
			ApiTraceLog.LogD(getApplicationContext(), "onPreExecute：END");
		}

		/**
		 * Both checks write the same outer flags through readCallBackVersionData and onPostExecute
		 * decides on those flags; the Boolean returned here is not read. The policy check runs
		 * after the status check returns, whichever way it returned.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			ApiTraceLog.LogD(getApplicationContext(), "doInBackground：START");

			// フォースアップデートフラグ取得
			forceUpdateVersionCheck();

			// ポリシー同意チェック
			policyAgreementCheck();

			ApiTraceLog.LogD(getApplicationContext(), "doInBackground：END");

			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			ApiTraceLog.LogD(getApplicationContext(), "onProgressUpdate：START");
			// エラー発生時
			if (values[0] > 200) {
				// This task publishes only the codes 201 to 204, so every value reaching here
				// opens a dialog.
				callDialog(values[0]);
			}
			ApiTraceLog.LogD(getApplicationContext(), "onProgressUpdate：END");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			ApiTraceLog.LogD(getApplicationContext(), "onPostExecute：START");

			// The order sets priority: maintenance beats force update, which beats the policy
			// check. Only with all three off do tracking, UDID and user registration run and the
			// download start. If the user stopped from a dialog nothing follows.
			if (!appliEndFlag) {
				if (maintenanceFlag == 1) {
					// メンテナンス画面なのでメンテナンス画面に飛ぶ
					// カスタムインジケータを残さないように削除
					removeCustomIndicator();
					Intent intent = ViewEnum.MAINTENANCE.getIntent(getApplicationContext());
					startActivity(intent);
					finishIncludeUnity();
				} else if (forceUpdateFlag == 1) {
					// 強制アップデート実行
					// カスタムインジケータを残さないように削除
					removeCustomIndicator();
					callDialog(FU_DIALOG_FORCE_UPDATE);
				} else if (agreementFlag == 1) {
					// ポリシー同意画面に遷移
					// カスタムインジケータを残さないように削除
					removeIndicator();
					fragmentManager = getFragmentManager();
					callDialog(FU_DIALOG_POLICY_CHECK);
				} else {
					//vlink解析開始
					VLinkManager.accessVLinkAPI(getActivity(), "25", "77",
							ApiPreferences.loadAplUid(getApplicationContext()));
					// UDID登録
					FuncSecureUdid.registerUDID(getApplicationContext(), getActivity());
					// ユーザ登録
					FuncGetUserEx.registrationUserEx(getApplicationContext());

					// A finished first download only needs an update check; otherwise the user
					// must first confirm the initial download.
					if (ApiPreferences.loadFirstTimeDownloadEndFlag(getApplicationContext()) == 1){
						// アップデートを行う
						AsyncGetFileDownloadList updateDl = new AsyncGetFileDownloadList();
						updateDl.execute();
					} else{
						callDialog(FU_DIALOG_FIRST_DL);
					}
				}
			}
			ApiTraceLog.LogD(getApplicationContext(), "onPostExecute：END");
		}

		private class ForceUpdateDialogOnClickListener extends ApiDialogClickListener {

			@Override
			protected void clickPositive(DialogInterface dialog, int which) {
				// The store page opens as a new task and this screen finishes instead of going on
				// to the download.
				dialogWaitFlag = false;

				// PlayStoreへ遷移
				Intent updateIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=com.renralia.g.tokso.en"));
				updateIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				multiStartActivity(updateIntent);
				finish();
			}

			@Override
			protected void clickNegative(DialogInterface dialog, int which) {
				// ボタン無し
			}
		}

		/**
		 * OK on the first-download prompt starts the storage and connection check, whose
		 * onPostExecute then starts the file list task.
		 */
		private class FirstDlOnClickListener extends ApiDialogClickListener {

			@Override
			protected void clickPositive(DialogInterface dialog, int which) {
				// ZIPファイルかどうか判別
				ViewZipFileCheck zipFileCheck = new ViewZipFileCheck();
				zipFileCheck.execute();
			}

			@Override
			protected void clickNegative(DialogInterface dialog, int which) {
				// ダウンロード中止、エラー終了
				finishByError();
			}
		}

		/**
		 * バージョンチェック情報取得
		 */
		protected void forceUpdateVersionCheck() {
			ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：START");

			// Repeats until a response parses; after each failure it publishes a dialog code and
			// waits on waitDialog, and a false result ends the check early.
			while (true) {
				try {
					byte callBackByte[] = ApiDlGetStatus.getAppliStatus(getApplicationContext());

					if (callBackByte != null) {
						ApiTraceLog.LogD(getApplicationContext(),
								"forceUpdateVersionCheck：GET DATA");
						if (readCallBackVersionData(callBackByte)) {
							ApiTraceLog.LogD(getApplicationContext(),
									"forceUpdateVersionCheck：RESOLVE DATA");
							break;
						} else {
							ApiTraceLog.LogD(getApplicationContext(),
									"forceUpdateVersionCheck：NOT RESOLVE DATA");
							// アプリエラー発生
							publishProgress(FU_DIALOG_APPLI_ERROR);
						}
					} else {
						ApiTraceLog.LogD(getApplicationContext(),
								"forceUpdateVersionCheck：CONNECT ERROR");
						// This task does not reset connectRetryCount, so retries confirmed earlier
						// count toward the limit; at exactly 4 the one-button error is shown,
						// below that the two-button retry.
						if (connectRetryCount == 4) {
							// 通信エラー発生,リトライ上限回数
							publishProgress(FU_DIALOG_CONNECT_ERROR);
						} else {
							// 通信エラー発生、リトライダイアログを表示
							publishProgress(FU_DIALOG_CONNECT_RETRY);
						}
					}
				} catch (Exception e) {
					// Any exception, including a JSON error while parsing, is logged and shown as
					// a data error, then waitDialog decides whether to ask again.
					FuncSendError.writeLog(getApplicationContext(), e);
					// 異常処理
					publishProgress(FU_DIALOG_DATA_ERROR);
				}

				if (!waitDialog()) {
					return;
				}
			}

			ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：END");
		}

		/**
		 * ポリシー同意チェック
		 */
		protected void policyAgreementCheck() {

			// Parsed with the same method as the status response, so update or maintenance keys in
			// the policy response would also change those flags.
			do {
				try {
					byte callBackByte[] = ApiDlGetStatus.checkPolicyAgreement(getApplicationContext());
					if (callBackByte != null) {
						// 通信成功時
						if(this.readCallBackVersionData(callBackByte)){
							// 正常処理
							break;
						} else {
							// アプリエラー発生
							publishProgress(FU_DIALOG_APPLI_ERROR);
						}
					} else {
						if (connectRetryCount == 4) {
							// 通信エラー発生,リトライ上限回数
							publishProgress(FU_DIALOG_CONNECT_ERROR);
						} else {
							// 通信エラー発生、リトライダイアログを表示
							publishProgress(FU_DIALOG_CONNECT_RETRY);
						}
					}
				} catch (Exception e) {
					FuncSendError.writeLog(getApplicationContext(), e);
					// 異常処理
					publishProgress(FU_DIALOG_DATA_ERROR);
				}

			} while (waitDialog());
		}

		/**
		 * コールバック情報からデータを取得し、各フラグに設定する。
		 *
		 * @param data
		 *            JSONデータByte
		 * @throws UnsupportedEncodingException
		 * @throws JSONException
		 */
		protected boolean readCallBackVersionData(byte[] data)
				throws UnsupportedEncodingException, JSONException {
			boolean result = false;
			try {
				JSONObject versionCheckJson = ApiCreateWiget.returnEncodingCode(data);

				if (versionCheckJson != null) {
					// optInt with the current value as fallback keeps the flag as it was when the
					// key is missing or its value is not a number.
					forceUpdateFlag = versionCheckJson.optInt(define.UPDATEFLAG_PARAM, forceUpdateFlag);
					ApiTraceLog.LogV(getApplicationContext(), "************getStatus************");
					ApiTraceLog.LogV(getApplicationContext(), "forceUpdateFlag:" + forceUpdateFlag);
					ApiTraceLog.LogV(getApplicationContext(), "*********************************");
					// デバッグ時はメンテナンスフラグを更新しない
					if (!ApiTraceLog.isDebuggable(getApplicationContext())) {
						// Debuggable builds keep maintenanceFlag at its earlier value, which
						// starts at 0, so they are not sent to the maintenance screen by this
						// response.
						maintenanceFlag = versionCheckJson.optInt(define.MAINTENANCE_PARAM, maintenanceFlag);
					}

					ApiTraceLog.LogV(getApplicationContext(), "************getStatus************");
					ApiTraceLog.LogV(getApplicationContext(), "maintenanceFlag:" + maintenanceFlag);
					ApiTraceLog.LogV(getApplicationContext(), "*********************************");
					// The same parser handles both the status response and the policy response.
					// Each flag changes only when its key is present, so a response without it
					// keeps the earlier value.
					if (versionCheckJson.has(define.AGREEMENT_PARAM)) {
						// optInt with no fallback gives 0 for a value that is not a number, so a
						// present but unreadable key turns the agreement screen off.
						agreementFlag = versionCheckJson.optInt(define.AGREEMENT_PARAM);
						ApiTraceLog.LogV(getApplicationContext(), "************getStatus************");
						ApiTraceLog.LogV(getApplicationContext(), "agreementFlag:" + agreementFlag);
						ApiTraceLog.LogV(getApplicationContext(), "*********************************");
					}
					// The result is false only when the bytes cannot be turned into JSON. Missing
					// flags keep their earlier value (0 at first).
					result = true;

				}
			} catch (Throwable e) {
				throw e;
			}
			return result;
		}

		/**
		 * ダイアログを表示する
		 *
		 * @param value
		 *            表示したいダイアログ
		 */
		@SuppressWarnings("deprecation")
		protected void callDialog(final Integer value) {
			// Codes 201 to 204 come from the background loops, 300 and 400 from onPostExecute and
			// the agree button, and 500 to 504 from the PolicyDialog buttons. Each policy case
			// builds a new PolicyDialog under the same tag, replacing the screen its button just
			// dismissed.
			switch (value) {
				case FU_DIALOG_CONNECT_RETRY:
					// リトライダイアログ定義
					ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY,
							define.COMMON_YES, define.COMMON_NO,
							new AppliRetryDialogOnClickListener());
					break;
				case FU_DIALOG_CONNECT_ERROR:
					// 通信エラー発生
					ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR,
							define.COMMON_OK,
							new AppliErrorDialogOnClickListener());
					break;
				case FU_DIALOG_APPLI_ERROR:
					// アプリエラー発生
					ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR,
							define.COMMON_OK,
							new AppliErrorDialogOnClickListener());
					break;
				case FU_DIALOG_DATA_ERROR:
					// データエラー発生
					ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR,
							define.COMMON_OK,
							new AppliErrorDialogOnClickListener());
					break;
				case FU_DIALOG_FORCE_UPDATE:
					// 強制アップデートダイアログ表示
					ApiCreateDialog.showOneButtonDialog(getActivity(), define.FORCEUPDATE_MSG,
							define.COMMON_OK,
							new ForceUpdateDialogOnClickListener());
					break;

				case FU_DIALOG_FIRST_DL:
					// 初回ダウンロードダイアログ表示
					ApiCreateDialog.showOneButtonDialog(getActivity(), define.FIRST_GAMEDATA_DOWNLOAD,
							define.COMMON_OK,
							new FirstDlOnClickListener());
					break;
				case FU_DIALOG_POLICY_CHECK:
					// this is the status task; the dialog keeps it so its buttons can call back
					// into this method.
					PolicyDialog checkDialog = new PolicyDialog(this, FU_DIALOG_POLICY_CHECK);
					checkDialog.show(fragmentManager, POLICY_DIALOG);
					break;
				case FU_DIALOG_POLICY_VIEW_LICENSE:
					PolicyDialog licenseDialog = new PolicyDialog(this,
							FU_DIALOG_POLICY_VIEW_LICENSE);
					licenseDialog.show(fragmentManager, POLICY_DIALOG);
					break;
				case FU_DIALOG_POLICY_AGREEMENT:
					PolicyDialog agreeDialog = new PolicyDialog(this, FU_DIALOG_POLICY_AGREEMENT);
					agreeDialog.show(fragmentManager, POLICY_DIALOG);
					break;
				case FU_DIALOG_POLICY_DISAGREEMENT:
					PolicyDialog disagreeDialog = new PolicyDialog(this,
							FU_DIALOG_POLICY_DISAGREEMENT);
					disagreeDialog.show(fragmentManager, POLICY_DIALOG);
					break;
				case FU_DIALOG_POLICY_VIEW_PRIVACY_POLICY:
					PolicyDialog privacyPolicyDialog = new PolicyDialog(this, FU_DIALOG_POLICY_VIEW_PRIVACY_POLICY);
					privacyPolicyDialog.show(fragmentManager, POLICY_DIALOG);
					break;
			}
		}

		/**
		 * ポリシー同意通知をサーバに登録する
		 *
		 */
		private class AsyncRegPolicyAgreement extends AsyncTask<Void, Integer, Void> {

			/*
			 * (非 Javadoc)
			 *
			 * @see android.os.AsyncTask#doInBackground(Params[])
			 */
			@Override
			protected Void doInBackground(Void... params) {
				// ポリシー同意登録
				policyAgreementReg();
				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// エラー発生時（リトライ・エラーダイアログを出し、waitDialog の待ちを解く）
				if (values[0] > 200) {
					callDialog(values[0]);
				}
			}

			/*
			 * (非 Javadoc)
			 *
			 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
			 */
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}

			/**
			 * ポリシー同意通知をサーバに登録する
			 *
			 */
			protected void policyAgreementReg() {

				// Any non-null response counts as a registered agreement; its content is not
				// parsed. Failures use the same shared retry counter and dialogs as the status
				// checks.
				do {
					try {
						byte callBackByte[] = ApiDlGetStatus.regPolicyAgreement(getApplicationContext());
						if (callBackByte != null) {
							// 正常処理
							break;
						} else {
							if (connectRetryCount == 4) {
								// 通信エラー発生,リトライ上限回数
								publishProgress(FU_DIALOG_CONNECT_ERROR);
							} else {
								// 通信エラー発生、リトライダイアログを表示
								publishProgress(FU_DIALOG_CONNECT_RETRY);
							}
						}
					} catch (Exception e) {
						 FuncSendError.writeLog(getApplicationContext(), e);
						// 異常処理
						publishProgress(FU_DIALOG_DATA_ERROR);
					}

				} while (waitDialog());
			}
		}

		/**
		 * One fragment class shows all five policy screens, chosen by dialogType; moving between
		 * screens dismisses the current fragment and asks the status task for a new one. The
		 * checkbox ticks live on the hosting VLViewDLActivity, so they survive a trip to a policy
		 * page and back.
		 */
		public static class PolicyDialog extends DialogFragment {
			/** 呼び出し元のバージョンチェック（FragmentManagerは public static なクラスしか受け付けない） */
			private ViewCheckAppliStatus status = null;
			/** 利用規約チェックボックス */
			private CheckBox termsCheckBox = null;
			/** プライシーポリシーチェックボックス */
			private CheckBox privacyPolicyCheckBox = null;
			/** 指定のダイアログ */
			private int dialogType = 0;

			/**
			 * コンストラクタ
			 * ビルダ
			 * @param dialogType
			 */
			public PolicyDialog(ViewCheckAppliStatus status, int dialogType) {
				this.status = status;
				this.dialogType = dialogType;
			}

			/**
			 * 画面の作り直し時にFragmentManagerが使うコンストラクタ
			 */
			public PolicyDialog() {
			}

			@Override
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				// 作り直された時は呼び出し元が無いので表示しない(新しい画面のバージョンチェックが出し直す)
				setShowsDialog(status != null);
			}

			/**
			 * getActivity() here is the fragment's host activity, not the outer getActivity() the
			 * status task uses.
			 */
			private Context getApplicationContext() {
				return getActivity().getApplicationContext();
			}

			private void callDialog(final Integer value) {
				status.callDialog(value);
			}

			/*	(非 Javadoc)
			 * @see android.app.DialogFragment#onCreateDialog(android.os.Bundle)
			 */
			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) {

				// requestFeature has to come before setContentView, which each branch below calls;
				// the window is then made full screen with a transparent background so only the
				// layout's views show.
				Dialog dialog = new Dialog(getActivity());
				// タイトルを非表示
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				// 全画面表示設定
				dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

				if (dialogType == FU_DIALOG_POLICY_CHECK) {
					// ポリシーチェック画面
					dialog.setContentView(R.layout.view_dl_popup_policy_check);
					policyCheckDialogClickListener(dialog);
				} else if (dialogType == FU_DIALOG_POLICY_VIEW_LICENSE) {
					// ポリシーライセンス画面
					dialog.setContentView(R.layout.view_dl_popup_policy_license);
					policyLicenseDialogClickListener(dialog);
					//WebView作成
					WebView webview = (WebView) dialog.findViewById(R.id.webView_policy);
					// String.format puts the fixed app key into the URL template from define.
					webview.loadUrl(String.format(define.url_policy_view_license, "tokso_en"));
				} else if (dialogType == FU_DIALOG_POLICY_AGREEMENT) {
					// ポリシー同意確認ダイアログ
					dialog.setContentView(R.layout.view_dl_popup_policy_agreement);
					policyAgreementDialogClickListener(dialog);

					final TextView dialogText = (TextView) dialog.findViewById(R.id.textView_agreement);
					// The 12sp base size goes through ApiUtility.setScaleSize and the result is
					// applied in sp units.
					float textSize = ApiUtility.setScaleSize(getApplicationContext(), 12F);
					ApiTraceLog.LogD(getApplicationContext(), "textSize: " + textSize);
					dialogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				} else if (dialogType == FU_DIALOG_POLICY_DISAGREEMENT) {
					// ポリシー不同意ダイアログ
					dialog.setContentView(R.layout.view_dl_popup_policy_disagreement);
					policyDisagreementDialogClickListener(dialog);

					final TextView dialogText = (TextView) dialog.findViewById(R.id.textView_disagreement);
					float textSize = ApiUtility.setScaleSize(getApplicationContext(), 12F);
					ApiTraceLog.LogD(getApplicationContext(), "textSize: " + textSize);
					dialogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				} else if (dialogType == FU_DIALOG_POLICY_VIEW_PRIVACY_POLICY) {
					// ポリシー確認画面（プライシーポリシー）
					dialog.setContentView(R.layout.view_dl_popup_policy_license);
					policyLicenseDialogClickListener(dialog);
					//WebView作成
					WebView webview = (WebView) dialog.findViewById(R.id.webView_policy);
					//プライシーポリシーを使用
					webview.loadUrl(String.format(define.url_policy_view_privacy, "tokso_en"));
				}
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

				// Not cancelable, so Back or a tap outside cannot close a screen; each screen
				// leaves only through its button handlers, which dismiss it and move the flow on.
				setCancelable(false);
				return dialog;
			}

			/* (非 Javadoc)
			 * @see android.app.DialogFragment#onActivityCreated(android.os.Bundle)
			 */
			@Override
			public void onActivityCreated(Bundle savedInstanceState) {
				super.onActivityCreated(savedInstanceState);
				Dialog dialog = getDialog();
				// 作り直されて表示しないものはダイアログを持たない
				if (dialog == null) {
					return;
				}
				// Sets the window to the full display width and height in pixels.
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				DisplayMetrics dm = getResources().getDisplayMetrics();
				lp.width = dm.widthPixels;
				lp.height = dm.heightPixels;
				dialog.getWindow().setAttributes(lp);
			}

			/**
			 * ポリシー確認のイベントリスナ
			 *
			 * @param dialog
			 */
			private void policyCheckDialogClickListener(final Dialog dialog) {

				// Each button dismisses this screen before asking for the next, so one policy
				// fragment is shown at a time.
				dialog.findViewById(R.id.imgButton_policyButton).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dismiss();
								callDialog(FU_DIALOG_POLICY_VIEW_LICENSE);
							}
						});

				dialog.findViewById(R.id.imgButton_privacyPolicyButton).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
							callDialog(FU_DIALOG_POLICY_VIEW_PRIVACY_POLICY);
						}
					});

				dialog.findViewById(R.id.imgButton_agreeButton).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								dismiss();
								callDialog(FU_DIALOG_POLICY_AGREEMENT);
							}
						});

				// Restores the ticks saved on the activity, because coming back from a policy page
				// builds a new dialog whose checkboxes start unticked; each click writes the state
				// back and refreshes the agree button.
				termsCheckBox = (CheckBox) dialog
						.findViewById(R.id.termsCheckBox);
				termsCheckBox.setChecked(((VLViewDLActivity) getActivity()).tempTermsFlag);
				termsCheckBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((VLViewDLActivity) getActivity()).tempTermsFlag = termsCheckBox.isChecked();
						setCheckBoxCheckedImage(dialog);
					}
				});

				privacyPolicyCheckBox = (CheckBox) dialog
						.findViewById(R.id.privacyPolicyCheckBox);
				privacyPolicyCheckBox.setChecked(((VLViewDLActivity) getActivity()).tempPrivacyPolicyFlag);
				privacyPolicyCheckBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((VLViewDLActivity) getActivity()).tempPrivacyPolicyFlag = privacyPolicyCheckBox
								.isChecked();
						setCheckBoxCheckedImage(dialog);
					}
				});

				// Sets the agree button for the restored ticks before any click; with both
				// unticked it starts disabled and greyed.
				setCheckBoxCheckedImage(dialog);
			}

			/**
			 * ポリシー参照のイベントリスナ
			 *
			 * @param dialog
			 */
			private void policyLicenseDialogClickListener(final Dialog dialog) {

				// Used by both the license and the privacy page, which share one layout; closing
				// either returns to the check screen.
				dialog.findViewById(R.id.imgButton_closeButton).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								dismiss();
								callDialog(FU_DIALOG_POLICY_CHECK);
							}
						});
			}

			/**
			 * 同意のイベントリスナ
			 *
			 * @param dialog
			 */
			private void policyAgreementDialogClickListener(final Dialog dialog) {

				dialog.findViewById(R.id.imgButton_ok).setOnClickListener(
						new View.OnClickListener() {
							// ポリシーに同意する。
							// ポリシー同意フラグをサーバにPOSTする
							@Override
							public void onClick(View view) {
								// Agreement registration runs in its own task while the same
								// tracking, registration and download steps as in the status
								// task's onPostExecute start at once, without waiting for the
								// registration result.
								dismiss();
								// ポリシー同意通知実行
								AsyncRegPolicyAgreement regPolicy = status.new AsyncRegPolicyAgreement();
								regPolicy.execute();
								//vlink解析開始
								VLinkManager.accessVLinkAPI(getActivity(), "25", "77",
										ApiPreferences.loadAplUid(getApplicationContext()));
								// UDID登録
								FuncSecureUdid.registerUDID(getApplicationContext(), getActivity());
								// ユーザ登録
								FuncGetUserEx.registrationUserEx(getApplicationContext());
								if (ApiPreferences.loadFirstTimeDownloadEndFlag(getApplicationContext()) == 1){
									// アップデートを行う
									AsyncGetFileDownloadList updateDl = ((VLViewDLActivity) getActivity()).new AsyncGetFileDownloadList();
									updateDl.execute();
								} else{
									callDialog(FU_DIALOG_FIRST_DL);
								}
							}
						});
			}

			/**
			 * 非同意のイベントリスナ
			 *
			 * @param dialog
			 */
			private void policyDisagreementDialogClickListener(final Dialog dialog) {

				// Declining sends nothing and only returns to the check screen, so the flow stays
				// on the policy screens until the user agrees.
				dialog.findViewById(R.id.imgButton_ok).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								dismiss();
								callDialog(FU_DIALOG_POLICY_CHECK);
							}
						});
			}

			/**
			 * チェックボックスのチェック状態の画像化.
			 *
			 * @param dialog
			 */
			private void setCheckBoxCheckedImage(final Dialog dialog) {
				// The agree button is clickable only with both boxes ticked; otherwise it is made
				// unclickable and darkened by multiplying its colours with mid grey, which roughly
				// halves each channel.
				if (this.termsCheckBox.isChecked() && this.privacyPolicyCheckBox.isChecked()) {
					dialog.findViewById(R.id.imgButton_agreeButton).setClickable(true);
					ImageView view = (ImageView) dialog.findViewById(R.id.imgButton_agreeButton);
					view.clearColorFilter();
				} else {
					dialog.findViewById(R.id.imgButton_agreeButton).setClickable(false);
					ImageView view = (ImageView) dialog.findViewById(R.id.imgButton_agreeButton);
					view.setColorFilter(Color.argb(0xFF, 0x7F, 0x7F, 0x7F), PorterDuff.Mode.MULTIPLY);
				}
			}

		} // end private class PolicyDialog

	}

	/**
	 * ダウンロード用ファイルリストを取得する
	 */
	private class AsyncGetFileDownloadList extends
			AsyncTask<Void, Integer, Boolean> {

		/** ダウンロードファイルリスト */
		private List<JSONObject> fileList = null;

		@Override
		protected void onPreExecute() {
			// Each file list fetch starts with a fresh budget of four retries, whatever the status
			// checks used.
			ApiTraceLog.LogD(getApplicationContext(), "FileDownloadList-onPreExecute：START");
			// リトライ回数設定
			connectRetryCount = 0;
			ApiTraceLog.LogD(getApplicationContext(), "FileDownloadList-onPreExecute：END");
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Returns false in every case; onPostExecute decides from fileList instead.
			ApiTraceLog.LogD(getApplicationContext(), "FileDownloadList-doInBackground：START");
			// ダウンロードデータを取得する
			getFileList();

			ApiTraceLog.LogD(getApplicationContext(), "FileDownloadList-doInBackground：END");
			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// This task publishes only codes 201 to 204, which skip all three percent branches,
			// set the text from updateTextChangeFlag and then open the matching dialog. If
			// finishActivity has nulled a view, the catch returns before the dialog is opened.
			ApiTraceLog.LogD(getApplicationContext(), "FileDownloadList-onProgressUpdate：START");
			// パーセントの表示
			if (values[0] == MAX_PERCENT_VALUE) {
				try {
					dlProgressBar.setProgress(MAX_PERCENT_VALUE);
					percent.setText(MAX_PERCENT);
				} catch (NullPointerException e) {
					return;
				}
			} else if (values[0] > PRE_MAX_PERCENT_VALUE && values[0] < 200) {
				try {
					dlProgressBar.setProgress(PRE_MAX_PERCENT_VALUE);
					percent.setText(PRE_MAX_PERCENT);
				} catch (NullPointerException e) {
					return;
				}
			} else if (values[0] < PRE_MAX_PERCENT_VALUE) {
				try {
					dlProgressBar.setProgress(values[0]);
					percent.setText(values[0] + NOW_PERCENT);
				} catch (NullPointerException e) {
					return;
				}
			}
			// アップデートの場合ファイルダウンロードのメッセージ表示
			if (getUpdateTextChangeFlag()) {
				try {
					dlListText.setText(define.DOWNLOADING);
					updateText.setVisibility(View.VISIBLE);
				} catch (NullPointerException e) {
					return;
				}
			} else {
				try {
					dlListText.setText(define.NOW_LOADING);
					updateText.setVisibility(View.INVISIBLE);
				} catch (NullPointerException e) {
					return;
				}
			}

			// エラー発生時
			if (values[0] > 200) {
				callFirstDlDialog(values[0]);
			}
			ApiTraceLog.LogD(getApplicationContext(), "FileDownloadList-onProgressUpdate：END");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			ApiTraceLog.LogD(getApplicationContext(), "FileDownloadList-onPostExecute：START");
			super.onPostExecute(result);
			if (appliEndFlag) {
				// アプリ終了時、何もしない
			} else {
				// A null list, left when the response did not parse, and an empty one, when every
				// version is current, both skip downloading and go straight to the next screen; so
				// AsyncFileDownload only starts with at least one file.
				if (fileList != null && fileList.size() > 0) {
					// 取得ファイルが存在する
					// カスタムインジケータを残さないように削除
					removeCustomIndicator();
					// The empty catch lets the download start even when the views were already
					// nulled.
					try {
						percent.setVisibility(View.VISIBLE);
						dlListText.setVisibility(View.VISIBLE);
						dlProgressBar.setVisibility(View.VISIBLE);
					} catch (Exception e) {

					}
					// 取得したファイルリストをダウンロードする
					AsyncFileDownload download = new AsyncFileDownload(fileList);
					download.execute();
				} else {
					// 取得ファイルが存在しない
					moveNextActivity();
				}
			}
			ApiTraceLog.LogD(getApplicationContext(), "FileDownloadList-onPostExecute：END");
		}

		/**
		 * 対象ファイルリストを取得する。
		 *
		 */
		protected void getFileList() {

			ApiTraceLog.LogD(getApplicationContext(), "getFirstDownloadData：START");

			// Repeats until a response is read; a missing file_name or ver, or a ver that is not a
			// number, throws inside readCallBackFirstDlData and is shown as a data error before
			// waitDialog decides whether to fetch again.
			while (true) {
				try {
					byte callBackByte[] = ApiDlGetStatus.getFirstDlData(getApplicationContext());

					if (callBackByte != null) {
						ApiTraceLog.LogD(getApplicationContext(),
								"getFirstDownloadData：GET DATA");
						readCallBackFirstDlData(callBackByte);
						break;

					} else {
						// With the counter reset in onPreExecute, failures one to four show the
						// retry dialog and the fifth failure in a row, after four confirmed
						// retries, shows the final error.
						if (connectRetryCount >= 4) {
							// 通信エラー発生,リトライ上限回数
							publishProgress(FIRST_DL_DIALOG_CONNECT_ERROR);
						} else {
							// 通信エラー発生、リトライダイアログを表示
							publishProgress(FIRST_DL_DIALOG_CONNECT_RETRY);
						}
					}
				} catch (Exception e) {
					FuncSendError.writeLog(getApplicationContext(), e);
					// 異常処理
					publishProgress(FIRST_DL_DIALOG_DATA_ERROR);
				}

				if (!waitDialog()) {
					return;
				}
			}

			ApiTraceLog.LogD(getApplicationContext(), "getFirstDownloadData：END");
		}

		/**
		 * コールバック情報からダウンロードデータを取得しファイルリストを作成する。
		 *
		 * @param data
		 *            ファイルリストByte
		 * @throws UnsupportedEncodingException
		 * @throws JSONException
		 */
		protected void readCallBackFirstDlData(byte[] data)
				throws UnsupportedEncodingException, JSONException {
			// If the bytes do not turn into JSON, fileList stays null and onPostExecute treats it
			// like an empty list.
			JSONObject firstDlData = ApiCreateWiget.returnEncodingCode(data);
			if (firstDlData != null) {
				this.fileList = new ArrayList<>();
				int length = firstDlData.length();
				ApiTraceLog.LogD(getApplicationContext(), "firstDlData=" + length);
				JSONObject[] firstDlDataList = new JSONObject[length];
				Iterator<String> dlKeyList = firstDlData.keys();
				List<String> firstDlKeyList = new ArrayList<>(length);
				String dlKey = null;
				while (dlKeyList.hasNext()) {
					firstDlKeyList.add(dlKeyList.next());
				}
				// Keys are sorted as strings, so the download order is fixed between runs; keys
				// 10, 2 and 1 are handled as 1, 10, 2.
				Collections.sort(firstDlKeyList);
				JSONObject dlData = null;
				for (int i = 0; i < length; i++) {
					dlKey = firstDlKeyList.get(i);
					dlData = firstDlData.optJSONObject(dlKey);
					firstDlDataList[i] = dlData;
					// A value that is not a JSON object leaves a null slot and is skipped.
					if(dlData != null){
						ApiTraceLog.LogV(getApplicationContext(), "****************getDL*****************");
						ApiTraceLog.LogV(getApplicationContext(), "img_thum_story[" + i + "] :"
										+ dlData.getString("file_name"));
						ApiTraceLog.LogV(getApplicationContext(), "version[" + i + "] :"
										+ dlData.getString("ver"));
						ApiTraceLog.LogV(getApplicationContext(), "**************************************");
						// A file is queued only when the server ver, parsed as an int, is above
						// the stored version: stored 3 with server 4 is queued, stored 4 with
						// server 4 is not.
						if (ApiPreferences.loaddlDataVer(getApplicationContext(),
								dlData.getString("file_name"))
										< Integer.parseInt(dlData.getString("ver"))) {
							//バージョンが異なる場合、ダウンロードファイルに登録
							ApiTraceLog.LogV(getApplicationContext(), "更新します");
							this.fileList.add(dlData);
						}
					}
				}
			}
		}
	}

	/**
	 * ダウンロードファイルをダウンロード、読み込む
	 */
	private class AsyncFileDownload extends AsyncTask<Void, Integer, Void> {
		/** サーバから取得できたダウンロードのリスト */
		private List<JSONObject> downloadList = null;

		public AsyncFileDownload(List<JSONObject> downloadList) {
			this.downloadList = downloadList;
		}

		@Override
		protected void onPreExecute() {
			// Resets the retry budget again, so list fetching and downloading each get four
			// retries.
			ApiTraceLog.LogD(getApplicationContext(), "FileDownload-onPreExecute：START");
			// リトライ回数設定
			connectRetryCount = 0;
			ApiTraceLog.LogD(getApplicationContext(), "FileDownload-onPreExecute：END");
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			ApiTraceLog.LogD(getApplicationContext(), "FileDownloadList-doInBackground：START");
			// ダウンロードデータを取得する
			if(FuncZipDownload.getZipDownloadFlag()){
				getZipData();
			}else{
				getData();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Here 0 and 100 show the loading text, 1 to 98 show the downloading text with the
			// update notice, and 101 to 199 are capped at 99% without changing the text. Values
			// from the ZIP polling thread arrive truncated to int, so 42.7 shows as 42%.
			ApiTraceLog.LogD(getApplicationContext(), "FileDownloadList-onProgressUpdate：START");
			// パーセントの表示
			if (values[0] == MAX_PERCENT_VALUE) {
				try {
					dlProgressBar.setProgress(MAX_PERCENT_VALUE);
					percent.setText(MAX_PERCENT);
					dlListText.setText(define.NOW_LOADING);
					updateText.setVisibility(View.INVISIBLE);
				} catch (NullPointerException e) {
					return;
				}
			} else if (values[0] == MIN_PERCENT_VALUE) {
				try {
					dlProgressBar.setProgress(values[0]);
					percent.setText(values[0] + NOW_PERCENT);
					dlListText.setText(define.NOW_LOADING);
					updateText.setVisibility(View.INVISIBLE);
				} catch (NullPointerException e) {
					return;
				}
			} else if (values[0] > PRE_MAX_PERCENT_VALUE && values[0] < 200) {
				try {
					dlProgressBar.setProgress(PRE_MAX_PERCENT_VALUE);
					percent.setText(PRE_MAX_PERCENT);
				} catch (NullPointerException e) {
					return;
				}
			} else if (values[0] < PRE_MAX_PERCENT_VALUE) {
				try {
					dlProgressBar.setProgress(values[0]);
					percent.setText(values[0] + NOW_PERCENT);
					dlListText.setText(define.DOWNLOADING);
					updateText.setVisibility(View.VISIBLE);
				} catch (NullPointerException e) {
					return;
				}
			}
			// Codes 201 to 204 come from downloadData and downloadZipData; the FIRST_DL_ and FU_
			// constants share these numbers, so callFirstDlDialog handles both.
			if (values[0] > 200) {
				callFirstDlDialog(values[0]);
			}
			ApiTraceLog.LogD(getApplicationContext(), "FileDownloadList-onProgressUpdate：END");
		}

		@Override
		protected void onPostExecute(Void result) {
			ApiTraceLog.LogD(getApplicationContext(), "FileDownloadList-onPostExecute：START");
			super.onPostExecute(result);
			if (appliEndFlag) {
				// アプリ終了時、何もしない
			} else {
				// The completion flag is set only at the end of getData or getZipData; without it
				// this method does nothing and the screen stays as it is.
				if (dldata_compleate_flg) {
					// ダウンロード完了フラグをON
					ApiPreferences.saveFirstTimeDownloadEndFlag(getApplicationContext());
					moveNextActivity();
				}
			}
			ApiTraceLog.LogD(getApplicationContext(), "FileDownloadList-onPostExecute：END");
		}

		/**
		 * ファイル読み込み クライアントファイルのバージョンを更新する。
		 *
		 */
		protected void getData() {
			ApiTraceLog.LogD(getApplicationContext(), "getData：START");
			int i = 0;
			// ダウンロード実処理
			int length = downloadList.size();
			int denominator = 16;
			JSONObject dlFile = null;
			for(i = 0; i < length; i++){
				dlFile = downloadList.get(i);
				// サーバからダウンロード
				this.downloadData(dlFile);
				// Each step is the share of files already done plus one file's share divided by a
				// shrinking denominator. With 4 files: i=0 gives 0 + 25/16, shown as 1; i=1 gives
				// 25 + 25/15, 26; i=2 gives 50 + 25/14, 51; i=3 gives 75 + 25/13, 76. 100 is
				// published after the loop.
				int exact_percent = (int) (((float) i / length) * 100 + (1 / (float) length) * 100 / denominator);
				--denominator;
				publishProgress(exact_percent);
			}

			// onPostExecute reads this flag to save the first-download flag and move on, so it
			// must be set before the task returns.
			dldata_compleate_flg = true;
			ApiTraceLog.LogV(getApplicationContext(),"データダウンロード完了");
			publishProgress(MAX_PERCENT_VALUE);
			ApiTraceLog.LogD(getApplicationContext(), "getData：END");
		}

		/**
		 * ZIPファイル読み込み クライアントファイルのバージョンを更新する。
		 */
		protected void getZipData() {
			// progressバーの更新
			ApiTraceLog.LogD(getApplicationContext(), "getZipData:START");

			int length = downloadList.size();
			progressCheckflag = true;
			progressUnit = 0;
			FuncZipDownload.setProgressValue(0);
			progressUnit = 50;
			FuncZipDownload.setProgressUnitValue(progressUnit);
			// downloadList is never empty here, so 50 / length is finite; with 5 files each saved
			// version adds 10.0, for 50 in total across the saving loop.
			progressUnit = 50 / (double)(length);

			JSONObject fileListData = null;

			// This polling thread republishes the FuncZipDownload progress every 10 ms. It stops
			// once the value reaches 100 or progressCheckflag is cleared, either at the end of
			// getZipData, when the user stops it, or when it falls back to per-file download.
			Thread psthread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (progressCheckflag) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}
						// The cast truncates the shared progress value before it is published.
						publishProgress((int)FuncZipDownload.getProgressValue());
						if (FuncZipDownload.getProgressValue() >= 100) {
							progressCheckflag = false;
							break;
						}
					}
				}
			});
			psthread.start();
			// Returns once the ZIP is saved, the user stops, or saving failed and getData has run
			// in its place.
			this.downloadZipData();
			// 中止された場合はZIPを取得していないのでバージョンを保存しない
			if (appliEndFlag) {
				progressCheckflag = false;
				return;
			}

			// Versions are recorded only after the whole ZIP has been handled (not when the user
			// stopped it). A failure to save
			// one entry is only printed and does not stop the others.
			for (int i = 0; i < length; i++) {
				fileListData = downloadList.get(i);
				try {
					ApiPreferences.savedlDataVer(getApplicationContext(),
							fileListData.getString("file_name"),
							Integer.parseInt(fileListData.getString("ver")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				FuncZipDownload.setProgressValue(FuncZipDownload.getProgressValue() + progressUnit);
			}
			dldata_compleate_flg = true;
			ApiTraceLog.LogV(getApplicationContext(),"データダウンロード完了");
			// Forced to 100 so the polling thread, if still running, reads the end value and
			// stops; the flag is cleared as well.
			FuncZipDownload.setProgressValue(100);
			publishProgress(MAX_PERCENT_VALUE);
			progressCheckflag = false;
			ApiTraceLog.LogD(getApplicationContext(), "getZipData:END");
		}
		/**
		 *
		 * ダウンロードデータファイルのデータを取得し、更新を行う。
		 *
		 * @param dl
		 *            更新対象のイメージ情報
		 */
		protected void downloadData(JSONObject dl) {
			ApiTraceLog.LogD(getApplicationContext(), "downloadData");
			// Retries the same file until it is fetched and saved. When waitDialog returns false
			// it gives up on this file without saving its version, so the stored version stays
			// lower and the file is queued again on a later run.
			while (true) {
				try {
					// The file name selects the server binary and also names the saved file and
					// its version entry.
					byte[] dlByte = ApiGetBinaryFromServer.getBinaryFromImgName(dl.getString("file_name"));
					if (dlByte != null) {
						ApiTraceLog.LogD(getApplicationContext(), "downloadData DATA");
						// The version is stored after the file bytes are written. Any exception
						// in this block, including a non-numeric "ver", leads to the data-error
						// dialog and another attempt.
						ApiBitmapByte.saveFileData(getApplicationContext(), dl.getString("file_name"), dlByte);
						ApiPreferences.savedlDataVer(getApplicationContext(),
								dl.getString("file_name"), Integer.parseInt(dl.getString("ver")));
						break;
					} else {
						ApiTraceLog.LogE("ErrorFile: " + dl.getString("file_name"));
						// connectRetryCount is not reset between files, so retries confirmed on
						// earlier files count toward the limit for later ones.
						if (connectRetryCount >= 4) {
							// 通信エラー発生,リトライ上限回数
							publishProgress(FIRST_DL_DIALOG_CONNECT_ERROR);
						} else {
							// 通信エラー発生、リトライダイアログを表示
							publishProgress(FIRST_DL_DIALOG_CONNECT_RETRY);
						}
					}
				} catch (Exception e) {
					FuncSendError.writeLog(getApplicationContext(), e);
					// 例外発生時、データエラー発生
					publishProgress(FIRST_DL_DIALOG_DATA_ERROR);
				}
				if (!waitDialog()) {
					return;
				}
			}
			ApiTraceLog.LogD(getApplicationContext(), "downloadData:END");
		}

		/**
		 * zipファイルを取得する。
		 */
		protected void downloadZipData() {
			ApiTraceLog.LogD(getApplicationContext(), "getDownZipData：START");
			String zipData = null;

			// A false connect flag is turned into an exception so it takes the retry path below; a
			// failed save is thrown as FileNotFoundException, caught before the general Exception,
			// to switch to per-file download instead.
			while (true) {
				try {
					zipData = FuncZipDownload.getBinaryFromZip(getApplicationContext());
					if(!FuncZipDownload.getDownloadConnectFlag()){
						throw new Exception();
					}
					if (zipData != null) {
						ApiTraceLog.LogD(getApplicationContext(),
								"getDownZipData：GET DATA");
						if (!FuncZipDownload.saveZipFileData(getApplicationContext(), "init.zip", zipData)) {
							throw new FileNotFoundException();
						}
						break;
					}
				} catch (FileNotFoundException fe) {
					// ZIP保存に失敗した場合は個別ダウンロードに切り替える
					FuncZipDownload.setZipDownloadFlag(false);
					progressCheckflag = false;
					getData();
					break;
				} catch (Exception e) {
					// Same limit rule as the other loops: at 4 confirmed retries the one-button
					// error is shown, otherwise the retry dialog.
					if (connectRetryCount == 4) {
						// 通信エラー発生,リトライ上限回数
						publishProgress(FU_DIALOG_CONNECT_ERROR);
					} else {
						// 通信エラー発生、リトライダイアログを表示
						publishProgress(FU_DIALOG_CONNECT_RETRY);
					}
				}

				try {
					// The flag is raised, then the code sleeps so the dialog can appear, then
					// waits (looking every 10 ms) until the retry button clears the flag. If the user
					// chooses to stop (appliEndFlag), the download ends without retrying.
					dialogWaitFlag = true;
					Thread.sleep(1000);
					while (dialogWaitFlag) {
						if (appliEndFlag) {
							return;
						}
						Thread.sleep(10);
					}

					// A second one-second pause follows the user's answer before the next attempt.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			ApiTraceLog.LogD(getApplicationContext(), "getDownZipData：END");
		}
	}

	/**
	 * ZIPファイルをダウンロードする前にスマートフォン容量チェックを行う。
	 */
	@SuppressWarnings("deprecation")
	protected class ViewZipFileCheck extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(), "ViewZipFileCheck-onPreExecute：START");
			ApiTraceLog.LogD(getApplicationContext(), "ViewZipFileCheck-onPreExecute：END");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			ApiTraceLog.LogD(getApplicationContext(), "ViewZipFileCheck-doInBackground：START");
			try {

				// The connect and capacity flags read below are FuncZipDownload state checked
				// right after isFirstZipDownload; the loop repeats only while the connection check
				// fails.
				while (true) {
					// zipファイル状態確認を行う
					FuncZipDownload.isFirstZipDownload(getApplicationContext());

					// A failed connection check repeats until the retry dialog releases the wait
					// flag, and ends when the user stops the download (appliEndFlag).
					if (!FuncZipDownload.getDownloadConnectFlag()) {
						// This task does not reset connectRetryCount, so retries confirmed in the
						// status checks still count toward the limit.
						if (connectRetryCount == 4) {
							// 通信エラー発生,リトライ上限回数
							publishProgress(FIRST_DL_DIALOG_CONNECT_ERROR);
						} else {
							// 通信エラー発生、リトライダイアログを表示
							publishProgress(FIRST_DL_DIALOG_CONNECT_RETRY);
						}

						try {
							dialogWaitFlag = true;
							Thread.sleep(1000);
							// ダイアログ操作待ち
							while (dialogWaitFlag) {
								if (appliEndFlag) {
									return false;
								}
								Thread.sleep(10);
							}

							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						// The capacity flag is cleared before the notice, so it is shown once per
						// check. Its wait ends only when firstDlZipOnClickListener clears
						// dialogWaitFlag, and the download then goes on; it is a notice, not a
						// stop.
						if (FuncZipDownload.getTerminalCapacityLimitDialogFlag()) {
							FuncZipDownload.setTerminalCapacityLimitDialogFlag(false);
							publishProgress(500);

							try {
								dialogWaitFlag = true;
								Thread.sleep(1000);
								// ダイアログ操作待ち
								while (dialogWaitFlag) {
									Thread.sleep(10);
								}

								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						break;
					}
				}
			} catch (Exception e) {
				// Any other exception ends the check and, like every other exit, still reaches
				// onPostExecute.
				e.printStackTrace();
			}

			ApiTraceLog.LogD(getApplicationContext(), "ViewZipFileCheck-doInBackground：END");
			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			ApiTraceLog.LogD(getApplicationContext(), "ViewZipFileCheck-onProgressUpdate：START");
			// エラー発生時
			if (values[0] > 200) {
				callDialog(values[0]);
			}
			ApiTraceLog.LogD(getApplicationContext(), "ViewZipFileCheck-onProgressUpdate：END");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			ApiTraceLog.LogD(getApplicationContext(), "ViewZipFileCheck-onPostExecute：START");
			// アップデートを行う
			AsyncGetFileDownloadList updateDl = new AsyncGetFileDownloadList();
			updateDl.execute();
			ApiTraceLog.LogD(getApplicationContext(), "ViewZipFileCheck-onPostExecute：END");
		}

		/**
		 * ダイアログを表示する
		 *
		 * @param value
		 *            表示したいダイアログ
		 */
		protected void callDialog(Integer value) {
			// 500 here is this task's storage notice, separate from the policy code with the same
			// number in the status task's callDialog.
			if (value == FIRST_DL_DIALOG_CONNECT_RETRY) {
				// リトライダイアログ定義
				ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY,
						define.COMMON_YES, define.COMMON_NO,
						new AppliRetryDialogOnClickListener());
			} else if (value == FIRST_DL_DIALOG_CONNECT_ERROR) {
				// 通信エラー発生
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR,
						define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
			} else if (value == FIRST_DL_DIALOG_APPLI_ERROR) {
				// アプリエラー発生
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR,
						define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
			} else if (value == FIRST_DL_DIALOG_DATA_ERROR) {
				// データエラー発生
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR,
						define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
			} else if (value == 500) {
				// 端末容量確認
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_MEMORY_CHECK,
						define.COMMON_OK,
						new firstDlZipOnClickListener());
			}
		}

		/**
		 * The storage notice's OK only releases the wait in doInBackground; it counts no retry and
		 * sets no end flag.
		 */
		class firstDlZipOnClickListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogWaitFlag = false;
				dialog.dismiss();
			}
		}
	}
}
