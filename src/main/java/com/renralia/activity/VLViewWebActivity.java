/*
 * Provides the shared base for WebView screens. Subclasses build their page through createWebView,
 * which attaches the client from createWebViewClient, runs the settingWebView hook and then loads
 * the URL. Navigation reads a view_id parameter from a URL with getNextViewId, maps it to a
 * ViewEnum screen in createIntent, starts that screen and finishes this one. Load failures go
 * through callDialog to retry or error dialogs whose listeners reload the page or end the app.
 * Image saving runs in AsyncDlSaveStill, which downloads on a background thread, reports each
 * problem through publishProgress so its dialogs open on the UI thread, and loops until the save
 * succeeds or the user stops.
 */
package com.renralia.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiDialogClickListener;
import com.renralia.api.ApiGetBinaryFromServer;
import com.renralia.api.ApiSdCardMgr;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.g.define.define;

import java.io.IOException;

/**
 * Activity共通部 テンプレート (Webビュー用)
 *
 */
public abstract class VLViewWebActivity extends AppKoiGame
{
  /** 次に移動できる画面 */
  /**
   * @param GO_TO_ANOTHER 別の画面を指定
   * @param GO_TO_HOME Homeに戻る際に使用
   * @param GO_TO_SETTING 設定に戻る際に使用
   * @param GO_TO_HELP ヘルプに戻る際に使用
   * @param GO_TO_MAIL メール登録に戻る際に使用
   * @param GO_TO_COMMON_QUESTION FAQに戻る際に使用
   */
  protected static final int GO_TO_ANOTHER = 0;
  /**
   * These values are compared with the parsed view_id in createIntent. Only HOME, SETTING, HELP
   * and COMMON_QUESTION have their own case there; GO_TO_ANOTHER, GO_TO_MAIL and any other number
   * reach the default branch and open HOME.
   */
  protected static final int GO_TO_HOME    = 1;
  protected static final int GO_TO_SETTING = 12;
  protected static final int GO_TO_MAIL    = 13;
  protected static final int GO_TO_HELP    = 14;
  protected static final int GO_TO_COMMON_QUESTION = 17;


  /** 使用するWebView URL仮保存変数 */
  protected String    urlBackUp = "";

  /** 使用WEBビュー */
  /**
   * @param  webView 表示するWEBビュー
   * @param  webReadRetryCount WEB表示の失敗回数
   * @param  webDisplayFlag 画面を表示したかの判定フラグ
   * @param  webLoadFailedFlag WEB表示時の成功、失敗の状態フラグ
   */
  protected WebView webView                = null;
  /**
   * In this class the retry count is only increased, once per reload in webRetryPositiveAction.
   */
  protected int webReadRetryCount                = 0;
  /**
   * webRetryPositiveAction sets this flag to true and webLoadFailedFlag to false before it
   * reloads. These are the only writes to either flag in this class.
   */
  protected boolean webDisplayFlag                = true;
  protected boolean webLoadFailedFlag             = true;


  /**　直リンク画像表示する為のStringリテラル  */
  final protected String URL_DOWNLOAD_IMAGES = "(http://.*\\.ggl\\..*\\.com/v3/common/img/download/ggl/.*)";

  /**
   * Activityを扱うための変数
   * @param  mainActivity 使用するActivity変数
   */
  protected Activity mainActivity              = null;

  /** 接続リトライカウント */
  protected int connectRetryCount   = 0;

  /** 静止画保存に使用 (SDカードの状態フラグ) */
  private boolean sdCardStateFlag = true;

  /**
   * The outer two-argument callDialog handles ids 1, 2 and 5, and AsyncDlSaveStill.callDialog
   * handles 1, 2, 3, 4 and 6. DIALOG_STILL_SAVE only opens the confirmation that starts a save.
   */
  protected final static int DIALOG_CONNECT_RETRY       = 1;
  protected final static int DIALOG_CONNECT_ERROR       = 2;
  protected final static int DIALOG_APPLI_ERROR         = 3;
  protected final static int DIALOG_DATA_ERROR          = 4;
  protected final static int DIALOG_STILL_SAVE          = 5;
  protected final static int DIALOG_STILL_NOTSAVE       = 6;

  /** ビューに適応させるDrawableXmlを変更するメソッド */
  protected abstract void initScreenDrawable();

  /** WEBViewを表示させるメソッド */
  protected abstract void activateWebview();

