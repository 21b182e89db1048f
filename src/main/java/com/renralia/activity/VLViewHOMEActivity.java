package com.renralia.activity;

/**
 * 画面：Home画面
 * 
 */
public abstract class VLViewHOMEActivity extends AppKoiGame {

	/**
	 * Subclasses supply the layout and the view name. Every Home screen plays bgm01.
	 */
	@Override
	protected String getBgmName() {
		return "bgm01";
	}

	/**
	 * 画面ID取得
	 * 
	 * @return 画面ID
	 */
	abstract protected int getLayoutId();

	/**
	 * 画面名取得
	 * 
	 * @return 画面名
	 */
	abstract protected String getViewName();
}
