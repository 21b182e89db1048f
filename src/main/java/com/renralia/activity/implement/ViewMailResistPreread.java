package com.renralia.activity.implement;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.renralia.activity.VLViewMailRegisterActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDialogClickListener;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;

import java.io.IOException;

/** メールアドレス入力画面(ストーリー読む前) */
public class ViewMailResistPreread extends VLViewMailRegisterActivity {

    /** 画面名 */
    private static final String VIEW_NAME = "メールアドレス入力画面(ストーリー読む前)";
    /** ボタンon/offのOnTouchListener */
    private View.OnTouchListener buttonOnTouchListener = null;
    /** ボタンのクリックリスナ */
    private View.OnClickListener buttonOnClickListener = null;

    /** メール送信ボタン */
    private ImageButton buttonSendMail = null;
    /** メールマガジン配信許可のチェックボックス */
    private CheckBox mailManagineCheckBox = null;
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
     * initScreenDrawable later fills slots 0, 1 and 2 with the views found in the layout.
     */
    private final ImageButton[] imageButton = {buttonSendMail,buttonPrivacy,buttonSkip};
    /**
     * Same order as imageButton (send mail, privacy policy, skip). Index i must name the same
     * button in both arrays, or a press shows another button's image.
     */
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

    /**
     * On press, swaps in the highlighted image and plays the shrink animation. On release,
     * restores the normal image. Only DOWN and UP are handled, so other actions leave the current
     * image in place. A button whose drawable is null is skipped.
     */
    @Override
    public void touchAction(final View v, final MotionEvent action) {
        int length = imageButton.length;
        for (int i = 0; i < length; i++) {
            if (v == imageButton[i] && ((ImageButton)v).getDrawable() != null) {
                if (action.getAction() == MotionEvent.ACTION_DOWN) {
                    Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(
                            getApplicationContext(), buttonDrawableId[i]));
                    ((ImageButton)v).setImageBitmap(onBitmap);
                    Animation btn_effect_start = AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.button_effect_start_small);
                    v.startAnimation(btn_effect_start);
                } else if (action.getAction() == MotionEvent.ACTION_UP) {
                    Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(),
                            buttonDrawableId[i]);
                    ((ImageButton)v).setImageBitmap(normalBitmap);
                    Animation btn_effect_end = AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.button_effect_end_small);
                    v.startAnimation(btn_effect_end);
                }
            }
        }
    }

    @Override
    public void clickAction(final View v) {
        if (v.getId() == R.id.mailMagagineCheckBox){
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
        return R.layout.view_dl_sign_up_mail_preread;
    }

    /**
     * initSetting must run first because it creates the listeners that initScreenDrawable
     * attaches. In the other order the buttons would receive null listeners.
     */
    @Override
    protected void initActivity() {
        initSetting();
        initScreenDrawable();
    }

    @Override
    protected void finishActivity() {
        ApiUtility.cleanupView(mailManagineCheckBox);
        mailManagineCheckBox = null;
        ApiUtility.cleanupView(buttonPrivacy);
        buttonPrivacy = null;
        ApiUtility.cleanupView(buttonSendMail);
        buttonSendMail = null;
        ApiUtility.cleanupView(buttonSkip);
        buttonSkip = null;
        buttonOnTouchListener = null;
        buttonOnClickListener = null;
        // This is only a request to the runtime; no collection is guaranteed to run here.
        System.gc();
    }

    /**
     * 次の画面へ移行させる<br>
     *
     * @param v 対象となるView
     */
    protected void moveNextActivity(final View v) {

        Intent intent = null;
        // A failed sound effect is only logged, and the screen change still goes ahead.
        try {
            // 効果音鳴らす
            ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
        } catch (IOException e1) {
            FuncSendError.writeLog(getApplicationContext(), e1);
        }

        switch (v.getId()) {
        // メールを作成する
        case R.id.mailRegist:
            // Returns without finishing, so this screen stays under the confirmation dialog. The
            // mailer is opened later by the dialog's Yes button.
            if (v.isClickable()) {
                // 確認ダイアログの表示
                ApiCreateDialog.showTwoButtonDialog(this,
                        define.MAILER_ACTIVATE_MSG,
                        define.COMMON_YES,
                        define.COMMON_NO,
                        new TwoButtonDialogOnClickListener(v));
                return;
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
            // ストーリータイプID設定
            intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
            // シナリオID設定
            intent.putExtra("put_extra_scenario_id", getNowScenarioId());
            break;
        default:
            break;
        }

        startActivity(intent);
        // Finishing right after the start takes this screen off the back stack, so Back from the
        // next screen does not return here.
        finish();
    }

    /**
     * 画面固有の初期設定(リスナなどの初期化)処理
     */
    protected void initSetting() {
        buttonOnTouchListener = getButtonOnTouchListener();
        buttonOnClickListener = getButtonOnClickListener();

        // Bundle.getInt returns 0 for a missing key, so extras without the story type ID replace
        // the default 1 with 0. With no extras at all, the defaults 0 and 1 are kept.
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
     * 「メールを作成」ボタンの処理<br>
     * 次の内容でメーラー起動<br>
     * 件名：define.MAIL_SUBJECT<br>
     * 本文：「端末の固有ID」<br>
     */
    protected void showSendMailView() {
        // 端末の固有ID
        String encoded_account = ApiConnectMgr.pass(
                ApiPreferences.loadAplUid(getApplicationContext()));

        // 送信先URL
        Uri uri = Uri.parse(define.URL_MAIL_TO[define.APK_CONSTRUCT_TYPE]);

        // メールマガジンのチェック状態
        boolean mailManagineFlag = mailManagineCheckBox.isChecked();
        // Saved before the mailer opens, so the choice is kept even if the user then discards the
        // mail.
        ApiPreferences.saveMailMagagineFlag(getApplicationContext(), mailManagineFlag);

        // キャラメールのチェック状態
        // ユーザーのチェック指定に係わらず必ず「TRUE」を設定する
        boolean charaMailFlag = true;
        ApiPreferences.saveCharaMailFlag(getApplicationContext(), charaMailFlag);

        // メール作成画面に遷移する
        Intent mailintent = new Intent(Intent.ACTION_SENDTO, uri);
        mailintent.putExtra(Intent.EXTRA_SUBJECT, define.MAIL_SUBJECT);
        mailintent.putExtra(Intent.EXTRA_TEXT, encoded_account);
        mailintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The mail app is launched first, and only then are this screen and the Unity screen
        // closed.
        startActivity(mailintent);

        // Unityを含めて画面を終了する
        finishIncludeUnity();
    }

   /**
    * メール作成ダイアログのボタン用クリックリスナ
    *
    */
   private class TwoButtonDialogOnClickListener extends ApiDialogClickListener {

       /**
        * コンストラクタ
        *
        * @param button メール作成画面へ遷移させるためのボタン
        */
       public TwoButtonDialogOnClickListener(final View button) {
           super(button);
       }

       @Override
       protected void clickPositive(final DialogInterface dialog, final int which) {

           // メール作成画面を表示する
           showSendMailView();
       }

       /**
        * Answering No leaves this screen open, so skip and privacy policy can still be chosen.
        */
       @Override
       protected void clickNegative(final DialogInterface dialog, final int which) {
           // 何もしない
       }
   };

}
