/*
 * Shows the screen after a name was saved, and sends the user on to a home screen when its wired
 * button is clicked. The origin code from put_extra_change_name_bar selects the setup. With 1, it
 * shows the plain name bar and wires the OK button. With 2, the default, it shows the settings bar
 * and wires the home button. Any other value wires neither button. initSetting must run before
 * initScreenDrawable, since it creates the listeners and stores the origin that initScreenDrawable
 * reads.
 */
package com.renralia.activity.implement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renralia.activity.VLViewNameRegisterActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiPreferences;
import com.renralia.g.tokso.en.R;

/**
 *<p>タイトル:ViewNameResistCompleate.java</p>
 * <p>概要:ユーザ情報登録(名前入力)完了画面を表示するクラス</p>
 * <p>説明:名前入力完了をする画面</p>
 *
 */
public class ViewNameResistCompleate extends VLViewNameRegisterActivity {
	/** ViewName */
	private static final String VIEW_NAME = "名前入力完了画面";
	/** ボタンのタッチリスナー */
	private View.OnTouchListener buttonOnTouchListener= null;
	/** ボタンのクリックリスナー */
	private View.OnClickListener buttonOnClickListener= null;
	/** 遷移元インテント */
	private int intentFrom = 2;
	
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
	 * Picks the bitmap by id: okButton uses button_ok, and any other view uses button_home.
	 */
	@Override
    /**
     * タッチアクション時のメソッド
     * @param View v, MotionEvent action
     */
	public void touchAction(View v, MotionEvent action) {
		// Reacts only to image buttons that have a drawable. Pressing shows the button's own image
		// (OK or home) highlighted with the small animation, and releasing restores it.
		int drawableId = v.getId() == R.id.okButton ? R.drawable.button_ok : R.drawable.button_home;
		if (((ImageButton) v).getDrawable() != null) {
			if (action.getAction() == MotionEvent.ACTION_DOWN) {
				Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(), drawableId));
				((ImageButton) v).setImageBitmap(onBitmap);
				Animation btn_effect_start = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_small);
				v.startAnimation(btn_effect_start);
				
			} else if (action.getAction() == MotionEvent.ACTION_UP) {
				Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), drawableId);
				((ImageButton) v).setImageBitmap(normalBitmap);
				Animation btn_effect_end = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_small);
				v.startAnimation(btn_effect_end);
			}
		}
	}
	
	@Override
    /**
     * クリックアクション時のメソッド
     * @param View v
     */
	public void clickAction(View v) {
		// Every click leads to moveNextActivity whatever view was clicked, since at most one
		// button is wired.
		moveNextActivity();
	}
	
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}
	
	@Override
	protected int getLayoutId() {
    	return R.layout.view_dl_sign_up_name_compleate;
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
    	// Drops the listener references and requests a collection; no views are kept in fields
    	// here.
    	this.buttonOnTouchListener = null;
		this.buttonOnClickListener = null;
		
		System.gc();
	}
    
    /**
     * 実行画面を変更する
     */
    protected void moveNextActivity() {
    	Intent intent;
    	// The target ignores the origin. A finished prologue (flag true) leads to HOME, and
    	// otherwise to HOME_FIRST.
    	boolean tutorialFlg = ApiPreferences.loadTutorialPrologueFlg( getApplicationContext() );
    	
    	if( tutorialFlg ) {		//チュートリアル済みなら
    		intent = ViewEnum.HOME.getIntent(getApplicationContext());
    	} else {
    		intent = ViewEnum.HOME_FIRST.getIntent(getApplicationContext());
    	}
		startActivity(intent);
		finish();
    }
    
    /**
	 * ViewName画面に必要な初期設定
	 */
    protected void initSetting() {
    	this.buttonOnTouchListener = this.getButtonOnTouchListener();
		this.buttonOnClickListener = this.getButtonOnClickListener();
		
    	Bundle extras = getIntent().getExtras();
    	
    	// A missing key inside present extras yields 0, which leaves both buttons unwired.
    	if (extras != null) {
    		setIntentFrom(extras.getInt( "put_extra_change_name_bar" ));
    	}
    }

    /**
	 * ViewName画面に必要な画像、リスナをセットする
	 */
    protected void initScreenDrawable() {
    	ImageView nameBar = (ImageView) findViewById(R.id.nameBar);
    	if( getIntentFrom() == 1 ) {
    		nameBar.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.bar_name));
    		ImageButton okButton = (ImageButton) findViewById(R.id.okButton);
    		okButton.setOnClickListener(this.buttonOnClickListener);
    		okButton.setOnTouchListener(this.buttonOnTouchListener);
    	} else if( getIntentFrom() == 2 ) {
    		nameBar.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.bar_setting_name));
    		// The home button here is looked up by the id button_home, not by the buttonHome id
    		// used on the entry screen.
    		ImageButton homeButton = (ImageButton) findViewById(R.id.button_home);
    		homeButton.setOnClickListener(this.buttonOnClickListener);
    		homeButton.setOnTouchListener(this.buttonOnTouchListener);
    	}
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
}
