package com.renralia.activity;

import java.util.Locale;

/**
 * ストーリー概要画面 ベースクラス
 * 
 */
public abstract class VLViewStoryIntroductionActivity extends AppKoiGame {

	@Override
	protected String getBgmName() {
		return "bgm01";
	}

	/**
	 * 季節ごとのimage_id
	 */
	private int nowSeasonId = 1;

	/**
	 * ジャンルID
	 */
	private int nowSelectGenreId = 1;

	/**
	 * ストーリータイプID
	 */
	private int nowSelectGStoryTypeId = 1;

	/**
	 * シーズンキャラクターID
	 */
	private int nowSeasonCharaId = 1;

	/**
	 * 購入ボタン画像ファイル名
	 */
	private String buyButtonImageName = null;

	/**
	 * 購入ボタンフラグ
	 * 
	 * true=ボタンあり
	 * false=ボタン無し
	 */
	private boolean buyFlag = true;

	/**
	 * 購入対象の商品を格納 SALEIDがセットされる
	 */
	private String buyStoryProductNumber = null;

	/**
	 * 購入対象の商品を格納 SALEIDにprefixがついたやつ
	 */
	private String buyStoryItemId = null;

	/**
	 * フリー表示フラグ
	 * 
	 * 0=フリーコース
	 * 1=フリーコース以外
	 */
	private int freeDisplayFlag = 0;

	/**
	 * 購入ボタン割引表示フラグ
	 * 
	 * 0=通常表示
	 * 1=割引表示(ポップアップ画面用)
	 */
	private int buyPromotionFlag = 0;

	/**
	 * 現在のImageID
	 */
	private int nowIntentFrom = 1;

	/**
	 * モデル全編Intent受け取り用
	 * 
	 * 0=選択肢Intent受け取った
	 * 1=購入Intent受け取った
	 * 2=複数購入したIntent
	 */
	private int paymentFlag = 0;

	/**
	 * 購入対象シナリオID
	 */
	private String buyStoryScenarioId = null;

	/**
	 * モデル全編セール表示フラグ
	 * 
	 * 0=通常
	 * 1=セール中
	 */
	private int saleFlag = 0;

	/**
	 * 購入ボタン画像ファイル名(セール時使用する)
	 */
	private static final String buyButtonSale = "button_buy_sale_g%02d.png";

	/**
	 * 季節ごとの画像設定をセットする
	 * @param seasonId 季節(画像)ID デフォルトでは"1"
	 */
	protected void setNowSeasonId(int seasonId) {
		this.nowSeasonId = seasonId;
	}

	/**
	 * 現在の季節IDを返す
	 * @return 季節(画像)ID
	 */
	protected int getNowSeasonId() {
		return this.nowSeasonId;
	}

	/**
	 * 現在のキャラ(画像)IDを保持する
	 *  @param seasonCharaId シナリオ　シーズンキャラクターID デフォルトでは"1"
	 */
	protected void setNowSeasonCharaId(int seasonCharaId ){
		this.nowSeasonCharaId = seasonCharaId;
	}

	/**
	 * 現在のキャラ(画像)IDを返す
	 * @return シナリオ　シーズンキャラクターID
	 */
	protected int getNowSeasonCharaId() {
		return this.nowSeasonCharaId;
	}

	/**
	 * シナリオ画面で[ジャンルリスト]を選択した際に
	 * 画面遷移前にジャンルIDを"setNowGenreId"使用し取得する
	 * @param genreId ジャンル　デフォルトでは"1"
	 */
	protected void setNowGenreId(int genreId) {
		this.nowSelectGenreId = genreId;
	}

	/**
	 * ジャンルIDを取得する
	 * @return ジャンル
	 */
	protected int getNowGenreId() {
		return this.nowSelectGenreId;
	}

	/**
	 * 画面遷移前にストーリータイプを"setNowGStoryTypeId"使用し取得する
	 * @param storyTypeId ストーリー　タイプ
	 */
	protected void setNowGStoryTypeId(int storyTypeId) {
		this.nowSelectGStoryTypeId = storyTypeId;
	}

	/**
	 * ストーリータイプを取得する
	 * @return ストーリー　タイプ
	 */
	protected int getNowGStoryTypeId() {
		return this.nowSelectGStoryTypeId;
	}

	/**
	 * 画面遷移前に購入ボタンの画像ファイル名を"setBuyButtonImageName"使用し取得する
	 * @param buttonImageNmae 購入ボタン画像ファイル名
	 */
	protected void setBuyButtonImageName(String buttonImageNmae) {
		this.buyButtonImageName = buttonImageNmae;
	}