  /**
   * 初期設定を行うメソッド
   */
  protected abstract void initSetting();

  /**
   * Activityを終了するメソッドの処理内容
   */
  @Override
  protected void finishActivity()
  {
    // The null check lets finishActivity run more than once, because the field is cleared once the
    // view has been released.
    if (webView != null)
    {
      // The context menu registration is dropped while the view is still intact, before the view
      // is handed to cleanupView.
      unregisterForContextMenu(webView);
      ApiUtility.cleanupView(webView);
      webView = null;
    }
  }

  /**
   * 次のビューを取得するメソッド<br>
   * 次のUrlから受け取ったパラメータをint型に変換
   * @param url 受け取ったUrl
   * @return ビューID
   */
  protected int getNextViewId(final String url)
  {
    // For example, a URL carrying view_id=14 yields "14", which becomes 14 (GO_TO_HELP).
    final String viewId = ApiUtility.getParameterValue(url, "view_id");
    int result = 0;

    try
    {
      // Integer.parseInt throws NumberFormatException for a null, empty or non-numeric string, so
      // each of those returns 0. The value 0 equals GO_TO_ANOTHER, which createIntent sends to
      // HOME.
      result = Integer.parseInt(viewId);
    }
    catch (final NumberFormatException e)
    {
      // 数値でない場合は0を返す
    }

    return result;
  }

  @Override
  protected String getBgmName()
  {
    // Every web screen plays this track unless a subclass overrides getBgmName.
    return "bgm01";
  }

  @Override
  protected abstract String getViewName();

  @Override
  protected abstract int getLayoutId();

  /**
   * Activityを初期化するメソッド<BR>
   * actvity初期設定時に必要な項目を設定
   */
  @Override
  protected abstract void initActivity();

  /**
   * Webviewを生成するメソッド (WEBViewを持っているActivity毎に処理を記述)
   * @return WebViewClient Webviewの returnを行っている */
  protected abstract android.webkit.WebViewClient createWebViewClient();

  /**
   * 次のActivityを呼び出すメソッド
   * @param viewId 次画面のID
   */
  protected void moveNextActivity(final int viewId)
  {
    // Calling finish after startActivity takes this screen off the back stack, so the new screen
    // replaces it.
    final Intent intent = createIntent(viewId);
    startActivity(intent);
    finish();
  }

  /**
   * 遷移先のactivityをintentに詰めて返す
   * @param viewId 画面ID
   * @return intent
   */
  protected Intent createIntent(int viewId)
  {
    ViewEnum next;
    // For example, viewId 12 selects SETTING and opens ViewSetting, while viewId 13 falls to the
    // default branch and opens HOME.
    switch (viewId)
    {
    case GO_TO_HOME:
      next = ViewEnum.HOME;
      break;
    case GO_TO_SETTING:
      next = ViewEnum.SETTING;
      break;
    case GO_TO_COMMON_QUESTION:
      next = ViewEnum.FAQ;
      break;
    case GO_TO_HELP:
      next = ViewEnum.HELP;
      break;
    default:
      next = ViewEnum.HOME;
    }
    // The Intent is built from the application context rather than from this activity.
    return next.getIntent(getApplicationContext());
  }

  @Override
  public void touchAction(View v, MotionEvent event) {};

  @Override
  public void clickAction(View v) {};

  /**
   * Activityをセットするメソッド
   * @param activity 使用するActivity
   */
  protected void setActivity(Activity activity)
  {
    // AsyncDlSaveStill shows its dialogs on this activity through getActivity(), so it must be set
    // before an image save starts.
    this.mainActivity = activity;
  }

  /**
   * Activityを取得するメソッド
   * @return     Activityのデフォルト設定 実際に使用するActivityを取得
   */
  protected Activity getActivity()
  {
    return mainActivity;
  }

  /**
   * webviewを生成するメソッド
   * @param fixedViewId WEBビューID
   * @param webBaseUrl Web表示用のURL
   */
  protected void createWebView(int fixedViewId, String webBaseUrl)
  {
    // The client is attached before any URL loads, so events from the first page already reach the
    // subclass's WebViewClient.
    webView = this.createDefaultSettingWebView(fixedViewId);
    webView.setWebViewClient(createWebViewClient());

    // The settingWebView hook runs before loadUrl, so any settings it applies also cover the first
    // load.
    settingWebView();

    // 使用するURLをLoadする
    webView.loadUrl(webBaseUrl);
  }

