/*
 * Hosts a Unity player inside an Android activity and forwards lifecycle, focus, configuration and
 * key events to it. The player is created only when the launching intent carries extras and the
 * stored Unity activate flag is false; otherwise the START screen is opened and this activity
 * finishes. After creation or a new intent, the scenario type and ID read from the extras are
 * packed into JSON with stored user data and sent to Unity, which sets the activate flag;
 * onDestroy clears it. A battery receiver, registered the first time an intent is read, removes
 * the overlay on each broadcast and redraws it while USB power is connected.
 */
package com.renralia.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.function.FuncCheckCapture;
import com.renralia.function.FuncPushOpenResult;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VLViewUnityActivity extends Activity {

	// 画面
	private UnityPlayer mUnityPlayer;

	// オーバーレイのレイアウト
	private static final int overlayLayout = R.layout.overlay;
	// フラグ
	public static boolean finishFlag = false;
	// シナリオタイプ
	private int nowScenarioType;
	// シナリオID
	private int nowScenarioId;
	// 電池状態のレシーバー(登録は一度だけ、onDestroyで解除)
	private BroadcastReceiver batteryReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ApiTraceLog.LogD(getApplicationContext(), "Unity:onCreate:Start");
		super.onCreate(savedInstanceState);
		// 終了処理の初期化
		finishFlag = false;

		// エラー通知準備
		FuncSendError.setup(getApplicationContext());
		// Must run before setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		define.CONTENTS_DOMAIN = getString(R.string.contents_domain);
		// Contents内から生成された場合のみ
		if (initSettingFromIntent(getIntent())
				&& !ApiPreferences
						.loadUnityActivateFlg(getApplicationContext())) {
			// Reached only when extras were found and no Unity session is recorded as active;
			// initSettingFromIntent has already registered the battery receiver either way.
			ApiTraceLog.LogD(getApplicationContext(),
					"Unity:initSettingFromIntent:true");
			// Unity Playerの生成します。
			mUnityPlayer = new UnityPlayer(this);
			// A missing "hide_status_bar" setting counts as true, so the window goes fullscreen by
			// default.
			if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			// レイアウト構築
			int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
			boolean trueColor8888 = false;
			// A missing "gles_mode" setting falls back to 1; the 32-bit colour option is passed as
			// false.
			mUnityPlayer.init(glesMode, trueColor8888);
			View playerView = mUnityPlayer.getView();
			setContentView(playerView);
			// フォーカスにする
			playerView.requestFocus();

			// Unityへ通信
			sendJsonMessageToUnity();

			// 他のアプリからの場合
		} else {
			// Taken when the intent has no extras or the activate flag is already true.
			ApiTraceLog.LogD(getApplicationContext(),
					"Unity:initSettingFromIntent:false");
			// Launchアクティビティ生成
			Intent intent = ViewEnum.START.getIntent(getApplicationContext());
			startActivity(intent);
			// The player stays null here, so onDestroy skips quit and leaves the activate flag
			// untouched.
			finish();
		}
		ApiTraceLog.LogD(getApplicationContext(), "Unity:onCreate:End");
	}

	@Override
	protected void onResume() {
		ApiTraceLog.LogD(getApplicationContext(), "Unity:onResume:Start");
		super.onResume();
		// スクリーンのオン状態をキープ
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// finish()していない場合
		if (mUnityPlayer != null && !finishFlag) {
			// 再開処理（ただ再開しているだけ？）
			mUnityPlayer.resume();
			// 他のActivityでfinishFlagをtrueにして戻した時
		} else if (finishFlag) {
			// Called directly so the player quits and the receiver is released now; those fields
			// are nulled, so the system's later onDestroy skips both.
			onDestroy();
			// Reset because the flag is static and would otherwise end the next instance as soon
			// as it resumes.
			finishFlag = false;
			// プレイヤーを終了したので画面も閉じる
			finish();
		}
		// Overlay画面を消して良いアクティビティかに伴って、動画再生中か(runningFlag)のフラグ更新
		FuncPushOpenResult.setRunningFlag(getApplicationContext(), true);
		ApiTraceLog.LogD(getApplicationContext(), "Unity:onResume:End");
	}

	@Override
	protected void onPause() {
		ApiTraceLog.LogD(getApplicationContext(), "Unity:onPause:Start");
		super.onPause();
		// スクリーンのオン状態をキープ解除
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 一時停止処理（ただ一時停止しているだけ？）
		if (mUnityPlayer != null) {
			// The null check covers an activity that finished in onCreate without creating a
			// player.
			mUnityPlayer.pause();
		}
		// Overlay画面を消して良いアクティビティかに伴って、動画再生中か(runningFlag)のフラグ更新
		FuncPushOpenResult.setRunningFlag(getApplicationContext(), false);
		ApiTraceLog.LogD(getApplicationContext(), "Unity:onPause:End");
	}

	@Override
	protected void onDestroy() {
		ApiTraceLog.LogD(getApplicationContext(), "Unity:onDestroy:Start");
		super.onDestroy();
		// コンテンツ再生アクティビティ終了
		if (mUnityPlayer != null) {
			// 終了処理
			mUnityPlayer.quit();
			// 起動フラグをセット
			ApiPreferences
					.saveUnityActivateFlg(getApplicationContext(), false);
			// A null player marks it as released, so the lifecycle callbacks and key events skip it.
			mUnityPlayer = null;
		}
		// BroadCastReceiverを解除
		if (batteryReceiver != null) {
			// Nulling after unregistering stops a second onDestroy call from unregistering again,
			// which Android rejects with an IllegalArgumentException.
			unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}
		// Overlay画面のviewを消去
		FuncCheckCapture.overlayRemove(getApplicationContext());
		ApiTraceLog.LogD(getApplicationContext(), "Unity:onDestroy:End");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		ApiTraceLog.LogD(getApplicationContext(), "Unity:onNewIntent:Start");
		// Stored so a later getIntent returns this intent rather than the one that started the
		// activity.
		setIntent(intent);
		// The receiver already exists here, so only the extras are read and the scenario values
		// replaced.
		if (initSettingFromIntent(intent)) {
			ApiTraceLog.LogD(getApplicationContext(),
					"Unity:initSettingFromIntent:true");
			// Unityへ通信
			sendJsonMessageToUnity();
		} else {
			ApiTraceLog.LogD(getApplicationContext(),
					"Unity:initSettingFromIntent:false");
			// 起動フラグをリセット
			ApiPreferences
					.saveUnityActivateFlg(getApplicationContext(), false);
			// No extras: the flag is cleared before finishing so a later launch can create a new
			// player.
			finish();
		}
		ApiTraceLog.LogD(getApplicationContext(), "Unity:onNewIntent:End");
	}

	@Override
	public void onDetachedFromWindow() {
		ApiTraceLog.LogD(getApplicationContext(), "Unity:onDetachedFromWindow()");
	}

	/**
	 * Not a framework override; it only writes a trace log.
	 */
	public void onAttachedFromWindow() {
		ApiTraceLog.LogD(getApplicationContext(),"Unity:onAttachedFromWindow()");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mUnityPlayer != null) {
			mUnityPlayer.configurationChanged(newConfig);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (mUnityPlayer != null) {
			mUnityPlayer.windowFocusChanged(hasFocus);
		}
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		// Once the player is released and set to null, key events fall back to the default
		// Activity handling.
		return mUnityPlayer != null ? mUnityPlayer.onKeyMultiple(keyCode, repeatCount, event)
				: super.onKeyMultiple(keyCode, repeatCount, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer != null ? mUnityPlayer.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer != null ? mUnityPlayer.onKeyUp(keyCode, event) : super.onKeyUp(keyCode, event);
	}

	// 引数からデータを抜出し設定に反映
	protected boolean initSettingFromIntent(Intent intent) {
		// BroadCastReceiverを登録(onNewIntentでは登録済み)
		if (batteryReceiver == null) {
			// Guarded by the null check so repeated intents reuse one receiver instead of
			// registering duplicates.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			batteryReceiver = createBroadcastReceiver();
			registerReceiver(batteryReceiver, intentFilter);
		}

		// Any non-null extras return true even without the two keys, since getInt yields 0 for a
		// missing key, giving type 0 and ID 0.
		Bundle bundle = intent.getExtras();
		// extrasが渡された場合
		if (null != bundle) {
			// シナリオタイプをセット
			setPutExtraScenarioType(bundle
					.getInt("put_extra_gstory_type_id"));
			// シナリオIDをセット
			setPutExtraScenarioId(bundle.getInt("put_extra_scenario_id"));
			return true;
		}
		return false;
	}

	// Unityへ通信
	protected void sendJsonMessageToUnity() {
		try {
			JSONObject jsonobj = new JSONObject();

			// MyPageへのDomain
			jsonobj.put("dlap_uid", ApiPreferences.loadAplUid(getApplicationContext()));
			// A slash is appended to the shared URL domain before it is sent.
			String defDomain = define.URL_DOMAIN + "/";
			jsonobj.put("domain", defDomain);
			// シナリオIDを登録
			jsonobj.put("scenario_id", getPutExtraScenarioId());
			// シナリオタイプIDを登録
			jsonobj.put("gstory_type_id", getPutExtraScenarioType());
			jsonobj.put("first_name",
					ApiPreferences.loadPlayFirstName(getApplicationContext()));
			jsonobj.put("last_name",
					ApiPreferences.loadPlayLastName(getApplicationContext()));

			// Unityへ通信
			UnityPlayer.UnitySendMessage("_main", "Load", jsonobj.toString());
			Log.d("Unity", "OnNewIntent()");

			// 起動フラグをセット
			ApiPreferences.saveUnityActivateFlg(getApplicationContext(), true);
		} catch (JSONException e) {
			Log.e("Unity", e.getMessage());
			FuncSendError.writeLog(getApplicationContext(), e);
		}
	}

	// シナリオタイプ
	protected void setPutExtraScenarioType(int nowScenarioType) {
		this.nowScenarioType = nowScenarioType;
	}

	protected int getPutExtraScenarioType() {
		return this.nowScenarioType;
	}

	// シナリオID
	protected void setPutExtraScenarioId(int nowScenarioId) {
		this.nowScenarioId = nowScenarioId;
	}

	protected int getPutExtraScenarioId() {
		return this.nowScenarioId;
	}

	private BroadcastReceiver createBroadcastReceiver() {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Removing first on every broadcast means the overlay disappears at the next
				// battery update after USB is unplugged.
				FuncCheckCapture.overlayRemove(context);
				if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
					// Defaults to 0, so a missing extra counts as unplugged; AC or wireless values
					// also fail the USB check below.
					int plugged = intent.getIntExtra(
							BatteryManager.EXTRA_PLUGGED, 0);
					// USB接続時のみ
					if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
						// Only devices whose SDK level is at least the level returned by
						// getCaptureLevel proceed.
						if (Build.VERSION.SDK_INT >= FuncCheckCapture.getCaptureLevel()) {
							if (!FuncCheckCapture.isDebuggable(context,
									getPackageName())) {
								FuncCheckCapture.setCaptureFlag(context, true);
								overLayDrawing(context);
							}
						}
					}
				}
			}
		};
	}

	/*
	 * オーバーレイを画面に表示する
	 */
	public void overLayDrawing(Context context) {
		// The activity's window manager and inflater are passed with the overlay layout id, so the
		// view is added through this activity's window service.
		FuncCheckCapture.overLayDrawing(context,
				(WindowManager) getSystemService(Activity.WINDOW_SERVICE),
				LayoutInflater.from(this), overlayLayout);
	}
}
