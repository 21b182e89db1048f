/*
 * Shows the first home screen. On start, a background task polls the download status service until
 * a reply decodes, and after each failed try it shows a dialog that lets the user retry or
 * acknowledge the error; then it draws one guide image and one guide button. The reply's type and
 * id are kept both in fields and in define's static fields, and its last-update value is saved
 * only if no date is stored yet. The saved prologue flag picks the guide: pressing the prologue
 * button sets that flag and opens the UNITY screen with the type and id, while the story-select
 * button opens the ROADMAP_FIRST screen. Either button closes this screen.
 */
package com.renralia.activity.implement;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renralia.activity.VLViewTutorialActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlGetStatus;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HOME（初回）画面.
 *
 */
public class ViewHOMEFirst extends VLViewTutorialActivity {
    /*****************
     * Constant      *
     *****************/
    /*** VIEW NAME */
    private static final String VIEW_NAME = "HOME(初回)画面";
    /*****************
     * Member        *
     *****************/
    private int topPrologueTypeId;
    /**
     * Type and scenario ids read from the status reply in readCallBackData and sent as intent
     * extras from moveNextActivity; optInt leaves them 0 when the reply lacks the keys.
     */
    private int topPrologueScenarioId;
    /**
     * Reply's last_update value, which onPostExecute stores only when the saved update date is
     * still -1.
     */
    private int topDlLastUpdateDate;

    /**
     * Codes the background loop passes through publishProgress to callDialog; each selects one
     * dialog, and only the retry code gets a two-button dialog.
     */
    private static final int DIALOG_CONNECT_RETRY = 1;
    private static final int DIALOG_CONNECT_ERROR = 2;
    private static final int DIALOG_APPLI_ERROR = 3;
    private static final int DIALOG_DATA_ERROR = 4;

    /**
     * Guide image and whichever guide button initScreenDrawable picks; both stay null until a
     * status reply succeeds.
     */
    private ImageView guideView = null;
    private ImageButton guideButton = null;

    /**
     * Owner of every dialog shown from callDialog; set to this in initActivity and cleared in
     * finishActivity.
     */
    private Activity mainActivity = null;

    /**
     * Number of Yes presses on the retry dialog. A null status reply with counts 0 to 3 asks
     * again, so the fifth null reply, with the count at 4, shows the connect-error dialog instead.
     */
    private int connectRetryCount = 0;

    //**************************************************************************
    //* Override Method
    //**************************************************************************
    /**
     * 生成イベントメソッド
     * @param savedInstanceState
     */
    public void create(Bundle savedInstanceState) {
        initActivity();
    }

    /**
     * タッチイベントメソッド
     * @param v View
     * @param action MotionEvent
     */
    public void touchAction(View v, MotionEvent action) {
    }

    /**
     * クリックイベントメソッド
     * @param v View
     */
    public void clickAction(View v) {
        try {
            // A failed sound effect is only logged, and the switch below still runs.
            ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
        } catch (IOException e) {
            FuncSendError.writeLog(this.getApplicationContext(), e);
        }
        switch (v.getId()) {
        case R.id.buttonTutoPrologue:
            // Saving the flag before leaving makes the next visit to this screen show the
            // story-select guide.
            ApiPreferences.saveTutorialPrologueFlg(getApplicationContext(), true);
            moveNextActivity(v);
            break;
        case R.id.buttonTutoStorySelect:
            moveNextActivity(v);
            break;
        default:
            break;
        }

    }

    /**
     * 終了イベントメソッド.
     */
    public void destroy() {
        finishActivity();
    }

    //**************************************************************************
    //* Constant getter Method
    //**************************************************************************
    /**
     * get ViewName.
     * @return ViewName
     */
    protected String getViewName() {
        return VIEW_NAME;
    }

    /**
     * get LayoutId.
     * @return LayoutId
     */
    protected int getLayoutId() {
        return R.layout.view_dl_snded_title_first;
    }
    //**************************************************************************
    //* Init Method
    //**************************************************************************
    /**
     * 初期化処理.
     */
    protected void initActivity() {
        setActivity(this);
        initSetting();

        // The listeners must exist before the task starts, because its onPostExecute calls
        // initScreenDrawable, which attaches them to the guide button.
        AsyncConnectTop ac = new AsyncConnectTop();
        ac.execute();
    }

    /**
     * 終了処理.
     */
    protected void finishActivity() {
        buttonOnTouchListener = null;
        buttonOnClickListener = null;

        // Both views may still be null if the screen closes before a status reply succeeds, since
        // only initScreenDrawable assigns them.
        ApiUtility.cleanupView(guideButton);
        guideButton = null;

        ApiUtility.cleanupView(guideView);
        guideView = null;

        // Ends the connect task's waiting loop; its later dialogs and drawing are skipped.
        appliEndFlag = true;
        // From here on getActivity() returns null.
        setActivity(null);
        System.gc();
    }

