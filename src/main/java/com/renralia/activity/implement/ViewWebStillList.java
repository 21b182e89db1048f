/*
 * Shows the still-image list screen as a web page inside a WebView and turns chosen in-page links
 * into native screen changes. initActivity, run from create, first reads the season, season-chara
 * and genre IDs from the launching intent's extras, then builds the list URL from the stored app
 * user ID and those IDs and loads it. The anonymous WebViewClient intercepts every link: still
 * download URLs open a save dialog, view_id 6, 15 and 1 go to other screens through
 * moveNextActivity, and any other URL is loaded in the same WebView. The page callbacks share
 * webDisplayFlag and webLoadFailedFlag with onReceivedError so that a failed page stays hidden
 * behind its dialog.
 */
package com.renralia.activity.implement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renralia.activity.VLViewWebActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * スチル一覧画面
 * 
 */
public class ViewWebStillList extends VLViewWebActivity {

    // 画面名
    private static final String VIEW_NAME = "スチル一覧画面";

    // 遷移先画面の識別番号
    private static final int GO_TO_ALBUM_CHARA_SELECT = 6;

    /**
     * Screen numbers that the URL handler picks by view_id: 15 selects GO_TO_ROADMAP and 6 selects
     * GO_TO_ALBUM_CHARA_SELECT, and createIntent maps each one to its target screen.
     */
    private static final int GO_TO_ROADMAP = 15;

    // シーズンID
    private int nowSeasonId = 1;

    // ストーリーID
    private int nowStoryId = 1;

    // シーズンキャラID
    private int nowSeasonCharaId = 1;

    // ジャンルID
    private int returnGenreId = 1;

    /**
     * Delegates to initActivity, which reads the extras before the URL is built from them.
     */
    @Override
    public void create(Bundle savedInstanceState) {
        // 前画面遷移時のエレメント設定
        initActivity();
    }

    @Override
    public void destroy() {
        // アクティビティ終了時動作
        finishActivity();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_dl_album_list;
    }

    @Override
    protected String getViewName() {
        return VIEW_NAME;
    }

    @Override
    protected void initActivity() {
        // アクティビティ個別初期設定
        initSetting();
        // Webブラウザの設定と始動
        activateWebview();
    }

    /**
     * Runs the parent teardown first, then clears the activity registered by initSetting.
     */
    @Override
    protected void finishActivity() {
        super.finishActivity();

        // アクティビティ終了
        setActivity(null);
    }

    /**
     * For the chara select screen the intent carries the story, season and season-chara IDs. For
     * the roadmap it also marks ALBUM_LIST as the origin and passes the genre ID that was received
     * for the return trip. Any other number, such as GO_TO_HOME, is left to the parent class.
     */
    @Override
    protected Intent createIntent(int goTo) {
        Intent intent = null;
        switch (goTo) {
            case GO_TO_ALBUM_CHARA_SELECT:
                intent = ViewEnum.ALBUM_CHARA_SELECT.getIntent(getApplicationContext());
                intent.putExtra("put_extra_story_id", getNowStoryId());
                intent.putExtra("put_extra_season_id", getNowSeasonId());
                intent.putExtra("put_extra_season_chara_id", nowSeasonCharaId);
                break;
            case GO_TO_ROADMAP:
                intent = ViewEnum.ROADMAP.getIntent(getApplicationContext());
                intent.putExtra("put_extra_from_activity", ViewEnum.ALBUM_LIST);
                intent.putExtra("put_extra_season_id", getNowSeasonId());
                intent.putExtra("put_extra_season_chara_id", getNowSeasonCharaId());
                intent.putExtra("put_extra_genre_id", getReturnGenreId());
                break;
            default:
                intent = super.createIntent(goTo);
                break;
        }
        return intent;
    }

