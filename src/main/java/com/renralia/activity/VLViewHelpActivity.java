/*
 * Help menu with four buttons (play explanation, FAQ, inquiry and home) that shows pressed-state
 * feedback on touch. On click it plays a sound and opens the matching screen before finishing.
 * Subclasses provide the layout id. initActivity sets the listener fields before
 * initScreenDrawable finds each button by id and attaches them, and finishActivity releases the
 * buttons and clears the listeners. imageButton, buttonViewId and buttonDrawableId are parallel
 * arrays indexed alike, and BUTTON_HOME points into them.
 */
package com.renralia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncSendError;
import com.renralia.g.tokso.en.R;

import java.io.IOException;

/**
 * 画面：ヘルプ画面
 * 
 */
public abstract class VLViewHelpActivity extends AppKoiGame {
	/** 画面名 */
	private static final String VIEW_NAME = "ヘルプ画面";

	/**
	 * Touch listener from the base class; it is attached to all four buttons and cleared in
	 * finishActivity.
	 */
	private View.OnTouchListener buttonOnTouchListener = null;
	/** ボタン リスナ */
	private View.OnClickListener buttonOnClickListener = null;
	/** プレイの説明ボタン */
	private ImageButton buttonExplainPlaying = null;
	/** FAQボタン */
	private ImageButton buttonFAQ = null;
	/** お問い合わせボタン */
	private ImageButton buttonINQ = null;
	/** Homeボタン */
	private ImageButton buttonHome = null;

	/**
	 * Holds four nulls until initScreenDrawable stores the views found in the layout, in the order
	 * of buttonViewId.
	 */
	private final ImageButton[] imageButton = { buttonExplainPlaying, buttonFAQ, buttonINQ, buttonHome };

	/** ボタン：ビュー ID */
	private final int[] buttonViewId = { R.id.buttonExplainPlaying, R.id.buttonFaq, R.id.buttonInq, R.id.buttonHome };

	/**
	 * Normal image for each button, in the same order as buttonViewId; the pressed image is
	 * derived from these on touch.
	 */
	private final int[] buttonDrawableId = { R.drawable.button_help_howto, R.drawable.button_help_faq, R.drawable.button_help_inq, R.drawable.button_home };

	/**
	 * Index of the home button, the last entry in each array; it is the only button that gets the
	 * large animations.
	 */
	private static final int BUTTON_HOME = 3;

	@Override
	protected String getBgmName() {
		return "bgm01";
	}

