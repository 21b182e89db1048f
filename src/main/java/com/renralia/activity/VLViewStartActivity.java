/*
 * Startup screen base that registers the user with the server in the background, then applies
 * first-launch settings and moves on to the intro movie. initActivity starts AsyncConnectJob,
 * whose worker thread calls registerUserID; failures are passed to the UI thread through
 * publishProgress as dialog codes, and the loop repeats while waitDialog() allows it. The dialog
 * handlers (appliRetryAction, appliEndAction) feed back through connectRetryCount, dialogWaitFlag
 * and appliEndFlag. onPostExecute then runs initSetting, and activateFromMailFlag and
 * activateFirstTimeFlag decide whether it moves on at once or leaves that to a dialog or an
 * external page.
 */
package com.renralia.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;
import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDialogClickListener;
import com.renralia.api.ApiDlGetStatus;
import com.renralia.api.ApiMemoryCheck;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncAppliUpdate;
import com.renralia.function.FuncCheckProvide;
import com.renralia.function.FuncClearData;
import com.renralia.function.FuncFraudCheck;
import com.renralia.function.FuncPreferences;
import com.renralia.function.FuncPushOpenResult;
import com.renralia.function.FuncSendError;
import com.renralia.function.FuncTrackRemarketing;
import com.renralia.function.FuncTransfer;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ゲームスタートシークエンス画面 のベースクラス
 * 
 */
public abstract class VLViewStartActivity extends AppKoiGame {

	/**
	 * ビュー名称
	 */
	private static final String VIEW_NAME = "アプリ開始";

	/**
	 * リトライダイアログ
	 */
	private static final int DIALOG_CONNECT_RETRY = 1;

	/**
	 * Activity.
	 */
	private Activity mainActivity = null;

	/**
	 * 接続リトライ回数
	 */
	private int connectRetryCount = 0;

	/**
	 * エラーダイアログ（CONNECT）
	 */
	private static final int DIALOG_CONNECT_ERROR = 2;

	/**
	 * エラーダイアログ（GAME）
	 */
	private static final int DIALOG_APPLI_ERROR = 3;

	/**
	 * 通信エラーダイアログ
	 */
	private static final int DIALOG_DATA_ERROR = 4;

	/**
	 * メールアドレス判定フラグ ※メールアドレス登録時、遷移処理をさせずにさせるためのフラグ
	 */
	private boolean activateFromMailFlag = false;

	/**
	 * 初回起動時判定フラグ ※初回起動時時、遷移処理をさせずにさせるためのフラグ
	 */
	private boolean activateFirstTimeFlag = false;

	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	@Override
	protected String getBgmName() {

		return null;
	}

	@Override
	protected void initActivity() {

		// Store the activity first, because the dialogs shown later from the worker's progress
		// updates are attached through getActivity().
		this.setActivity(this);
		// Appinfo 送信
		FuncCheckProvide.exexute(getApplicationContext());
		// 不正プレイチェック
		FuncFraudCheck.checkFraud(getApplicationContext(), this);
		// The job runs last, so the app info and fraud checks above are already called when
		// registration starts.
		new AsyncConnectJob().execute();

	}

	@Override
	protected void finishActivity() {
		// Once the reference is cleared, getActivity() returns null, so dialogs requested after
		// this point have no activity to attach to.
		this.setActivity(null);
		System.gc();

	}

