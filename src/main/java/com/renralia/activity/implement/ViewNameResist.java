/*
 * Shows the name entry screen, which serves both first registration and renaming from settings,
 * checks the family and given names, saves them to preferences and moves to the next screen.
 * initSetting reads an integer origin from the put_extra_change_name_bar extra into intentFrom,
 * and every later step uses it. Value 1 (the BACK_BUTTON constant) means new registration, and
 * value 2 (BUTTON_HOME, also the default) means a rename from settings. The imageButton array
 * starts with null entries, and only initScreenDrawable fills it, so touchAction relies on
 * initialization having run. BACK_BUTTON and BUTTON_HOME also act as indexes into that array and
 * into the parallel id arrays, where index 0 is the OK button.
 */
package com.renralia.activity.implement;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renralia.activity.VLViewNameRegisterActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDialogClickListener;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncSendError;
import com.renralia.function.FuncTrackRemarketing;
import com.renralia.g.define.Language;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;

import java.io.IOException;

/**
 *<p>タイトル:ViewNameResist.java</p>
 * <p>概要:ユーザ情報登録(名前入力)画面を表示するクラス</p>
 * <p>説明:名前入力をする画面</p>
 *
 */
public class ViewNameResist extends VLViewNameRegisterActivity {
	/** ViewName */
	private static final String VIEW_NAME = "名前入力画面";
	/** 入力条件(最大文字文字数) */
	private static final int MAX_INPUT_WORD = 5;
	/** 入力条件(最小文字文字数) */
	private static final int MIN_INPUT_WORD = 1;
	/** 入力条件(最大文字文字数) */
	private static final int MAX_INPUT_WORD_EN = 10;
	/** 入力条件(最小文字文字数) */
	private static final int MIN_INPUT_WORD_EN = 1;
	/** 戻るボタン */
	private static final int BACK_BUTTON = 1;
	/** ホームボタン */
	private static final int BUTTON_HOME = 2;
	/** ボタンのタッチリスナー */
	private View.OnTouchListener buttonOnTouchListener= null;
	/** ボタンのクリックリスナー */
	private View.OnClickListener buttonOnClickListener= null;
	/** EditText 姓 */
	private EditText editTextLastName = null;
	/** EditText 名 */
	private EditText editTextFirstName = null;
	/** 決定ボタン */
	private ImageButton okButton = null;
	/** 戻るボタン */
	private ImageButton backButton = null;
	/** ホームボタン */
	private ImageButton buttonHome = null;
	/** ImageButton配列 */
	private final ImageButton[] imageButton = { okButton, backButton, buttonHome };
	/** ボタンID */
	private final int[] buttonViewId = { R.id.okButton, R.id.buttonReturn, R.id.buttonHome };
	/** ボタン画像ID */
	private final int[] buttonDrawableId = { R.drawable.button_ok, R.drawable.button_back, R.drawable.button_home };
	/** 遷移元インテント */
	private int intentFrom = BUTTON_HOME;
	
	/**
	 * Delegates all setup to initActivity, which must complete before any touch or click reaches
	 * the buttons.
	 */
	@Override
	/**
     * onCreate内から呼び出されるメソッド
     * @param Bundle savedInstanceState
     */
    public void create(Bundle savedInstanceState) {
		initActivity();
	}
	
	@Override
	/**
     * onDestroy内から呼び出されるメソッド
     */
	public void destroy() {
		finishActivity();
	}
	

