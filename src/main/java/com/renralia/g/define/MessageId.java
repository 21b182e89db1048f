/*
 * Maps each message text to a pair of string resource ids, one Japanese and one English, and
 * chooses between them each time getId is called. The choice reads define.LANGUAGE on every call
 * rather than once, so changing the language before the texts are loaded is enough for every
 * constant to follow it. Nothing here loads text; callers turn the returned id into a string.
 */
package com.renralia.g.define;

import com.renralia.g.tokso.en.R;

/**
 * 文言リソースのID<br>
 * 定数名はdefineの同名の文言フィールド(public static、finalでないString)に対応し、
 * define.initでリソースの文言が設定される
 */
public enum MessageId {
	/**
	 * Each constant passes the Japanese id first and the English id second; both are plain ints,
	 * so swapping them would compile and show the other language.
	 */
	TEXT_KCAFE_LINK(R.string.text_kcafe_link, R.string.text_kcafe_link_en),
	EXPRESSION_WEBSITE_MSG(R.string.expression_website_msg, R.string.expression_website_msg_en),
	INCORRECT_MAIL_MSG(R.string.incorrect_mail_msg, R.string.incorrect_mail_msg_en),
	INCORRECT_NAME_MSG(R.string.incorrect_name_msg, R.string.incorrect_name_msg_en),
	INCORRECT_NAME_ERROR_MSG(R.string.incorrect_name_error_msg, R.string.incorrect_name_error_msg_en),
	NOTIFICATION_MESSAGE(R.string.notification_message, R.string.notification_message_en),
	CONNECT_RETRY(R.string.connect_retry, R.string.connect_retry_en),
	CONNECT_ERROR(R.string.connect_error, R.string.connect_error_en),
	CONNECT_MEMORY_CHECK(R.string.connect_memory_check, R.string.connect_memory_check_en),
	COMMON_END(R.string.common_end, R.string.common_end_en),
	COMMON_OK(R.string.common_ok, R.string.common_ok_en),
	COMMON_YES(R.string.common_yes, R.string.common_yes_en),
	COMMON_NO(R.string.common_no, R.string.common_no_en),
	PROGRESS_SCREEN_MSG(R.string.progress_screen_msg, R.string.progress_screen_msg_en),
	IMG_SAVE_COMPLEATE(R.string.img_save_compleate, R.string.img_save_compleate_en),
	DATA_ERROR(R.string.data_error, R.string.data_error_en),
	DOWNLOADING(R.string.downloading, R.string.downloading_en),
	PURCHASE_MSG(R.string.purchase_msg, R.string.purchase_msg_en),
	APPLI_ERROR(R.string.appli_error, R.string.appli_error_en),
	REVIEW_POPUP_MSG(R.string.review_popup_msg, R.string.review_popup_msg_en),
	FORCEUPDATE_MSG(R.string.forceupdate_msg, R.string.forceupdate_msg_en),
	MAILER_ACTIVATE_MSG(R.string.mailer_activate_msg, R.string.mailer_activate_msg_en),
	/**
	 * The constant name is what must match the define field; the resource names it points at may
	 * differ from it, as they do here.
	 */
	FIRST_GAMEDATA_DOWNLOAD(R.string.mes_gamedata_download, R.string.mes_gamedata_download_en),
	NOW_LOADING(R.string.now_loading, R.string.now_loading_en),
	NEW_DATA_UPDATE(R.string.new_data_update, R.string.new_data_update_en),
	SD_CARD_STATE_ERROR(R.string.sd_card_state_error, R.string.sd_card_state_error_en),
	MAIL_REGISTRATION_COMPLETE(R.string.mail_registration_complete, R.string.mail_registration_complete_en),
	MAIL_SUBJECT(R.string.mail_subject, R.string.mail_subject_en),
	IMG_SAVE_TITLE(R.string.img_save_title, R.string.img_save_title_en);

	/** 日本語の文言ID */
	private final int jpId;
	/** 英語の文言ID */
	private final int enId;

	/**
	 * Both ids are stored as given, with no check that they exist or differ.
	 */
	private MessageId(int jpId, int enId) {
		this.jpId = jpId;
		this.enId = enId;
	}

	/**
	 * define.LANGUAGEに合った文言IDを取得します
	 * @return 文言のリソースID
	 */
	public int getId() {
		// Any value other than ENGLISH, including JAPANESE or a null field, falls through to the
		// Japanese id, so Japanese is the default.
		if (define.LANGUAGE == Language.ENGLISH) {
			return enId;
		}
		return jpId;
	}
}
