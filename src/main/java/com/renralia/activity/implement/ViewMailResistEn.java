/*
 * Lets the user type a mail address and set two subscription checkboxes, saving them locally,
 * while four image buttons lead to other screens. initSetting starts menu BGM and fetches the
 * listeners before initScreenDrawable binds the views, fills the imageButton array and stores the
 * EditText in a static field. clickAction sends every click to moveNextActivity. There the send
 * button runs mailRegist, which refuses an address containing characters that take more than one
 * byte. A refused address gets a tinted field and an error dialog; otherwise the address and flags
 * are saved and the home screen opens.
 */
package com.renralia.activity.implement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.renralia.activity.VLViewMailRegisterActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;

import java.io.IOException;

/*
 * メールアドレス入力画面(Activity)
 */
public class ViewMailResistEn extends VLViewMailRegisterActivity {

	/** ButtonReturnインデックス */
	private static final int BUTTON_RETURN = 0;
	/** ButtonSendMailインデックス */
	private static final int BUTTON_SEND_MAIL = 1;
	/** ButtonPrivacyインデックス */
	private static final int BUTTON_PRIVACY = 2;
	/** ButtonHomeインデックス */
	private static final int BUTTON_HOME = 3;
	/** ボタン制御用リスナ */
	private View.OnTouchListener buttonOnTouchListener = null;
	/** ボタン制御用リスナ */
	private View.OnClickListener buttonOnClickListener = null;
	/** 戻るボタン */
	private ImageButton buttonReturn = null;
	/** 送信ボタン */
	private ImageButton buttonSendMail = null;
	/** メールアドレス入力用テキスト */
	private static EditText mailAddressEditText = null;
	/** メールマガジンチェックボックス */
	private CheckBox mailManagineCheckBox = null;
	/** キャラクターメールチェックボックス */
	private CheckBox charaMailCheckBox = null;
	/** 共通情報利用規約同意画面ボタン */
	private ImageButton buttonPrivacy = null;
	/** ホーム画面へボタン */
	private ImageButton buttonHome = null;
	/** buttonReturn、buttonSendMail、buttonPrivacy、buttonHomeのまとめ */
	private final ImageButton[] imageButton = {buttonReturn, buttonSendMail, buttonPrivacy, buttonHome};
	/** buttonReturn、buttonSendMail、buttonPrivacy、buttonHome画像情報箱 */
	private final int[] buttonDrawableId = {
			R.drawable.button_back,
			R.drawable.button_change,
			R.drawable.button_privacy,
			R.drawable.button_home
	};
	/** デバッグ用画面名 */
	private static final String VIEW_NAME = "メールアドレス入力画面";

	/**
	 * initActivity must run before any input, because the listeners, the imageButton slots and the
	 * static EditText are set only there.
	 */
	@Override
	public void create(Bundle savedInstanceState) {
		// 各種設定・画面の初期化を行う
		this.initActivity();
	}

	@Override
	public void destroy() {
        // 破棄処理
		this.finishActivity();
	}

