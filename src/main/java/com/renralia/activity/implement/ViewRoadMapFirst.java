/*
 * Shows the first-time roadmap guide as a sequence of images in one ImageView, then opens the
 * regular roadmap screen. initSetting creates the click listener and attaches it to the guide
 * view. Each click plays a sound, increments clickCount and shows the next guide image. On the
 * third click the roadmap tutorial flag is saved and the roadmap screen starts with prologue story
 * extras.
 */
package com.renralia.activity.implement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renralia.activity.VLViewTutorialActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;

import java.io.IOException;

/**
 *<p>タイトル:ViewRoadMapFirst.java</p>
 * <p>概要: 初回ロードマップ画面を表示するクラス</p>
 * <p>説明: ガイドを表示してからロードマップ画面へ遷移するクラス</p>
 *
 */
public class ViewRoadMapFirst extends VLViewTutorialActivity {
	/** ViewName */
	private static final String VIEW_NAME = "ロードマップ(初回)画面";
	/** 画面のActivity */
	private Activity mainActivity = null;

	/** ガイド画像 */
	private ImageView guideView = null;

	/**
	 * Guide clicks so far: 1 and 2 swap the image, and 3 ends the guide.
	 */
	private int clickCount = 0;

	@Override
    /**
     * onCreate内から呼び出されるメソッド
     * @param bundle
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

	@Override
    /**
     * 画面名を返す
     * @return view_name
     */
	protected String getViewName() {
		return VIEW_NAME;
	}
    @Override
    /**
     * レイアウトIDを返す
     * @return 対応したレイアウトID
     */
    protected int getLayoutId() {
    	return R.layout.view_dl_roadmap_first;	//レイアウトID返す
    }

    @Override
    /**
     * アクティビティの初期化をする
     */
    protected void initActivity() {
    	// Stores this activity so getActivity returns it until finishActivity clears it.
    	setActivity(this);
    	initSetting();
    	initScreenDrawable();
    }

	protected void setActivity(Activity activity) {
		this.mainActivity = activity;
	}

	protected Activity getActivity() {
		return this.mainActivity;
	}

	/**
	 * 画面に必要な初期設定
	 */
	private void initSetting() {
		this.buttonOnClickListener = this.getButtonOnClickListener();	//buttonOnClickListener生成

		guideView = (ImageView) findViewById(R.id.guideMap);
		guideView.setOnClickListener(this.buttonOnClickListener);
	}

	/**
	 * 画面に必要な画像、リスナをセットする
	 */
	private void initScreenDrawable() {
		guideView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void finishActivity() {
		this.buttonOnTouchListener = null;
		this.buttonOnClickListener = null;

		ApiUtility.cleanupView(guideView);
		guideView = null;

		setActivity(null);
		System.gc();
	}
    /**
     * Touches are ignored; only clicks advance the guide.
     */
    @Override
    /**
     * タッチアクション時のメソッド
     * @param v
     * @param action
     */
	protected void touchAction(View v, MotionEvent action) {}
    @Override
    /**
     * クリックアクション時のメソッド
     * @param v
     */
	protected void clickAction(View v) {
		try {
			ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");

		} catch (IOException e) {
			FuncSendError.writeLog(getApplicationContext(), e);
		}

		// setGuide runs with the already incremented count. For example, the third click calls
		// setGuide(3), which saves the flag, and then the roadmap opens and this activity
		// finishes.
		this.clickCount++;
		this.setGuide(this.clickCount);
		// Moves the guide view to the top of its parent's z-order after the image change.
		v.bringToFront();

		if( 3 == this.clickCount ) {
			moveNextActivity(v);
		}
	}

	/**
	 * Maps the click count to a guide step; other values, such as 0 or anything above 3, hide the
	 * guide.
	 */
	private void setGuide(int clickCount) {
		switch (clickCount) {
		case 1:
			guideView.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.guide_map_2));
			break;

		case 2:
			guideView.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.guide_map_3));
			break;

		case 3:
			ApiPreferences.saveTutorialRoadmapFlg(getApplicationContext(), true);	//チュートリアル終了
			break;

		default:
			guideView.setVisibility(View.GONE);
			break;
		}
	}

	protected void moveNextActivity(View v) {
    	// Passes ROADMAP_FIRST as the origin, the prologue type and scenario ids from define, and
    	// season character and genre ids of 1.
    	Intent intent = ViewEnum.ROADMAP.getIntent(getApplicationContext());	// 次の実行画面へ
    	intent.putExtra("put_extra_from_activity", ViewEnum.ROADMAP_FIRST);
    	intent.putExtra("put_extra_gstory_type_id", define.prologueTypeId );
		intent.putExtra("put_extra_scenario_id", define.prologueScenarioId);
		intent.putExtra("put_extra_season_chara_id", 1);
		intent.putExtra("put_extra_genre_id", 1);

		startActivity(intent);
		finish();
	}

	@Override
	protected View.OnClickListener getButtonOnClickListener() {
		// After clickAction, the guide view is made clickable again and any other view is made
		// unclickable, so only the guide accepts repeated clicks.
		return new View.OnClickListener() {
			public void onClick(View v) {
				clickAction(v);

				switch(v.getId()) {
				case R.id.guideMap:
					v.setClickable(true);
					break;
				default:
					v.setClickable(false);
					break;
				}
			}
		};
	}
}
