package com.renralia.api;

import android.content.DialogInterface;
import android.view.View;

/**
 * アプリケーション API<br>
 * ダイアログのボタン押下リスナー<br>
 * 肯定ボタンと否定ボタンで処理を振り分けます
 * 
 */
public abstract class ApiDialogClickListener implements DialogInterface.OnClickListener
{
	/** ボタンの種類(ダイアログを出した処理の識別) */
	protected int buttonType;

	/** 押下時に無効にされたビュー(ダイアログのボタン押下で再度有効にする) */
	private View view;

	/**
	 * コンストラクタ
	 */
	public ApiDialogClickListener()
	{
	}

	/**
	 * コンストラクタ
	 * 
	 * @param t
	 *            ボタンの種類
	 */
	public ApiDialogClickListener(int t)
	{
		this.buttonType = t;
	}

	/**
	 * コンストラクタ
	 * 
	 * @param v
	 *            ビュー
	 */
	public ApiDialogClickListener(View v)
	{
		this.view = v;
	}

	/**
	 * コンストラクタ
	 * 
	 * @param t
	 *            ボタンの種類
	 * @param v
	 *            ビュー
	 */
	public ApiDialogClickListener(int t, View v)
	{
		this.buttonType = t;
		this.view = v;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which)
	{
		// ダイアログを出したビューを再度押せるようにする
		if (view != null)
		{
			view.setClickable(true);
		}

		switch (which)
		{
		case DialogInterface.BUTTON_POSITIVE:
			clickPositive(dialogInterface, which);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			clickNegative(dialogInterface, which);
			break;
		default:
			break;
		}
	}

	/**
	 * 肯定ボタン押下時の処理
	 * 
	 * @param dialogInterface
	 *            ダイアログ
	 * @param which
	 *            押されたボタン
	 */
	protected abstract void clickPositive(DialogInterface dialogInterface, int which);

	/**
	 * 否定ボタン押下時の処理
	 * 
	 * @param dialogInterface
	 *            ダイアログ
	 * @param which
	 *            押されたボタン
	 */
	protected abstract void clickNegative(DialogInterface dialogInterface, int which);
}
