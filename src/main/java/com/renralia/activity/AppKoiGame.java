/*
 * A base Activity for the app's screens that wraps every lifecycle callback in the same way: call
 * super, log a start line, run an overridable hook inside try/catch that sends any exception to
 * FuncSendError.writeLog, then log an end line. onCreate sets the layout, registers a home-button
 * receiver, fills the static URL fields of define from resources and the build type, and only then
 * calls create(). The class also keeps shared static loading indicators, blocks repeated
 * startActivity calls per instance, and routes dialog, touch and click events to subclass hooks.
 * Window focus, pause and stop decide when menu BGM and the running flag are started or stopped.
 */
package com.renralia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;
import com.renralia.api.ApiBroadcastReceiver;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiDialogClickListener;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.customview.CustomIndicator;
import com.renralia.function.FuncPushOpenResult;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;

import java.io.IOException;
import java.util.List;

/**
 * アプリ毎のアクティビティの基底クラス
 * 
 */
public abstract class AppKoiGame extends Activity {

	/** ログ */
	private static final String LOG_CREATE_START = ".onCrete() Start";
	/**
	 * Each lifecycle method appends its own start, exception and end suffix to getViewName(), so a
	 * trace line shows both the screen and the callback it came from.
	 */
	private static final String LOG_CREATE_EXCEPTION = ".onCrete() Exception";
	private static final String LOG_CREATE_END = ".onCrete() End";

	private static final String LOG_RESTART_START = ".onRestart() Start";
	private static final String LOG_RESTART_EXCEPTION = ".onRestart() Exception";
	private static final String LOG_RESTART_END = ".onRestart() End";

	private static final String LOG_START_START = ".onStart() Start";
	private static final String LOG_START_EXCEPTION = ".onStart() Exception";
	private static final String LOG_START_END = ".onStart() End";

	private static final String LOG_RESUME_START = ".onResume() Start";
	private static final String LOG_RESUME_EXCEPTION = ".onResume() Exception";
	private static final String LOG_RESUME_END = ".onResume() End";

	private static final String LOG_PAUSE_START = ".onPause() Start";
	private static final String LOG_PAUSE_EXCEPTION = ".onPause() Exception";
	private static final String LOG_PAUSE_END = ".onPause() End";

	private static final String LOG_STOP_START = ".onStop() Start";
	private static final String LOG_STOP_EXCEPTION = ".onStop() Exception";
	private static final String LOG_STOP_END = ".onStop() End";

	private static final String LOG_DESTROY_START = ".onDestroy() Start";
	private static final String LOG_DESTROY_EXCEPTION = ".onDestroy() Exception";
	private static final String LOG_DESTROY_END = ".onDestroy() End";

	/**
	 * Static, so one custom indicator is shared by every activity built on this class; while it is
	 * non-null, setCustomIndicator on any screen does nothing until removeCustomIndicator clears
	 * it.
	 */
	private static Dialog dialog;// ダイアログ

	/**
	 * Static like dialog, with the same rule: setIndicator builds a new spinner only after
	 * removeIndicator has reset this to null.
	 */
	private static ProgressDialog progressDialog;// ダイアログ

	/**
	 * Must stay the same instance from onCreate to onDestroy, because onDestroy unregisters
	 * whatever object this field holds at that time.
	 */
	public ApiBroadcastReceiver appKoiGameReceive;// ホームボタンブロードキャストレシーバー

	/**
	 * Volatile because waitDialog polls these flags in a loop on one thread while another thread
	 * clears or sets them.
	 */
	protected volatile boolean dialogWaitFlag = false;//ダイアログ待ちのフラグ
	protected volatile boolean appliEndFlag = false;//ダイアログのアプリを終了させるフラグ

	/**
	 * Per instance and cleared only at the end of onCreate, so once this activity has gone through
	 * startActivity, every later call on it is dropped; multiStartActivity is the route that
	 * ignores this flag.
	 */
	private boolean activityStartFlag = false;//startActivityの多重起動防止フラグ

