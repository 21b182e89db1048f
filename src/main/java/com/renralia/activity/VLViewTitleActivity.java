/*
 * Title screen base: a tap on the title background leads to the first download screen, while the
 * start image fades in on a loop. initActivity first takes the click listener, then startAnimation
 * attaches it to the background and starts the loop.
 */
package com.renralia.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.renralia.g.tokso.en.R;

/**
 * ゲーム起動画面のベースクラス
 * 
 */
public abstract class VLViewTitleActivity extends AppKoiGame {

	/**
	 * ビュー名称
	 */
	private static final String VIEW_NAME = "タイトルスクリーン画面";

	/**
	 * STARTテキストイメージの表示時間
	 */
	private static final int START_IMAGE_VIEW_DURATION = 2000;

	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	@Override
	protected String getBgmName() {

		return null;
	}

	/**
	 * クリックリスナークラスオブジェクト
	 */
	private View.OnClickListener imageOnClickListener = null;

	@Override
	protected void initActivity() {
		// The order matters: startAnimation attaches imageOnClickListener, which is still null
		// until initSetting sets it.
		this.initSetting();
		this.startAnimation();

	}

	@Override
	protected void finishActivity() {
		// The listener is dropped when the screen finishes; the background view may still hold it.
		this.imageOnClickListener = null;
		System.gc();

	}

	/**
	 * 次の画面へ遷移する
	 */
	protected void moveNextActivity() {
		// 初回ダウンロード画面へ
		Intent intent = ViewEnum.FIRST_DOWNLOAD.getIntent(getApplicationContext());
		startActivity(intent);
		// finish() removes the title screen, so back from the download screen does not return
		// here.
		finish();
	}

	@Override
	public void touchAction(View v, MotionEvent action) {
		/* クリックイベントのみ使うためNoop */
	}

	@Override
	public void clickAction(View v) {
		/* クリックイベントのみ使うため */
		this.moveNextActivity();
	}

	/**
	 * 初回起動時に行う設定等を適用する
	 */
	protected void initSetting() {
		this.imageOnClickListener = this.getButtonOnClickListener();
	}

	/**
	 * アニメーションを行う
	 */
	protected void startAnimation() {
		ImageView viewTitle = (ImageView) findViewById(R.id.titleBg);
		viewTitle.setOnClickListener(this.imageOnClickListener);

		final ImageView startImageView = (ImageView) findViewById(R.id.startImageView);
		// アニメーション
		final Animation fadeInFastLoop = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_in_fast_loop
				);

		fadeInFastLoop.setAnimationListener(
				new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					// When one fade ends, the same animation is started again 2000 ms later, so
					// the start image repeats for as long as the view exists.
					@Override
					public void onAnimationEnd(Animation animation) {
						// 指定秒数後にアニメーション再開
						Handler handler = new Handler();
						handler.postDelayed(
								new Runnable() {
									@Override
									public void run() {
										if (startImageView != null) {
											// 再び同じアニメーションを始める。
											startImageView.startAnimation(fadeInFastLoop);
										}
									}
								} , START_IMAGE_VIEW_DURATION);
					}
				});
		// アニメーション開始
		startImageView.startAnimation(fadeInFastLoop);
	}

	@Override
	protected abstract int getLayoutId();
}
