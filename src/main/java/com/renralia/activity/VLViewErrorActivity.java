/*
 * Shows a single contact button on an error screen; pressing it plays a sound effect and moves to
 * the inquiry screen, and this screen then finishes. initActivity first takes the listeners from
 * the base class, then looks up the button in the layout and attaches them, so the listener fields
 * must be set before the lookup loop runs. imageButton, buttonViewId and buttonDrawableId are
 * parallel arrays, and index i in each refers to the same button. finishActivity releases the
 * button and drops the listeners, and finishIncludeUnity also ends the whole process.
 */
package com.renralia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncSendError;
import com.renralia.g.tokso.en.R;

import java.io.IOException;

public class VLViewErrorActivity extends AppKoiGame {
	/** 画面名 */
	private static final String VIEW_NAME = "エラー画面";

	/**
	 * Touch listener taken from the base class in initSetting and attached to every button; it is
	 * set back to null in finishActivity.
	 */
	private View.OnTouchListener buttonOnTouchListener = null;
	/** ボタン リスナ */
	private View.OnClickListener buttonOnClickListener = null;
	/** コンタクトボタン */
	private ImageButton buttonContact = null;

	/** イメージ ボタン */
	private final ImageButton[] imageButton = { buttonContact };

	/** ボタン：ビュー ID */
	private final int[] buttonViewId = { R.id.buttonContact };
	/** ボタン：リソース ID */
	private final int[] buttonDrawableId = { R.drawable.button_contactus };

	@Override
	public void create(Bundle savedInstanceState) {
		// 画面初期設定
		this.initActivity();
	}

	@Override
	public void destroy() {
		// 画面破棄
		this.finishActivity();
	}

	/**
	 * 画面表示コールバック
	 */
	@Override
	protected void windowFocus(boolean hasFocus) {
		// フォーカスあり の場合
		if (hasFocus) {
			// 再生ファイルを停止～リソース破棄
			ApiMediaMgr.stopMenuModeBGM();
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
	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_error;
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
	 * タッチアクション
	 * 
	 * @param v イベント ビュー
	 * @param action タッチ イベント
	 */
	@Override
	public void touchAction(View v, MotionEvent action) {
		// Finds which entry of imageButton was touched so that the same index selects its
		// drawable, and skips buttons without a drawable. On ACTION_DOWN the image is swapped for
		// the pressed variant built by ApiCreateWiget.getOnButton and the start animation plays.
		// On ACTION_UP the plain bitmap and the end animation are restored, and other actions
		// change nothing.
		int length = this.imageButton.length;
		for (int i = 0; i < length; i++) {
			if (v == this.imageButton[i] && ((ImageButton) v).getDrawable() != null) {
				if (action.getAction() == MotionEvent.ACTION_DOWN) {
					// 画像差し替え
					Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(), this.buttonDrawableId[i]));
					((ImageButton) v).setImageBitmap(onBitmap);
					// アニメーション生成
					int animId = R.anim.button_effect_start_small;
					v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), animId));
				} else if (action.getAction() == MotionEvent.ACTION_UP) {
					// 画像差し替え
					Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), this.buttonDrawableId[i]);
					((ImageButton) v).setImageBitmap(normalBitmap);
					// アニメーション生成
					int animId = R.anim.button_effect_end_small;
					v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), animId));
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
	 * 画面終了
	 */
	@Override
	protected void finishIncludeUnity() {
		// Runs the base-class finish first; System.exit(0) then terminates the app process.
		super.finishIncludeUnity();

		// 終了
		System.exit(0);
	}

	@Override
	protected String getBgmName() {
		return "bgm01";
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
			// The array starts with a null entry because buttonContact is still null when the
			// array is built, so this slot is filled from the layout here.
			this.imageButton[i] = (ImageButton) findViewById(this.buttonViewId[i]);
			// リスナ設定
			this.imageButton[i].setOnClickListener(buttonOnClickListener);
			this.imageButton[i].setOnTouchListener(buttonOnTouchListener);
		}
	}

	/**
	 * 画面遷移
	 * 
	 * @param v イベント ビュー
	 */
	protected void moveNextActivity(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// Only the contact button leads anywhere. A failure to start the sound is logged and does
		// not stop the move to the inquiry screen.
		case R.id.buttonContact:
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
			} catch (IOException e) {
				FuncSendError.writeLog(this.getApplicationContext(), e);
			}
			// お問い合わせ画面へ
			intent = ViewEnum.INQUIRE.getIntent(getApplicationContext());
			break;
		// 現状処理なし
		default:
			break;
		}
		//Activityの起動
		startActivity(intent);
		// 画面終了
		finish();
	}
}