	public AppKoiGame() {
		
		// A fresh Exception is used only for its stack trace, so the constructor logs its own call
		// chain at debug level under the tag "COVER".
		StackTraceElement[] steArray = new Exception().getStackTrace();
		String packagename = "com.renralia.g";
		for (StackTraceElement ste : steArray) {
			// indexOf matches the package text anywhere in the class name, and each matching frame
			// is logged as class.method:line.
			if (ste.getClassName().indexOf(packagename) != -1) {
				Log.d("COVER", new StringBuffer()
						.append(ste.getClassName()).append(".")
						.append(ste.getMethodName()).append(":")
						.append(ste.getLineNumber()).toString());
			}
		}
		
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs before anything else, so the Activity is set up before the layout or
		// hooks touch it.
		super.onCreate(savedInstanceState);
		ApiTraceLog.LogD(getApplicationContext(), getViewName()
				+ LOG_CREATE_START);
		try {
			// Viewのセット
			int layoutid = getLayoutId();
			// A layout id of 0 means no content view is set here, so such a subclass has to set
			// its own view in create().
			if (layoutid != 0) {
				setContentView(layoutid);
			}

			// Registered with the application context, which onDestroy also passes when
			// unregistering, so the two calls always use the same context.
			appKoiGameReceive = resistHomeButtonReceiver(getApplicationContext());// レシーバーの登録
			// The define URLs must be filled before create() runs, because subclass setup may read
			// them.
			selectActualOrTest();
			FuncSendError.setup(getApplicationContext());
			create(savedInstanceState);
		} catch (Exception e) {
			ApiTraceLog.LogD(getApplicationContext(), getViewName()
					+ LOG_CREATE_EXCEPTION);
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		// Cleared after the try, even when setup failed, so a new instance always starts able to
		// launch one activity.
		activityStartFlag = false;
		ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_CREATE_END);
	}

	@Override
	public final void onRestart() {
		super.onRestart();
		ApiTraceLog.LogD(getApplicationContext(), getViewName()
				+ LOG_RESTART_START);
		try {
			// onRestart, onStart and onResume share one pattern: a hook exception is reported and
			// never reaches the framework.
			restart();
		} catch (Exception e) {
			ApiTraceLog.LogD(getApplicationContext(), getViewName()
					+ LOG_RESTART_EXCEPTION);
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		ApiTraceLog.LogD(getApplicationContext(), getViewName()
				+ LOG_RESTART_END);
	}

	@Override
	public final void onStart() {
		super.onStart();
		ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_START_START);
		try {
			start();
		} catch (Exception e) {
			ApiTraceLog.LogD(getApplicationContext(), getViewName()
					+ LOG_START_EXCEPTION);
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_START_END);
	}

	@Override
	public final void onResume() {
		super.onResume();
		ApiTraceLog
				.LogD(getApplicationContext(), getViewName() + LOG_RESUME_START);
		try {
			resume();
		} catch (Exception e) {
			ApiTraceLog.LogD(getApplicationContext(), getViewName()
					+ LOG_RESUME_EXCEPTION);
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_RESUME_END);
	}

