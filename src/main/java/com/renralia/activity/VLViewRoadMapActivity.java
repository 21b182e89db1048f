/*
 * Base screen state for the road-map screens, which share a menu background track and a set of
 * selection fields: genre, character, season, story purchase and display flags, and where the
 * screen was opened from. initActivity registers the screen as mainActivity and starts the "bgm01"
 * menu music. initSetting, which subclasses call themselves, fetches the shared button listeners
 * and copies the intent extras into the fields. finishActivity drops the listeners and the
 * activity reference. The remaining methods are plain accessors, so every field keeps its declared
 * default until a subclass or initSetting writes it.
 */
package com.renralia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.renralia.api.ApiMediaMgr;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;

import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * 背景画像流用用.
 *
 */
public abstract class VLViewRoadMapActivity extends AppKoiGame {

    /**
     * 画像処理などで流用するアクティビティ.
     */
    protected Activity mainActivity;

    /**
     * ボタンアクション.
     */
    protected View.OnTouchListener buttonOnTouchListener = null;

    /**
     * ボタンアクション.
     */
    protected View.OnClickListener buttonOnClickListener = null;

    /**
     * プロローグ表示用ジャンルID制御.
     */
    protected LinkedHashMap<String, String> prologueGenreTypeIdList;

    /**
     * プロローグ表示用ストーリID制御.
     */
    protected LinkedHashMap<String, String> prologueGenreScenarioIdList;

    /**
     * プロローグ表示用ジャンルID (機能用).
     */
    private int nowSelectGenreId = 1;

    /**
     * プロローグ表示用ジャンルID.(確認用)
     */
    private int prologueTypeId;

    /**
     * プロローグ表示用ストーリID.(確認用)
     */
    private int prologueScenarioId;

    /**
     * 季節を選択.
     */
    private int nowSeasonId     = 1;

    /**
     * 選択中のジャンル番号（絞込んでいる場合に使う）.
     */
    private int nowSelectGenreSortNumber    = 1;

    /**
     * 選択中のキャラID.
     */
    private int nowSelectCharaId    = 1;

    /**
     * G表示分けタイプ.(リアルgoldを使うのか、ベアプリを使うのかの分岐で使用)
     */
    private int nowGStoryTypeId    = 1;

    /**
     * G用表示ストーリー番号.(何のストーリーでG画面を使うかを判断する)
     */
    private int nowStoryDisplayFlag    = 1;

    /**
     * ストーリー閲覧ステータスフラグ.
     * 2:1章以上ベア分岐終了、3:1章以上G分岐開始、4:1章以上G分岐終了
     */
    private int nowStoryPaymentFlag    = 1;
    
    /**
     * フリー表示フラグ.
     *    1:フリー、0:フリーではない
     */
    private int freeDisplayFlag = 0;

    /**
     * ストーリーの購入フラグ.
     * 0:有料課金の場合(ベア)
     * 1:リアルマネーの場合(G)
     */
    private boolean nowStorybuyFlag = true;

    /**
     * 現在選択中のキャラ情報画像名.
     */
    private String nowCharaInfoImageName = null;

    /**
     * 対象ストーリーのIDを表す文字列.
     */
    private String buyStoryProductNumber = null;

    /**
     * 半身アクター画像名.
     */
    private String nowWaistupImageFileName = null;

    /**
     * 使用購入済みボタン画像リソース名.
     */
    private String buyButtonImageName = null;

    /**
     * 現在の秘密の箱のアイテムID.
     */
    private String nowItemId = null;

    /**
     * プロモーション画像を購入したフラグ.
     */
    private int promotionFlag = 0;

    /**
     * コンティニューページから戻るときのフラグ.
     */
    private boolean fromContinuedFlag = false;

    
    /**
     * ニュースページから戻るときのフラグ.
     */
    private boolean fromNewsFlag = false;
    
    /**
     * このACTIVITYがどのACTIVITYからきたのかを特定します.
     */
    private ViewEnum whichFromActivity;

    /**
     * Left abstract so that each concrete road-map screen supplies its own layout resource.
     */
    @Override
    protected abstract int getLayoutId();

    @Override
    protected void initActivity() {
        /*
         * 画像処理などで流用するアクティビティ.
         */
        setActivity(this);

        // If the music cannot start, the IOException is only logged, and screen setup still
        // completes without background music.
        try {
            // This track name must stay equal to the one getBgmName returns.
            ApiMediaMgr.startMenuModeBGM(getApplicationContext(), "bgm01");
        } catch (IOException e) {
            FuncSendError.writeLog(getApplicationContext(), e);
        }
    }

