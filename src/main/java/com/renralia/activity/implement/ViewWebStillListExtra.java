/*
 * Shows the extra-episode still list in a WebView and routes chosen links to native screens.
 * initActivity, run from create, reads the season, extra-type, story and genre IDs from the intent
 * extras, then builds the list URL from the stored app user ID and the extra-type ID alone. The
 * WebViewClient sends still download URLs to a save dialog, view_id 10 to the story select screen
 * and view_id 9 to the extra introduction, and loads every other URL in the same WebView.
 * createIntent turns those screen numbers into intents, and the page callbacks share
 * webDisplayFlag and webLoadFailedFlag to keep a failed page hidden.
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
 * スチル一覧(番外編)画面
 * 
 */
public class ViewWebStillListExtra extends VLViewWebActivity {
    // 画面名
    private static final String VIEW_NAME = "スチル一覧(番外編)画面";

    // 遷移先画面の識別番号
    private static final int GO_TO_ALBUM_STORY_SELECT = 10;

    /**
     * Screen number for the introduction, which is reached through view_id 9. Unlike
     * GO_TO_ALBUM_STORY_SELECT, whose value equals its view_id 10, this number differs from the
     * view_id that selects it.
     */
    private static final int GO_TO_STORY_INTRO = 2;

    // シーズンID
    private int nowSeasonId = 1;

    // 番外編種別ID
    private int nowGstoryTypeId = 1;

    // ストーリーID
    private int nowSelectStoryId = 1;

    // ジャンルID
    private int nowGenreId = 1;

    /**
     * Delegates to initActivity, so the extras are stored before activateWebview reads the type
     * ID.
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
        return R.layout.view_dl_album_list_extra;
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
     * Parent teardown runs before the registered activity is cleared.
     */
    @Override
    protected void finishActivity() {
        super.finishActivity();
        // アクティビティ終了
        setActivity(null);
    }

