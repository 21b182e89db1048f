/*
 * Base for the scenario select tutorial screens: it fixes the BGM and holds touch and click
 * listeners for subclasses to set.
 */
package com.renralia.activity;

import android.view.View;

/**
 * シナリオ選択チュートリアル画面 のベースクラス
 * 
 */
public abstract class VLViewTutorialActivity extends AppKoiGame {

	/**
	 * Buttonを押下処理
	 */
	protected View.OnTouchListener buttonOnTouchListener = null;

	/**
	 * ボタン押下リスナー
	 */
	protected View.OnClickListener buttonOnClickListener = null;

	@Override
	protected String getBgmName() {
		// Same BGM name as the story introduction screen.
		return "bgm01";
	}

	@Override
	protected abstract int getLayoutId();

	@Override
	protected abstract String getViewName();
}
