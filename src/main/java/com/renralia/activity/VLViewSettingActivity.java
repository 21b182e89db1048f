/*
 * Settings menu with four image buttons: data transfer, name change, mail setting and return home.
 * initActivity fetches the shared listeners and then binds each button by its view id. Touches
 * swap the button bitmap between pressed and normal and play a grow or shrink animation, large for
 * home and small for the rest. A click plays a sound effect, opens the matching screen and
 * finishes this one. The three parallel arrays are matched by index, so their order must stay
 * aligned.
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
 * 「設定画面」Activity.
 */
public abstract class VLViewSettingActivity extends AppKoiGame {
	/**
	 * 引継ぎボタンの初期化.
	 */
	private ImageButton buttonTakeOverPlayData = null;

	/**
	 * 主人公名設定ボタンの初期化.
	 */
	private ImageButton buttonChangePlayName = null;

	/**
	 * プレイヤーメール設定ボタンの初期化.
	 */
	private ImageButton buttonMailSetting = null;

	/**
	 * ホーム位置へ戻る画像ボタンの初期化.
	 */
	private ImageButton buttonToMenuTop = null;

	/**
	 * ボタンアクション.
	 */
	private View.OnTouchListener buttonOnTouchListener = null;

	/**
	 * ボタンアクション.
	 */
	private View.OnClickListener buttonOnClickListener = null;

	/**
	 * 画像ボタン用定数(ホームへ戻る).
	 */
	private static final int BUTTON_HOME = 3;

	/**
	 * ボタン配列情報.
	 */
	private final ImageButton imageButton[] = {
			buttonTakeOverPlayData,
			buttonChangePlayName,
			buttonMailSetting,
			buttonToMenuTop};

	/**
	 * ボタン配列ViewID.
	 */
	private final int buttonViewId[] = {
			R.id.takeOverPlayData,
			R.id.changePlayName,
			R.id.mailSetting,
			R.id.buttonHome};

	/**
	 * ボタン配列DrawableID.
	 */
	private final int buttonDrawableId[] = {
			R.drawable.button_setting_data,
			R.drawable.button_setting_name,
			R.drawable.button_setting_mail,
			R.drawable.button_home};

	/**
	 * このクラスの画面名.<br>
	 * Debug用。
	 */
	private static final String VIEW_NAME = "設定画面";

	/**
	 * The layout must contain all four ids in buttonViewId, because initScreenDrawable looks each
	 * one up.
	 */
	@Override
	protected abstract int getLayoutId();

	@Override
	protected String getBgmName() {
		// The same menu track as the road-map screens.
		return "bgm01";
	}

