package com.renralia.g.tokso.en;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gcm.GCMBaseIntentService;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.function.FuncPreferences;
import com.renralia.function.FuncRichPush;
import com.renralia.function.FuncRichPushLayerService;
import com.renralia.g.define.define;

/**
 * プッシュ通知(GCM)の受信サービス<br>
 * GCMRegistrar.registerの結果と、プッシュ通知の受信を受け取る。
 */
public class GCMIntentService extends GCMBaseIntentService {

	/** 通知チャンネルID (API 26以降) */
	private static final String CHANNEL_ID = "push";

	/** プッシュメッセージのキー：通知文言 */
	private static final String KEY_MESSAGE = "message";
	/** プッシュメッセージのキー：リッチプッシュ本文 */
	private static final String KEY_BODY_MESSAGE = "body_message";
	/** プッシュメッセージのキー：リッチプッシュ画像名 */
	private static final String KEY_IMG_NAME = "img_name";
	/** プッシュメッセージのキー：予約送信ID */
	private static final String KEY_RESERVED_ID = "reserved_id";
	/** プッシュメッセージのキー：オープンパターンID */
	private static final String KEY_OPEN_PATTERN_ID = "open_pattern_id";

	public GCMIntentService() {
		super(define.SENDER_ID);
	}

	/**
	 * レジストレーションIDを受け取った時
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		ApiTraceLog.LogD(context, "GCMIntentService#onRegistered regId:" + registrationId);
		// プッシュトークンとして保存 (ステータス取得時にサーバへ送られる)
		ApiPreferences.savePushToken(context, registrationId);
	}

	/**
	 * 登録解除された時
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		ApiTraceLog.LogD(context, "GCMIntentService#onUnregistered regId:" + registrationId);
		// The id is no longer valid, so no token is sent any more.
		ApiPreferences.savePushToken(context, "");
	}

	/**
	 * プッシュ通知を受信した時
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		ApiTraceLog.LogD(context, "GCMIntentService#onMessage");
		String message = intent.getStringExtra(KEY_MESSAGE);

		// The push-open result sent after a launch from the notification reports these ids.
		String reservedId = intent.getStringExtra(KEY_RESERVED_ID);
		if (reservedId != null) {
			FuncPreferences.savePushReserveId(context, reservedId);
		}
		String openPatternId = intent.getStringExtra(KEY_OPEN_PATTERN_ID);
		if (openPatternId != null) {
			FuncPreferences.savePushOpenPatternId(context, openPatternId);
		}

		String bodyMessage = intent.getStringExtra(KEY_BODY_MESSAGE);
		String imgName = intent.getStringExtra(KEY_IMG_NAME);
		// FuncRichPushLayerService shows nothing unless all three are given, so a message without
		// them goes to the notification bar even while rich push is on.
		if (FuncRichPush.isProvide(context) && !TextUtils.isEmpty(message)
				&& !TextUtils.isEmpty(bodyMessage) && !TextUtils.isEmpty(imgName)) {
			// リッチプッシュ表示
			Intent richPushIntent = new Intent(context, FuncRichPushLayerService.class);
			richPushIntent.putExtra(KEY_MESSAGE, message);
			richPushIntent.putExtra(KEY_BODY_MESSAGE, bodyMessage);
			richPushIntent.putExtra(KEY_IMG_NAME, imgName);
			context.startService(richPushIntent);
		} else {
			// 通知バーに表示
			showNotification(context, message);
		}
	}

	/**
	 * エラーを受け取った時
	 */
	@Override
	protected void onError(Context context, String errorId) {
		ApiTraceLog.LogD(context, "GCMIntentService#onError errorId:" + errorId);
	}

	/**
	 * 通知を表示する。タップでdefine.PUSH_SET_CLASSを"notification"付きで起動する
	 * @param context コンテキスト
	 * @param message 通知文言
	 */
	private void showNotification(Context context, String message) {
		// A push can start this process with no screen created, so the text fields of define
		// may not be filled yet.
		if (define.NOTIFICATION_MESSAGE == null) {
			define.init(context.getApplicationContext());
		}
		String text = message;
		if (text == null || "".equals(text)) {
			text = define.NOTIFICATION_MESSAGE;
		}
		String title = context.getString(R.string.app_name);

		// 起動画面を開くIntent。VLViewStartActivity.setAndroidGCMが"notification"を見て通知を消す
		Intent startIntent = new Intent();
		startIntent.setClassName(context, define.PUSH_SET_CLASS);
		startIntent.putExtra("notification", true);
		startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, startIntent, pendingFlags);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// API 26以降は通知チャンネルが必要
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, title,
					NotificationManager.IMPORTANCE_DEFAULT);
			nm.createNotificationChannel(channel);
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.icon_144)
				.setTicker(text)
				.setContentTitle(title)
				.setContentText(text)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(contentIntent)
				.setAutoCancel(true);

		// The id is the one VLViewStartActivity cancels on a launch from the notification.
		nm.notify(R.string.app_name, builder.build());
	}
}