    @Override
    protected void initSetting() {
        // Activity設定
        setActivity(this);

        // Activity間の受け渡しデータを取得
        Bundle intentEtras = getIntent().getExtras();
        // Without extras every ID keeps its default of 1. With extras, a missing key reads as 0
        // from Bundle.getInt and overwrites that default, so season 3 with no chara key yields
        // season 3 and chara 0.
        if (intentEtras != null) {
            // シーズンIDの取得
            setNowSeasonId(intentEtras.getInt("put_extra_season_id"));
            // シーズンキャラIDの取得
            setNowSeasonCharaId(intentEtras.getInt("put_extra_season_chara_id"));
            // ロードマップに戻る場合に必要なジャンルIDを取得
            setReturnGenreId(intentEtras.getInt("put_extra_genre_id"));
        }
    }

    @Override
    protected void initScreenDrawable() {
    }

    /**
     * 選択されたシーズンIDを設定します。
     * 
     * @param id シーズンID
     */
    protected void setNowSeasonId(int id) {
        nowSeasonId = id;
    }

    /**
     * 選択されたシーズンIDを取得します。
     * 
     * @return シーズンID
     */
    protected int getNowSeasonId() {
        return nowSeasonId;
    }

    /**
     * 選択されたストーリーIDを設定します。
     * 
     * @param id ストーリーID
     */
    protected void setNowStoryId(int id) {
        nowStoryId = id;
    }

    /**
     * 選択されたストーリーIDを取得します。
     * 
     * @return ストーリーID
     */
    protected int getNowStoryId() {
        return nowStoryId;
    }

    /**
     * 選択されたシーズンキャラIDを設定します。
     * 
     * @param id シーズンキャラID
     */
    protected void setNowSeasonCharaId(int id) {
        nowSeasonCharaId = id;
    }

    /**
     * 選択されたシーズンキャラIDを取得します。
     * 
     * @return シーズンキャラID
     */
    protected int getNowSeasonCharaId() {
        return nowSeasonCharaId;
    }

    /**
     * ロードマップに戻る場合必要なジャンルIDを設定します。
     * 
     * @param id ジャンルID
     */
    protected void setReturnGenreId(int id) {
        returnGenreId = id;
    }

    /**
     * ロードマップに戻る場合必要なジャンルIDを取得します。
     * 
     * @return ジャンルID
     */
    protected int getReturnGenreId() {
        return returnGenreId;
    }

    /**
     * Fills the define.url_album_list format with the stored app user ID, season ID and
     * season-chara ID, in that order. Locale.US keeps the numbers in ASCII digits whatever the
     * device locale is.
     */
    @Override
    protected void activateWebview() {
        // ＵＲＬの構築、呼び出し
        String url = String.format(Locale.US, define.url_album_list,
                ApiPreferences.loadAplUid(getApplicationContext()), getNowSeasonId(),
                getNowSeasonCharaId());
        createWebView(R.id.albumWebView, url);
    }