    /**
     * アクティビティ遷移処理.
     * @param v View
     */
    protected void moveNextActivity(View v) {
        // Only the two guide button ids reach here, from clickAction, and each picks its target
        // screen.
        Intent intent = null;
        //インテント設定
        switch (v.getId()) {
            case R.id.buttonTutoPrologue:
                // The prologue target receives the type and scenario ids from the status reply,
                // and the menu BGM stops before the switch.
                intent = ViewEnum.UNITY.getIntent(getApplicationContext());
                //ゲーム種別設定
                intent.putExtra("put_extra_gstory_type_id", topPrologueTypeId);
                //シナリオ番号設定
                intent.putExtra("put_extra_scenario_id", topPrologueScenarioId);
                //メニュー画面BGMストップ
                ApiMediaMgr.stopMenuModeBGM();
                break;
            case R.id.buttonTutoStorySelect:
                intent = ViewEnum.ROADMAP_FIRST.getIntent(getApplicationContext());
                break;
            default:
                break;
        }
        //起動
        startActivity(intent);
        // With zero animations the switch is immediate, and finish removes this screen so Back
        // does not return to it.
        overridePendingTransition(0, 0);
        finish();
    }

   /**
    * リスナー設定処理.
    */
    protected void initSetting() {
        //アクション設定
        buttonOnTouchListener = getButtonOnTouchListener();
        buttonOnClickListener = getButtonOnClickListener();
    }