    /**
     * getBgmName.
     *
     * @see com.renralia.activity.AppKoiGame#getBgmName()
     * @return String
     */
    @Override
    protected String getBgmName() {
        // Matches the track started in initActivity; change both together.
        return "bgm01";
    }

    /**
     * setActivity.
     *
     * @param activity セットする activity
     */
    protected void setActivity(final Activity activity) {
        // finishActivity passes null here, which clears the shared reference.
        this.mainActivity = activity;
    }

    /**
     *  getActivity.
     * @return getActivity
     */
    protected Activity getActivity() {
        // Returns null after finishActivity, and also before initActivity has run.
        return this.mainActivity;
    }

    /**
     * finishActivity.
     */
    @Override
    protected void finishActivity() {
        /*
         * Listenerの解放.
         */
        this.buttonOnClickListener = null;
        // Clearing both listeners lets them be collected along with the activity; any later code
        // that reads these fields gets null.
        this.buttonOnTouchListener = null;

        /*
         * カスタムapiで設定したActivityのリリース.
         */
        setActivity(null);

        // This is only a hint to the VM to collect the references released above.
        System.gc();
    }

    /**
     * 初期設定を行います.
     */
    protected void initSetting() {
        /*
         * ボタンアクションの取得.
         */
        this.buttonOnTouchListener = getButtonOnTouchListener();
        // initActivity in this class does not call initSetting, so a subclass must call it before
        // it attaches these listeners to views.
        this.buttonOnClickListener = getButtonOnClickListener();

        /*
         * Activityのクラス間に渡る情報の取得.
         */
        Bundle bundle = getIntent().getExtras();

        // Without extras, every field keeps its default: genre and character 1, prologue ids 0,
        // both from-flags false, promotion flag 0 and from-activity null.
        if (bundle != null) {
        	/*
        	 * プロローグ情報を取得.
        	 */
            setPrologueTypeId(define.prologueTypeId);
            // The prologue ids are copied from static fields on define, not from the bundle, but
            // only when a bundle exists. In the steps below, getInt returns 0 for a missing key,
            // so genre and character become 0 instead of 1. bundle.get returns null for a missing
            // from-activity key, and the cast fails if the value stored under that key is of
            // another type.
            setPrologueScenarioId(define.prologueScenarioId);
            /*
             * 前Activity情報の取得.
             */
            setFromActivity((ViewEnum) bundle.get("put_extra_from_activity"));
            /*
             * コンティニューからくるフラグ.
             */
            setFromContinuedFlag(bundle.getBoolean("put_extra_from_continued", false));

            /*
             * ニュースからくるフラグ.
             */
            setFromNewsFlag(bundle.getBoolean("put_extra_from_news", false));
            
            /*
             * 現在選択中のジャンルを取得.
             */
            setNowGenreId(bundle.getInt("put_extra_genre_id"));

            /*
             * 現在選択中のキャラを取得.
             */
            setNowCharaId(bundle.getInt("put_extra_season_chara_id"));
            
            /*
             * プロモ画像を購入したかどうかのフラグを受け取る.
             */
            setBuyPromotionFlag(bundle.getInt("put_extra_buy_promotion_image_flag"));
        }
    }

    /**
     * getFromActivity.
     * @return 現在の呼び出し元ACTIVITY
     */
    protected ViewEnum getFromActivity() {
        // Holds null when initSetting found no extras or no from-activity key.
        return this.whichFromActivity;
    }

    /**
     * 呼び出し元ACTIVITYをセットする.
     * @param from 呼び出し元
     */
    protected void setFromActivity(final ViewEnum from) {
        this.whichFromActivity = from;
    }

    /**
     * getPrologueTypeId.
     * @return getPrologueTypeId
     */
    protected int getPrologueTypeId() {
        // Stays 0 until initSetting copies define.prologueTypeId.
        return this.prologueTypeId;
    }

    /**
     * プロローグID指定取得.
     * @param prologueTypeId プロローグID
     */
    protected void setPrologueTypeId(final int prologueTypeId) {
        // Besides initSetting, a subclass may call this directly.
        this.prologueTypeId = prologueTypeId;
    }

    /**
     * getPrologueScenarioId.
     * @return getPrologueScenarioId
     */
    protected int getPrologueScenarioId() {
        // Stays 0 until initSetting copies define.prologueScenarioId.
        return this.prologueScenarioId;
    }

    /**
     * プロローグストーリー指定取得.
     * @param prologueScenarioId プロローグストーリー
     */
    protected void setPrologueScenarioId(final int prologueScenarioId) {
        this.prologueScenarioId = prologueScenarioId;
    }

