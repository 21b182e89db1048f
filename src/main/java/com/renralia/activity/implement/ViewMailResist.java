/*
 * Shows the saved mail address read-only, with two subscription checkboxes and four image buttons,
 * and sends clicks either to other screens or to a mail app. Startup runs initSetting to fetch the
 * listeners, then initScreenDrawable, which binds the views and fills the imageButton array that
 * touchAction and finishActivity depend on. clickAction passes every click to moveNextActivity,
 * which picks an Intent from the view id; when that Intent is null, the screen stays open. The
 * send button opens a yes/no dialog, and choosing yes saves both checkbox states and starts an
 * ACTION_SENDTO intent.
 */
package com.renralia.activity.implement;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renralia.activity.VLViewMailRegisterActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDialogClickListener;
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
public class ViewMailResist extends VLViewMailRegisterActivity {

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
	/** buttonReturn、buttonSendMail、buttonPrivacy、buttonHomeの画像情報箱 */
	private final int[] buttonDrawableId = {
			R.drawable.button_back,
			R.drawable.button_change,
			R.drawable.button_privacy,
			R.drawable.button_home
	};
	/** デバッグ用画面名 */
	private static final String VIEW_NAME = "メールアドレス入力画面";

	/**
	 * initActivity must finish before any touch or click arrives, because the listeners and the
	 * imageButton slots that touchAction compares against are set only there.
	 */
	@Override
	public void create(Bundle savedInstanceState) {
		// 各種設定・画面の初期化を行う
		this.initActivity();
	}

	/**
	 * Delegates to finishActivity, which releases the views and listeners acquired in
	 * initActivity.
	 */
	@Override
	public void destroy() {
        // 破棄処理
		this.finishActivity();
	}