	@Override
	public final void onPause() {
		super.onPause();
		ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_PAUSE_START);
		try {
			// スリープか確認しスリープだった場合音楽を消す
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// When the screen is already off at pause time, such as when the device sleeps, the
			// BGM is stopped and the running flag cleared; with the screen on, only pause() runs.
			boolean isScreenOn = pm.isScreenOn();
			if (!isScreenOn) {
				// 音楽消す
				ApiMediaMgr.stopMenuModeBGM();
				// 実行中フラグを解除
				FuncPushOpenResult.setRunningFlag(getApplicationContext(),
						false);
			}
			ApiTraceLog.LogD(getApplicationContext(), "isScreenOn:"
					+ isScreenOn);

			// pause() is called after the screen check in both cases, and is skipped only if that
			// check throws.
			pause();

		} catch (Exception e) {

			ApiTraceLog.LogD(getApplicationContext(), getViewName()
					+ LOG_PAUSE_EXCEPTION);

			FuncSendError.writeLog(getApplicationContext(), e);

		}

		ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_PAUSE_END);
	}

	@Override
	public final void onStop() {
		super.onStop();
		ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_STOP_START);
		// If the app's process is no longer foreground when stopping, for example after the home
		// key, the music stops and the running flag is cleared; when another screen of the app
		// takes over, the process stays foreground and the BGM keeps playing.
		try {
			// アクティビティを管理しているクラスからアプリがバックグラウンドかどうか確認する。
			if (checkRunningAppProcess()) {
			} else {
				// ホームボタンを押した場合音楽を消す
				ApiMediaMgr.stopMenuModeBGM();
				// 実行中フラグを解除
				FuncPushOpenResult.setRunningFlag(getApplicationContext(),
						false);
			}
			// stop() runs after the foreground check in both cases.
			stop();
		} catch (Exception e) {
			ApiTraceLog.LogD(getApplicationContext(), getViewName()
					+ LOG_STOP_EXCEPTION);
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_STOP_END);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		ApiTraceLog.LogD(getApplicationContext(), getViewName()
				+ LOG_DESTROY_START);
		try {
			// レシーバー登録解除
			unresistHomeButtonReceiver(getApplicationContext(),
					appKoiGameReceive);
			// destroy() shares the try with the unregister call, so if unregistering throws,
			// destroy() is skipped for this instance.
			destroy();
		} catch (Exception e) {
			ApiTraceLog.LogD(getApplicationContext(), getViewName()
					+ LOG_DESTROY_EXCEPTION);
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		ApiTraceLog.LogD(getApplicationContext(), getViewName()
				+ LOG_DESTROY_END);
	}

	@Override
	public void startActivity(Intent intent) {

		// activityが多重起動された場合防止する。
		if (activityStartFlag) {
			// A repeated call is only logged; the intent is dropped and nothing is thrown.
			ApiTraceLog.LogD(getApplicationContext(), getViewName()
					+ " activity多重起動防止");
		} else {
			// The flag is set before the real start, so even if the launch fails, further calls on
			// this instance are ignored.
			activityStartFlag = true;
			super.startActivity(intent);
		}
	}

	/**
	 * ブランチなどのアクティビティ同士のスタートが同時に呼ばれる場合のみ使用する。
	 * 余分に呼ばれる場合などあるためその場合は使用してはならない。
	 * 
	 * @param intent
	 */
	public void multiStartActivity(Intent intent) {
		// activityが多重起動された場合許可する。
			ApiTraceLog.LogD(getApplicationContext(), getViewName()+ " activity多重起動許可用");
			// Neither reads nor sets activityStartFlag, so a later startActivity on this instance
			// still goes through once.
			super.startActivity(intent);
	}

	/**
	 * アプリ固有のViewやボタンのタッチリスナーなどはここでセットする。
	 * 
	 * @param savedInstanceState
	 */
	public void create(Bundle savedInstanceState) {

	}

	/** アクティビティが再開される時 */
	@Deprecated
	public void restart() {
	}

	/** アクティビティが表示されるとき */
	@Deprecated
	public void start() {
	}

	/**
	 * アクティビティと対話ができるようになった時
	 */
	public void resume() {
	}

	/**
	 * onPauseしている時
	 */
	public void pause() {
	}

	/** アクティビティが表示されなくなった時 */
	@Deprecated
	public void stop() {
	}

	/** アクティビティ終了時 必要な時 オーバーライドすること */
	public void destroy() {
	}

	/** 画面レイアウトIDを返す */
	protected abstract int getLayoutId();

	/** 画面名を返す 画面名は[xxxActivity]など */
	protected abstract String getViewName();

	/** 画面の初期化処理 */
	protected abstract void initActivity();

	/**
	 * タッチ時の処理
	 */
	protected abstract void touchAction(View v, MotionEvent action);

	/** クリック時の処理 */
	protected abstract void clickAction(View v);

	/** 画面を終了させる時の処理 */
	protected abstract void finishActivity();

	/** 画面に適応するBGM名を返す。BGMをなしにしたい場合は""を返すこと。 */
	protected abstract String getBgmName();

	/** 接続先のドメインとURLを設定する */
	protected void selectActualOrTest() {
		// All values go into static fields of define, so every screen sees the values written by
		// the last onCreate.
		define.CONTENTS_SUB_DOMAIN = getString(R.string.contents_sub_domain);
		define.CONTENTS_DOMAIN = getString(R.string.contents_domain);
		// 保存画像のフォルダ名(ApiSdCardMgr)
		define.CONTENTS_NAME = define.SITE_NAME;

		// The format entry is picked by APK_CONSTRUCT_TYPE and gets the sub domain and domain as
		// its two arguments, then "v3/ggl" is appended directly with no separator added.
		define.URL_DOMAIN = String.format(
				define.URL_DOMAIN_LIST[define.APK_CONSTRUCT_TYPE],
				define.CONTENTS_SUB_DOMAIN, define.CONTENTS_DOMAIN)
				+ "v3/ggl";
		// Keeps a literal %s for the caller to fill with the user id through String.format.
		define.URL_SUPPORT_INQUIRE = define.URL_SUPPORT_LIST[define.APK_CONSTRUCT_TYPE]
				+ "tokso_en" + "/" + "v3/ggl"
				+ "/cgi-bin/view_inquire.cgi?dlap_uid=%s";

		// String.format with no arguments still parses the entry, so a % in it must form a
		// specifier that needs no argument, such as %%, or the call throws.
		define.URL_SUPPORT_DOMAIN = String.format(
				define.URL_SUPPORT_LIST[define.APK_CONSTRUCT_TYPE])
				+ "tokso_en" + "/" + "v3/ggl";

		// Same no-argument format as above, picked by the same build-type index.
		define.URL_VIEW_LICENSE_DOMAIN = String
				.format(define.URL_VIEW_LICENSE_DOMAIN_LIST[define.APK_CONSTRUCT_TYPE]);

		// The preference key for the user id also depends on the build type, so each build type
		// reads and writes its own stored id.
		define.PREF_USERID = define.PREF_USERID_LIST[define.APK_CONSTRUCT_TYPE];

		define.URL_AD = define.URL_AD_LIST[define.APK_CONSTRUCT_TYPE]
				+ "tokso_en"
				+ "/v3/cgi-bin/ad_install_conversion/ad_install_conversion.cgi";

		// Must run last, because every URL it builds is appended to URL_DOMAIN, URL_SUPPORT_DOMAIN
		// or URL_VIEW_LICENSE_DOMAIN set above.
		setConnectUrl();
	}

	/** defineに接続先URLをセットする。 */
	protected void setConnectUrl() {
		// Each value is a plain concatenation; the %s and %d left in some templates are filled by
		// callers in the order they appear.
		define.url_get_status = define.URL_DOMAIN
				+ "/cgi-bin/appli/appli_get_status2.cgi";
		define.url_charactor_select = define.URL_DOMAIN
				+ "/cgi-bin/appli/appli_get_season_story_genre.cgi";// キャラクター配下のストーリー選択
		define.url_get_genre_for_season = define.URL_DOMAIN + "/cgi-bin/appli/appli_get_genre_for_season.cgi";
		define.url_story_select_extra = define.URL_DOMAIN
				+ "/cgi-bin/appli/appli_get_story_for_genre.cgi";// キャラクター配下のストーリー選択
		define.url_story_select_from_unity = define.URL_DOMAIN
				+ "/cgi-bin/appli/appli_get_genre_story.cgi";// キャラクター配下のストーリー選択
		define.url_get_userId = define.URL_DOMAIN
				+ "/cgi-bin/appli/transfer_user_id_create.cgi";
		define.url_charactor_album = define.URL_DOMAIN
				+ "/cgi-bin/appli/appli_get_chara_for_season.cgi";
		define.url_image_dl = define.URL_DOMAIN + "/init/";

		define.url_download_list = define.URL_DOMAIN
				+ "/cgi-bin/appli/appli_download_list.cgi";
		define.url_season_list_data = define.URL_DOMAIN
				+ "/cgi-bin/appli/appli_get_season.cgi";// シーズン選択画面データ取得
		// Arguments go in order user id, season, story; String.format(url_chapter, "u1", 3, 12)
		// ends with "?dlap_uid=u1&season_id=3&gstory_id=12".
		define.url_chapter = define.URL_DOMAIN
				+ "/cgi-bin/appli/view_chapter.cgi?dlap_uid=%s&season_id=%d&gstory_id=%d";
		define.url_continue = define.URL_DOMAIN
				+ "/cgi-bin/appli/view_continue.cgi?dlap_uid=%s";
		define.url_album_list = define.URL_DOMAIN
				+ "/cgi-bin/appli/view_still_list.cgi?dlap_uid=%s&season_id=%d&season_chara_id=%d";
		define.url_album_list_extra = define.URL_DOMAIN + "/cgi-bin/appli/view_still_list_extra.cgi?dlap_uid=%s&gstory_id=%d";
		define.url_data_transfer = define.URL_DOMAIN
				+ "/cgi-bin/appli/transfer_playhistory.cgi?dlap_uid=%s";
		define.url_explain_playing = define.URL_DOMAIN
				+ "/cgi-bin/inquire/view_question.cgi?tf=question_1";
		// The only connect URL built on the support domain rather than URL_DOMAIN.
		define.url_inquire = define.URL_SUPPORT_DOMAIN
				+ "/cgi-bin/inquire/view_inquire.cgi?dlap_uid=%s";
		define.url_other_faq = define.URL_DOMAIN
				+ "/cgi-bin/inquire/view_question.cgi?tf=question_2&dlap_uid=%s";
		define.url_ahead_ticket_complete = define.URL_DOMAIN
				+ "/php/billing/comfirm_ggl_receipt.php/?";
		define.url_news = define.URL_DOMAIN
				+ "/html/%s.html?dlap_uid=%s&contents_id=%s&up_coming_flag=%s&error_info_flag=%s";
		// The first %s comes right after the domain and right before "dlap_uid=", so the caller's
		// path argument has to end with "?" or "&".
		define.url_news_info = define.URL_DOMAIN
				+ "%sdlap_uid=%s&up_coming_flag=%s&error_info_flag=%s";
		// The %d sits inside the tf value, so passing 2 gives "tf=plot_s2".
		define.url_floor_plan = define.URL_DOMAIN
				+ "/cgi-bin/appli/view_pg.cgi?tf=plot_s%d&dlap_uid=%s";

		define.url_appli_name_link = define.URL_DOMAIN
				+ "/cgi-bin/appli/view_pg.cgi?tf=%s&dlap_uid=%s";// appli名のリンク用

		define.url_personal_info = define.URL_DOMAIN
				+ "/cgi-bin/inquire/view_question.cgi?tf=mailregist_privacy";
		define.url_appli_check_status = define.URL_DOMAIN
				+ "/cgi-bin/appli/appli_check_status.cgi";
		define.url_maintenance = define.URL_DOMAIN
				+ "/cgi-bin/appli/view_maintenance.cgi";
		define.url_send_error = define.URL_DOMAIN
				+ "/cgi-bin/appli/appli_send_error.cgi";
		define.url_story_intro = define.URL_DOMAIN
				+ "/cgi-bin/appli/view_chara_profile.cgi?gstory_id=%d&season_id=%d";
		define.url_prologue_list_data = define.URL_DOMAIN
				+ "/cgi-bin/appli/appli_get_prologue.cgi"; // プロローグリスト取得CGI
		define.url_get_udid = define.URL_DOMAIN
				+ "/cgi-bin/appli/identify_device.cgi"; // udid取得CGI
		define.url_quality_review = define.URL_DOMAIN
				+ "/cgi-bin/appli/view_quality_review.cgi?dlap_uid=%s&scenario_id=%s"; // 高評価Web取得
		define.url_transfer_error_log = define.URL_DOMAIN
				+ "/cgi-bin/appli/transfer_illegal_user_handler.cgi";
		define.url_popup_window = define.URL_DOMAIN
				+ "/cgi-bin/appli/appli_get_popupwindow.cgi"; // ポップアップウインドウ取得CGI
		define.generic_web_view = define.URL_DOMAIN
				+ "/cgi-bin/appli/view_pg.cgi?tf=popup_backnumber&amp"; // Genericwebview
		define.url_correlation_diagram = define.URL_DOMAIN
				+ "/cgi-bin/appli/view_relation_chara.cgi?tf=relation_chara&dlap_uid=%s"; // アプリの相関図へのアドレス
		define.url_campaign = define.URL_DOMAIN
				+ "/cgi-bin/appli/view_campaign_history.cgi?&dlap_uid=%s&all_flag=1"; // 開催中のキャンペーンとキャンペーン履歴のURL
		define.url_push_open_result = define.URL_DOMAIN
				+ "/cgi-bin/appli/push_open_result.cgi";

		// The license and privacy pages use the license domain, and their from value is left open
		// as %s.
		define.url_policy_view_license = define.URL_VIEW_LICENSE_DOMAIN
				+ "/cgi-bin/view_license.cgi?from=%s";

		define.url_policy_view_privacy = define.URL_VIEW_LICENSE_DOMAIN
				+ "/cgi-bin/view_policy.cgi?from=%s";

		define.url_policy_check_agreement = define.URL_DOMAIN
				+ "/cgi-bin/appli/appli_check_agreement.cgi";

		define.url_policy_reg_agreement = define.URL_DOMAIN
				+ "/cgi-bin/appli/appli_reg_agreement.cgi";

		define.url_comfirm_ggl_receipt_start = define.URL_DOMAIN
				+ "/php/billing/comfirm_ggl_receipt_start.php";

		define.url_comfirm_ggl_receipt_finish = define.URL_DOMAIN
				+ "/php/billing/comfirm_ggl_receipt_finish.php";

		define.url_appli_reg_device_ex = define.URL_DOMAIN
				+ "/cgi-bin/appli/appli_reg_device_ex.cgi";

		// Called only after every URL field above has been assigned.
		define.init(getApplicationContext());
	}

	/**
	 * 自分のアプリが最前面にあるかどうかを返します。
	 * 
	 * @return true:自分のアプリが最前面 false:他のアプリが最前面
	 */
	protected boolean checkRunningAppProcess() {

		ApiTraceLog.LogD(getApplicationContext(), getViewName() + "：checkRunningAppProcess");

		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> processInfoList = am
				.getRunningAppProcesses();

		// 実行中の全てのプロセスを対象にループを回す
		for (ActivityManager.RunningAppProcessInfo info : processInfoList) {

			// 自分のパッケージが見つかれば処理を終了
			if (info.processName.equals(getPackageName())) {
				// このプロセスが何かを表すフラグ
				if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

					ApiTraceLog.LogD(getApplicationContext(), getViewName()
							+ ":app is FOREGROUND");

					return true;
				}
			}
		}
		return false;

	}

	/**
	 * アプリを終了する。
	 * <ul>
	 * <li>UnityPlayerのイベント_main.Quitを呼ぶ</li>
	 * </ul>
	 */
	protected void finishIncludeUnity() {
		try {
			// Sends "unityfinish" to the Quit method of the Unity object "_main";
			// UnsatisfiedLinkError, raised when the native player is absent, is ignored.
			UnityPlayer.UnitySendMessage("_main", "Quit", "unityfinish");

		} catch (UnsatisfiedLinkError e) {
			// UnityPlayerが無い場合は何もしない
		} finally {
			// In finally, so the activity finishes whether or not the Unity message went out.
			finish();
		}

	}


	/**
	 * アプリの異常終了
	 */
	protected void finishByError() {
		// ViewEnum.ERROR supplies the intent for the error screen.
		Intent intent = ViewEnum.ERROR.getIntent(getApplicationContext());
		// Uses multiStartActivity so the error screen starts even when this activity has already
		// used its one startActivity call.
		multiStartActivity(intent);
		finish();
	}

	

	/**
	 * ローディングダイアログ用
	 */
	protected void setIndicator() {
		// Builds and shows a non-cancelable spinner with define.PROGRESS_SCREEN_MSG only while the
		// shared field is empty; otherwise the call does nothing.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(define.PROGRESS_SCREEN_MSG);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}

	protected void removeIndicator() {

		if (progressDialog != null) {

			ApiTraceLog.LogD(getApplicationContext(), "AppKoiGame.progressDialog"
					+ progressDialog);
			try {
				// IllegalArgumentException from a dismiss after the window has gone is swallowed,
				// as the note below explains.
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// アクティビティがつぶれている場合java.lang.IllegalArgumentException:
				// View not attached to window managerが出るので回避。
			}
			// Reset even when dismiss failed, so the next setIndicator builds a fresh dialog for
			// the current activity.
			progressDialog = null;
		}

	}

	/**
	 * ローディングダイアログの作成
	 */
	protected void setCustomIndicator() {
		if (dialog == null) {
			// The custom indicator is drawn with the bg_loading drawable and tied to this activity
			// as its context.
			dialog = new CustomIndicator(this, R.drawable.bg_loading);
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	protected void removeCustomIndicator() {

		if (dialog != null) {

			ApiTraceLog.LogD(getApplicationContext(), "AppKoiGame.dialog" + dialog);
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// アクティビティがつぶれている場合java.lang.IllegalArgumentException:
				// View not attached to window managerが出るので回避。
			}
			// Cleared in every case, so a dismissed or broken indicator never blocks the next
			// setCustomIndicator.
			dialog = null;
		}

	}

	/** 戻るボタンで「アプリの終了」ダイアログを表示する */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		ApiTraceLog.LogD(getApplicationContext(), "onKeyDown");

		// Only the back key opens the end-app confirmation; for other keys nothing happens here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 「アプリの終了」ダイアログ
			ApiCreateDialog.showTwoButtonDialog(this, define.COMMON_END,
					define.COMMON_YES, define.COMMON_NO,
					new HardBackButtonOnClickListener());
		}
		// super.onKeyDown is never called, and false is returned for every key code.
		return false;

	}

	/**
	 * ハードの戻るボタンを押したときの動作
	 */
	private class HardBackButtonOnClickListener extends
			ApiDialogClickListener {

		/**
		 * Yes stops the BGM, ends Unity and the activity, then clears the running flag.
		 */
		@Override
		protected void clickPositive(DialogInterface dialogInterface,
				int whichButton) {
			// アプリを終了させる
			ApiMediaMgr.stopMenuModeBGM();
			finishIncludeUnity();

			// 実行中フラグを解除
			FuncPushOpenResult.setRunningFlag(getApplicationContext(), false);
		}

		/**
		 * No does nothing here, so the user stays on the current screen.
		 */
		@Override
		protected void clickNegative(DialogInterface dialogInterface,
				int whichButton) {
			
		}
	}

	

	/**
	 * ダイアログのボタン押し後の処理
	 * 
	 * @param type
	 *            ボタンタイプ
	 */
	protected void webConnectDialogAction(int type) {
		// Default only logs the type; subclasses override this to act on the button chosen in the
		// web-site dialog.
		ApiTraceLog.LogD(getApplicationContext(), "" + type);
	}

	/**
	 * エラーやメンテ時に表示するダイアログ用 アプリを終了する
	 * 
	 * @param dialog
	 * @param which
	 */
	protected void appliEndAction(DialogInterface dialog, int which) {

		// オーバーライド用に作成

		ApiTraceLog.LogD(getApplicationContext(), dialog.toString() + ":" + which);

	}

	/**
	 * 動作チェック時のエラー処理 アプリを再起動する
	 * 
	 * @param dialog
	 * @param which
	 */
	protected void appliRetryAction(DialogInterface dialog, int which) {
		// オーバーライド用に作成
		ApiTraceLog.LogD(getApplicationContext(), dialog.toString() + ":" + which);

	}

	/** タッチ処理用のリスナー */
	protected View.OnTouchListener getButtonOnTouchListener() {
		// Returns a new listener object on each call; it first updates the button's pressed look
		// and then hands the event to touchAction.
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent action) {

				// ボタンの色が変わる処理
				ApiUtility.checkButtonTouch(action.getAction(), v);
				touchAction(v, action);

				// Returning false leaves the touch unconsumed, so the view's click listener still
				// fires.
				return false;
			}
		};
	}

	/** クリック処理用のリスナー */
	protected View.OnClickListener getButtonOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clickAction runs before the view is disabled, so even if it re-enables the view,
				// the next line disables it again.
				clickAction(v);
				// Blocks repeated taps on the same view until code calls setClickable(true) on it
				// again.
				v.setClickable(false);
			}
		};
	}

	protected static ApiBroadcastReceiver resistHomeButtonReceiver(
			Context context) {

		ApiBroadcastReceiver appKoiGameReceive;

		// ホームボタンブロードキャストレシーバー
		appKoiGameReceive = new ApiBroadcastReceiver();

		// インテントフィルタを登録
		IntentFilter iFilter = new IntentFilter();
		// The system sends ACTION_CLOSE_SYSTEM_DIALOGS when its dialogs are dismissed, which
		// includes a home-key press.
		iFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(appKoiGameReceive, iFilter);
		// レシーバーを返す
		return appKoiGameReceive;

	}

	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException; in
	 * onDestroy that goes to the catch there.
	 */
	protected static void unresistHomeButtonReceiver(Context context,
			ApiBroadcastReceiver appKoiGameReceive) {

		// レシーバー登録解除
		context.unregisterReceiver(appKoiGameReceive);

	}

	/**
	 * 外部リンクのチェック広告URL、define.EXTERNAL_LINK_URLにないものはリンク変更
	 */
	protected boolean checkOutsideLink(String url) {

		// Both checks are substring matches, so a URL that contains any ad base or any
		// external-link entry anywhere in it returns false; only URLs that match no entry return
		// true.
		for (String checkUrl : define.URL_AD_LIST) {
			if (url.contains(checkUrl)) {
				// 広告URLの場合
				return false;
			}
		}

		for (String checkUrl : define.EXTERNAL_LINK_URL) {
			if (url.contains(checkUrl)) {
				// 外部リンクURLの場合
				return false;
			}
		}

		return true;

	}

	/**
	 * フルビューでの表示
	 */
	protected boolean checkFullViewLink(String url) {
		// True when the text "full_view=ON" appears anywhere in the URL, including its query.
		return url.contains("full_view=ON");
	}

	/**
	 * アプリをリンクさせる
	 * 
	 * @param url
	 * @return
	 */
	protected boolean checkAppliNameLink(String url) {
		// True when the URL contains "judge_app_scheme" anywhere.
		return url.contains("judge_app_scheme");
	}

	protected boolean waitDialog() {
		try {
			// Blocks the calling thread for one second, then until another thread clears
			// dialogWaitFlag (looking every 10 ms), then one more second. It returns false as soon
			// as appliEndFlag is seen set. Otherwise it returns true, also after an interrupt.
			dialogWaitFlag = true;
			Thread.sleep(1000);
			while (dialogWaitFlag) {
				// appliEndFlag is read only inside the loop, so if dialogWaitFlag is already
				// cleared after the first sleep, an end request is missed and true is returned.
				if (appliEndFlag) {
					return false;
				}
				Thread.sleep(10);
			}
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		return true;
	}

	/**
	 * WEBサイト接続確認ダイアログのOnClickListener。
	 */
	public class WebSiteOnClickListener extends
			ApiDialogClickListener {

		/**
		 * コンストラクタ
		 * 
		 * @param t
		 *            id
		 */
		public WebSiteOnClickListener(int t) {
			// buttonType, read in clickPositive, is inherited from ApiDialogClickListener.
			super(t);
		}

		/**
		 * コンストラクタ
		 * 
		 * @param v
		 *            ビュー
		 */
		public WebSiteOnClickListener(View v) {
			super(v);
		}

		/**
		 * コンストラクタ
		 * 
		 * @param t
		 *            id
		 * @param v
		 *            ビュー
		 */
		public WebSiteOnClickListener(int t, View v) {
			super(t, v);
		}

		@Override
		protected void clickPositive(DialogInterface dialogInterface,
				int whichButton) {
			// Passes the inherited button type to webConnectDialogAction, which subclasses
			// override; No does nothing.
			webConnectDialogAction(buttonType);
		}

		@Override
		protected void clickNegative(DialogInterface dialogInterface,
				int whichButton) {
			
		}

	}

	/**
	 * エラーダイアログのOnClickListener。
	 */
	public class AppliErrorDialogOnClickListener extends
			ApiDialogClickListener {

		@Override
		protected void clickPositive(DialogInterface dialogInterface,
				int whichButton) {
			// Only the positive button reaches appliEndAction; the negative button does nothing.
			appliEndAction(dialogInterface, whichButton);
		}

		@Override
		protected void clickNegative(DialogInterface dialogInterface,
				int whichButton) {

		}
	}

	/**
	 * リトライダイアログのOnClickListener。
	 */
	public class AppliRetryDialogOnClickListener extends
			ApiDialogClickListener {

		@Override
		protected void clickPositive(DialogInterface dialogInterface,
				int whichButton) {
			// Both buttons call appliRetryAction, so either choice leads to the same retry
			// handling.
			appliRetryAction(dialogInterface, whichButton);
		}

		@Override
		protected void clickNegative(DialogInterface dialogInterface,
				int whichButton) {

			appliRetryAction(dialogInterface, whichButton);

		}
	}

	/**
	 * WEBViewのセッティング
	 * 
	 * @return
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected WebView createDefaultSettingWebView(int id) {
		// Web表示するためのセッティング ここから----------
		WebView webView = (WebView) findViewById(id);
		// スクロール設定
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Hides both scroll bars while leaving scrolling itself unchanged.
		webView.setHorizontalScrollBarEnabled(false);// 横方向スクロールを無効化
		webView.setVerticalScrollBarEnabled(false);// 縦方向スクロールを無効化
		// Javascriptを有効にする
		webView.getSettings().setJavaScriptEnabled(true);
		// キャッシュを使わない
		webView.clearCache(true);
		// Together with the clearCache call above, pages are not served from the cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// プラグインのステータスの設定
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// ズームコントロールを無効化
		webView.getSettings().setBuiltInZoomControls(false);
		// Web表示するためのセッティング ここまで----------

		return webView;

	}

	/**
	 * URLのse_idパラメータに応じた効果音を再生する。
	 * 
	 * @param params
	 */
	protected void startSE(String params) {
		// An empty result means the se_id parameter is absent, so no sound is played.
		String seId = ApiUtility.getParameterValue(params, "se_id");
		if (!"".equals(seId)) {
			String se;
			try{
				// 1 maps to se_01; 2 and any other number map to se_02, so "se_id=7" plays se_02,
				// while non-numeric text such as "se_id=a" returns with no sound.
				switch (Integer.parseInt(seId)) {
				case 1:
					se = "se_01";
					break;
				case 2:
					se = "se_02";
					break;
				default:
					se = "se_02";
					break;
				}
			}catch (NumberFormatException e) {
				//parseIntが失敗したときはSEを鳴らさないようにする。
				return;
			}

			try {
				// An IOException while starting the sound is reported through FuncSendError and
				// does not propagate.
				ApiMediaMgr.startSoundEffect(getApplicationContext(), se);
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
		}

	}


	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus handling lives in an overridable method so subclasses can replace it while keeping
		// the framework call above.
		windowFocus(hasFocus);
	}

	protected void windowFocus(boolean hasFocus) {
		if (hasFocus) {
			
			// An empty stored user id sends the app to the error screen and finishes this one,
			// without setting the running flag or starting music.
			if("".equals(ApiPreferences.loadAplUid(getApplicationContext()))){
				finishByError();
			}else{

			// Losing focus changes nothing; only gaining focus with a stored id marks the app
			// running and starts the screen's BGM.
			FuncPushOpenResult.setRunningFlag(getApplicationContext(), true);
			String bgm_name = getBgmName();
			// A null or empty name from getBgmName means the screen has no music.
			if (bgm_name != null && !"".equals(bgm_name)) {

				try {
					ApiMediaMgr.startMenuModeBGM(getApplicationContext(),
							bgm_name);
				} catch (IOException e) {
					// A failure to start the BGM is dropped without logging, and the running flag
					// stays set.
					return;
				}

			}
			}
		}
	}

}