    @Override
    protected WebViewClient createWebViewClient() {
        WebViewClient client = new WebViewClient() {

            // ＷＥＢＶＩＥＷ内でのＵＲＬ遷移はアプリ側で制御する。
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // startSE runs for every intercepted URL before routing, so a tap sound plays
                // whether the URL opens a dialog, a new screen or a page load.
                ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：START");
                // ＳＥの開始処理
                startSE(url);

                // Pattern.matches must match the whole URL: an http host containing .ggl. and
                // ending in .com, with a path under /v3/common/img/download/ggl/. Such links hand
                // the URL to the still-save dialog instead of navigating.
                if (Pattern.matches("(http://.*\\.ggl\\..*\\.com/v3/common/img/download/ggl/.*)", url)) {
                    // ダウンロードダイアログを表示
                    ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：END");
                    callDialog(DIALOG_STILL_SAVE, url);
                }
                else {
                    // キャラ選択画面に遷移する。
                    if ("6".equals(ApiUtility.getParameterValue(url, "view_id"))) {
                        // The view_id value is read again for each branch. Any value other than 6,
                        // 15 or 1, including an absent one, falls through to loading in place.
                        moveNextActivity(GO_TO_ALBUM_CHARA_SELECT);
                    }
                    // ロードマップへ遷移する。
                    else if ("15".equals(ApiUtility.getParameterValue(url, "view_id"))) {
                        moveNextActivity(GO_TO_ROADMAP);
                    }
                    // main画面への遷移ボタンタップ時
                    else if ("1".equals(ApiUtility.getParameterValue(url, "view_id"))) {
                        // GO_TO_HOME is not declared here, so createIntent passes it to the parent
                        // class.
                        moveNextActivity(GO_TO_HOME);
                    }
                    else {
                        // 作品ラインナップ画面以外への遷移を行う。
                        createWebView(R.id.albumWebView, url);
                        // Rebuilds the view through createWebView with the new URL, then loads the
                        // URL on the webView field.
                        webView.loadUrl(url);
                    }
                    ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：END");
                }
                // Returning true in every branch stops the WebView from navigating by itself, so
                // each URL goes only where this method sends it.
                return true;
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	// The loading indicator is skipped for download links and view_id 6, the same URLs
            	// for which onPageFinished skips removing it, so showing and hiding stay paired.
            	// Once onReceivedError has set webLoadFailedFlag, later page starts leave
            	// webDisplayFlag false. Nothing in this class clears that flag.
            	ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：START");
                // カスタムインジケータの表示
                if ( !Pattern.matches("(http://.*\\.ggl\\..*\\.com/v3/common/img/download/ggl/.*)", url)
                		&& !"6".equals(ApiUtility.getParameterValue(url, "view_id")) ) {
                	setCustomIndicator();
                }
                
                // エラー発生から別のページに移った場合は画面表示をしない。
                if (!webLoadFailedFlag) {
                    // ページの読み込み開始（＝画面変更）が行われたら、画面表示を許可する。
                    // （onReceivedErrorを通らないと画面が表示されなくなるのを防ぐため）
                    webDisplayFlag = true;
                }
                ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：END");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            	// Shows the view and removes the indicator only while webDisplayFlag is true. A
            	// page that went through onReceivedError therefore stays invisible and keeps its
            	// indicator under the error dialog.
            	ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：START");
                // エラーダイアログ未表示の時だけWebViewを表示する。
                if (webDisplayFlag) {
                    // webView may not exist yet, so the visibility change is guarded.
                    if (webView != null) {
                        webView.setVisibility(View.VISIBLE);
                    }
                    // カスタムインジケータを削除する
                    if ( !Pattern.matches("(http://.*\\.ggl\\..*\\.com/v3/common/img/download/ggl/.*)", url)
                    		&& !"6".equals(ApiUtility.getParameterValue(url, "view_id")) ) {
                    	removeCustomIndicator();
                    }
                }
                ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：END");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	// The view is hidden and both flags are set before the dialog opens, so the
            	// onPageFinished that follows cannot reveal the error page.
            	ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：START");
            	// 読み込み途中でＷＥＢＶＩＥＷを非表示にする。
                webView.setVisibility(View.INVISIBLE);

                // エラー時フラグ更新
                webLoadFailedFlag = true;
                // 画面表示は許可しない
                webDisplayFlag = false;

                // webReadRetryCount is inherited. While it is below define.MAX_CONNECT_LIMIT, a
                // retry dialog is offered for failingUrl. At or above the limit, the final
                // connection-error dialog is shown instead.
                if (webReadRetryCount < define.MAX_CONNECT_LIMIT) {
                    // 指定回数未満の時エラーダイアログを表示
                    callDialog(DIALOG_CONNECT_RETRY, failingUrl);
                }
                else {
                    // 指定回数以上でアラートを表示
                    callDialog(DIALOG_CONNECT_ERROR, failingUrl);
                }
                ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：END");
            }
        };

        return client;
    }
}