	/**
	 * On ACTION_DOWN the pressed button gets a highlighted bitmap and a press animation; on
	 * ACTION_UP the resource bitmap is restored and the release animation plays. Other actions,
	 * such as ACTION_MOVE, change nothing. Return and home use the large animations, and the
	 * remaining buttons use the small ones.
	 */
	@Override
	public void touchAction(View v, MotionEvent action) {
		// タッチイベント発生時にボタン画像とアニメーションを変更
		if (v == imageButton[BUTTON_RETURN]) {
			if (action.getAction() == MotionEvent.ACTION_DOWN) {
				// The DOWN image is derived by ApiCreateWiget.getOnButton from the same resource
				// bitmap that ACTION_UP reloads, so the button goes back to its exact resting
				// image.
				Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(this.getApplicationContext(), buttonDrawableId[BUTTON_RETURN]));
				((ImageButton)v).setImageBitmap(onBitmap);
				Animation btn_effect_start = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.button_effect_start_large);
				v.startAnimation(btn_effect_start);
			} else if(action.getAction() == MotionEvent.ACTION_UP) {
				Bitmap normalBitmap = ApiBitmapByte.getBitmap(this.getApplicationContext(), buttonDrawableId[BUTTON_RETURN]);
				((ImageButton)v).setImageBitmap(normalBitmap);
				Animation btn_effect_end = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.button_effect_end_large);
				v.startAnimation(btn_effect_end);
			}
		} else if (v == imageButton[BUTTON_HOME]) {
			if (action.getAction() == MotionEvent.ACTION_DOWN) {
				Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(this.getApplicationContext(), buttonDrawableId[BUTTON_HOME]));
				((ImageButton)v).setImageBitmap(onBitmap);
				Animation btn_effect_start = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.button_effect_start_large);
				v.startAnimation(btn_effect_start);
			} else if(action.getAction() == MotionEvent.ACTION_UP) {
				Bitmap normalBitmap = ApiBitmapByte.getBitmap(this.getApplicationContext(), buttonDrawableId[BUTTON_HOME]);
				((ImageButton)v).setImageBitmap(normalBitmap);
				Animation btn_effect_end = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.button_effect_end_large);
				v.startAnimation(btn_effect_end);
			}
		} else {
			// In practice only the send and privacy buttons reach this loop, since return and home
			// were matched above. A button with no drawable returns early, so no bitmap is pushed
			// onto an empty button.
			if (((ImageButton)v).getDrawable() == null) {
				return;
			}
			int count_image_button = this.imageButton.length;
			// Finds the slot index of v so that buttonDrawableId[i] gives its image; for example,
			// the send button at index 1 uses button_change. A view that is not in the array
			// matches no slot, and nothing happens.
			for (int i = 0; i < count_image_button; i++) {
				if (v == this.imageButton[i] && ((ImageButton)v).getDrawable() != null) {
					if (action.getAction() == MotionEvent.ACTION_DOWN) {
						Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(this.getApplicationContext(), buttonDrawableId[i]));
						((ImageButton)v).setImageBitmap(onBitmap);
			            Animation btn_effect_start = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.button_effect_start_small);
						v.startAnimation(btn_effect_start);
					} else if(action.getAction() == MotionEvent.ACTION_UP) {
						Bitmap normalBitmap = ApiBitmapByte.getBitmap(this.getApplicationContext(), buttonDrawableId[i]);
						((ImageButton)v).setImageBitmap(normalBitmap);
						Animation btn_effect_end = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.button_effect_end_small);
						v.startAnimation(btn_effect_end);
					}
				}
			}
		}
	}

	/**
	 * Makes the two checkboxes clickable again, then hands every click to moveNextActivity. A
	 * checkbox id matches no case there, so the screen stays open and only the checkbox toggles.
	 */
	@Override
	public void clickAction(View v) {
		/*
		 * メールマガジン か キャラクターメール のチェックボックスに限り
		 * タッチ反応フラグをONにする.
		 */
		if (v.getId() == R.id.charaMailCheckBox || v.getId() == R.id.mailMagagineCheckBox) {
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
		return R.layout.view_dl_sign_up_mail;
	}

	/**
	 * initSetting must run first, because initScreenDrawable attaches buttonOnTouchListener and
	 * buttonOnClickListener, which would otherwise still be null.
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
		// Cleans up all four buttons through the array filled in initScreenDrawable, then the
		// checkboxes, whose fields are nulled so the destroyed views are no longer held.
		ApiUtility.cleanupView(this.imageButton);
		ApiUtility.cleanupView(this.charaMailCheckBox);
		this.charaMailCheckBox = null;
		ApiUtility.cleanupView(this.mailManagineCheckBox);
		this.mailManagineCheckBox = null;

		this.buttonOnTouchListener = null;
		this.buttonOnClickListener = null;

		// Requests a collection after the view and listener references have been dropped.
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
				// A failing sound effect is only logged; the transition below still happens.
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
				// This branch runs only while the button is clickable; otherwise it breaks with a
				// null Intent and nothing happens.
				try {
					ApiMediaMgr.startSoundEffect(this.getApplicationContext(), "se_01");
				} catch (IOException e) {
					FuncSendError.writeLog(this.getApplicationContext(), e);
				}
				// メールアプリ情報送信確認ダイアログ表示
				ApiCreateDialog.showTwoButtonDialog(
						this,
						define.MAILER_ACTIVATE_MSG,
						define.COMMON_YES,
						define.COMMON_NO,
						new TwoButtonDialogOnClickListener(v)
				);
				// Returns without an Intent so this screen stays under the dialog. Leaving happens
				// only through the positive choice, which calls showSendMailView.
				return;
			}
			break;
		// プライバシーボタンが選択された時
		case R.id.buttonPrivacy:
			try {
				ApiMediaMgr.startSoundEffect(this.getApplicationContext(), "se_01");
			} catch (IOException e) {
				FuncSendError.writeLog(this.getApplicationContext(), e);
			}
        	intent = ViewEnum.PERSONAL_INFO.getIntent(this.getApplicationContext());
        	// 共通情報利用規約画面では呼び出し元画面のIDを渡す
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
        // this one open; every other branch starts the chosen screen and closes this one.
        if (intent == null) {
        	return;
        }
        this.startActivity(intent);
        this.finish();
	}

	/**
	 * ボタン用リスナの取得.
	 */
	protected void initSetting() {
		// Both listeners come from the base class and are stored here so initScreenDrawable can
		// attach the same pair to every button.
		this.buttonOnTouchListener = getButtonOnTouchListener();
		this.buttonOnClickListener = getButtonOnClickListener();
	}

	/**
	 * Drawableの初期化を行う.
	 */
	protected void initScreenDrawable() {
		// 戻るボタン
		this.buttonReturn = (ImageButton) this.findViewById(R.id.buttonReturn);
		// The imageButton array was built while the button fields were still null, so each slot is
		// filled here. Until then, touchAction and cleanup see only null slots.
		this.imageButton[BUTTON_RETURN] = this.buttonReturn;
		this.buttonReturn.setOnClickListener(this.buttonOnClickListener);
		this.buttonReturn.setOnTouchListener(this.buttonOnTouchListener);

		// メールアドレス表示
		final TextView mailAddressTextView = (TextView) this.findViewById(R.id.mailAddressTextView);
		// Displays the saved address only; this screen has no field for changing it.
		mailAddressTextView.setText(ApiPreferences.loadMailAddress(this.getApplicationContext()));
		// キャラクターメールチェックボックス設定
		this.charaMailCheckBox = (CheckBox) this.findViewById(R.id.charaMailCheckBox);
		// Each checkbox starts from its saved flag, so reopening the screen shows the last saved
		// choices.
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
	 * メールアプリ選択画面を表示.
	 */
	protected void showSendMailView() {
		// アカウント情報をエンコード
		String account_info_from_android = ApiConnectMgr.pass(ApiPreferences.loadAplUid(this.getApplicationContext()));
		// 送信先メールアドレス
		Uri uri = Uri.parse(define.URL_MAIL_TO[define.APK_CONSTRUCT_TYPE]);
		// メールマガジンチェックボックスの状態取得
		boolean isChecked = this.mailManagineCheckBox.isChecked();
		// メールマガジン登録状態保存
		ApiPreferences.saveMailMagagineFlag(this.getApplicationContext(), isChecked);
		// キャラクターメールチェック状態取得
		boolean isCharaChecked = this.charaMailCheckBox.isChecked();
		// キャラクターメール登録状態を保存
		ApiPreferences.saveCharaMailFlag(this.getApplicationContext(), isCharaChecked);
		// メール送信インテント作成
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		// The body carries the string ApiConnectMgr.pass makes from the stored app UID, and the
		// subject comes from define. Both checkbox states are saved before the intent is built, so
		// they persist even if the mail is never sent.
		intent.putExtra(Intent.EXTRA_SUBJECT, define.MAIL_SUBJECT);
		intent.putExtra(Intent.EXTRA_TEXT, account_info_from_android);
		// FLAG_ACTIVITY_NEW_TASK starts the mail app in its own task; finishIncludeUnity then ends
		// this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// メールアプリを起動
		startActivity(intent);
		//ライフサイクル終了
		finishIncludeUnity();
	}

	/**
	 * 2つのボタンを持つダイアログのリスナークラス.
	 */
	private class TwoButtonDialogOnClickListener extends ApiDialogClickListener {

		/**
		 * コンストラクタ.
		 * @param v
		 */
		public TwoButtonDialogOnClickListener(View v) {
			// Hands the clicked view to ApiDialogClickListener; this subclass reacts only to the
			// two dialog buttons.
			super(v);
		}

		@Override
		protected void clickPositive(DialogInterface dialog, int which) {
			// Choosing yes saves the checkbox states and hands off to the mail app through
			// showSendMailView; choosing no leaves the screen unchanged.
			showSendMailView();
		}

		@Override
		protected void clickNegative(DialogInterface dialog, int which) {
			// 何もせずダイアログを閉じる
		}

	}

}
