/*
 * Shows the settings screen by giving VLViewSettingActivity its layout. create and destroy only
 * forward to the parent's initActivity and finishActivity, which carry all the screen behaviour.
 */
package com.renralia.activity.implement;

import android.os.Bundle;

import com.renralia.activity.VLViewSettingActivity;
import com.renralia.g.tokso.en.R;

/**
 *<p>タイトル:ViewSetting.java</p>
 * <p>概要: 設定画面を表示するクラス</p>
 * <p>説明: 設定画面を表示するクラス</p>
 *
 */
public class ViewSetting extends VLViewSettingActivity {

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
     * レイアウトIDを返す
     * @return 対応したレイアウトID
     */
    protected int getLayoutId() {
    	// This layout id is the only value this class adds.
    	return R.layout.view_dl_menu_setting;	//レイアウトID返す
    }

}