	/**
	 * 次の画面へ遷移する
	 */
	protected void moveNextActivity() {
		// 導入ムービー画面へ
		Intent intent = ViewEnum.MOVIE.getIntent(getApplicationContext());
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
	 * 初回起動時に行う設定等を適用する
	 */
	protected void initSetting() {
		// 初回起動処理
		FuncClearData.checkFirstStart(this.getApplicationContext());

		// アプリアップデートチェック
		this.appliUpdate();

		// アプリを起動時にフラグがいるものは初めに設定しておく
		ApiPreferences.saveAppliNewsFlag(getApplicationContext(), 0);
		ApiPreferences.saveUnityActivateFlg(getApplicationContext(), false);
		// プッシュ設定
		this.setAndroidGCM();
		// WEB経由で起動しているかチェック
		this.checkActivateFromWeb();
		// 初回起動チェック
		this.checkFirstActivate();
	}

	protected void setActivity(Activity activity) {
		this.mainActivity = activity;
	}

	protected Activity getActivity() {
		return this.mainActivity;
	}

	/**
	 * クライアント側のバージョンアップ処理
	 */
	private void appliUpdate() {
		// With no update, only a log line is written; otherwise the stored preferences are
		// rewritten for the new version.
		if (!FuncAppliUpdate.checkUpdate(getApplicationContext())) {
			ApiTraceLog.LogD(getApplicationContext(), "更新なし");
		} else {
			FuncAppliUpdate.rewritePref(getApplicationContext());
		}
	}

	/**
	 * メモリの残量を調べる
	 * @return メモリ残量チェックのダイアログを表示した場合True
	 */
	protected boolean checkRemainMemory() {
		ApiTraceLog.LogD(getApplicationContext(), "checkRemainMemory：START");
		boolean retFlag = false;
		// A true result means the dialog was shown; the caller then does not move on, and the
		// dialog's OK button calls moveNextActivity instead.
		if (ApiMemoryCheck.remainingMemoryCheck()) {
			retFlag = true;
			ApiCreateDialog.showOneButtonDialog(getActivity(),
					define.CONNECT_MEMORY_CHECK, define.COMMON_OK, new ShowMemoryCheckOnClickListener());
		} else {
			ApiTraceLog.LogD(getApplicationContext(), "checkRemainMemory：END");
		}
		return retFlag;
	}

	/**
	 * WEB経由で起動しているかチェック
	 */
	protected void checkActivateFromWeb() {
		ApiTraceLog.LogD(getApplicationContext(), "checkActivateFromWeb：START");
		Intent intent = this.getIntent();
		String action = intent.getAction();
		String uri = null;

		if (action != null) {
			ApiTraceLog.LogD(getApplicationContext(),
					"checkActivateFromWeb：action != null");
			// Only VIEW launches are inspected; any other action, such as a normal launcher start,
			// leaves activateFromMailFlag false.
			if (Intent.ACTION_VIEW.equals(action)) {
				ApiTraceLog.LogD(getApplicationContext(),
						"checkActivateFromWeb：Intent.ACTION_VIEW.equals( action )");
				//アプリ起動URLを取得
				uri = intent.getData().toString();
				ApiTraceLog.LogD(getApplicationContext(),
						"checkActivateFromWeb：uri.startsWith( getString( R.string.contents_package ) )");
				// 起動URLをメールアドレスとして保存
				int queryPosition = uri.indexOf("//");
				String mailAddress = uri.substring(queryPosition + 2);
				ApiTraceLog.LogD(getApplicationContext(), "uri = " + uri);
				ApiTraceLog.LogD(getApplicationContext(), "Mail Address = " + mailAddress);

				// Only text containing "@" counts as an address; setting the flag stops
				// onPostExecute from moving on, and the dialog's OK does it instead.
				if (mailAddress.indexOf("@") != -1) {
					//メールアドレスの登録
					ApiPreferences.saveMailAddress(getApplicationContext(), mailAddress);
					// メールアドレス登録完了ダイアログ
					ApiCreateDialog.showOneButtonWithTitleDialog(getActivity(),
							define.MAIL_REGISTRATION_COMPLETE, mailAddress, define.COMMON_OK,
							new ShowSavedMailDialogOnClickListener());
					// メールアドレス経由で起動していることを保存
					this.activateFromMailFlag = true;

				}
			}
			ApiTraceLog.LogD(getApplicationContext(), "checkActivateFromWeb：END");
		}
	}

	/**
	 * 初回起動時のみに行う処理
	 */
	protected void checkFirstActivate() {
		ApiTraceLog.LogD(getApplicationContext(), "checkFirstActivate：START");
		// 初回アクティベート用フラグ取得
		if (!ApiPreferences.loadFirstActivateFlg(getApplicationContext())) {
			// 初回アクティベートページへ
			JSONObject jsonData = new JSONObject();
			String jsondataString = "";
			try {
				jsonData.put("appver", ApiUtility.getApplicationVersion(getApplicationContext()));
				jsonData.put("dlap_uid", ApiPreferences.loadAplUid(getApplicationContext()));
				// On a JSONException the log is sent and jsondataString keeps its initial value,
				// and the page is still opened with it.
				jsondataString = ApiConnectMgr.pass(jsonData.toString());
			} catch (JSONException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(define.URL_AD + "?ada=" + jsondataString));

			intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			startActivity(intent);
			// アクティベートフラグをONに
			ApiPreferences.saveFirstActivateFlg(getApplicationContext(), true);
			// 初回起動時判定フラグ
			this.activateFirstTimeFlag = true;

			// finish() does not return early, so the popup, movie-flag and tracking steps below
			// still run on this first launch.
			finish();

		}

		// ポップアップウィンドウ接続フラグの初期化
		FuncPreferences.savePopupWindowConnectFlg(getApplicationContext(), false);
		ApiTraceLog.LogD(getApplicationContext(), "入電フラグの初期化");
		// When the tutorial prologue flag is stored as true, the init movie flag is saved as true
		// as well.
		if (ApiPreferences.loadTutorialPrologueFlg(getApplicationContext())) {
			ApiPreferences.saveInitMovieFlg(getApplicationContext(), true);
		}
		FuncTrackRemarketing.tracking(getApplicationContext(), "tokso-en_starting");
		ApiPreferences.loadAplUid(getApplicationContext());
		ApiTraceLog.LogD(getApplicationContext(), "checkFirstActivate：END");
	}

	/**
	 * GCMサービスセットアップ処理
	 */
	protected void setAndroidGCM() {
		ApiTraceLog.LogD(getApplicationContext(), "setAndroidGCM:START");
		// 通知を受けて起動したときの処理
		if( getIntent().getBooleanExtra( "notification", false ) ){
			NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE); 
			nm.cancel(R.string.app_name);
			FuncPushOpenResult.isInActiveSendFlag(getApplicationContext());

			ApiTraceLog.LogD(getApplicationContext(), "notification cleared");
		}
		// デバイスチェック
		GCMRegistrar.checkDevice(this);
		// マニフェストチェック 
		GCMRegistrar.checkManifest(this);
		// レジストレーションIDを読出して未登録なら登録
		final String regId = GCMRegistrar.getRegistrationId(this);
		ApiTraceLog.LogD(getApplicationContext(), "regId:" + regId);
		// An empty registration id means the device is not registered yet, so registration is
		// requested; otherwise the existing id is stored as the push token.
		if (regId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			ApiTraceLog.LogD(getApplicationContext(), "registered now");
		} else {
			ApiPreferences.savePushToken(getApplicationContext(), regId);
			ApiTraceLog.LogD(getApplicationContext(), "Already registered");
		}
		GCMRegistrar.onDestroy(this);
		ApiTraceLog.LogD(getApplicationContext(), "setAndroidGCM:END " + regId);
	}
	