    /**
     * 画面描画処理.
     */
    protected void initScreenDrawable() {
        // Called only from onPostExecute after a successful reply. A false prologue flag shows the
        // prologue guide and button, and a true flag shows the story-select pair; the other button
        // keeps its layout visibility and gets no listeners.
        guideView = (ImageView) findViewById(R.id.home_guide);

        if (!ApiPreferences.loadTutorialPrologueFlg(getApplicationContext())) {
            guideView.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.guide_prolog));
            guideButton = (ImageButton) findViewById(R.id.buttonTutoPrologue);
        } else {
            guideView.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.guide_storyselect));
            guideButton = (ImageButton) findViewById(R.id.buttonTutoStorySelect);
        }
        guideView.setVisibility(View.VISIBLE);

        guideButton.setVisibility(View.VISIBLE);

        guideButton.setOnClickListener(buttonOnClickListener);
        guideButton.setOnTouchListener(buttonOnTouchListener);
    }

    /**
     * アクティビティ設定.
     * @param activity main
     */
    protected void setActivity(Activity activity) {
        mainActivity = activity;
    }

    /**
     * アクティビティ取得.
     * @return activity main
     */
    protected Activity getActivity() {
        return mainActivity;
    }
    //**************************************************************************
    //* Button Method
    //**************************************************************************
    /**
     * Appli終了ダイアログボタン.
     * @param dialog ダイアログ
     * @param which ボタン
     */
    public void appliEndAction(DialogInterface dialog, int which) {
        //アプリ終了フラグ ON
        appliEndFlag = true;
        //エラー終了処理
        finishByError();
        //ダイアログを消す
        dialog.dismiss();
    }

    /**
     * Appliリトライダイアログボタン.
     * @param dialog ダイアログ
     * @param which ボタン
     */
    public void appliRetryAction(DialogInterface dialog, int which) {
        // Yes adds one retry toward the count check in getTopConnectData and clears
        // dialogWaitFlag; No marks the app as ending and ends by error; any other button only
        // dismisses the dialog.
        if (DialogInterface.BUTTON_POSITIVE == which) {
            connectRetryCount++;
            dialogWaitFlag = false;
        } else if (DialogInterface.BUTTON_NEGATIVE == which) {
            appliEndFlag = true;
            finishByError();
        }
        dialog.dismiss();
    }
    //**************************************************************************
    //* AsyncTask
    //**************************************************************************
    /**
     * AppliTOP接続処理
     */
    private class AsyncConnectTop extends AsyncTask<Void, Integer, Void> {
        /**
         * 前処理.
         */
        @Override
        protected void onPreExecute() {
            // The indicator shown here is removed in onPostExecute.
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：START");
            setCustomIndicator();
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：END");
        }

        /**
         * API読込メソッド.
         * @param value
         */
        @Override
        protected Void doInBackground(Void ... value) {
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");
            getTopConnectData();
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");
            return null;
        }

        /**
         * ダイアログ表示ループ処理。ダイアログを出します。
         */
        @Override
        protected void onProgressUpdate(Integer ... value) {
            // This runs on the UI thread, so dialogs requested by the background loop are shown
            // here rather than in doInBackground, while the screen is not destroyed.
            if (!appliEndFlag) {
                callDialog(value[0]);
            }
        }

        /**
         * 後処理.
         */
        @Override
        protected void onPostExecute(Void result) {
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：START");

            if (!appliEndFlag) {
                // Only a stored value of -1 is replaced, so a date that is already saved stays.
                if (ApiPreferences.loadUpdateDate(getApplicationContext()) == -1) {
                    ApiPreferences.saveUpdateDate(getApplicationContext(), topDlLastUpdateDate);
                }
                initScreenDrawable();
            }
            removeCustomIndicator();
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：END");
        }

        /**
         * TOP画面接続処理
         */
        protected void getTopConnectData() {
            ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：START");

            // Each pass requests the status once, and a reply that readCallBackData accepts leaves
            // the loop. Any other outcome queues one dialog and then waits in waitDialog; a false
            // result from it returns early. A null reply with count 0 gives the retry dialog, a
            // rejected reply gives the application-error dialog, and an exception gives the
            // data-error dialog.
            while (true) {
                try {
                    byte[] callBackData = ApiDlGetStatus.getStatus(getApplicationContext());
                    if (callBackData != null) {
                        ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：GET DATA");
                        if (readCallBackData(callBackData)) {
                            ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：RESOLVE DATA");
                            break;
                        } else {
                            ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：NOT RESOLVE DATA");
                            publishProgress(DIALOG_APPLI_ERROR);
                        }
                    } else {
                        if (connectRetryCount == 4) {
                            publishProgress(DIALOG_CONNECT_ERROR);
                        } else {
                            //ダイアログ表示ループを呼びます
                            publishProgress(DIALOG_CONNECT_RETRY);
                        }
                    }
                } catch (JSONException e) {
                    FuncSendError.writeLog(getApplicationContext(), e);
                    publishProgress(DIALOG_DATA_ERROR);
                } catch (Exception e) {
                    FuncSendError.writeLog(getApplicationContext(), e);
                    publishProgress(DIALOG_DATA_ERROR);
                }

                if (!waitDialog()) {
                    //終了処理へ
                    return;
                }
            }
            ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：END");
        }

        /**
         * DL処理コールバック.
         * @param callBackData コールバックデータ
         */
        protected boolean readCallBackData(byte[] callBackData) {
            boolean success = false;
            try {
                // returnEncodingCode turns the raw bytes into a JSON object; an encoding or JSON
                // exception is logged and leaves success false.
                JSONObject jsonObject = ApiCreateWiget.returnEncodingCode(callBackData);
                if (jsonObject != null) {
                    topPrologueTypeId = jsonObject.optInt("type");
                    // The same values are also copied into define's static fields, which outlive
                    // this screen.
                    define.prologueTypeId = jsonObject.optInt("type");
                    topPrologueScenarioId = jsonObject.optInt("id");
                    define.prologueScenarioId = jsonObject.optInt("id");

                    topDlLastUpdateDate = jsonObject.optInt("last_update");
                }
                // A reply that decodes to no object is a failure.
                success = jsonObject != null;
            } catch (UnsupportedEncodingException e) {
                FuncSendError.writeLog(getApplicationContext(), e);
            } catch (JSONException e) {
                FuncSendError.writeLog(getApplicationContext(), e);
            }
            return success;
        }

        /**
         * 受け取ったエラーコードを元にダイアログ表示.
         *
         * @param viewCode エラーコード
         */
        protected void callDialog(Integer viewCode) {
            // Codes other than the four constants show nothing. Every dialog is owned by
            // getActivity(), which is null once finishActivity has run.
            switch (viewCode) {
            case DIALOG_CONNECT_RETRY:
                ApiCreateDialog.showTwoButtonDialog(getActivity(),
                        define.CONNECT_RETRY,
                        define.COMMON_YES,
                        define.COMMON_NO,
                        new AppliRetryDialogOnClickListener());
                break;
            case DIALOG_CONNECT_ERROR:
                ApiCreateDialog.showOneButtonDialog(getActivity(),
                        define.CONNECT_ERROR,
                        define.COMMON_OK,
                        new AppliErrorDialogOnClickListener());
                break;
            case DIALOG_APPLI_ERROR:
                ApiCreateDialog.showOneButtonDialog(getActivity(),
                        define.APPLI_ERROR,
                        define.COMMON_OK,
                        new AppliErrorDialogOnClickListener());
                break;
            case DIALOG_DATA_ERROR:
                ApiCreateDialog.showOneButtonDialog(getActivity(),
                        define.DATA_ERROR,
                        define.COMMON_OK,
                        new AppliErrorDialogOnClickListener());
                break;
            }
        }
    }
}
