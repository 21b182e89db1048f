/*
 * Shows the season selection screen by giving VLViewSeasonSelectActivity its layout. create and
 * destroy only forward to the parent's initActivity and finishActivity, so all screen behaviour
 * comes from that parent.
 */
package com.renralia.activity.implement;

import android.os.Bundle;

import com.renralia.activity.VLViewSeasonSelectActivity;
import com.renralia.g.tokso.en.R;

/**
 *<p>タイトル:ViewSeasonSelectTab.java</p>
 * <p>概要: シーズン選択画面を表示するクラス</p>
 * <p>説明: シーズン選択画面を表示するクラス</p>
 *
 */
public class ViewSeasonSelectTab extends VLViewSeasonSelectActivity {

	@Override
    /**
     * onCreate内から呼び出されるメソッド
     * @param bundle
     */
    public void create(Bundle savedInstanceState) {
		this.initActivity();
    }

	@Override
    /**
     * onDestroy内から呼び出されるメソッド
     */
	public void destroy() {
		this.finishActivity();
	}

    @Override
    /**
     * レイアウトIDを返す
     * @return 対応したレイアウトID
     */
    protected int getLayoutId() {
    	// The layout id is the only screen-specific value this class supplies.
    	return R.layout.view_dl_menu_story_choice;	//レイアウトID返す
    }

}