	/**
	 * クライアント情報設定クラス
	 */
	protected class AsyncConnectJob extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... value) {
			// ここは非同期スレッドで実行（UIスレッド以外）
			ApiTraceLog.LogD(getApplicationContext(), "doInBackground：START");
			// Runs on the worker thread; any dialog it needs is raised through publishProgress so
			// it is shown on the UI thread.
			this.registerUserID();
			ApiTraceLog.LogD(getApplicationContext(), "doInBackground：END");
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... value) {
			// このメソッドはUIスレッドでコールされる
			this.callDialog(value[0].intValue());
		}
		@Override
		protected void onPostExecute(Void result) {
			//UIスレッド
			//非同期処理終了後の処理を記述
			ApiTraceLog.LogD(getApplicationContext(), "onPostExecute：START");
			// appliEndFlag is set by the error and retry dialogs when the user gives up, so
			// neither settings nor the screen change run after that.
			if (!appliEndFlag) {
				initSetting();
				// 起動処理が実行されたフラグを立てる
				FuncPushOpenResult.setRunningFlag(getApplicationContext(), true);
				//PUSH起動OPEN結果が未送信の場合OPENパケットを送る
				FuncPushOpenResult.inActiveSendPushResult(
						getApplicationContext());
				// メールアドレス経由・初回起動時は遷移しない
				if (!activateFromMailFlag && !activateFirstTimeFlag) {
					// 残りメモリのチェック
					if (!checkRemainMemory()) {
						//  次の画面へ遷移
						moveNextActivity();
					}	
				}
			}
			ApiTraceLog.LogD(getApplicationContext(), "onPostExecute：END");
		}
		/**
		 * ユーザIDを登録する
		 */
		protected void registerUserID() {
			ApiTraceLog.LogD(getApplicationContext(), "registerUserID：START");
			String aplUid = ApiPreferences.loadAplUid(getApplicationContext());
			// If this check returns false, no request is sent and the method returns at once, so
			// onPostExecute continues as if registration had worked.
			if (!FuncTransfer.isValidateIllegalPlay(getApplicationContext(), aplUid)) {
				ApiTraceLog.LogD(getApplicationContext(), "registerUserID：END");
				return;
			}
			// Each pass sends one request; a success returns, and any failure publishes a dialog
			// code and waits in waitDialog() before deciding whether to try again.
			do {				
				try {
					/* 通信 */
					byte[] callBackData =
							ApiDlGetStatus.getUserId(
									getApplicationContext(), aplUid);
					if (callBackData != null) {
						ApiTraceLog.LogD(getApplicationContext(), "registerUserID：GET DATA");
						if (readCallBackData(callBackData)) {
							ApiTraceLog.LogD(getApplicationContext(), "registerUserID：RESOLVE DATA");
							ApiTraceLog.LogD(getApplicationContext(), "registerUserID：END");
							return;
						} else {
							ApiTraceLog.LogD(getApplicationContext(), "registerUserID：NOT RESOLVE DATA");
							// ダイアログ表示
							this.publishProgress(DIALOG_APPLI_ERROR);
						}
					} else {
						// The count rises only when the user accepts a retry, so failures at
						// counts 0 to 3 offer a retry and the failure at count 4 shows the final
						// connect error.
						if (connectRetryCount == 4) {
							// ダイアログ表示
							this.publishProgress(DIALOG_CONNECT_ERROR);
						} else {
							// リトライダイアログ表示
							this.publishProgress(DIALOG_CONNECT_RETRY);
						}
					}
				} catch (Exception e) {
					// Any other exception, including one thrown by readCallBackData, is logged and
					// shown as the data error dialog.
					FuncSendError.writeLog(getApplicationContext(), e);
					// ダイアログ表示
					this.publishProgress(DIALOG_DATA_ERROR);
				}
			} while (waitDialog());
		}

		/**
		 * Returns true only when the reply converts to JSON and "data00" holds dlap_uid, main_id
		 * and sub_id; a missing key raises JSONException and gives false.
		 */
		protected boolean readCallBackData(byte[] callBackData) {
			try {
				// 受信データをJSONに変換する
				JSONObject jsonObject = ApiCreateWiget
						.returnEncodingCode(callBackData);
				// JSONデータが返却されたら
				if (jsonObject != null) {
					// ユーザ情報の保存
					ApiPreferences.saveAplUid(getApplicationContext(),
							jsonObject.getJSONObject("data00").getString(
									"dlap_uid"));
					FuncTransfer.savePreferTxtUserTransferId(
							getApplicationContext(), jsonObject.getJSONObject(
									"data00").getString("dlap_uid"),
							jsonObject.getJSONObject("data00").getString(
									"main_id"), jsonObject.getJSONObject(
									"data00").getString("sub_id"));
					// パケットエラーでなかったら次の処理へ
					return true;
				}
			} catch (UnsupportedEncodingException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			} catch (JSONException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			return false;
		}

		protected void callDialog(Integer value) {
			// The Integer is unboxed for the switch; a code not listed here shows no dialog.
			switch (value) {
			case DIALOG_CONNECT_RETRY:
				// リトライダイアログ表示
				ApiCreateDialog.showTwoButtonDialog(getActivity(),
						define.CONNECT_RETRY, define.COMMON_YES, define.COMMON_NO,
						new AppliRetryDialogOnClickListener());
				break;
			case DIALOG_CONNECT_ERROR:
				// ダイアログ表示
				ApiCreateDialog.showOneButtonDialog(getActivity(),
						define.CONNECT_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			case DIALOG_APPLI_ERROR:
				// ダイアログ表示
				ApiCreateDialog.showOneButtonDialog(getActivity(),
						define.APPLI_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			case DIALOG_DATA_ERROR:
				// ダイアログ表示
				ApiCreateDialog.showOneButtonDialog(getActivity(),
						define.DATA_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			}
		}

	}

	@Override
	public void appliRetryAction(DialogInterface dialog, int which) {
		// Yes counts one retry and clears dialogWaitFlag so the worker can leave its wait; No
		// marks the app as ending and finishes with an error.
		if (DialogInterface.BUTTON_POSITIVE == which) {
			this.connectRetryCount++;
			dialogWaitFlag = false;
		} else if (DialogInterface.BUTTON_NEGATIVE == which) {
			appliEndFlag = true;
			this.finishByError();
		}
		dialog.dismiss();
	}

	@Override
	public void appliEndAction(DialogInterface dialog, int which) {
		// エラー時のダイアログボタンが押された時の処理
		appliEndFlag = true;
		this.finishByError();
		dialog.dismiss();
	}

	/**
	 * Each concrete start screen supplies its own layout.
	 */
	@Override
	protected abstract int getLayoutId();
	

	/**
	 * 残りメモリチェックダイアログ内OkClickListener
	 */
	private class ShowMemoryCheckOnClickListener extends ApiDialogClickListener {
		/**
		 * ポジティブボタンアクション OK
		 */
		protected void clickPositive(DialogInterface dialog, int which) {
			// 次の画面へ遷移
			moveNextActivity();
		}

		/**
		 * ネガティブボタンアクション キャンセル(この場合キャンセルは起こらない)
		 */
		protected void clickNegative(DialogInterface dialog, int which) {

		}
	}

	/**
	 * 起動URLメールアドレス保存ダイアログ内OkClickListener
	 */
	protected class ShowSavedMailDialogOnClickListener extends
			ApiDialogClickListener {
		/**
		 * ポジティブボタンアクション OK
		 */
		protected void clickPositive(DialogInterface dialog, int which) {
			// 次の画面へ遷移
			moveNextActivity();
		}

		/**
		 * ネガティブボタンアクション キャンセル(この場合キャンセルは起こらない)
		 */
		protected void clickNegative(DialogInterface dialog, int which) {

		}
	}

}