	/**
	 * Gives press feedback. On ACTION_DOWN the button's normal bitmap goes through
	 * ApiCreateWiget.getOnButton and is shown with the start animation. On ACTION_UP the plain
	 * bitmap comes back with the end animation. Other actions, such as MOVE, change nothing. Back
	 * and home are matched by identity against the array entries and use the large animations.
	 */
	@Override
    /**
     * タッチアクション時のメソッド
     * @param View v, MotionEvent action
     */
	public void touchAction(View v, MotionEvent action) {
		// 戻るボタン
		if (v == this.imageButton[BACK_BUTTON]) {
			if (action.getAction() == MotionEvent.ACTION_DOWN) {
				Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(), this.buttonDrawableId[BACK_BUTTON]));
				((ImageButton) v).setImageBitmap(onBitmap);
				Animation btn_effect_start = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_large);
				v.startAnimation(btn_effect_start);
				
			} else if (action.getAction() == MotionEvent.ACTION_UP) {
				Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), this.buttonDrawableId[BACK_BUTTON]);
				((ImageButton) v).setImageBitmap(normalBitmap);
				Animation btn_effect_end = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_large);
				v.startAnimation(btn_effect_end);
			}
		// ホームボタン
		} else if (v == this.imageButton[BUTTON_HOME]){
			if (action.getAction() == MotionEvent.ACTION_DOWN) {
				Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(), this.buttonDrawableId[BUTTON_HOME]));
				((ImageButton) v).setImageBitmap(onBitmap);
				Animation btn_effect_start = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_large);
				v.startAnimation(btn_effect_start);
				
			} else if (action.getAction() == MotionEvent.ACTION_UP) {
				Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), this.buttonDrawableId[BUTTON_HOME]);
				((ImageButton) v).setImageBitmap(normalBitmap);
				Animation btn_effect_end = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_large);
				v.startAnimation(btn_effect_end);
			}
			
		} else if (((ImageButton) v).getDrawable() != null) {
			// Here only index 0, the OK button, can match, because back and home were handled
			// above. Finding it in the array lets its own drawable id be reused, and it gets the
			// small animations.
			final int length = this.imageButton.length;
			
			for (int i = 0; i < length; i++) {
				if (v == this.imageButton[i]) {
					if (((ImageButton) v).getDrawable() != null) {
						if (action.getAction() == MotionEvent.ACTION_DOWN) {
							Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(), this.buttonDrawableId[i]));
							((ImageButton) v).setImageBitmap(onBitmap);
							Animation btn_effect_start = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_small);
							v.startAnimation(btn_effect_start);
							
						} else if (action.getAction() == MotionEvent.ACTION_UP) {
							Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), this.buttonDrawableId[i]);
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
    /**
     * クリックアクション時のメソッド
     * @param View v
     */
	public void clickAction(View v) {
		// Dispatches on the view id rather than on identity, and ignores ids not listed.
		switch (v.getId()) {
		case R.id.okButton:
			this.clickOk(v);
			break;
		case R.id.buttonReturn:
			this.clickBack();
			break;
		case R.id.buttonHome:
			this.clickHome();
			break;
		default:
			
			break;
		}
	}
	
	// 決定ボタン
	private void clickOk(View v) {
		// A failing sound effect is only logged, so validation still runs.
		try {
			ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
			
		} catch (IOException e) {
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		
		// Both fields are trimmed with ApiUtility.trimSpace before checking, and the trimmed
		// values are the ones that get saved.
		String lastName = ApiUtility.trimSpace(editTextLastName.getText().toString());
		String firstName = ApiUtility.trimSpace(editTextFirstName.getText().toString());

		String errorMessage = null;

		// English mode runs the width check first, and its message wins. The single & instead of
		// && makes both fields get checked on every click, so each one gets its background set;
		// for example, a full-width last name and a full-width first name are both marked at once.
		if (define.LANGUAGE == Language.ENGLISH) {
			if (!(checkNameWidth(lastName, editTextLastName) & checkNameWidth(firstName, editTextFirstName))) {
				errorMessage = define.INCORRECT_NAME_ERROR_MSG;
			}

			// The checker pair is evaluated before errorMessage == null is tested. So the
			// byte-length checks still colour the fields even when a width error already chose the
			// message.
			if (!(inputStringCheckerEn(lastName, editTextLastName) & inputStringCheckerEn(firstName, editTextFirstName)) && errorMessage == null) {
				errorMessage = define.INCORRECT_NAME_MSG;
			}
		} else {
			// Other languages only check the character count, 1 to 5 per field, and again use & so
			// that both fields are marked.
			if (!(inputStringChecker(lastName, editTextLastName) & inputStringChecker(firstName, editTextFirstName))) {
				errorMessage = define.INCORRECT_NAME_MSG;
			}
		}

		// The error dialog appears only while the OK button is still clickable. Its listener
		// receives that button, and both of its handlers do nothing.
		if (errorMessage != null) {
			if (v.isClickable()) {
				ApiCreateDialog.showOneButtonDialog(this, errorMessage, define.COMMON_OK, new ShowWrongNameDialogOnClickListener(v));
			}
		} else {
			// Names are saved only when every check passed, and before leaving the screen.
			ApiPreferences.savePlayLastName(getApplicationContext(), lastName);
			ApiPreferences.savePlayFirstName(getApplicationContext(), firstName);

			moveNextActivity();
		}
	}
	/**
	 * Listener for the validation error dialog. It passes the clicked view to
	 * ApiDialogClickListener and leaves both button handlers empty.
	 */
	private class ShowWrongNameDialogOnClickListener extends ApiDialogClickListener {
		public ShowWrongNameDialogOnClickListener(View v) {
			super(v);
		}
		@Override
		protected void clickPositive(DialogInterface dialog, int which) {
		}
		@Override
		protected void clickNegative(DialogInterface dialog, int which) {
		}
	}
	// 戻るボタン
	private void clickBack() {
		// Back returns to the settings screen and finishes this activity so it does not stay on
		// the back stack.
		try {
			ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02");
			
		} catch (IOException e) {
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		
		Intent intent = ViewEnum.SETTING.getIntent(getApplicationContext());
		startActivity(intent);
		finish();
	}
	// ホームボタン
	private void clickHome() {
		// Behaves like back but goes to the home screen.
		try {
			ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02");
			
		} catch (IOException e) {
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		
		Intent intent = ViewEnum.HOME.getIntent(getApplicationContext());
		startActivity(intent);
		finish();
	}
	
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}
	
	@Override
	protected int getLayoutId() {
    	return R.layout.view_dl_sign_up_name;
    }
	
	@Override
    /**
     * アクティビティの初期化をする
     */
    protected void initActivity() {
		initSetting();
    	initScreenDrawable();
    }
    
    @Override
    /**
     * アクティビティの終了処理をする
     */
    protected void finishActivity() {
    	// Cleans the views through ApiUtility and drops the references so the destroyed activity
    	// holds none, then requests a garbage collection.
    	ApiUtility.cleanupView(this.editTextLastName);
    	editTextLastName = null;
    	ApiUtility.cleanupView(this.editTextFirstName);
    	editTextFirstName = null;
    	ApiUtility.cleanupView(this.imageButton);
    	buttonOnTouchListener = null;
		buttonOnClickListener = null;
		
		System.gc();
	}
    
    /**
     * 実行画面を変更する
     */
    protected void moveNextActivity() {
    	
    	// New registration (origin 1) goes straight to a home screen. It is HOME_FIRST, with a
    	// remarketing event, while the tutorial prologue flag is still false, and HOME otherwise.
    	// Any other origin, normally 2, goes to the completion screen, which receives the same
    	// origin in put_extra_change_name_bar.
    	Intent intent;
    	
    	// 新規登録時なら次の画面を実行
    	if(getIntentFrom() == BACK_BUTTON) {
			boolean tutorialFlg = ApiPreferences.loadTutorialPrologueFlg(getApplicationContext());
			
			// 現在チュートリアル中なら
			if ( !tutorialFlg ) {
				FuncTrackRemarketing.tracking(getApplicationContext(), "tokso-en_username");
				intent = ViewEnum.HOME_FIRST.getIntent(getApplicationContext());
							
			}else{
				intent = ViewEnum.HOME.getIntent(getApplicationContext());
			
			}
    	} else {
    		intent = ViewEnum.NAME_RESIST_COMPLEATE.getIntent(getApplicationContext());		// 次の実行画面へ
			intent.putExtra("put_extra_change_name_bar", getIntentFrom() );
    	}
		// finish removes this screen, so pressing back from the next one does not return to the
		// name form.
		startActivity(intent);
		finish();
    }
    
    /**
	 * ViewName画面に必要な初期設定
	 */
    protected void initSetting() {
    	// The listeners are created here because initScreenDrawable attaches them to every button.
    	this.buttonOnTouchListener = this.getButtonOnTouchListener();
		this.buttonOnClickListener = this.getButtonOnClickListener();
		
    	// Without extras, the default origin 2 stays. With extras but no such key, Bundle.getInt
    	// yields 0, which matches neither branch in initScreenDrawable and leaves the layout's own
    	// bar and button visibility.
    	Bundle extras = getIntent().getExtras();
    	
    	if (extras != null) {
    		setIntentFrom( extras.getInt( "put_extra_change_name_bar" ) );
    	}
    }
    
    /**
	 * ViewName画面に必要な画像、リスナをセットする
	 */
    protected void initScreenDrawable() {
    	final int length = this.imageButton.length;
    	
    	// Replaces the array's initial nulls in place and gives every button the shared listeners.
    	for(int i = 0; i < length; i++) {
    		this.imageButton[i] = (ImageButton)findViewById(this.buttonViewId[i]);
    		this.imageButton[i].setOnClickListener(this.buttonOnClickListener);
    		this.imageButton[i].setOnTouchListener(this.buttonOnTouchListener);
    	}
    	
    	// New registration shows the plain name bar and hides back and home, so the form can only
    	// be left through OK. A rename shows the settings bar and both buttons.
    	ImageView nameBar = (ImageView) findViewById(R.id.nameBar);
    	
    	// 新規登録時
    	if( getIntentFrom() == BACK_BUTTON ) {
    		nameBar.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.bar_name));
    		imageButton[BACK_BUTTON].setVisibility(View.INVISIBLE);
    		imageButton[BUTTON_HOME].setVisibility(View.INVISIBLE);
    	// 設定の名前変更時
    	} else if( getIntentFrom() == BUTTON_HOME ) {
    		nameBar.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.bar_setting_name));
    		imageButton[BACK_BUTTON].setVisibility(View.VISIBLE);
    		imageButton[BUTTON_HOME].setVisibility(View.VISIBLE);
    	}
    	
    	// Prefills the fields with the saved names, so a rename starts from the current values.
    	editTextLastName = (EditText)( findViewById(R.id.editTextLastName) );
    	editTextLastName.setText( ApiPreferences.loadPlayLastName( getApplicationContext() ) );
    	editTextFirstName = (EditText)( findViewById(R.id.editTextFirstName) );
    	editTextFirstName.setText( ApiPreferences.loadPlayFirstName( getApplicationContext() ) );
    }
    
    /**
	 * 遷移元インテントをセットする
	 * 
	 * @param viewId
	 */
    protected void setIntentFrom(final int viewId) {
    	this.intentFrom = viewId;
    }
    
    /**
	 * 遷移元インテントを取得する
	 * 
	 * @return intent
	 */
    protected int getIntentFrom() {
    	return this.intentFrom;
    }
    
    /**
	 * 入力された文字の文字数チェック
	 *
	 * 入力条件：1文字以上 5文字以下
	 *
	 */
    protected boolean inputStringChecker(final String inputName, EditText editText) {
		// Counts UTF-16 chars. For example, a two-kanji surname has length 2 and passes, a name
		// that is empty after trimming has length 0 and fails, and six chars fail. On success the
		// normal background is restored.
		int inputNameLength = inputName.length();
		boolean ret = true;


		if(MIN_INPUT_WORD <= inputNameLength && inputNameLength <= MAX_INPUT_WORD) {
			setNormalBackgroundColor(editText);
			ApiTraceLog.LogD(getApplicationContext(), "適正な名前です。");
		} else {
			setErrorBackgroundColor(editText);
			ApiTraceLog.LogD(getApplicationContext(), "文字の長さが不正です。");
			ret = false;
		}

		return ret;
	}
    
    /**
	 * 英語ステージ用の文字数チェック
	 *
	 * 入力条件：1バイト以上 10バイト以下
	 *
	 */
    protected boolean inputStringCheckerEn(String name, EditText editText) {
    	// Counts bytes in the platform default charset, which is UTF-8 on Android. For example,
    	// "Smith" is 5 bytes and passes, while 11 ASCII letters fail. On success the background is
    	// left as is, because in clickOk checkNameWidth has already set it.
    	final int inputByteLength = name.getBytes().length;
    	boolean ret = true;
    	
		// 名前の長さチェック
    	if ( MIN_INPUT_WORD_EN <= inputByteLength && inputByteLength <= MAX_INPUT_WORD_EN ) {
    	} else{
    		setErrorBackgroundColor(editText);
    		ApiTraceLog.LogD(getApplicationContext(), "文字の長さが不正です。");
    		ret = false;
    	}

    	return ret;
	}
    
    /**
	 * 英語ステージ用の文字幅チェック
	 *
	 * 入力条件：半角文字のみ
	 *
	 */
	protected boolean checkNameWidth(String name, EditText editText) {
		boolean ret;
		// Any char that encodes to more than one byte makes the byte count exceed the char count.
		// For example, "José" is 4 chars but 5 bytes in UTF-8 and fails, while pure ASCII passes.
		// An empty name passes here and is caught by the byte-length check.
		if (name.length() != name.getBytes().length) {
			setErrorBackgroundColor(editText);
			ApiTraceLog.LogD(getApplicationContext(), "全角の名前です。");
			ret = false;
		} else {
			setNormalBackgroundColor(editText);
			ApiTraceLog.LogD(getApplicationContext(), "適正文字(半角)の名前です。");
			ret = true;
		}
		return ret;
	}

    protected void setNormalBackgroundColor(EditText editText) {
		// A null background removes any error drawable set earlier.
		editText.setBackgroundDrawable(null);
	}
    protected void setErrorBackgroundColor(EditText editText) {
		// Tints the rounded-corner drawable with the error colour using SRC_IN, which keeps the
		// shape and replaces its colour.
		Drawable errorDrawable = getResources().getDrawable(R.drawable.round_corner);
		errorDrawable.setColorFilter(getResources().getColor(R.color.input_error_color), PorterDuff.Mode.SRC_IN);
		editText.setBackgroundDrawable(errorDrawable);
	}
}