	/**
	 * 画面遷移前に購入ボタンの画像ファイル名を"getBuyButtonImageName"使用し取得する
	 * @return buyButtonImageName 購入ボタン画像ファイル名(セール時はsale用に設定する)
	 */
	protected String getBuyButtonImageName() {
		if (this.getStorySaleFlag() == 1) {
			return String.format(Locale.US, buyButtonSale, this.getNowGenreId());	
		} else {
			return this.buyButtonImageName;
		}
	}

	/**
	 * isBuyFlag.
	 */
	protected boolean isBuyFlag() {
		return buyFlag;
	}

	/**
	 * setBuyFlag.
	 */
	protected void setBuyFlag(boolean buyFlag) {
		this.buyFlag = buyFlag;
	}

	/**
	 * 画面遷移前に現在のシーンIDを"setBuyStoryProductNumber"使用し取得する
	 * @param no シーンID
	 */
	protected void setBuyStoryProductNumber(String no) {
		this.buyStoryProductNumber = no;
	}

	/**
	 * 画面遷移前に購入対象の商品を"getBuyStoryProductNumber"使用し取得する
	 * @return buyStoryProductNumber SALEID,ItemID
	 */
	protected String getBuyStoryProductNumber() {
		return buyStoryProductNumber;
	}

	/**
	 * 画面遷移前に購入対象の商品を"setBuyStoryItemId"使用し取得する
	 * @param id アイテムID
	 */
	protected void setBuyStoryItemId(String id) {
		this.buyStoryItemId = id;
	}

	/**
	 * 購入対象の商品を"getBuyStoryItemId"使用し取得する
	 * @return buyStoryItemId アイテムID
	 */
	protected String getBuyStoryItemId() {
		return buyStoryItemId;
	}

	/**
	 * 画面遷移前に無料フラグを"setFreeDisplayFlag"使用し取得する
	 * @param no 0=フリーコース 1=フリーコース以外
	 */
	protected void setFreeDisplayFlag(int no) {
		this.freeDisplayFlag = no;
	}

	/**
	 * 無料フラグを取得する
	 * @return freeDisplayFlag
	 */
	protected int getFreeDisplayFlag() {
		return freeDisplayFlag;
	}

	/**
	 * 画面遷移前に割引表示フラグを"setBuyPromotionFlag"使用し取得する
	 * @param no 0=通常表示 1=割引表示(ポップアップ画面用)
	 */
	protected void setBuyPromotionFlag(int no) {
		this.buyPromotionFlag = no;
	}

	/**
	 * 割引表示フラグを取得する
	 * @return buyPromotionFlag
	 */
	protected int getBuyPromotionFlag() {
		return buyPromotionFlag;
	}

	/**
	 * 画面遷移前に現在のimageIdを"setNowIntentFrom"使用し取得する
	 * @param id ImageID 
	 */
	protected void setNowIntentFrom(int id) {
		this.nowIntentFrom = id;
	}

	/**
	 * imageIdを取得する
	 * @return id 画像
	 */
	protected int getNowIntentFrom() {
		return nowIntentFrom;
	}

	/**
	 * 画面遷移前にPaymentFlagを"setPaymentFlag"使用し取得する
	 * @param flag
	 */
	protected void setPaymentFlag(int flag) {
		this.paymentFlag = flag;
	}

	/**
	 * PaymentFlagを取得する
	 * @return paymentFlag
	 */
	protected int getPaymentFlag() {
		return paymentFlag;
	}

	/**
	 * 画面遷移前にシナリオ番号を"setBuyStoryScenarioId"使用し取得する
	 * @param id シナリオ番号
	 */
	protected void setBuyStoryScenarioId(String id) {
		this.buyStoryScenarioId = id;
	}

	/**
	 * [シナリオ番号]の値を取得する
	 * @return シナリオ番号
	 */
	protected String getBuyStoryScenarioId() {
		return buyStoryScenarioId;
	}

	/**
	 * セールフラグの設定
	 * @param sale 0=通常 1=セール中
	 */
	protected void setStorySaleFlag(int sale) {
		this.saleFlag = sale;
	}

	/**
	 * セールフラグの取得
	 * @return saleFlag
	 */
	protected int getStorySaleFlag() {
		return saleFlag;
	}

	@Override
	protected abstract int getLayoutId();

	@Override
	protected abstract String getViewName();
}
