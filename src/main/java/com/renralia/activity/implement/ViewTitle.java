/*
 * Shows the title screen by giving VLViewTitleActivity its layout. create and destroy only forward
 * to the parent's initActivity and finishActivity, so the behaviour lives in that parent.
 */
package com.renralia.activity.implement;

import android.os.Bundle;

import com.renralia.activity.VLViewTitleActivity;
import com.renralia.g.tokso.en.R;

/**
 *<p>タイトル:ViewTitle.java</p>
 * <p>概要: タイトル画面を表示するクラス</p>
 * <p>説明: タイトル画面を表示するクラス</p>
 *
 */
public class ViewTitle extends VLViewTitleActivity {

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
    	// The layout id is the one screen-specific value supplied here.
    	return R.layout.view_dl_snded_title_screen;	//レイアウトID返す
    }

}