    /**
     * ストーリー購入フラグを取得します.<br>
     * return フラグ.
     */
    protected boolean isNowStoryBuyFlag() {
        // Starts as true. initSetting never reads it from the intent.
        return this.nowStorybuyFlag;
    }

    /**
     * ストーリー購入フラグを設定します.<br>
     * @param buyFlag 購入フラグ.
     */
    protected void setNowStoryBuyFlag(final boolean buyFlag) {
        this.nowStorybuyFlag = buyFlag;
    }

    /**
     * 現在表示中のストーリーIDを取得します.<br>
     * return ストーリーID.
     */
    protected int getNowStoryDisplayFlag() {
        // Starts at 1 and changes only through the setter below.
        return this.nowStoryDisplayFlag;
    }

    /**
     * 現在表示中のストーリーIDを設定します.<br>
     * @param displayFlag セット予定のストーリーID.
     */
    protected void setNowStoryDisplayFlag(final int displayFlag) {
        this.nowStoryDisplayFlag = displayFlag;
    }

    /**
     * 現在選択中の「使用済みボタン画像ファイル名」を取得します.<br>
     * @return 画像ファイル名
     */
    protected String getNowBuyButtonImageName() {
        // Stays null until a subclass sets it.
        return this.buyButtonImageName;
    }

    /**
     * 現在選択中の「使用済みボタン画像ファイル名」をセットします.<br>
     * @param fileName セットする画像のファイル名.
     */
    protected void setNowBuyButtonImageName(final String fileName) {
        // The value is stored as passed, with no check.
        this.buyButtonImageName = fileName;
    }

    /**
     * 現在のアイテムIDを取得します.<br>
     * @return String アイテムID.
     */
    protected String getNowItemId() {
        // Stays null until setNowItemId is called.
        return this.nowItemId;
    }

    /**
     * アイテムIDをセットします.<br>
     * @param itemId セットするアイテムID.
     */
    protected void setNowItemId(final String itemId) {
        // The value is stored as passed, null included.
        this.nowItemId = itemId;
    }

    /**
     * 現在のストーリ閲覧状態を表す.<br>
     * @return 閲覧状態.
     */
    protected int getNowStoryPaymentFlag() {
        // Starts at 1. The other values in the field comment are set only through
        // setNowStoryPaymentFlag.
        return nowStoryPaymentFlag;
    }

    /**
     * ストーリ閲覧状態をセットします.<br>
     * @param nowStoryPaymentFlag フラグ
     */
    protected void setNowStoryPaymentFlag(int nowStoryPaymentFlag) {
        // The value is stored without checking it against the listed codes.
        this.nowStoryPaymentFlag = nowStoryPaymentFlag;
    }

    /**
     * フリー表示フラグを取得します.<br>
     * @return フリー表示フラグ
     */
    protected int getFreeDisplayFlag() {
		// Starts at 0, meaning not free.
		return freeDisplayFlag;
	}

    /**
     * フリー表示フラグを設定します.<br>
     * @param freeDisplayFlag セットする値
     */
	protected void setFreeDisplayFlag(int freeDisplayFlag) {
		// The value is stored as given, without limiting it to 0 or 1.
		this.freeDisplayFlag = freeDisplayFlag;
	}


    /**
     * 現在のストーリータイプ.<br>
     * @return G表示タイプ
     */
    protected int getNowGStoryTypeId() {
        // Starts at 1 and changes only through setNowGStoryTypeId.
        return nowGStoryTypeId;
    }

    /**
     * G表示タイプフラグをセットします.<br>
     * @param id G表示タイプ
     */
    protected void setNowGStoryTypeId(int id) {
        // The value is stored without any check.
        this.nowGStoryTypeId = id;
    }

    /**
     * 現在選択中のキャラの情報画像を取得します.<br>
     * @return 画像ファイル名
     */
    protected String getNowCharaInfoImageName() {
        // Stays null until a subclass sets it.
        return nowCharaInfoImageName;
    }

    /**
     * 現在選択中のキャラの情報画像をセットします.<br>
     * @param nowCharaInfoImageName セットする画像ファイル名.
     */
    protected void setNowCharaInfoImageName(final String nowCharaInfoImageName) {
        // The value is stored as passed.
        this.nowCharaInfoImageName = nowCharaInfoImageName;
    }

    /**
     * 現在対象の商品番号を取得します.<br>
     * @return buyStoryProductNumber
     */
    protected String getBuyProductNumber() {
        // Stays null until setBuyStoryProductNumber is called.
        return buyStoryProductNumber;
    }

