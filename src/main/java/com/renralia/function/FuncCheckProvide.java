/*
 * Writes a fixed default on/off flag for each feature into preferences by calling that feature's
 * setProvide, and also saves a review display limit of 5. exexute only delegates to init. Each
 * feature's isProvide then reads back these stored values. Defaults are compile-time constants.
 * Version update, app review and rich push are off, and every other listed feature is on.
 */
package com.renralia.function;

import android.content.Context;

/**
 * ON/OFFの管理をします。
 * 
 */
public class FuncCheckProvide {


	/** 機能提供ON/OFF(バージョンアップ)*/
	private static final boolean DEF_APPLI_UPDATE	= false;
	/** 機能提供ON/OFF(キャンペーンボタンの表示)*/
	private static final boolean DEF_CAMPAIGN		= true;
	/** 機能提供ON/OFF(アプリ紹介)*/
	private static final boolean DEF_REVIEW			= false;
	/** 機能提供ON/OFF(引き継ぎ)*/
	private static final boolean DEF_TRANSFER_DATA	= true;
	/** 機能提供ON/OFF(データクリア) */
	private static final boolean DEF_CLEAR_DATA		= true;
	/** 機能提供ON/OFF(翻訳レビューの機能) */
	private static final boolean DEF_QUALITY_REVIEW	= true;
	/** 機能提供ON/OFF(マルチバナー) */
	private static final boolean DEF_MULTI_BANNER	= true;
	/** 機能提供ON/OFF(SecureUDIDの機能)*/
	private static final boolean DEF_SECURE_UDID	= true;
	/** 機能提供ON/OFF(エラー送信の機能) */
	private static final boolean DEF_SEND_ERROR		= true;
	/** 機能提供ON/OFF(プッシュ表示仕様の機能)*/
	private static final boolean DEF_RICH_PUSH		= false;
	/** 機能提供ON/OFF(ポップアップ仕様の機能)*/
	private static final boolean DEF_POPUP_WINDOW	= true;
	/** 機能提供ON/OFF(プッシュオープンのAPI)*/
	private static final boolean DEF_PUSH_OPEN_RESULT		= true;
	/** 機能提供ON/OFF(リマーケティングアプリ)*/
	private static final boolean DEF_REMARKETING	= true;
	/** 機能提供ON/OFF(問い合わせ)*/
	private static final boolean DEF_INQUIRE = true;
	/** 機能提供ON/OFF(キャプチャーチェック)*/
	private static final boolean DEF_CHECK_CAPTURE = true;
	/** 機能提供ON/OFF(NEWバッジ)*/
	private static final boolean DEF_NEWBADGE		= true;
	/** 機能提供ON/OFF(購入経路)*/
	private static final boolean DEF_BUYROUTE		= true;
	/** 機能提供ON/OFF(ジップダウンロード)*/
	private static final boolean DEF_FIRST_ZIP_DOWNLOAD = true;
	/** 機能提供ON/OFF(不正判定)*/
	private static final boolean DEF_FRAUD = true;
	/** 機能提供ON/OFF(GetUserEx)*/
	private static final boolean DEF_GET_USER_EX = true;
	
	/** レビューの表示回数*/
	private static final int DEF_REVIEW_COUNT	= 5;
	
	/**
	 * 機能の有効/無効を保存する
	 */
	public static void exexute(Context context){
		// Each call overwrites the stored flags, so a flag a feature switched off at run time
		// returns to its default. For example, FuncCampaign writes false when its image fails to
		// load, and a later call here sets CAMPAIGN back to true. FuncClearData calls this right
		// after clearing preferences so the flags exist again.
		init(context);
	}
	
	/**
	 * 各機能の有効/無効を保存する
	 */
	private static void init(Context context){
		// アプリバージョンアップ機能 有効/無効設定
		FuncAppliUpdate.setProvide(context, DEF_APPLI_UPDATE);
		// キャンペーンボタン機能 有効/無効設定
		FuncCampaign.setProvide(context, DEF_CAMPAIGN);
		// アプリ紹介機能 有効/無効設定
		FuncReviewPopup.setProvide(context, DEF_REVIEW);

		//レビュー表示回数設定
		FuncPreferences.saveShowLimitCount(context, DEF_REVIEW_COUNT);
		
		// エラー送信機能 有効/無効設定
		FuncSendError.setProvide(context, DEF_SEND_ERROR);
		// プッシュ表示仕様の機能 (RichPush)
		FuncRichPush.setProvide(context, DEF_RICH_PUSH);
		//マルチバナー機能
		FuncMultiBanner.setProvide(context, DEF_MULTI_BANNER);
		//データクリア機能
		FuncClearData.setProvide(context, DEF_CLEAR_DATA);
		//SecureUDID機能
		FuncSecureUdid.setProvide(context, DEF_SECURE_UDID);
		//翻訳レビュー機能
		FuncTranslationReview.setProvide(context, DEF_QUALITY_REVIEW);
		//引き継ぎ機能
		FuncTransfer.setProvide(context, DEF_TRANSFER_DATA);
		//ポップアップ機能	
		FuncPopUpWindow.setProvide(context, DEF_POPUP_WINDOW);
		//リマケ機能	
		FuncTrackRemarketing.setProvide(context, DEF_REMARKETING);
		//問い合わせ機能	
		FuncInquire.setProvide(context, DEF_INQUIRE);
		//キャプチャーチェック機能
		FuncCheckCapture.setProvide(context, DEF_CHECK_CAPTURE);
		//プッシュオープン機能
		FuncPushOpenResult.setProvide(context, DEF_PUSH_OPEN_RESULT);
		//NEWバッジ表示機能
		FuncNewBadge.setProvide(context, DEF_NEWBADGE);
		//購入経路機能
		FuncBuyRoute.setProvide(context, DEF_BUYROUTE);
		//ジップダウンロード
		FuncZipDownload.setProvide(context, DEF_FIRST_ZIP_DOWNLOAD);
		//不正判定機能
		FuncFraudCheck.setProvide(context, DEF_FRAUD);
		//GetUserEx
		FuncGetUserEx.setProvide(context, DEF_GET_USER_EX);
	}
}
