/*
 * Listens for the system-dialog close broadcast and, only when its reason is the home key, stops
 * the menu BGM and clears the running flag, so sound and flag do not outlive the app going to the
 * background.
 */
package com.renralia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renralia.function.FuncPushOpenResult;

/**
 * アプリケーション API<br>
 * ホームボタンブロードキャストレシーバー
 * 
 */
public class ApiBroadcastReceiver extends BroadcastReceiver
{
	/** システムダイアログを閉じた理由のキー */
	private static final String EXTRA_REASON = "reason";

	/** ホームボタンが押された理由 */
	private static final String REASON_HOME_KEY = "homekey";

	/**
	 * コンストラクタ
	 */
	public ApiBroadcastReceiver()
	{
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Both tests are needed because the same action carries other reasons, which are ignored;
		// a missing reason extra gives null and fails the equals check.
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
				&& REASON_HOME_KEY.equals(intent.getStringExtra(EXTRA_REASON)))
		{
			// ホームボタンを押した場合音楽を消す
			ApiMediaMgr.stopMenuModeBGM();
			// 実行中フラグを解除
			FuncPushOpenResult.setRunningFlag(context, false);
		}
	}
}
