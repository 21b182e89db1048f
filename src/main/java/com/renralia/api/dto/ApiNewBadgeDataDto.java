/*
 * Reads the four new-badge values from one API JSON object, converting the type to an int and the
 * flag to a boolean through ApiUtility while keeping both dates as raw strings. All parsing
 * happens once in the constructor and the getters only return the stored results, so callers
 * should check isParseError before trusting the other getters.
 */
package com.renralia.api.dto;

import com.renralia.api.util.ApiUtility;

import org.json.JSONObject;

/**
 * <p>
 * API上で共通で扱われるNewバッジデータ情報を保持するクラス
 * </p>
 * <p>
 * また、APIから戻ってくるNewバッジデータの各種判定ロジックも担う
 * </p>
 */
public class ApiNewBadgeDataDto {
	/** APIレスポンスからNewバッジデータを抽出するためのキー */
	private final String KEY_APPLI_MARK_TYPE         = "appli_mark_type";
	/** APIレスポンスからNewバッジデータを抽出するためのキー */
	private final String KEY_NEW_MARK_FLAG           = "new_mark_flag";
	/** APIレスポンスからNewバッジデータを抽出するためのキー */
	private final String KEY_MARK_DISPLAY_START_DATE = "mark_display_start_date";
	/** APIレスポンスからNewバッジデータを抽出するためのキー */
	private final String KEY_MARK_DISPLAY_END_DATE   = "mark_display_end_date";
	
	
	/** native作品種別 */
	private int appliMarkType;
	/** Newバッジ表示可否フラグ */
	private boolean newMarkFlag;
	/** Newバッジ表示開始日 */
	private String markDisplayStartDate;
	/** Newバッジ表示終了日 */
	private String markDisplayEndDate;
	/** パース処理に失敗したか */
	private boolean parseError;
	
	
	/**
	 * コンストラクタ
	 *
	 * @param data ユーザが閲覧していない新着情報の有無に関する情報が詰まったJSONデータ
	 */
	public ApiNewBadgeDataDto(JSONObject data) {
		// optString yields an empty string for a missing key, so an absent type becomes 0 and an
		// absent flag false rather than an error.
		String appliMarkType         = data.optString(KEY_APPLI_MARK_TYPE);
		String newMarkFlag           = data.optString(KEY_NEW_MARK_FLAG);
		String markDisplayStartDate  = data.optString(KEY_MARK_DISPLAY_START_DATE);
		String markDisplayEndDate    = data.optString(KEY_MARK_DISPLAY_END_DATE);
		
		// If toInt throws, for example on "abc", the assignments stop there, so the type stays 0,
		// the flag false and both dates null, and only parseError records the failure.
		try {
			// それぞれの値は文字列で取得しているので必要に応じて変換する
			this.appliMarkType        = ApiUtility.toInt(appliMarkType);
			// isTrue accepts only "1"; "0", "true" or "" all give false.
			this.newMarkFlag          = ApiUtility.isTrue(newMarkFlag);
			this.markDisplayStartDate = markDisplayStartDate;
			this.markDisplayEndDate   = markDisplayEndDate;
			
			parseError  = false;
			
		} catch (Exception e) {
			parseError  = true;
		}
	}
	
	
	/**
	 * appliMarkTypeを取得する
	 *
	 * @return int appliMarkTypeの値
	 */
	public int getAppliMarkType() {
		return appliMarkType;
	}
	
	/**
	 * newMarkFlagを取得する
	 *
	 * @return boolean newMarkFlagの値
	 */
	public boolean getNewMarkFlag() {
		return newMarkFlag;
	}
	
	
	/**
	 * markDisplayStartDateを取得する
	 *
	 * @return String markDisplayStartDateの値
	 */
	public String getMarkDisplayStartDate() {
		return markDisplayStartDate;
	}

	/**
	 * markDisplayEndDateを取得する
	 *
	 * @return String markDisplayEndDateの値
	 */
	public String getMarkDisplayEndDate() {
		return markDisplayEndDate;
	}
	
	/**
	 * パース処理に失敗したか。
	 *
	 * @return boolean エラーが発生したかどうか。trueだったらエラーが発生した。
	 */
	public boolean isParseError() {
		return parseError;
	}
	
}