	/**
	 * Looks up the slot of v to choose its resource from buttonDrawableId, so that array's order
	 * must match the index constants 0 to 3. DOWN shows the derived pressed bitmap with a start
	 * animation, and UP reloads the resource bitmap with an end animation. Return and home get the
	 * large variants; send and privacy get the small ones.
	 */
	@Override
	public void touchAction(View v, MotionEvent action) {
		int count_image_button = this.imageButton.length;
		for (int i = 0; i < count_image_button; i++) {
			// A view outside the array, or one whose drawable is null, is ignored.
			if (v == this.imageButton[i] && ((ImageButton)v).getDrawable() != null) {
				int buttonResourceDrawable = this.buttonDrawableId[i];
				if (action.getAction() == MotionEvent.ACTION_DOWN) {
					Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(this.getApplicationContext(), buttonResourceDrawable));
					((ImageButton)v).setImageBitmap(onBitmap);
					int idEffect = R.anim.button_effect_start_small;
					if (v == this.imageButton[BUTTON_RETURN] || v == this.imageButton[BUTTON_HOME]) {
						idEffect = R.anim.button_effect_start_large;
					}
		            Animation btn_effect_start = AnimationUtils.loadAnimation(this.getApplicationContext(), idEffect);
		            v.startAnimation(btn_effect_start);
				} else if(action.getAction() == MotionEvent.ACTION_UP) {
					Bitmap normalBitmap = ApiBitmapByte.getBitmap(this.getApplicationContext(), buttonResourceDrawable);
					((ImageButton)v).setImageBitmap(normalBitmap);
					int idEffect = R.anim.button_effect_end_small;
					if (v == this.imageButton[BUTTON_RETURN] || v == this.imageButton[BUTTON_HOME]) {
						idEffect = R.anim.button_effect_end_large;
					}
		            Animation btn_effect_end = AnimationUtils.loadAnimation(this.getApplicationContext(), idEffect);
		            v.startAnimation(btn_effect_end);
				}
			}
		}
	}

	/**
	 * The checkboxes are made clickable and still routed through moveNextActivity, where no case
	 * matches them, so they only toggle.
	 */
	@Override
	public void clickAction(View v) {
		/*
		 * メールマガジン か キャラクターメール のチェックボックスに限り
		 * タッチ反応フラグをONにする.
		 */
		if (v.getId() == R.id.mailMagagineCheckBox || v.getId() == R.id.charaMailCheckBox) {
			v.setClickable(true);
		}
		this.moveNextActivity(v);
	}

	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_sign_up_mail_en;
	}

	/**
	 * initSetting runs first so the listeners exist when initScreenDrawable attaches them.
	 */
	@Override
	protected void initActivity() {
		// ボタン設定
		initSetting();
		// 画面の描画を行う
		initScreenDrawable();
	}

	@Override
	protected void finishActivity() {
		// The EditText is static: it is cleared only while it is still this screen's view, since
		// a newer screen may have bound its own.
		if (mailAddressEditText != null && mailAddressEditText.getContext() == this) {
			mailAddressEditText = null;
		}
		// Releases the four buttons through the array, nulls both checkbox fields, then drops the
		// listeners and requests a collection.
		ApiUtility.cleanupView(this.imageButton);
		ApiUtility.cleanupView(this.mailManagineCheckBox);
		this.mailManagineCheckBox = null;
		ApiUtility.cleanupView(this.charaMailCheckBox);
		this.charaMailCheckBox = null;

		this.buttonOnTouchListener = null;
		this.buttonOnClickListener = null;

		System.gc();
	}

	/**
	 * 次のアクティビティに移動.
	 * @param v
	 */
	protected void moveNextActivity(View v) {
		// 返却用アクティビティ
		Intent intent = null;
		switch (v.getId()) {
		case R.id.buttonReturn:
			try {
				ApiMediaMgr.startSoundEffect(this.getApplicationContext(), "se_02");
			} catch (IOException e) {
        		FuncSendError.writeLog(this.getApplicationContext(), e);
			}
	        // 設定画面へ遷移
        	intent = ViewEnum.SETTING.getIntent(this.getApplicationContext());
			break;
		// 送信画面へボタンが選択された時
		case R.id.buttonSendMail:
			// ボタンがクリック可能である時のみ処理を行う
			if (v.isClickable()) {
				// A failing sound effect is logged and does not stop the registration below.
				try {
					ApiMediaMgr.startSoundEffect(this.getApplicationContext(), "se_01");
				} catch (IOException e) {
					FuncSendError.writeLog(this.getApplicationContext(), e);
				}
				// メールアドレス登録
				if (!mailRegist(mailAddressEditText.getText().toString())) {
					// メールアドレスが不正だった場合
					ApiCreateDialog.showOneButtonDialog(
							this,
							define.INCORRECT_MAIL_MSG,
							define.COMMON_OK,
							new ShowWrongMailDialogOnClickListener(v)
					);
					// An address that fails the check shows the error dialog and returns with no
					// Intent, so the user stays on this screen to correct the field.
					return;
				}
	        	// ホーム画面へ遷移
	        	intent = ViewEnum.HOME.getIntent(this.getApplicationContext());
			}
			// Reached with the HOME intent after a successful save, or with null when the button
			// was not clickable.
			break;
		// プライバシーボタンが選択された時
		case R.id.buttonPrivacy:
			try {
				ApiMediaMgr.startSoundEffect(this.getApplicationContext(), "se_01");
			} catch (IOException e) {
				FuncSendError.writeLog(this.getApplicationContext(), e);
			}
        	intent = ViewEnum.PERSONAL_INFO.getIntent(this.getApplicationContext());
        	// 共通情報利用規約画面では呼び出し元画面のIDを渡す。
        	intent.putExtra("put_extra_personal_info_back", "mail_setting");
        	break;
		// ホーム画面ボタンが選択された時
		case R.id.buttonHome:
			try{
				ApiMediaMgr.startSoundEffect(this.getApplicationContext(), "se_02");
			} catch (IOException e) {
				FuncSendError.writeLog(this.getApplicationContext(), e);
			}
        	// ホーム画面へ遷移
			intent = ViewEnum.HOME.getIntent(this.getApplicationContext());
			break;
		default:
			break;
		}
        // A click that chose no screen (a checkbox, or the send button while not clickable) keeps
        // this one open.
        if (intent == null) {
        	return;
        }
        // 次の画面へ遷移
        this.startActivity(intent);
        // Every other branch starts the chosen screen and closes this one.
        this.finish();
	}

	/**
	 * BGM再生とボタン用リスナの取得.
	 */
	protected void initSetting() {
		try {
			// Menu BGM starts with the screen; if it fails, the error is logged and listener setup
			// continues.
			ApiMediaMgr.startMenuModeBGM(this.getApplicationContext(), "bgm01");
		} catch (IOException e) {
    		FuncSendError.writeLog(this.getApplicationContext(), e);
		}
		this.buttonOnTouchListener = getButtonOnTouchListener();
		this.buttonOnClickListener = getButtonOnClickListener();
	}

	/**
	 * Drawableの初期化を行う.
	 */
	protected void initScreenDrawable() {
		// 戻るボタン
		this.buttonReturn = (ImageButton) this.findViewById(R.id.buttonReturn);
		this.imageButton[BUTTON_RETURN] = this.buttonReturn;
		this.buttonReturn.setOnClickListener(this.buttonOnClickListener);
		this.buttonReturn.setOnTouchListener(this.buttonOnTouchListener);

		// メールアドレス表示テキスト設定
		mailAddressEditText = (EditText) this.findViewById(R.id.mailAddressEditText);
		// The static field now points at this instance's EditText, replacing any earlier one. It
		// is prefilled with the saved address, so resubmitting it unchanged keeps it.
		mailAddressEditText.setText(ApiPreferences.loadMailAddress(this.getApplicationContext()));

		// キャラクターメールチェックボックス設定
		this.charaMailCheckBox = (CheckBox) this.findViewById(R.id.charaMailCheckBox);
		this.charaMailCheckBox.setChecked(ApiPreferences.loadCharaMailFlag(this.getApplicationContext()));

		// メールマガジンチェックボックス設定
		this.mailManagineCheckBox = (CheckBox) this.findViewById(R.id.mailMagagineCheckBox);
		this.mailManagineCheckBox.setChecked(ApiPreferences.loadMailMagagineFlag(this.getApplicationContext()));

		// プライバシーボタン設定
		this.buttonPrivacy = (ImageButton) this.findViewById(R.id.buttonPrivacy);
		this.imageButton[BUTTON_PRIVACY] = this.buttonPrivacy;
		this.buttonPrivacy.setOnClickListener(this.buttonOnClickListener);
		this.buttonPrivacy.setOnTouchListener(this.buttonOnTouchListener);
		// 送信ボタン設定
		this.buttonSendMail = (ImageButton) this.findViewById(R.id.buttonSendMail);
		this.imageButton[BUTTON_SEND_MAIL] = this.buttonSendMail;
		this.buttonSendMail.setOnClickListener(this.buttonOnClickListener);
		this.buttonSendMail.setOnTouchListener(this.buttonOnTouchListener);
		// ホーム画面ボタン設定
		this.buttonHome = (ImageButton) this.findViewById(R.id.buttonHome);
		this.imageButton[BUTTON_HOME] = this.buttonHome;
		this.buttonHome.setOnClickListener(this.buttonOnClickListener);
		this.buttonHome.setOnTouchListener(this.buttonOnTouchListener);
	}

	/**
	 * メールアドレス登録処理.
	 * @param mailAddress
	 * @return boolean 登録の成否
	 */
	private boolean mailRegist(String mailAddress) {
		// Starts as success and is cleared only by the multibyte check below.
		boolean registFlag = true;
		// Compares the byte count in the default charset (UTF-8 on Android) with the char count.
		// For example, "abc" gives 3 bytes for 3 chars and passes, while "abé" gives 4 bytes for 3
		// chars and fails. An empty string gives 0 and 0, so it passes.
		if (mailAddress.getBytes().length != mailAddress.length()) {
			// 入力欄の背景をエラー表示にする
			Drawable drawable = getResources().getDrawable(R.drawable.round_corner);
			// SRC_IN tints only the drawable's opaque area with input_error_color, so the rounded
			// shape is kept but takes the error colour.
			drawable.setColorFilter(getResources().getColor(R.color.input_error_color), PorterDuff.Mode.SRC_IN);
			mailAddressEditText.setBackgroundDrawable(drawable);
			// マルチバイト文字を含む場合は登録不可とする
			registFlag = false;
		} else {
			// 入力欄の背景を元に戻す
			mailAddressEditText.setBackgroundDrawable(null);
			// メールマガジンチェックボックスの状態取得
			boolean isChecked = mailManagineCheckBox.isChecked();
			// キャラクターメールチェック状態取得
			boolean isCharaChecked = charaMailCheckBox.isChecked();
			// メールマガジン登録状態保存
			ApiPreferences.saveMailMagagineFlag(this.getApplicationContext(), isChecked);
			// キャラクターメール登録状態保存
			ApiPreferences.saveCharaMailFlag(this.getApplicationContext(), isCharaChecked);
			// メールアドレス登録状態保存
			ApiPreferences.saveMailAddress(this.getApplicationContext(), mailAddress);
			// 初回のメールアドレス入力をしたフラグを設定
			ApiPreferences.saveInitMailAddressFlag(this.getApplicationContext(), true);
		}
		// On success, all four preferences are saved before returning, and the caller then moves
		// to the home screen.
		return registFlag;
	}

}