    /**
     * 現在対象の商品番号をセットします.<br>
     * @param no セットする商品番号
     */
    protected void setBuyStoryProductNumber(final String no) {
        // The value is stored as passed.
        this.buyStoryProductNumber = no;
    }

    /**
     * 半身画像ファイル名を取得します.<br>
     * @return nowWaistupImageFileName
     */
    public String getNowWaistupImageFileName() {
        // Unlike the other accessors it is public, so code outside the subclass hierarchy can read
        // it.
        return nowWaistupImageFileName;
    }

    /**
     * 半身画像ファイル名をセットします.<br>
     * @param nowWaistupImageFileName 半身画像ファイル名
     */
    public void setNowWaistupImageFileName(final String nowWaistupImageFileName) {
        // Public as well, so any caller can change it.
        this.nowWaistupImageFileName = nowWaistupImageFileName;
    }

    /**
     * 現在シーズンIDを返します.<br>
     * @return nowSeasonId
     */
    protected int getNowSeasonId() {
        // Starts at 1. initSetting does not set it; the extra "put_extra_season_chara_id" goes to
        // the character id instead.
        return this.nowSeasonId;
    }

    /**
     * 現在選択中のSeasonIdをセットします.<br>
     * @param id セットするIdx
     */
    protected void setNowSeasonId(final int id) {
        // This setter is the only way the season changes.
        this.nowSeasonId = id;
    }

    /**
     * nowSelectCharaIdを取得します.<br>
     * @return nowSelectCharaId
     */
    protected int getNowCharaId() {
        // initSetting fills it from "put_extra_season_chara_id"; it becomes 0 when extras exist
        // but lack that key.
        return nowSelectCharaId;
    }

    /**
     * @param nowSelectCharaId セットする nowSelectCharaId
     */
    protected void setNowCharaId(final int nowSelectCharaId) {
        // The value is stored without any range check.
        this.nowSelectCharaId = nowSelectCharaId;
    }

    /**
     * @return ジャンルIDを返します.
     */
    protected int getNowGenreId() {
        // initSetting fills it from "put_extra_genre_id"; it becomes 0 when extras exist but lack
        // that key.
        return this.nowSelectGenreId;
    }

    /**
     * @param nowSelectGenreId セットする 現在のNowジャンルID
     */
    protected void setNowGenreId(final int nowSelectGenreId) {
        // The value is stored as given.
        this.nowSelectGenreId = nowSelectGenreId;
    }

    /**
     * ジャンルデータNoを取得します.
     * return ジャンルデータNo
     */
    protected int getNowGenreSortNumber() {
        // Separate from the genre id. It starts at 1 and initSetting never sets it.
        return this.nowSelectGenreSortNumber;
    }

    /**
     * 現在選択中のジャンル番号をセットします.
     * @param nowSelectGenreSortNumber 選択中のジャンル番号
     */
    protected void setNowGenreSortNumber(final int nowSelectGenreSortNumber) {
        // The value is stored without any check.
        this.nowSelectGenreSortNumber = nowSelectGenreSortNumber;
    }

    /**
     * プロモ画像を購入したかのフラグを取得します.
     * @return プロモ画像購入したか
     */
    protected int getBuyPromotionFlag() {
        // An int rather than a boolean. It is filled from "put_extra_buy_promotion_image_flag" and
        // defaults to 0.
        return this.promotionFlag;
    }

    /**
     * プロモ画像を購入したかどうかをセットします.
     * @param promotionFlag 購入したか
     */
    protected void setBuyPromotionFlag(final int promotionFlag) {
        // The value is stored as given.
        this.promotionFlag = promotionFlag;
    }

    /**
     * コンティニューからきたのかを取得します.<br>
     * return fromContinuedFlag.
     */
    protected boolean getFromContinuedFlag() {
    	// It is true only when the intent carried "put_extra_from_continued" set to true.
    	return this.fromContinuedFlag;
    }


    /**
     * コンティニューからきたときにセットします.<br>
     * @param fromContinuedFlag
     */
    protected void setFromContinuedFlag(final boolean fromContinuedFlag) {
    	// The value is stored as passed.
    	this.fromContinuedFlag = fromContinuedFlag;
    }

    /**
     * ニュースからきたのかを取得します.<br>
     * return fromNewsFlag.
     */
    protected boolean getFromNewsFlag() {
    	// It is true only when the intent carried "put_extra_from_news" set to true.
    	return this.fromNewsFlag;
    }


    /**
     * ニュースからきたときにセットします.<br>
     * @param fromNewsFlag
     */
    protected void setFromNewsFlag(final boolean fromNewsFlag) {
    	// The value is stored as passed.
    	this.fromNewsFlag = fromNewsFlag;
    }


}