	/**
	 * タッチアクション
	 * 
	 * @param v イベント ビュー
	 * @param action タッチ イベント
	 */
	@Override
	public void touchAction(View v, MotionEvent action) {
		// ホームボタン処理
		if (v == this.imageButton[BUTTON_HOME]) {
			// ACTION_DOWN shows the pressed bitmap and ACTION_UP restores the normal one; other
			// actions leave the button as it is.
			if (action.getAction() == MotionEvent.ACTION_DOWN) {
				// 画像差し替え
				Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(), this.buttonDrawableId[BUTTON_HOME]));
				((ImageButton) v).setImageBitmap(onBitmap);
				// アニメーション生成
				Animation btn_effect_start = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_large);
				v.startAnimation(btn_effect_start);
			} else if (action.getAction() == MotionEvent.ACTION_UP) {
				// 画像差し替え
				Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), this.buttonDrawableId[BUTTON_HOME]);
				((ImageButton) v).setImageBitmap(normalBitmap);
				// アニメーション生成
				Animation btn_effect_end = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_large);
				v.startAnimation(btn_effect_end);
			}
			// その他ボタン処理
		} else if (((ImageButton) v).getDrawable() != null) {
			// The remaining buttons are matched by identity to find their index. For example,
			// touching the FAQ view gives i = 1, so button_help_faq supplies the image and the
			// small animations play.
			int length = this.imageButton.length;
			for (int i = 0; i < length; i++) {
				if (v == this.imageButton[i] && ((ImageButton) v).getDrawable() != null) {
					if (action.getAction() == MotionEvent.ACTION_DOWN) {
						// 画像差し替え
						Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(), this.buttonDrawableId[i]));
						((ImageButton) v).setImageBitmap(onBitmap);
						// アニメーション生成
						Animation btn_effect_start = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_small);
						v.startAnimation(btn_effect_start);
					} else if (action.getAction() == MotionEvent.ACTION_UP) {
						// 画像差し替え
						Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), this.buttonDrawableId[i]);
						((ImageButton) v).setImageBitmap(normalBitmap);
						// アニメーション生成
						Animation btn_effect_end = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_small);
						v.startAnimation(btn_effect_end);
					}
				}
			}
		}
	}

	/**
	 * クリックアクション
	 * 
	 * @param v イベント ビュー
	 */
	@Override
	public void clickAction(View v) {
		// 画面遷移
		this.moveNextActivity(v);
	}

	/**
	 * 画面ID取得
	 * 
	 * @return 画面ID
	 */
	abstract protected int getLayoutId();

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
	 * 画面初期設定
	 * 
	 */
	@Override
	protected void initActivity() {
		// 設定
		this.initSetting();

		// 初期描画
		this.initScreenDrawable();
	}

	/**
	 * 画面事後処理
	 * 
	 */
	@Override
	protected void finishActivity() {
		// ビューリソース破棄
		ApiUtility.cleanupView(this.imageButton);
		// リスナ破棄
		this.buttonOnTouchListener = null;
		this.buttonOnClickListener = null;

		// ガベージコレクション
		System.gc();
	}

	/**
	 * 画面遷移
	 * 
	 * @param v イベント ビュー
	 */
	protected void moveNextActivity(View v) {
		Intent intent = null;
		// Home plays se_02 and the other three buttons play se_01. A sound that fails to start is
		// only logged, and navigation still happens.
		switch (v.getId()) {
		case R.id.buttonHome: // ホームへ
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02");
			} catch (IOException e) {
				FuncSendError.writeLog(this.getApplicationContext(), e);
			}
			intent = ViewEnum.HOME.getIntent(getApplicationContext());
			break;
		case R.id.buttonExplainPlaying: // 説明画面へ
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
			} catch (IOException e) {
				FuncSendError.writeLog(this.getApplicationContext(), e);
			}
			intent = ViewEnum.EXPLAIN_PLAYING.getIntent(getApplicationContext());
			break;
		case R.id.buttonFaq: // よくある質問画面へ
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
			} catch (IOException e) {
				FuncSendError.writeLog(this.getApplicationContext(), e);
			}
			intent = ViewEnum.FAQ.getIntent(getApplicationContext());
			break;
		case R.id.buttonInq: // お問い合わせ画面へ
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
			} catch (IOException e) {
				FuncSendError.writeLog(this.getApplicationContext(), e);
			}
			intent = ViewEnum.INQUIRE.getIntent(getApplicationContext());
			break;
		}
		// Activityの起動
		startActivity(intent);
		// 画面終了
		finish();
	}

	/** 初期化 */
	protected void initSetting() {
		// リスナ取得
		this.buttonOnTouchListener = this.getButtonOnTouchListener();
		this.buttonOnClickListener = this.getButtonOnClickListener();
	}

	/** 画面描画：初期化 */
	protected void initScreenDrawable() {
		int length = this.imageButton.length;
		for (int i = 0; i < length; i++) {
			// Relies on initSetting having run first, so that the listeners attached below are
			// already set.
			this.imageButton[i] = (ImageButton) findViewById(this.buttonViewId[i]);
			// リスナ設定
			this.imageButton[i].setOnClickListener(buttonOnClickListener);
			this.imageButton[i].setOnTouchListener(buttonOnTouchListener);
		}
	}
}
