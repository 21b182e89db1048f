/*
 * Help screen whose create and destroy only call the inherited initActivity and finishActivity,
 * and which supplies view_dl_menu_help as its layout.
 */
package com.renralia.activity.implement;

import android.os.Bundle;

import com.renralia.activity.VLViewHelpActivity;
import com.renralia.g.tokso.en.R;

/**
 *
 * ヘルプ画面クラス VLViewHelpActivityを継承<br>
 *
 */
public class ViewHelp extends VLViewHelpActivity {

	/**
	 * create処理
	 */
	@Override
	public void create(Bundle savedInstanceState) {
		
		initActivity();
	}

	/**
	 * destroy処理
	 */
	@Override
	public void destroy() {
		finishActivity();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_menu_help;
	}
}
