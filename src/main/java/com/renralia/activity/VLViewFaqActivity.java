/*
 * Screen with three buttons (return, other FAQ and home) that gives pressed-state feedback on
 * touch. On click it plays a sound and opens the help, other-FAQ or home screen, then finishes.
 * Subclasses supply only the layout id. initActivity loads the listeners before initScreenDrawable
 * looks up each button by id and attaches them, and finishActivity releases the buttons and clears
 * the listeners. imageButton, buttonViewId and buttonDrawableId are parallel arrays, and
 * BUTTON_RETURN and BUTTON_HOME index into them, so reordering one array means updating the others
 * and both constants.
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
 * 画面：よくある画面
 * 
 */
public abstract class VLViewFaqActivity extends AppKoiGame {
	/** 画面名 */
	private static final String VIEW_NAME = "よくある画面";

	/**
	 * Touch listener from the base class; it is set in initSetting, attached to every button and
	 * cleared in finishActivity.
	 */
	private View.OnTouchListener buttonOnTouchListener = null;
	/** ボタン リスナ */
	private View.OnClickListener buttonOnClickListener = null;
	/** 戻るボタン */
	private ImageButton buttonReturn = null;
	/** 他のよくある質問ボタン */
	private ImageButton buttonOtherFaq = null;
	/** Homeボタン */
	private ImageButton buttonHome = null;

	/**
	 * Starts as three nulls because the named button fields are null at construction;
	 * initScreenDrawable replaces each entry with the view found in the layout.
	 */
	private final ImageButton[] imageButton = { buttonReturn, buttonOtherFaq, buttonHome };

	/** ボタン：ビュー ID */
	private final int[] buttonViewId = { R.id.buttonReturnFaq, R.id.buttonInquire, R.id.buttonHome };
	/** ボタン：リソース ID */
	private final int[] buttonDrawableId = { R.drawable.button_back, R.drawable.button_help_otherfaq, R.drawable.button_home };

	/**
	 * Position of the return button in the parallel arrays; the return and home buttons get the
	 * large press animations.
	 */
	private static final int BUTTON_RETURN = 0;
	/**
	 * Position of the home button, the third entry, which matches R.id.buttonHome in buttonViewId.
	 */
	private static final int BUTTON_HOME = 2;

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
		// Return and home are checked first and use the large animations. Any other button with a
		// drawable falls through to the loop below, which uses the small animations. For example,
		// touching the other-FAQ view matches neither check, so the loop finds it at index 1 and
		// swaps in the pressed form of button_help_otherfaq.
		if (v == this.imageButton[BUTTON_RETURN]) {
			// ACTION_DOWN shows the pressed image built by ApiCreateWiget.getOnButton, and
			// ACTION_UP reloads the plain bitmap from the same drawable id; other actions such as
			// moves leave the button unchanged.
			if (action.getAction() == MotionEvent.ACTION_DOWN) {
				// 画像差し替え
				Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(), this.buttonDrawableId[BUTTON_RETURN]));
				((ImageButton) v).setImageBitmap(onBitmap);
				// アニメーション生成
				Animation btn_effect_start = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_large);
				v.startAnimation(btn_effect_start);
			} else if (action.getAction() == MotionEvent.ACTION_UP) {
				// 画像差し替え
				Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), this.buttonDrawableId[BUTTON_RETURN]);
				((ImageButton) v).setImageBitmap(normalBitmap);
				// アニメーション生成
				Animation btn_effect_end = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_large);
				v.startAnimation(btn_effect_end);
			}
		} else if (v == this.imageButton[BUTTON_HOME]) {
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
		} else if (((ImageButton) v).getDrawable() != null) {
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
		// Each branch plays a sound (se_02 for return, se_01 otherwise), logs an IOException
		// instead of aborting, and picks the target screen. The activity then starts that screen
		// and finishes.
		switch (v.getId()) {
		case R.id.buttonReturnFaq: // 戻る
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02");
			} catch (IOException e) {
				FuncSendError.writeLog(this.getApplicationContext(), e);
			}
			intent = ViewEnum.HELP.getIntent(getApplicationContext());
			break;
		case R.id.buttonInquire: // 他のよくある画面へ
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
			} catch (IOException e) {
				FuncSendError.writeLog(this.getApplicationContext(), e);
			}
			intent = ViewEnum.OTHER_FAQ.getIntent(getApplicationContext());
			break;

		case R.id.buttonHome: // Homeボタン
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
			} catch (IOException e) {
				FuncSendError.writeLog(this.getApplicationContext(), e);
			}
			intent = ViewEnum.HOME.getIntent(getApplicationContext());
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
			// initSetting must have run before this point, otherwise the listeners attached here
			// would still be null.
			this.imageButton[i] = (ImageButton) findViewById(this.buttonViewId[i]);
			// リスナ設定
			this.imageButton[i].setOnClickListener(buttonOnClickListener);
			this.imageButton[i].setOnTouchListener(buttonOnTouchListener);
		}
	}
}