  /**
   * WebViewの設定をするメソッド
   */
  protected void settingWebView()
  {
  }

  /**
   * ダイアログを設定するメソッド
   *
   * @param dialogID ダイアログの表示方法を決める
   * @param dialogUrl ダイアログ表示するURL
   */
  protected void callDialog(Integer dialogID, String dialogUrl)
  {
    // Only the retry, connection error and still-save ids act here; every other id is ignored.
    switch (dialogID)
    {
    case DIALOG_CONNECT_RETRY:// 再接続ダイアログ
      // The listener keeps dialogUrl, so choosing Yes reloads that exact URL through
      // webRetryPositiveAction.
      ApiCreateDialog.showTwoButtonDialog(this,
          define.CONNECT_RETRY, define.COMMON_YES, define.COMMON_NO, new VLViewWebActivity.WebRetryDialogOnClickListener(
              dialogUrl));
      break;

    case DIALOG_CONNECT_ERROR:// 接続エラーダイアログ
      ApiCreateDialog.showOneButtonDialog(this,
          define.CONNECT_ERROR, define.COMMON_OK, new VLViewWebActivity.WebErrorDialogOnClickListener());
      break;

    case DIALOG_STILL_SAVE:
      // Choosing Yes starts a new AsyncDlSaveStill with dialogUrl as the image URL.
      ApiCreateDialog.showTwoButtonDialog(this,
          define.IMG_SAVE_TITLE, define.COMMON_YES, define.COMMON_NO, new StillDialogOnClickListener(dialogUrl));
      break;

    default:
      break;

    }
  }

  /** Webビューの終了処理を行うメソッド<BR>
   *  ビューを表示させないようにする
   */
  protected void webEndAction()
  {
    // カスタムインジケータを非表示
    removeCustomIndicator();
    // アプリ終了。
    finishByError();
  }

  @Override
  protected void appliEndAction(DialogInterface dlg, int id)
  {
    // The flag is set before finishByError, so an image save still running suppresses its
    // completion dialog in onPostExecute.
    appliEndFlag = true;
    finishByError();
    dlg.dismiss();
  }

  @Override
  public void appliRetryAction(DialogInterface dlg, int id)
  {
    switch (id)
    {
    // リトライ
    case DialogInterface.BUTTON_POSITIVE:
      // The counter grows before the inherited dialogWaitFlag is cleared. getStill's connection
      // branch reads this counter to choose between another retry and the final error.
      connectRetryCount++;
      dialogWaitFlag = false;
      break;

    // 強制終了
    case DialogInterface.BUTTON_NEGATIVE:
      // Setting appliEndFlag also stops a running save from showing its completion dialog.
      appliEndFlag = true;
      finishByError();
      break;

    default:
      break;
    }
    dlg.dismiss();
  }

  /**
   * リトライを正常に実行した後に処理する
   * @param retryUrl リトライURL
   */
  protected void webRetryPositiveAction(String retryUrl)
  {
    // WEB表示失敗回数加算
    webReadRetryCount++;
    // 表示失敗フラグを画面表示可能にする
    webLoadFailedFlag = false;
    // Both display flags are reset before the reload, so the next load starts in the not-failed
    // state.
    webDisplayFlag = true;
    // リトライURLを再読込
    webView.loadUrl(retryUrl);
  }

  /**
   * リトライをキャンセルし終了する
   */
  protected void webRetryNegativeAction()
  {
    // カスタムインジケータを非表示
    removeCustomIndicator();
    // アプリ終了
    finishByError();
  }

  /**
   * 「再接続しますか」ダイアログのボタン押下処理
   */
  protected class WebRetryDialogOnClickListener extends ApiDialogClickListener
  {
    /**
     * The URL is captured when the dialog opens, so a later change to urlBackUp does not alter
     * what gets reloaded.
     */
    private String retryUrl;

    public WebRetryDialogOnClickListener(String url)
    {
      retryUrl = url;
    }

    @Override
    protected void clickPositive(DialogInterface dialog, int which)
    {
      webRetryPositiveAction(retryUrl);
    }

    @Override
    protected void clickNegative(DialogInterface dialog, int which)
    {
      webRetryNegativeAction();
    }
  }

  /**
   * 「接続エラー」ダイアログのボタン押下処理
   */
  protected class WebErrorDialogOnClickListener extends ApiDialogClickListener
  {
    public WebErrorDialogOnClickListener()
    {
    }

