/*
 * Shows non-cancelable alert dialogs whose message is placed in a TextView of an inflated custom
 * layout, with one or two buttons and an optional title. Each method returns as soon as the dialog
 * is shown, and the given listener runs later when a button is pressed. In the two-button form,
 * one listener serves both buttons, so it must tell them apart by its which argument. Nothing is
 * shown when the activity is null or finishing, which avoids attaching a dialog to a window that
 * is going away.
 */
package com.renralia.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renralia.g.tokso.en.R;

/**
 * アプリケーション API<br>
 * アラートダイアログ関連
 * 
 */
public class ApiCreateDialog
{

	/**
	 * 1ボタンダイアログが表示します<br>
	 * この関数を実行しても完了するまで待ち合わせず直ぐのタイミングで戻ります<br>
	 * ボタンを押すタイミングでリスナーが実行されます
	 * 
	 * @param activity
	 *            アクティビティ
	 * @param msg
	 *            メッセージ
	 * @param OK
	 *            OKボタンの文字列
	 * @param lisner
	 *            ボタンが押された際に呼びだされるDialogInterface.OnClickListener
	 */
	public static void showOneButtonDialog(Activity activity, String msg, String OK,
			DialogInterface.OnClickListener lisner)
	{
		if (activity != null && !activity.isFinishing())
		{
			AlertDialog.Builder oneButtonDialog = new AlertDialog.Builder(activity);
			LayoutInflater inflater = LayoutInflater.from(activity);
			// When findViewById finds no view with the layoutDialog ID, the root is null and the
			// inflated layout is returned on its own.
			View layout = inflater.inflate(R.layout.dialog,
					(ViewGroup) activity.findViewById(R.id.layoutDialog));
			
			// The message goes into layoutText of the custom layout rather than through
			// setMessage, so its look comes from the dialog layout.
			TextView textView = (TextView) layout.findViewById(R.id.layoutText);
			textView.setText(msg);
			oneButtonDialog.setView(layout);
			
			oneButtonDialog.setPositiveButton(OK, lisner);
			// Back-key presses and taps outside are ignored, so the dialog closes only through its
			// button.
			oneButtonDialog.setCancelable(false);
			// show() does not wait; the listener runs later on the UI thread when the button is
			// pressed.
			oneButtonDialog.show();
		}
	}

	/**
	 * 2ボタンダイアログが表示します<br>
	 * この関数を実行しても完了するまで待ち合わせず直ぐのタイミングで戻ります<br>
	 * ボタンを押すタイミングでリスナーが実行されます
	 * 
	 * @param activity
	 *            アクティビティ
	 * @param msg
	 *            メッセージ
	 * @param OK
	 *            OKボタンの文字列
	 * @param NG
	 *            NGボタンの文字列
	 * @param lisner
	 *            ボタンが押された際に呼びだされるDialogInterface.OnClickListener
	 */
	public static void showTwoButtonDialog(Activity activity, String msg, String OK, String NG,
			DialogInterface.OnClickListener lisner)
	{
		if (activity != null && !activity.isFinishing())
		{
			AlertDialog.Builder twoButtonDialog = new AlertDialog.Builder(activity);

			LayoutInflater inflater = LayoutInflater.from(activity);
			View layout = inflater.inflate(R.layout.dialog,
					(ViewGroup) activity.findViewById(R.id.layoutDialog));
			TextView textView = (TextView) layout.findViewById(R.id.layoutText);
			textView.setText(msg);
			twoButtonDialog.setView(layout);

			twoButtonDialog.setPositiveButton(OK, lisner);
			// The same listener is registered for both buttons; it receives BUTTON_POSITIVE for OK
			// and BUTTON_NEGATIVE for NG as its which argument.
			twoButtonDialog.setNegativeButton(NG, lisner);
			twoButtonDialog.setCancelable(false);
			twoButtonDialog.show();
		}
	}

	/**
	 * タイトル付 1ボタンダイアログが表示します<br>
	 * この関数を実行しても完了するまで待ち合わせず直ぐのタイミングで戻ります<br>
	 * ボタンを押すタイミングでリスナーが実行されます
	 * 
	 * @param activity
	 *            アクティビティ
	 * @param title
	 *            タイトル文字列
	 * @param msg
	 *            メッセージ文字列
	 * @param OK
	 *            OKボタンの文字列
	 * @param lisner
	 *            ボタンが押された際に呼びだされるDialogInterface.OnClickListener
	 */
	public static void showOneButtonWithTitleDialog(Activity activity, String title, String msg,
			String OK, DialogInterface.OnClickListener lisner)
	{
		if (activity != null && !activity.isFinishing())
		{
			AlertDialog.Builder oneButtonDialog = new AlertDialog.Builder(activity);
			// Only this variant sets a title; the message area uses the same custom layout as the
			// other two methods.
			oneButtonDialog.setTitle(title);
			LayoutInflater inflater = LayoutInflater.from(activity);
			View layout = inflater.inflate(R.layout.dialog,
					(ViewGroup) activity.findViewById(R.id.layoutDialog));
			TextView textView = (TextView) layout.findViewById(R.id.layoutText);
			textView.setText(msg);
			oneButtonDialog.setView(layout);

			oneButtonDialog.setPositiveButton(OK, lisner);
			oneButtonDialog.setCancelable(false);
			oneButtonDialog.show();
		}
	}
}
