package com.renralia.activity.implement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.renralia.activity.VLViewMailRegisterActivity;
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

import org.json.JSONException;

/** メールアドレス入力画面(ストーリー読む前) */
public class ViewMailResistPrereadEn extends VLViewMailRegisterActivity {

    /** 画面名 */
    private static final String VIEW_NAME = "メールアドレス入力画面(ストーリー読む前)";
    /** ボタンon/offのOnTouchListener */
    private View.OnTouchListener buttonOnTouchListener = null;
    /** ボタンのクリックリスナ */
    private View.OnClickListener buttonOnClickListener = null;

    /** メールアドレス入力 */
    private static EditText mailAddressEditText = null;

    /** メール送信ボタン */
    private ImageButton buttonSendMail = null;
    /** メールマガジン配信許可のチェックボックス */
    private CheckBox mailManagineCheckBox = null;
    /** キャラメール許可のチェックボックス */
    private CheckBox charaMailCheckBox = null;
    /** プライバシーポリシー */
    private ImageButton buttonPrivacy = null;
    /** スキップ */
    private ImageButton buttonSkip = null;

    /** ボタン名称 */
    private static final int BUTTON_SEND_MAIL = 0;
    private static final int BUTTON_PRIVACY = 1;
    private static final int BUTTON_SKIP = 2;
    /**
     * Built while the button fields are still null, so every slot starts out null.
     * initScreenDrawable later fills slots 0, 1 and 2. buttonDrawableId must keep the same send,
     * privacy, skip order.
     */
    private final ImageButton[] imageButton = {buttonSendMail,buttonPrivacy,buttonSkip};
    private final int[] buttonDrawableId = new int[]{R.drawable.button_mailsend,
            R.drawable.button_privacy,R.drawable.button_skip};

    /** シナリオID */
    private int nowScenarioId = 0;
    /** ストーリータイプID */
    private int nowSelectGStoryTypeId = 1;

    @Override
    public void create(final Bundle savedInstanceState) {
        initActivity();
    }

    @Override
    public void destroy() {
        finishActivity();
    }