    @Override
    protected void clickPositive(DialogInterface dialog, int which)
    {
      // アプリ終了
      webEndAction();
    }

    @Override
    protected void clickNegative(DialogInterface dialog, int which)
    {}
  }

  /**
   * 「静止画保存しますか」ダイアログのボタン押下処理<br>
   * はい・いいえ
   */
  private class StillDialogOnClickListener extends ApiDialogClickListener
  {
    /**
     * This holds the image URL passed from callDialog's DIALOG_STILL_SAVE case; AsyncDlSaveStill
     * receives it as params[0].
     */
    String stillUrl = null;

    public StillDialogOnClickListener(String url)
    {
      this.stillUrl = url;
    }

    /**
     * A new task is created on each press, because an AsyncTask instance can be executed only
     * once.
     */
    @Override
    protected void clickPositive(DialogInterface dialog, int which)
    {
      // 「OK」押下時処理
      // 非同期処理
      new AsyncDlSaveStill().execute(this.stillUrl);
    }

    @Override
    protected void clickNegative(DialogInterface dialog, int which)
    {
      // 「キャンセル」押下時処理 処理なし
    }
  }

  /**
   * 「静止画保存しました」ダイアログのボタン押下処理<br>
   * <br>
   * OK
   */
  private class StillSaveOkDialogOnClickListener extends ApiDialogClickListener
  {
    @Override
    protected void clickPositive(DialogInterface dialog, int which)
    {
    }

    @Override
    protected void clickNegative(DialogInterface dialog, int which)
    {
    }
  }

  /**
   * 「SDカード状態異常ダイアログ」ボタン押下処理
   */
  private class SdCardStateErrorDialogOnClickListener extends ApiDialogClickListener
  {
    @Override
    protected void clickPositive(DialogInterface dialog, int which)
    {
      // The inherited dialogWaitFlag is cleared here, as appliRetryAction does for Retry. After
      // this dialog the getStill loop ends, because sdCardStateFlag is false.
      dialogWaitFlag = false;
    }

    @Override
    protected void clickNegative(DialogInterface dialog, int which)
    {
    }
  }

  /**
   * 静止画保存処理
   * (非同期タスク処理)
   *
   */
  private class AsyncDlSaveStill extends AsyncTask<String, Integer, Void>
  {
    /**
     * This runs on the UI thread before the download. It resets sdCardStateFlag and
     * connectRetryCount so that each save starts fresh.
     */
    @Override
    protected void onPreExecute()
    {
      ApiTraceLog.LogD(getApplicationContext(), getViewName() + " ：onPreExecute：START");
      // カスタムインジケータを設置
      setCustomIndicator();

      sdCardStateFlag = true;
      // リトライ回数設定
      connectRetryCount = 0;
      ApiTraceLog.LogD(getApplicationContext(), getViewName() + " ：onPreExecute：END");

    }

    @Override
    protected Void doInBackground(String... params)
    {
      // params[0] is the image URL that StillDialogOnClickListener passed to execute.
      ApiTraceLog.LogD(getApplicationContext(), getViewName() + " ：doInBackground：START");
      // 静止画保存処理
      getStill(params[0]);
      ApiTraceLog.LogD(getApplicationContext(), getViewName() + " ：doInBackground：END");

      return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
      // This runs on the UI thread. It calls the task's one-argument callDialog, not the outer
      // two-argument method.
      callDialog(values[0]);
    }

    @Override
    protected void onPostExecute(Void result)
    {
      ApiTraceLog.LogD(getApplicationContext(), getViewName() + " ：onPostExecute：START");

      // The completion dialog appears only when the app is not ending and the SD card did not
      // fail. For example, after an IllegalStateException the flag is false and no completion
      // dialog is shown.
      if (!appliEndFlag
          && sdCardStateFlag)
      {
        ApiCreateDialog.showOneButtonDialog(
            getActivity(), define.IMG_SAVE_COMPLEATE, define.COMMON_OK, new StillSaveOkDialogOnClickListener());
      }

      // カスタムインジケータを非表示
      removeCustomIndicator();
      ApiTraceLog.LogD(getApplicationContext(), getViewName() + " ：onPostExecute：END");

    }

