package com.renralia.activity;

import android.content.DialogInterface;
import android.view.View;

import com.renralia.api.ApiDialogClickListener;

/**
 * メールアドレス登録画面 ベースクラス
 * 
 */
public abstract class VLViewMailRegisterActivity extends AppKoiGame {

	/**
	 * Every mail registration screen plays bgm01, like the other menu screens.
	 */
	@Override
	protected String getBgmName() {
		return "bgm01";
	}

	/**
	 * メールアドレス不正ダイアログのOnClickListener。
	 * 
	 * The base listener makes the tapped send button clickable again. Nothing else happens, so the
	 * user stays on the screen with the entry field still shown in the error colour.
	 */
	public class ShowWrongMailDialogOnClickListener extends ApiDialogClickListener {

		/**
		 * コンストラクタ
		 * 
		 * @param v
		 *            ダイアログを出したビュー
		 */
		public ShowWrongMailDialogOnClickListener(View v) {
			super(v);
		}

		@Override
		protected void clickPositive(DialogInterface dialogInterface, int whichButton) {
			// 何もせずダイアログを閉じる
		}

		@Override
		protected void clickNegative(DialogInterface dialogInterface, int whichButton) {
			// 何もせずダイアログを閉じる
		}
	}

	@Override
	protected abstract int getLayoutId();

	@Override
	protected abstract String getViewName();
}
