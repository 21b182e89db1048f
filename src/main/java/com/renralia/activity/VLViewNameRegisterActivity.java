package com.renralia.activity;

/**
 * 名前登録画面 ベースクラス
 * 
 */
public abstract class VLViewNameRegisterActivity extends AppKoiGame {

	/**
	 * Both name screens play bgm01, like the other menu screens.
	 */
	@Override
	protected String getBgmName() {
		return "bgm01";
	}

	@Override
	protected abstract int getLayoutId();

	@Override
	protected abstract String getViewName();
}