    /**
     * Both target screens receive the same three extras: extra-type, season and genre IDs, and
     * neither receives the story ID. Any other number goes to the parent class.
     */
    @Override
    protected Intent createIntent(int goTo) {
        Intent intent = null;
        switch (goTo) {
            case GO_TO_ALBUM_STORY_SELECT:
                intent = ViewEnum.ALBUM_STORY_SELECT.getIntent(getApplicationContext());
                intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
                intent.putExtra("put_extra_season_id", getNowSeasonId());
                intent.putExtra("put_extra_genre_id", getNowGenreId());
                break;
            case GO_TO_STORY_INTRO:
                intent = ViewEnum.EXTRA_STORY_INTRO.getIntent(getApplicationContext());
                intent.putExtra("put_extra_season_id", getNowSeasonId());
                intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
                intent.putExtra("put_extra_genre_id", getNowGenreId());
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
        // If the bundle is null, all four IDs stay at 1. If the bundle exists but lacks a key,
        // getInt returns 0 for that ID.
        if (intentEtras != null) {
            // シーズンIDの取得
            setNowSeasonId(intentEtras.getInt("put_extra_season_id"));
            // 番外編種別IDの取得
            setNowGStoryTypeId(intentEtras.getInt("put_extra_gstory_type_id"));
            // ストーリーIDの取得
            setNowStoryId(intentEtras.getInt("put_extra_story_id"));
            // ジャンルIDの取得
            setNowGenreId(intentEtras.getInt("put_extra_genre_id"));
        }
    }

    @Override
    protected void initScreenDrawable() {
    }

    /**
     * 選択されたシーズンIDを設定します。
     * 
     * @param selectSeasonId シーズンID
     */
    protected void setNowSeasonId(int selectSeasonId) {
        nowSeasonId = selectSeasonId;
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
        nowSelectStoryId = id;
    }

    /**
     * 選択されたストーリーIDを取得します。
     * 
     * @return ストーリーID
     */
    protected int getNowStoryId() {
        return nowSelectStoryId;
    }

    /**
     * 選択されたジャンルIDを設定します。
     * 
     * @param id ジャンルID
     */
    protected void setNowGenreId(int id) {
    	nowGenreId = id;
    }

    /**
     * 選択されたジャンルIDを取得します。
     * 
     * @return ジャンルID
     */
    protected int getNowGenreId() {
    	return nowGenreId;
    }

    /**
     * 選択された番外編種別IDを設定します。
     * 
     * @param selectGstoryTypeId 番外編種別ID
     */
    protected void setNowGStoryTypeId(int selectGstoryTypeId) {
        nowGstoryTypeId = selectGstoryTypeId;
    }

    /**
     * 選択された番外編種別IDを取得します。
     * 
     * @return 番外編種別ID
     */
    protected int getNowGStoryTypeId() {
        return nowGstoryTypeId;
    }

    /**
     * Only the app user ID and the extra-type ID fill define.url_album_list_extra, formatted with
     * Locale.US. The season and genre IDs are used only in outgoing intents.
     */
    @Override
    protected void activateWebview() {
        // ＵＲＬの構築、呼び出し
        String url = String.format(Locale.US, define.url_album_list_extra,
                ApiPreferences.loadAplUid(getApplicationContext()), getNowGStoryTypeId());
        createWebView(R.id.albumExtraWebView, url);
    }

    @Override
    protected WebViewClient createWebViewClient() {
        WebViewClient client = new WebViewClient() {

            // ＷＥＢＶＩＥＷ内でのＵＲＬ遷移はアプリ側で制御する。
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：START");
                // view_id is parsed once here and reused by both routing checks. startSE still
                // runs before any branch.
                String viewId = ApiUtility.getParameterValue(url, "view_id");
                // ＳＥの開始処理
                startSE(url);

                // Uses the same whole-URL download pattern as the other callbacks. A match opens
                // the still-save dialog and the URL is never loaded.
                if (Pattern.matches("(http://.*\\.ggl\\..*\\.com/v3/common/img/download/ggl/.*)", url)) {
                    // ダウンロードダイアログを表示
                    callDialog(DIALOG_STILL_SAVE, url);
                    ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：END");
                }
                else {
                    // ストーリー選択画面に遷移する。
                    if ("10".equals(viewId)) {
                        // view_id 10 opens story select and 9 opens the introduction. Any other
                        // value, including none, reloads the WebView with the URL.
                        moveNextActivity(GO_TO_ALBUM_STORY_SELECT);
                    }
                    else if ("9".equals(viewId)) {
                        // 番外編イントロダクションに遷移する。
                        moveNextActivity(GO_TO_STORY_INTRO);
                    }
                    else {
                        // その他のURLはWebView内で読み込む
                        createWebView(R.id.albumExtraWebView, url);
                        // createWebView is called with the new URL first, then loadUrl runs on the
                        // webView field.
                        webView.loadUrl(url);
                    }
                    ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：END");
                }
                // Always returning true keeps the WebView from navigating on its own.
                return true;
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	// No indicator is shown for download URLs or for view_id 10 and 9, the same set
            	// that onPageFinished exempts from removal, so an indicator is never left without
            	// a matching removal. After a load failure, webDisplayFlag stays false for later
            	// pages.
            	ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：START");
            	String viewId = ApiUtility.getParameterValue(url, "view_id");
                // カスタムインジケータの表示
                if ( !Pattern.matches("(http://.*\\.ggl\\..*\\.com/v3/common/img/download/ggl/.*)", url) 
                		&& !"10".equals(viewId) && !"9".equals(viewId) ) {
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
            	// The view is revealed, and the indicator removed, only while webDisplayFlag is
            	// true. An errored page therefore stays hidden behind its dialog.
            	ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：START");
                // エラーダイアログ未表示の時だけWebViewを表示する。
                if (webDisplayFlag) {
                    // Guards against the WebView not having been created yet.
                    if (webView != null) {
                        webView.setVisibility(View.VISIBLE);
                    }
                    // カスタムインジケータを削除する
                    String viewId = ApiUtility.getParameterValue(url, "view_id");
                    if ( !Pattern.matches("(http://.*\\.ggl\\..*\\.com/v3/common/img/download/ggl/.*)", url) 
                    		&& !"10".equals(viewId) && !"9".equals(viewId) ) {
                    	removeCustomIndicator();
                    }
                }
                ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：END");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	// Hides the view and sets both flags before calling a dialog, so a later
            	// onPageFinished for the failing URL does not show it.
            	ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：START");
                // 読み込み途中でＷＥＢＶＩＥＷを非表示にする。
                webView.setVisibility(View.INVISIBLE);

                // エラー時フラグ更新
                webLoadFailedFlag = true;
                // 画面表示は許可しない
                webDisplayFlag = false;

                // A count below define.MAX_CONNECT_LIMIT offers the retry dialog for failingUrl.
                // At or above it, the connection-error dialog is shown instead.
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