    /**
     * 静止画の取得・保存処理
     * URLよりスチル画像を保存する<br>
     * @param connectionUrl 保存画像のURL
     */
    private void getStill(String connectionUrl)
    {

      ApiTraceLog.LogD(getApplicationContext(), "getStill：START");

      // The loop leaves by break after a successful save, by break after an SD card failure, or by
      // return when waitDialog returns false.
      while (true)
      {

        try
        {
          // 取得URLから画像の取得
          final byte[] result = ApiGetBinaryFromServer.getBinaryFromFullPath(connectionUrl);

          // A null download result is treated as a connection failure and sends control to the
          // retry or error branch below.
          if (result != null)
          {
            ApiTraceLog.LogD(getApplicationContext(), "getStill：GET DATA");

            final Bitmap intentImg = ApiBitmapByte.getBitmapFromByte(result);

            // Bytes that do not decode to a Bitmap publish DIALOG_APPLI_ERROR, and the loop then
            // tries again if waitDialog returns true.
            if (intentImg != null)
            {
              // 画像を保存
              // 拡張子の切除(最後のパスに"."が無ければ拡張子なし)
              int extIndex = connectionUrl.lastIndexOf(".") > connectionUrl.lastIndexOf("/")
                  ? connectionUrl.lastIndexOf(".") : connectionUrl.length();
              String subFileName = connectionUrl.substring(
                  connectionUrl.lastIndexOf("/") + 1, extIndex);

              String subExtension = connectionUrl.substring(extIndex, connectionUrl.length());

              // 画像の保存
              ApiSdCardMgr.saveSdCard(getApplicationContext(),
                  intentImg,
                  subFileName,
                  subExtension);

              ApiTraceLog.LogD(getApplicationContext(), "getStill：RESOLVE DATA");

              // Breaking here skips waitDialog, because no dialog was published on success.
              break;
            }
            else
            {
              ApiTraceLog.LogD(getApplicationContext(), "getStill：NOT RESOLVE DATA");
              // エラー処理
              this.publishProgress(DIALOG_APPLI_ERROR);
            }
          }
          else
          {
            // connectRetryCount grows only when the user accepts a retry, and each save starts
            // it at 0. Counts 0 to 3 offer a retry; at 4 the error dialog is shown instead.
            if (connectRetryCount == 4)
            {
              this.publishProgress(DIALOG_CONNECT_ERROR);
            }
            else
            {
              // サーバー接続に失敗
              this.publishProgress(DIALOG_CONNECT_RETRY);
            }
          }
        }
        catch (IllegalStateException ex)
        {
          // sdカード未挿入状態へ変更
          sdCardStateFlag = false;
          // An IllegalStateException from the save path marks the card unusable, so the loop stops
          // after this dialog instead of retrying.
          this.publishProgress(DIALOG_STILL_NOTSAVE);
        }
        catch (IOException e)
        {
          // 接続エラー処理
          this.publishProgress(DIALOG_DATA_ERROR);
        }

        // Every failure branch above publishes a dialog before reaching this point. A false result
        // from waitDialog ends the task without the END log line.
        if (!waitDialog())
        {
          return;
        }

        // リトライ時sdカード未挿入だった時
        if (!sdCardStateFlag)
        {
          // SD card failures are never retried; the loop exits once the dialog has been handled.
          break;
        }

      }

      ApiTraceLog.LogD(getApplicationContext(), "getStill：END");
    }

    /**
     * The retry and error dialogs use the inherited app-level listeners. The SD card dialog uses
     * SdCardStateErrorDialogOnClickListener, which clears dialogWaitFlag.
     */
    protected void callDialog(Integer dialogID)
    {
      switch (dialogID)
      {
      case DIALOG_CONNECT_RETRY:// 再接続ダイアログ
        ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY, define.COMMON_YES, define.COMMON_NO, new AppliRetryDialogOnClickListener());
        break;

      case DIALOG_CONNECT_ERROR:// 接続エラーダイアログ
        ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());
        break;

      case DIALOG_APPLI_ERROR:// 原因不明のエラーダイアログ
        ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());
        break;

      case DIALOG_DATA_ERROR:// データエラーダイアログ
        ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());
        break;

      case DIALOG_STILL_NOTSAVE:
        ApiCreateDialog.showOneButtonDialog(getActivity(), define.SD_CARD_STATE_ERROR, define.COMMON_OK, new SdCardStateErrorDialogOnClickListener());
        break;

      default:
        break;
      }
    }
  }
}