    @Override
    public void touchAction(final View v, final MotionEvent action) {
        // Highlights the image and shrinks the button on press, and restores both on release.
        // Other actions leave the image as it is. Buttons with a null drawable are skipped.
        int length = imageButton.length;
        for (int i = 0; i < length; i++) {
            if (v == imageButton[i] && ((ImageButton)v).getDrawable() != null) {
                int drawableId = buttonDrawableId[i];
                if (action.getAction() == MotionEvent.ACTION_DOWN) {
                    Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(
                            getApplicationContext(), drawableId));
                    ((ImageButton)v).setImageBitmap(onBitmap);
                    int animId = R.anim.button_effect_start_small;
                    v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                            animId));
                } else if (action.getAction() == MotionEvent.ACTION_UP) {
                    Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(),
                            drawableId);
                    ((ImageButton)v).setImageBitmap(normalBitmap);
                    int animId = R.anim.button_effect_end_small;
                    v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                        animId));
                }
            }
        }
    }

    @Override
    public void clickAction(final View v) {
        if (v.getId() == R.id.mailMagagineCheckBox || v.getId() == R.id.charaMailCheckBox){
            // チェックボックスをクリック可能に戻す
            v.setClickable(true);
        }
        moveNextActivity(v);
    }

    @Override
    protected String getViewName() {
        return VIEW_NAME;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_dl_sign_up_mail_preread_en;
    }

    /**
     * A failure to start the menu music is only logged, and the screen still initialises.
     * initSetting must come before initScreenDrawable because it creates the listeners that are
     * attached there.
     */
    @Override
    protected void initActivity() {
        try {
            ApiMediaMgr.startMenuModeBGM(getApplicationContext(), "bgm01");
        } catch (IOException e) {
            FuncSendError.writeLog(getApplicationContext(), e);
        }

        initSetting();
        initScreenDrawable();
    }

    @Override
    protected void finishActivity() {
        // The static EditText is cleared only while it is still this screen's view.
        if (mailAddressEditText != null && mailAddressEditText.getContext() == this) {
            mailAddressEditText = null;
        }
        ApiUtility.cleanupView(mailManagineCheckBox);
        mailManagineCheckBox = null;
        ApiUtility.cleanupView(charaMailCheckBox);
        charaMailCheckBox = null;
        ApiUtility.cleanupView(buttonPrivacy);
        buttonPrivacy = null;
        ApiUtility.cleanupView(buttonSendMail);
        buttonSendMail = null;
        ApiUtility.cleanupView(buttonSkip);
        buttonSkip = null;
        buttonOnTouchListener = null;
        buttonOnClickListener = null;
        System.gc();
    }

    /**
     * 次の画面へ移行させる<br>
     *
     * @param v 対象となるView
     */
    protected void moveNextActivity(final View v) {

        Intent intent = null;
        try {
            // 効果音鳴らす
            ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
        } catch (IOException e) {
            FuncSendError.writeLog(getApplicationContext(), e);
        }

        switch (v.getId()) {
        // メールを作成する
        case R.id.mailRegist:
            // mailRegist both checks the typed address and, when it passes, stores the address and
            // both checkbox states.
            if (v.isClickable()) {
                // 登録されたメールを確認する
                if (mailRegist(mailAddressEditText.getText().toString())) {
                    // サーバにTOPデータの取得処理を実行
                    new AsyncConnectTop().execute();
                    // The status fetch is started in the background and not waited for. The Unity
                    // screen starts, and this screen finishes, right away.
                    intent = ViewEnum.UNITY.getIntent(getApplicationContext());
                    // ゲームストーリータイプID設定
                    intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
                    // シナリオID設定
                    intent.putExtra("put_extra_scenario_id", getNowScenarioId());
                    ApiMediaMgr.stopMenuModeBGM();
                } else {
                    // メールアドレスが不正である旨を表示
                    ApiCreateDialog.showOneButtonDialog(this,
                            define.INCORRECT_MAIL_MSG,
                            define.COMMON_OK,
                            new ShowWrongMailDialogOnClickListener(v));
                    // Returns without finishing, so the field keeps the error tint set by
                    // mailRegist and nothing is stored.
                    return;
                }
            }
            break;
        // 作成しない
        case R.id.notMailRegist:
            intent = ViewEnum.UNITY.getIntent(getApplicationContext());
            // ゲームストーリータイプID設定
            intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
            // シナリオID設定
            intent.putExtra("put_extra_scenario_id", getNowScenarioId());
            // The menu music is stopped before control passes to the Unity screen.
            ApiMediaMgr.stopMenuModeBGM();
            break;
        // プライバシーポリシー
        case R.id.privacyPolicy:
            // プライバシーポリシーの画面へ遷移
            intent = ViewEnum.PERSONAL_INFO.getIntent(getApplicationContext());
            // プライバシーポリシーの戻り先を「メールアドレス入力画面(ストーリー読む前)」に設定
            intent.putExtra("put_extra_personal_info_back", "mail_preread");
            // 戻った後に同じストーリーを開始できるようIDを引き継ぐ
            intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
            intent.putExtra("put_extra_scenario_id", getNowScenarioId());
            break;
        default:
            break;
        }

        startActivity(intent);
        // Finishing right after the start takes this screen off the back stack.
        finish();
    }

    /**
     * 画面固有の初期設定(リスナなどの初期化)処理
     */
    protected void initSetting() {
        buttonOnTouchListener = getButtonOnTouchListener();
        buttonOnClickListener = getButtonOnClickListener();

        // Bundle.getInt returns 0 for a missing key, so extras without the story type ID replace
        // the default 1 with 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // シナリオID設定
            setNowScenarioId(extras.getInt("put_extra_scenario_id"));
            // ストーリータイプID設定
            setNowGStoryTypeId(extras.getInt("put_extra_gstory_type_id"));
        }
    }

    /**
     * 画面の描画を行う<br>
     * 各所のLayoutを使用した詳細な設定を行う
     */
    protected void initScreenDrawable() {
        // メールチェックボックスのチェック状態を設定
        mailManagineCheckBox = (CheckBox) findViewById(R.id.mailMagagineCheckBox);
        mailManagineCheckBox.setChecked(ApiPreferences.loadMailMagagineFlag(
                getApplicationContext()));

        // キャラメールチェックボックスのチェック状態を設定
        charaMailCheckBox = (CheckBox) findViewById(R.id.charaMailCheckBox);
        charaMailCheckBox.setChecked(ApiPreferences.loadCharaMailFlag(
                getApplicationContext()));

        // メールアドレス入力
        mailAddressEditText = (EditText) findViewById(R.id.mailAddressEditText);
        // Prefills the last saved address, which mailRegist writes only after a passing check.
        mailAddressEditText.setText(ApiPreferences.loadMailAddress(
                getApplicationContext()));

        // プライバシーポリシーボタン
        buttonPrivacy = (ImageButton) findViewById(R.id.privacyPolicy);
        imageButton[BUTTON_PRIVACY] = buttonPrivacy;
        // タッチリスナ設定
        buttonPrivacy.setOnClickListener(buttonOnClickListener);
        // タッチアクション設定
        buttonPrivacy.setOnTouchListener(buttonOnTouchListener);

        // メールを作成して送信ボタン
        buttonSendMail = (ImageButton) findViewById(R.id.mailRegist);
        imageButton[BUTTON_SEND_MAIL] = buttonSendMail;
        // タッチリスナ設定
        buttonSendMail.setOnClickListener(buttonOnClickListener);
        // タッチアクション設定
        buttonSendMail.setOnTouchListener(buttonOnTouchListener);

        // 作成しない
        buttonSkip = (ImageButton) findViewById(R.id.notMailRegist);
        imageButton[BUTTON_SKIP] = buttonSkip;
        // タッチリスナ設定
        buttonSkip.setOnClickListener(buttonOnClickListener);
        // タッチアクション設定
        buttonSkip.setOnTouchListener(buttonOnTouchListener);
    }

    /**
     * 選択したシナリオのIDを記憶する
     *
     * @param scenarioId シナリオID
     */
    protected void setNowScenarioId(final int scenarioId) {
        this.nowScenarioId = scenarioId;
    }

    /**
     * 選択したシナリオのID を返す
     *
     * @return シナリオID
     */
    protected int getNowScenarioId() {
        return this.nowScenarioId;
    }

    /**
     * 選択したゲームストーリータイプのID を記憶する
     *
     * @param selectGStoryTypeId ストーリータイプID
     */
    protected void setNowGStoryTypeId(final int selectGStoryTypeId) {
        this.nowSelectGStoryTypeId = selectGStoryTypeId;
    }

    /**
     * 選択したゲームストーリータイプのID を返す
     *
     * @return ストーリータイプID
     */
    protected int getNowGStoryTypeId() {
        return this.nowSelectGStoryTypeId;
    }

    /**
     * 登録ボタンタッチ時の処理<br>
     * 登録されたメールアドレスが1バイト文字のみかチェックして<br>
     * 正しければそのメールアドレスを保存する<br>
     *
     * @param mailAddress 登録されたメールアドレス
     * @return 真：正しく登録された、 偽：誤ったアドレス
     */
    private boolean mailRegist(final String mailAddress) {
        boolean ret = true;
        // マルチバイト文字を含むかチェック
        if(mailAddress.getBytes().length != mailAddress.length()) {
            Drawable d = getResources().getDrawable(R.drawable.round_corner);
            // SRC_IN keeps the rounded shape and paints it entirely in the error colour.
            d.setColorFilter(getResources().getColor(R.color.input_error_color),
                    PorterDuff.Mode.SRC_IN);
            mailAddressEditText.setBackgroundDrawable(d);
            ret = false;

        } else {
            // Setting null removes any earlier error tint, along with any background the layout
            // set.
            mailAddressEditText.setBackgroundDrawable(null);
            // メールマガジン配信許可のチェック状態を取得
            boolean mailManagineFlag = mailManagineCheckBox.isChecked();
            // キャラメール許可のチェック状態を取得
            boolean charaMailFlag = charaMailCheckBox.isChecked();

            // 設定値を保存する
            ApiPreferences.saveMailMagagineFlag(getApplicationContext(), mailManagineFlag);
            ApiPreferences.saveCharaMailFlag(getApplicationContext(), charaMailFlag);
            ApiPreferences.saveMailAddress(getApplicationContext(), mailAddress);
            // Set to true on every passing check, including one with an empty address.
            ApiPreferences.saveInitMailAddressFlag(getApplicationContext(), true);
        }
        return ret;
    }

    /**
     * サーバにTOPデータ取得処理 CLASS
     */
    protected class AsyncConnectTop extends AsyncTask<Void, Integer, Void> {

        /**
         * コンストラクタ
         */
        protected AsyncConnectTop() {
            super();
        }

        /**
         * Runs on a worker thread. There is no onPostExecute, so nothing is posted back to this
         * screen when it ends.
         */
        @Override
        protected Void doInBackground(final Void... value) {
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " "
                    + "：doInBackground：START");

            // TOPデータ取得処理を実行
            getTopConnectData();

            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " "
                    + "：doInBackground：END");

            return null;
        }

        /**
         * TOPデータの取得
         */
        protected void getTopConnectData() {
            ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData" + "："
                    + "START");
            // Only JSONException is caught and logged. After that, the task ends normally.
            try {
                ApiDlGetStatus.getStatus(getApplicationContext());
            } catch (JSONException e) {
                FuncSendError.writeLog(getApplicationContext(), e);
            }
            ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData" + "："
                    + "END");
        }
    }
}
