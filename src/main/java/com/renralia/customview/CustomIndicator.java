/*
 * A full-screen dialog built from the custom_dialog layout that the user cannot cancel, with an
 * optional window background taken from a drawable resource id.
 */
package com.renralia.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.renralia.g.tokso.en.R;

public class CustomIndicator extends Dialog {

	public CustomIndicator(Context context) {
		super(context, R.style.AppBaseTheme_CustomDialog);
		initialize(R.layout.custom_dialog);
	}
	
	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 * @param resourceId 背景画像のリソースid
	 */
	public CustomIndicator(Context context, int resourceId) {
		super(context, R.style.AppBaseTheme_CustomDialog);
		initialize(R.layout.custom_dialog);
		setBackGroundImage(resourceId);
	}
	
	/**
	 * CustomIndicatorの初期化
	 *
	 * @param dialogResource indicatorのレイアウトのリソースIDを渡す
	 */
	private void initialize(int dialogResource) {
		setContentView(dialogResource);
		// Both dimensions are set to fill the parent so the dialog covers the whole screen.
		getWindow().getAttributes().width = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().getAttributes().height= WindowManager.LayoutParams.FILL_PARENT;
		// With cancel disabled, the back key does not close it; only code calling dismiss does.
		setCancelable(false); //キャンセルを無効に
	}
	
	/**
	 * 背景画像をセットするメソッド
	 *
	 * @param resourceId セットするリソースID
	 */
	private void setBackGroundImage(int resourceId) {
		// Replaces the theme's window background with the given drawable resource.
		getWindow().setBackgroundDrawableResource(resourceId);
	}
}
