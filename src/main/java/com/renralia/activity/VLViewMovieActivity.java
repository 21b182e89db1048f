/*
 * Plays the opening movie from the app's raw resources in a VideoView and then opens the title
 * screen. playBackMovie, called from initActivity, points the view at the resource, starts
 * playback once the player is prepared, and registers touch and completion listeners. When
 * playback completes, the saved init-movie flag is set to true and the screen moves on. A tap
 * skips the movie only if that flag is already true, as it is after an earlier showing that
 * completed. The video resumes when the window regains focus and pauses only when the screen is
 * off.
 */
package com.renralia.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.g.tokso.en.R;

/** 画面：ムービー */
public abstract class VLViewMovieActivity extends AppKoiGame {
	/** 画面名 */
	private static final String VIEW_NAME = "ムービー";

	/** Videoビュー */
	private VideoView videoView = null;

	/**
	 * 画面表示コールバック
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// フォーカスあり かつ Videoビュー生成済み の場合
		if (hasFocus && videoView != null) {
			// Resumes playback whenever the window regains focus, once playBackMovie has created
			// the view.
			videoView.start();
		}
	}

	/**
	 * 一時停止
	 */
	@Override
	public void pause() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Playback is paused only when the screen is off; while the screen stays on, the video
		// keeps running.
		boolean isScreenOn = pm.isScreenOn();
		// スクリーンオン でない かつ Videoビュー生成済み の場合
		if (!isScreenOn && videoView != null) {
			videoView.pause();
		}
	}

	/**
	 * 画面名取得
	 * 
	 * @return 画面名
	 */
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	/**
	 * 画面ID取得
	 * 
	 * @return 画面ID
	 */
	abstract protected int getLayoutId();

	/**
	 * ＢＧＭ取得
	 * 
	 * ムービー のためＢＧＭ再生なし
	 * 
	 * @return ＢＧＭ
	 */
	@Override
	protected String getBgmName() {
		return null;
	}

	/**
	 * 画面：初期化
	 */
	@Override
	protected void initActivity() {
		// ムービー
		this.playBackMovie();
	}

	/**
	 * 画面：事後処理
	 */
	@Override
	protected void finishActivity() {
		// ビューリソース破棄
		ApiUtility.cleanupView(this.videoView);
		// 変数破棄
		this.videoView = null;

		// ガベージコレクション
		System.gc();
	}

	/**
	 * 画面遷移
	 */
	protected void moveNextActivity() {
		// Shared by the tap path and the completion path; finishing removes this screen, so going
		// back does not return to the movie.
		Intent intent = ViewEnum.TITLE.getIntent(getApplicationContext());
		startActivity(intent);
		finish();
	}

	/**
	 * タッチアクション
	 * 
	 * @param v イベント ビュー
	 * @param action タッチ イベント
	 */
	@Override
	public void touchAction(View v, MotionEvent action) {
	}

	/**
	 * クリックアクション
	 * 
	 * @param v イベント ビュー
	 */
	@Override
	public void clickAction(View v) {
	}

	/**
	 * ムービー再生
	 */
	protected void playBackMovie() {
		ApiTraceLog.LogD(getApplicationContext(), "ムービー ：playBackMovie：START");

		// ==== VideoView Control
		videoView = (VideoView) findViewById(R.id.titlevideoView1); // リソースからVideoViewを取得
		if (!videoView.isPlaying()) { // 状態 再生中 でない場合、ムービー再生
			videoView.setVisibility(View.VISIBLE); // 再生場所を表示
			StringBuffer sb = new StringBuffer();
			sb.append("android.resource://");
			sb.append(getApplicationContext().getPackageName());
			sb.append("/");
			sb.append(R.raw.tokso_op_01); // リソース
			String filePathVideo = sb.toString();
			videoView.setVideoURI(Uri.parse(filePathVideo));
			videoView.requestFocus();
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					videoView.start();
					ApiTraceLog.LogD(getApplicationContext(), "OPMovie START");
				}
			});
		}

		// ==== Movie event
		// 画面タップ時、再生中Movieを停止し、タイトル画面へ遷移
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (ApiPreferences.loadInitMovieFlg(getApplicationContext())) {
						videoView.stopPlayback();
						ApiTraceLog.LogD(getApplicationContext(), "OPMovie ONKEYDOWN");
						moveNextActivity();
					}
					break;
				}
				// Returning false leaves the touch unconsumed, including a tap that skipped the
				// movie.
				return false;
			}
		});

		// 再生完了時
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				ApiTraceLog.LogD(getApplicationContext(), "OPMovie END");
				// 初期ムービーフラグ更新
				ApiPreferences.saveInitMovieFlg(getApplicationContext(), true);

				// タイトル画面へ遷移
				moveNextActivity();
			}
		});

		ApiTraceLog.LogD(getApplicationContext(), "ムービー ：playBackMovie：END");
	}
}
