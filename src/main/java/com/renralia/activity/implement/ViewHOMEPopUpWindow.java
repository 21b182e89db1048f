/*
 * Adds a startup pop-up web page to the top screen. doConnectTop runs a background task that
 * fetches the pop-up data once, guarded by a saved flag. The task retries through dialogs until
 * the data parses or waitDialog returns false, then starts the top or multi-banner connection. The
 * parsed link_url stays in popupWindowUrl and the id in FuncPopUpWindow.PopupWindowId. Pressing
 * buttonClose shows the pop-up when allowed: a layout holding a WebView is inflated over
 * frameLayoutTop. Its close button tears that layout down and redraws the top screen.
 */
package com.renralia.activity.implement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlGetStatus;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncMultiBanner;
import com.renralia.function.FuncPopUpWindow;
import com.renralia.function.FuncPreferences;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * ポップアップウィンドウ選択クラス <br>
 *
 */
public class ViewHOMEPopUpWindow extends ViewHOMEMultiBanner{


	private ImageButton buttonClosePopupWindow = null;// ポップアップウィンドウを閉じるボタン
	private WebView popupWindowWebView = null;
	/**
	 * Path read from link_url and appended to define.URL_DOMAIN when loaded. It stays null if the
	 * fetch is skipped or fails, and the pop-up is then never shown.
	 */
	private String popupWindowUrl = null;
	/**
	 * Non-null only while the inflated pop-up layout is attached to frameLayoutTop.
	 * closePopupWindowPage relies on this to decide whether to detach it.
	 */
	private FrameLayout frameLayoutPopupWindow = null;
	private static final String VIEW_NAME =
								"TOP画面(ポップアップウインドウ追加)";

	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	/**
	 * ボタン処理
	 *
	 * @param v
	 * 押下されたView
	 */
	@Override
	public void clickAction(View v) {
		// The parent handles every click first; only the two pop-up button ids get extra handling
		// here.
		super.clickAction(v);
		switch (v.getId()) {
		// ポップアップウィンドウ画面を閉じる
		case R.id.buttonClosePopupWindow:
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02");
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			// Hides the dim background that popupWindowDrawable made visible. This happens before
			// the views are released and the top screen is redrawn.
			blackPermeationBg.setVisibility(View.INVISIBLE);
			closePopupWindowPage();
			initScreenDrawable();
			v.setClickable(true);
			break;

			// 閉じるボタン(未表示のポップアップウィンドウがあれば表示する)
		case R.id.buttonClose:
			ApiTraceLog.LogD(getApplicationContext(), " pupupwindowcheck:" +
					FuncPopUpWindow.popupWindowCheck(getApplicationContext()));
			ApiTraceLog.LogD(getApplicationContext(), " popupWindowUrl:" +
					popupWindowUrl);
			// Both conditions must hold. For example, with popupWindowUrl null or "" the pop-up is
			// skipped and initScreenDrawable runs, even when popupWindowCheck is false. The id is
			// saved before the pop-up is drawn.
			if (!FuncPopUpWindow.popupWindowCheck(getApplicationContext())
					&& popupWindowUrl != null && popupWindowUrl.length() > 0) {
				FuncPopUpWindow.checkAndSavePopupWindowId(getApplicationContext());
				popupWindowDrawable();
			}else{
				initScreenDrawable();
			}
			break;
		}
	}