	@Override
	public void touchAction(View v, MotionEvent action) {

		// Compares by reference against slot 3 of imageButton. Slot 3 holds the view bound from
		// R.id.buttonHome, and buttonDrawableId[3] is button_home.
		if (v == imageButton[BUTTON_HOME]) {
			// Any other action, such as a move or cancel, leaves the image and animation
			// unchanged.
			if (action.getAction() == MotionEvent.ACTION_DOWN) {
				// タッチが入ったときに画像を変える
				Bitmap onButton = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(), buttonDrawableId[BUTTON_HOME]));
				((ImageButton) v).setImageBitmap(onButton);
				// The home button uses the large animation set, while every other button uses the
				// small one.
				Animation btn_effect_start = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_large);
				v.startAnimation(btn_effect_start);
			} else if (action.getAction() == MotionEvent.ACTION_UP) {
				// タッチを離したときに画像を変える
				Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), buttonDrawableId[BUTTON_HOME]);
				((ImageButton) v).setImageBitmap(normalBitmap);
				// Reloading the plain drawable restores the unpressed look that the ACTION_DOWN
				// branch replaced.
				Animation btn_effect_end = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_large);
				v.startAnimation(btn_effect_end);
			}
		} else  {
			// ボタンに画像がセットされている場合のみ
			if (((ImageButton) v).getDrawable() != null) {
				// ボタンの数だけループ
				for (int i = 0, size = imageButton.length; i < size; i++) {
					// タッチされたボタンが繰り返し処理のボタンと合致し、且つボタンに画像がある場合
					if (v == imageButton[i] && ((ImageButton) v).getDrawable() != null) {
							// Finding index i selects the matching drawable. For example, touching
							// the mail button gives i = 2, which yields button_setting_mail. Home
							// never reaches here, because the first branch handles it.
							if (action.getAction() == MotionEvent.ACTION_DOWN) {
								// タッチが入ったときに画像を変える
								Bitmap onButton = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(), buttonDrawableId[i]));
								((ImageButton) v).setImageBitmap(onButton);
								// The small animation is used for the three setting buttons.
								Animation btn_effect_start = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_small);
								v.startAnimation(btn_effect_start);
							} else if (action.getAction() == MotionEvent.ACTION_UP) {
								// タッチを離したときに画像を変える
								Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), buttonDrawableId[i]);
								((ImageButton) v).setImageBitmap(normalBitmap);
								Animation btn_effect_end = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_small);
								v.startAnimation(btn_effect_end);
							}

					}
				}
			}
		}

	}

	@Override
	public void clickAction(View v) {
		// Every click goes through moveNextActivity, which decides the target from the view id.
		moveNextActivity(v);
	}

	/**
	 * @see com.renralia.activity.AppKoiGame#getViewName()
	 */
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	/**
	 * AbstructView用メソッド上書き.<br>
	 */
	@Override
	protected void initActivity() {
		/*
		 * 初期設定.
		 */
		initSetting();

		/*
		 * 画面表示の設定.
		 */
		initScreenDrawable();

	}

	/**
	 * AbstructView用メソッド上書き.<br>
	 */
	@Override
	protected void finishActivity() {

		/*
		 * ImageView関連の解放.
		 */
		ApiUtility.cleanupView(imageButton);

		/*
		 * Listenerの解放.
		 */
		buttonOnTouchListener = null;
		// The buttons were registered with these listeners; clearing the fields only drops this
		// class's own references.
		buttonOnClickListener = null;

		// This is only a collection hint to the VM.
		System.gc();
	}

	/**
	 * moveNextActivity.
	 *
	 * @param v v
	 */
	protected void moveNextActivity(final View v) {

		// Each case of the switch assigns the intent for its own button.
		Intent intent = null;

		// Forward screens play "se_01", and the home button plays "se_02".
		switch(v.getId()){

			case R.id.takeOverPlayData:
				// A failed sound effect is only logged, and navigation continues.
				try {
					ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				intent = ViewEnum.TRANSFER.getIntent(getApplicationContext());
				break;

			case R.id.changePlayName:
				try {
					ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				intent = ViewEnum.NAME_RESIST.getIntent(getApplicationContext());
				// This is the only branch that adds an extra: the value 2 under
				// "put_extra_change_name_bar".
				intent.putExtra("put_extra_change_name_bar", 2);
				break;

			case R.id.mailSetting:
				try {
					ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				intent = ViewEnum.MAIL_RESIST.getIntent(getApplicationContext());
				break;

			case R.id.buttonHome:
				try {
					ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02");
				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				intent = ViewEnum.HOME.getIntent(getApplicationContext());
				break;

			default:
				break;

		}

		/*
		 * 次のActivityを開く.
		 */
		startActivity(intent);
		// Finishing right after starting the next screen removes settings from the back stack.
		finish();

	}

	/**
	 * 初期設定を行います.
	 * <b>備考：</b>各種ボタンのアクションを実装
	 */
	protected void initSetting() {
		/*
		 * ボタンアクションの取得.
		 */
		buttonOnTouchListener = getButtonOnTouchListener();
		// This must run before initScreenDrawable, which registers these listener fields on every
		// button.
		buttonOnClickListener = getButtonOnClickListener();
	}

	/**
	 * {@link Activity}クラスのViewの要素を初期化します.
	 * <b>備考：</b>各種ボタンを定義
	 */
	protected void initScreenDrawable() {

		// Fills the imageButton slots with views looked up by buttonViewId[i]; the separate button
		// fields are not assigned. touchAction relies on these slots when it matches a view.
		for (int i = 0, size = imageButton.length; i < size; i++) {
			// ボタンを設定ボタン情報と紐づける.
			imageButton[i] = ((ImageButton) findViewById(buttonViewId[i]));
			// ボタンにリスナを登録する.
			imageButton[i].setOnClickListener(buttonOnClickListener);
			imageButton[i].setOnTouchListener(buttonOnTouchListener);
		}
	}

}
