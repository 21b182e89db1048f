package com.renralia.function;

import android.content.Context;
import android.content.Intent;

import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiTraceLog;
import com.renralia.g.define.define;

import org.json.JSONObject;

/**
 * 翻訳レビュー(高品質判定)機能。<br>
 * ストーリーをクリアした後、ストーリータイプ毎に一度だけ翻訳品質レビュー画面を表示する。
 */
public class FuncTranslationReview {
	/**
	 * Key for this feature's on/off flag in FuncPreferences.
	 */
	private static final String NAME = "QUALITY_REVIEW";

	/**
	 * 機能が有効かチェック
	 * @return TRUE:機能有効 / FALSE:機能無効
	 */
	public static boolean isProvide(Context context) {
		return FuncPreferences.loadFunctionProvide(context, NAME);
	}

	/**
	 * 機能の有効/無効を保存する
	 */
	public static void setProvide(Context context, boolean funcFlag) {
		FuncPreferences.saveFunctionProvide(context, NAME, funcFlag);
	}

	/**
	 * 翻訳品質レビュー画面を表示するか判定する
	 * @param context コンテキスト
	 * @param gstoryTypeId ストーリータイプID
	 * @return 機能有効かつ未レビューの場合 true
	 */
	public static boolean isShowQualityReview(Context context, int gstoryTypeId) {
		// The flag is saved by ViewWebTranslationReview when its page is done, so each story
		// type shows the review once.
		boolean show = isProvide(context)
				&& !FuncPreferences.loadQualityReviewFlag(context, gstoryTypeId);
		ApiTraceLog.LogD(context, "FuncTranslationReview#isShowQualityReview gstory:" + gstoryTypeId + " show:" + show);
		return show;
	}

	/**
	 * 翻訳品質レビュー画面を開くIntentを生成する
	 * @param context コンテキスト
	 * @param launchData Unityから渡された遷移データ (put_extra_unity_data)
	 * @return 翻訳品質レビュー画面のIntent
	 */
	public static Intent getQualityReviewIntentData(Context context, JSONObject launchData) {
		Intent intent = ViewEnum.TRANSLATIONREVIEW.getIntent(context);
		// The launch data travels on unchanged, so the review screen can hand it back to the
		// after-story navigation when the review is done.
		intent.putExtra(define.PUT_EXTRA_UNITY_DATA, launchData.toString());
		// The same story type id that VLViewUnityNavigateActivity checked, so the flag saved
		// after the review is the one the next check reads.
		intent.putExtra(define.PUT_EXTRA_GSTORY_TYPE_ID,
				FuncPreferences.loadNowGStoryTypeId(context));
		// The scenario id the story player reports back; 0 when it is absent.
		intent.putExtra(define.PUT_EXTRA_SCENARIO_ID, launchData.optInt("scenario_id"));
		return intent;
	}
}