	/**
	 * タッチアクション(画像のタッチ処理)
	 *
	 * @param v* touchされたview
	 * @param action*
	 * タッチイベント
	 */
	@Override
    public void touchAction(View v, MotionEvent action) {
        super.touchAction(v, action);
        // Only the pop-up close button changes image: ACTION_DOWN shows the "on" bitmap derived
        // from button_close, and ACTION_UP restores the plain one. Other actions, such as cancel,
        // leave the current image. Views with no drawable are ignored.
        if (((ImageButton)v).getDrawable() != null) {
            //ポップアップウインドウ閉じる
            if (v == buttonClosePopupWindow) {
                if (action.getAction() == MotionEvent.ACTION_DOWN) {
                    //onの画像にチェンジ
                    Bitmap onButton = ApiCreateWiget.
                    		getOnButton(ApiBitmapByte.
                    		getBitmap(getApplicationContext(), R.drawable.button_close));
                    ((ImageButton)v).setImageBitmap(onButton);
                } else if (action.getAction() == MotionEvent.ACTION_UP) {
                	//デフォルトの画像にチェンジ
                    Bitmap bitmap =
                    		ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_close);
                    ((ImageButton)v).setImageBitmap(bitmap);
                }
            }

        }

	}

	/**
	 * アクティビティ終了処理
	 */
	@Override
	protected void finishActivity() {
		super.finishActivity();

		// Releases the close button and the pop-up frame after the parent's cleanup. The WebView
		// is released only in closePopupWindowPage.
		ApiUtility.cleanupView(buttonClosePopupWindow);
		buttonClosePopupWindow = null;
		ApiUtility.cleanupView(frameLayoutPopupWindow);
	}

	/**
	 * ポップアップウィンドウ画面初期化
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void popupWindowDrawable() {
		// Order matters: findViewById only finds the close button and the WebView after
		// setInflaterPopupWindow has attached the pop-up layout to frameLayoutTop.
		ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：popupWindowDrawable：START");
		// ポップアップウィンドウのレイアウトを読み込む
        setInflaterPopupWindow();

		// 閉じるボタンの取得
		buttonClosePopupWindow = (ImageButton) findViewById(R.id.buttonClosePopupWindow);
		buttonClosePopupWindow.setOnClickListener(getButtonOnClickListener());
		buttonClosePopupWindow.setOnTouchListener(getButtonOnTouchListener());

		// WebView
		popupWindowWebView = createDefaultSettingWebView(R.id.PopupWindowWebView);
		// スクロールバー表示
		popupWindowWebView.setVerticalScrollBarEnabled(true);

		popupWindowWebView.requestFocus(View.FOCUS_DOWN);
		// WebViewClientの設定
		popupWindowWebView.setWebViewClient(createPopupWindowWebViewClient());

		//TODO デバッグ用ログ
		ApiTraceLog.LogE("ポップアップウィンドウ画面表示");

		// URLをWebViewにセット
		popupWindowWebView.loadUrl(define.URL_DOMAIN + popupWindowUrl);
		// 画面の黒透明の背景を表示する
		blackPermeationBg.setVisibility(View.VISIBLE);

		ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：popupWindowDrawable：end");
	}

	/**
	 * ポップアップウィンドウ選択クラス向けのWebViewClientの設定
	 * ポップアップウィンドウ表示画面の遷移処理
	 *
	 *
	 * @return ポップアップウィンドウ用のWebViewClient
	 *
	 */
	protected WebViewClient createPopupWindowWebViewClient() {
		// Each call builds a new client with its own error flag, so a pop-up opened again starts
		// with the WebView allowed to show.
		return new WebViewClient() {

			// Cleared by onReceivedError and never set back. After any load error, later
			// onPageFinished calls leave the WebView hidden.
			boolean webConnectFlag = true;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String overrideUrl) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：");

				// Links are routed in a fixed order. First comes an app screen id (non-zero),
				// which opens that screen and finishes this activity. Next a full-view link, which
				// passes the URL as put_extra_full_view_url. Then, when checkOutsideLink is false,
				// a yes/no dialog to open a browser. Anything else loads in place.
				int viewId = getNextViewId(overrideUrl);
				if (viewId != 0) {// next view id
					Intent intent = getIntentNavigation(overrideUrl);
					startActivity(intent);
					finish();
				} else {
					// 遷移先がFullViewか判定
					if (checkFullViewLink(overrideUrl)) {// Full view
															// link
						Intent intent = ViewEnum.FULL_VIEW
								.getIntent(getApplicationContext());
						intent.putExtra(
								"put_extra_full_view_url",
								overrideUrl);
						startActivity(intent);
						finish();
					} else if (!checkOutsideLink(overrideUrl)) { // websiteのリンク先
						setOpenBrowserUrl(overrideUrl);
						ApiCreateDialog.showTwoButtonDialog(getActivity(),
								define.EXPRESSION_WEBSITE_MSG, define.COMMON_YES,
								define.COMMON_NO,
								new WebSiteOnClickListener(ACTION_OPEN_BROWSER));
					} else {// other
						// The page loads in the pop-up but stays hidden until onPageFinished shows
						// it, unless an error arrived first.
						popupWindowWebView.loadUrl(overrideUrl);
						popupWindowWebView.setVisibility(View.INVISIBLE);
					}
				}
				// Returning true tells the WebView the URL was handled, so it never navigates by
				// itself, even after the dialog branch.
				return true;
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：START");
				if (webConnectFlag) {
					popupWindowWebView.setVisibility(View.VISIBLE);
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：END");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：START");
				// Hides the WebView and blocks later reveals from onPageFinished for this client.
				popupWindowWebView.setVisibility(View.INVISIBLE);
				webConnectFlag = false;

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：END");
			}
		};
	}


	/**
	 * ポップアップウィンドウ選択クラス画面の解放処理
	 */
	 protected void closePopupWindowPage() {
		// The WebView and frame are null-checked and nulled afterwards, so a second call skips
		// them. The context-menu registration is removed before the view is released.
		if (popupWindowWebView != null) {
			unregisterForContextMenu(popupWindowWebView);
			ApiUtility.cleanupView(popupWindowWebView);
			popupWindowWebView = null;
		}
		ApiUtility.cleanupView(buttonClosePopupWindow);
		buttonClosePopupWindow = null;
        if (frameLayoutPopupWindow != null) {
        	removeInflaterPopupWindow();
        }
		// Asks the JVM to collect now that the WebView and the layout references have been
		// dropped.
		System.gc();
	}

	/**
	 * Ui作成処理(ポップアップウィンドウの画面設置)
	 */
	 protected void setInflaterPopupWindow() {
        // Inflated with no parent and then added to frameLayoutTop by hand. The frame is the last
        // child added here, so it sits above the views added before it.
        frameLayoutPopupWindow = (FrameLayout) LayoutInflater.
        		from(this).inflate(R.layout.view_dl_popup_window, null);
        frameLayoutTop.addView(frameLayoutPopupWindow);
        frameLayoutPopupWindow.setVisibility(View.VISIBLE);
    }

    /**
     *
     *ポップアップウィンドウ設置画面の解放処理
     */
    protected void removeInflaterPopupWindow() {
    	frameLayoutPopupWindow.setVisibility(View.GONE);
    	frameLayoutTop.removeView(frameLayoutPopupWindow);
    	frameLayoutPopupWindow = null;
    }
    
   
	 /**
	 * 起動時接続管理<br>
	 * 概要：接続/ダウンロード処理を開始する
	 */
    @Override
    protected void doConnectTop() {
         // Replaces the parent's start-up connection. The pop-up fetch now runs first, and its
         // onPostExecute starts the top connection.
         new AsyncDlPopupWindow().execute();
    }

		
	/**
	 * ポップアップウィンドウ取得通信<br>
	 * 概要：ポップアップウィンドウ情報を取得した後、TOP接続処理を開始する。
	 * (通信済みフラグが立っている場合は取得しない)
	 */
	private class AsyncDlPopupWindow extends AsyncTask<Void,
							Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			ApiTraceLog.LogD(getApplicationContext(), "doInBackground：START");
			// ポップアップウィンドウ通信済みフラグを判断
			if (FuncPreferences.loadPopupWindowConnectFlg(getApplicationContext())) {
				ApiTraceLog.LogD(getApplicationContext(), "ポップアップウィンドウフラグ立っている為通信しない");
			}else{
				getPopupWindowData();
				// ポップアップウィンドウフラグ立てる
				FuncPreferences.savePopupWindowConnectFlg(getApplicationContext(), true);
				ApiTraceLog.LogD(getApplicationContext(), "ポップアップウィンドウフラグ立てた");
				ApiTraceLog.LogD(getApplicationContext(), "doInBackground：END");
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			ApiTraceLog.LogD(getApplicationContext(), "onProgressUpdate：START");
			// Runs on the UI thread. values[0] is one of the DIALOG_ codes published by
			// getPopupWindowData.
			callDialog(values[0]);
			ApiTraceLog.LogD(getApplicationContext(), "onProgressUpdate：END");
		}

		@Override
		protected void onPostExecute(Void result) {
			// アプリ終了準備中でないか
			if (!appliEndFlag) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：START");
				// TopMultibannerアクセス
				if (FuncMultiBanner.isProvide(getApplicationContext())) {
					new AsyncConnectTopMultiBanner().execute();
				} else {
					new AsyncConnectTop().execute();
				}
			}
		}

		/**
		 * PopupWindow情報取得
		 */
		protected void getPopupWindowData() {
			ApiTraceLog.LogD(getApplicationContext(), "getPopupWindowData：START");
			// リトライ処理
			while (true) {
				try {
					// Statusを取得
					byte[] callBackData = ApiDlGetStatus.getPopupWindowData(getApplicationContext());
					if (callBackData != null) {
						ApiTraceLog.LogD(getApplicationContext(),
								"getPopupWindowData：GET DATA");
						boolean result = readCallBackPopupWindowData(callBackData);
						if (result) {
							ApiTraceLog.LogD(getApplicationContext(),
									"getPopupWindowData：RESOLVE DATA");
							break;
						} else {
							ApiTraceLog.LogD(getApplicationContext(),
									"getPopupWindowData：NOT RESOLVE DATA");
							publishProgress(DIALOG_APPLI_ERROR);
						}
					} else { // 再試行
						/* 再試行カウントが一定値か判定 */
						if (connectRetryCount == 4) { // リトライオーバ
							publishProgress(DIALOG_CONNECT_ERROR);
						} else { // 再試行表示
							/* 再試行ダイアログ表示 */
							publishProgress(DIALOG_CONNECT_RETRY);
						}
					}
				} catch (JSONException jsone) {
					FuncSendError.writeLog(getApplicationContext(), jsone);
					// アプリケーション内エラー(データ処理関連)
					publishProgress(DIALOG_DATA_ERROR);
				} catch (Exception e) {
					FuncSendError.writeLog(getApplicationContext(), e);
					// アプリケーション内エラー
					publishProgress(DIALOG_DATA_ERROR);
				}
				// Reached only after a dialog was published. A false result ends the fetch with
				// popupWindowUrl unchanged.
				if (!waitDialog()) {
					return;
				}
			}
			ApiTraceLog.LogD(getApplicationContext(), "getPrologData：END");
		}

		/**
		 * ポップアップウィンドウ情報読み込み処理
		 *
		 * @param callBackData
		 * @return 読み込めたかどうか
		 * @throws UnsupportedEncodingException
		 * @throws JSONException
		 */
		protected boolean readCallBackPopupWindowData(byte[] callBackData)
				throws UnsupportedEncodingException, JSONException {
			// A null object makes the method return false, which triggers the app-error dialog.
			// optString gives "" for missing keys, so a response without link_url leaves an empty
			// URL and the pop-up is not shown.
			JSONObject popupWindow =
					ApiCreateWiget.returnEncodingCode(callBackData);
			boolean result = false;
			if (popupWindow != null) {
				 popupWindowUrl = popupWindow.optString("link_url");
				 // A static field shared with FuncPopUpWindow, which reads it when checking and
				 // saving the shown id.
				 FuncPopUpWindow.PopupWindowId = (popupWindow.
						 optString("popup_window_id"));
				ApiTraceLog.LogV(getApplicationContext(),
						"************getStatus************");
				ApiTraceLog.LogV(getApplicationContext(),
						"popupWindowUrl:" + popupWindowUrl);
				ApiTraceLog.LogV(getApplicationContext(),
						"popupWindowIdList:" + FuncPopUpWindow.PopupWindowId);
				ApiTraceLog.LogV(getApplicationContext(),
						"*********************************");
				result = true;
			}
			return result;
		}

		protected void callDialog(Integer value) {
			// Retry gets a yes/no dialog; the three error codes each get a one-button dialog with
			// the error listener. Any other code shows nothing.
			switch (value) {
			case DIALOG_CONNECT_RETRY:
				ApiCreateDialog.showTwoButtonDialog(getActivity(),
						define.CONNECT_RETRY, define.COMMON_YES,
						define.COMMON_NO,
						new AppliRetryDialogOnClickListener());
				break;

			case DIALOG_CONNECT_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(),
						define.CONNECT_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;

			case DIALOG_DATA_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(),
						define.DATA_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			case DIALOG_APPLI_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(),
						define.APPLI_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			default:
				break;
			}
		}
	}
}
