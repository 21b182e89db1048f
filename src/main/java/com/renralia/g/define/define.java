/*
 * Keeps the app's settings in static fields. Most are constants: site and content IDs, several
 * three-entry lists of absolute roots, relative CGI paths and query templates with %s and %d
 * placeholders for String.format, intent and JSON keys, screen IDs and retry keys. The public
 * String fields that have no initializer start as null. When init(Context) runs, it copies a
 * string resource into each public field whose name matches a MessageId constant, and skips any
 * entry whose resource or field is missing. Code that reads those text fields therefore has to run
 * after init.
 */
package com.renralia.g.define;

import android.content.Context;
import android.content.res.Resources;

import java.util.EnumSet;

/**
 * Every member is static, so a value assigned to a non-final field here is shared by all readers
 * in the process.
 */
public class define {
	
	/**
	 * Computed by calling Environment.ACTUAL.getIdx() when the class initializes. Because it is
	 * not final, callers do not inline it and it can be reassigned at run time. The static final
	 * primitive and String constants below are different: they are compile-time constants, copied
	 * into callers when those callers are compiled.
	 */
	public static int APK_CONSTRUCT_TYPE = Environment.ACTUAL.getIdx();
	
	/** サイトID*/
	public static final String SITE_NAME = "tokso_en";
	
	/** アプリプラットフォームID*/
	public static final String APPLI_PLATFORM_ID = "25";
	
	/** アプリコンテンツID*/
	public static final String APPLI_CONTENTS_ID = "77";
	
	/** リソースの言語設定*/
	public static final Language LANGUAGE = Language.ENGLISH;
	
	/** 使用するWebサーバの選択*/
	public static final Studio STUDIO = Studio.EBISU;
	
	/** SharedPreference ユーザID*/
	public static String PREF_USERID;
	
	/** プロモーションパラメータ**/
	public static String AD_GGL_PARAM = "ggl";
	/**
	 * This field and the other *_PARAM Strings up to AGREEMENT_PARAM are non-final even though
	 * each has a fixed initializer. Any code can reassign them, and readers see the current value
	 * rather than a compiled-in copy.
	 */
	public static String AD_ACTION_KEY_PARAM = "toksoen";
	
	/** UpdateFlagパラメータ **/ 
	public static String UPDATEFLAG_PARAM = "update_flag";

	/** メンテナンスパラメータ **/ 
	public static String MAINTENANCE_PARAM = "maintenance_flag";

	/** 行動提携広告パラメータ **/ 
	public static String VLINK_PARAM = "vlink";
	
	/** 同意書フラグパラメータ**/ 
	public static String AGREEMENT_PARAM = "agreement_flag";
	
	/** 同意書判定の再接続用key**/ 
	public static final int RECONNECT_POLICY_AGREEMENT = 3010;
	
	/** ボタンTAG設定用定数 **/
	public static final int BUTTON_TAG = -1;
	
	/** プッシュ通知の起動クラス **/
	public static final String PUSH_SET_CLASS = "com.renralia.g.tokso.en.ViewStart";
			
	/** ユーザID設定用key**/
	public static final String[] PREF_USERID_LIST = {"DLAP_UID", "DLAP_UID_TEST", "DLAP_UID_STAGING"};
	
	/** スマフォ名設定用key**/
	public static final String APPLI_NAME = "judge_app_scheme";
	
	/** スマフォ名、スキーム構成文字**/
	public static final String URL_APPLI_SCHEME = "com.renralia.g.";
	
	/** GooglePlayURL **/
	public static final String URL_GOOGLE_PLAY_SCHEME = "market:";
	
	/** GooglePlay詳細URL **/
	public static final String URL_GOOGLE_PLAY_SCHEME_DETAIL = "market://details?id=";
	
	/**  GCMへのSenderID **/
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	

	/** mailto先 **/
	public static final String[] URL_MAIL_TO = {
		"mailto:register@mail.alpha.example",
		"mailto:register@mail.beta.example",
		"mailto:register@mail.gamma.example",
		};
	
	/** 各サーバドメインURL**/
	public static String URL_DOMAIN;
	public static final String[] URL_DOMAIN_LIST = {
		"http://%s.ggl.%s.com/",
		"http://%s.ggl.beta.example/",
		"http://%s.ggl.gamma.example/",
		};
	/**
	 * This value has no leading or trailing slash, while URL_IMAGES has both. Anything that joins
	 * it with a root or another path has to supply the separators itself.
	 */
	public static final String URL_DOMAIN_DIR = "v3/ggl";
	public static final String URL_IMAGES = "/init/";
	
	/** 広告ドメインURL**/
	public static final String[] URL_AD_LIST = {
		"http://ads.alpha.example/ggl/",
		"http://ads.beta.example/ggl/",
		"http://ads.gamma.example/ggl/",
		};
	
	/** サポートドメインURL**/
	public static final String[] URL_SUPPORT_LIST = {
		"http://support.alpha.example/",
		"http://support.beta.example/",
		"http://support.gamma.example/",
		};
	
	/** ライセンス表示用ドメインURL**/
	public static final String[] URL_VIEW_LICENSE_DOMAIN_LIST = {
		"http://license.alpha.example/license/ggl/",
		"http://license.beta.example/license/ggl/",
		"http://license.gamma.example/license/ggl/",
		};
	
	/** 共通部ドメインURL**/
	 public static String URL_AD;
	 /**
	  * This field, URL_AD above and the rest of this group up to CONTENTS_DOMAIN have no
	  * initializer, and nothing in this class assigns them. They read as null until they are set
	  * at run time.
	  */
	 public static String CONTENTS_SUB_DOMAIN;
	 public static String URL_SUPPORT_DOMAIN;
	 public static String URL_VIEW_LICENSE_DOMAIN;
	 public static String CONTENTS_NAME;
	 public static String CONTENTS_DOMAIN;
	 /**
	  * The single %s receives the user ID, so String.format(URL_SUPPORT_END, "u1") gives
	  * "/cgi-bin/view_inquire.cgi?dlap_uid=u1". This path has no "/inquire" directory, which is
	  * how it differs from URL_INQUIRE.
	  */
	 public static final String URL_SUPPORT_END = "/cgi-bin/view_inquire.cgi?dlap_uid=%s";
	 public static final String NO_INST_TMPL = "no_inst_tmpl";
	
	/** 外部リンクURL**/
	public static final String[] EXTERNAL_LINK_URL = {
		"http://links.delta.example/",
		"https://app.adjust.com/",
		"https://play.google.com/",
		"market://details?id=",
		"http://catalog.alpha.example/",
		"https://www.youtube.com/",
		"https://www.facebook.com/",
	};
	
	/** Facebook（フェイスブック）**/
	public static final String URL_FACEBOOK = "https://www.facebook.com/100000000000001";
	
	/** Facebook（スマフォ名、スキーム構成文字）**/
	public static final String URL_START_FACEBOOK_APP = "fb://page/100000000000001";
	
	/** キャンペーンURL**/
	public static final String URL_KOI_CATALOG = "http://catalog.alpha.example/index/?";
	
	/**
	 * ゲーム情報取得系CGI
	 *
	 */
	public static final String URL_GET_STATUS = "/cgi-bin/appli/appli_get_status2.cgi";
	/**
	 * This path and the ones that follow up to URL_ERROR_CODE have no "?" and no placeholder, so
	 * any query must be built and appended by the caller.
	 */
	public static final String URL_MAINTENANCE = "/cgi-bin/appli/view_maintenance.cgi";
	public static final String URL_PUSH_OPEN_RESULT = "/cgi-bin/appli/push_open_result.cgi";
	public static final String URL_ERROR_CODE = "/cgi-bin/appli/appli_send_error.cgi";
	/**
	 * The five %s slots are filled in order: page name, user ID, contents ID, up-coming flag and
	 * error-info flag. For example, ("top", "u1", "77", "0", "1") gives
	 * "/html/top.html?dlap_uid=u1&contents_id=77&up_coming_flag=0&error_info_flag=1".
	 */
	public static final String URL_NEWS = "/html/%s.html?dlap_uid=%s&contents_id=%s&up_coming_flag=%s&error_info_flag=%s";
	/**
	 * After formatting, the result ends with "&", so more parameters can be concatenated straight
	 * onto it.
	 */
	public static final String URL_NEWS_EXCEPTION = "/cgi-bin/appli/view_pg.cgi?tf=%s&";
	/**
	 * This template starts with a bare %s and then "dlap_uid=" with no "?", so the prefix must
	 * already end in "?" or "&". The formatted URL_NEWS_EXCEPTION fits: with tf "x" and user "u1",
	 * it yields "/cgi-bin/appli/view_pg.cgi?tf=x&dlap_uid=u1&up_coming_flag=…".
	 */
	public static final String	URL_NEWS_INFO = "%sdlap_uid=%s&up_coming_flag=%s&error_info_flag=%s";

	/**
	 * ストーリーDL系CGI
	 *
	 */
	public static final String URL_ALBUM_LIST = "/cgi-bin/appli/view_still_list.cgi?dlap_uid=%s&season_id=%d&season_chara_id=%d";
	/**
	 * The %d slots here and in URL_ALBUM_LIST need integer arguments; passing a String throws
	 * IllegalFormatConversionException. For example, String.format(URL_ALBUM_LIST, "u1", 2, 5)
	 * gives "…?dlap_uid=u1&season_id=2&season_chara_id=5".
	 */
	public static final String URL_ALBUM_LIST_EXTRA = "/cgi-bin/appli/view_still_list_extra.cgi?dlap_uid=%s&gstory_id=%d";
	/**
	 * Arguments go in placeholder order: user ID, then season ID, then gstory ID.
	 */
	public static final String URL_CHAPTER = "/cgi-bin/appli/view_chapter.cgi?dlap_uid=%s&season_id=%d&gstory_id=%d";
	
	
	/**
	 * ユーザ情報送信系CGI
	 *
	 */
	public static final String URL_CAMPAIGN = "/cgi-bin/appli/view_campaign_history.cgi?&dlap_uid=%s&all_flag=1";
	
	
	/** 機能別CGI**/
	/** 機能系統**/
	public static final String URL_APPLI_CHECK_STATUS = "/cgi-bin/appli/appli_check_status.cgi";
	/**
	 * These request paths carry no query and no placeholders; parameters are added by the caller.
	 */
	public static final String URL_FUNCTION = "/cgi-bin/appli/appli_function.cgi";
	public static final String URL_IDENTIFY = "/cgi-bin/appli/identify_device.cgi";
	public static final String URL_APPLI_REG_DEVICE_EX = "/cgi-bin/appli/appli_reg_device_ex.cgi";
	public static final String URL_GET_SEASON_LIST = "/cgi-bin/appli/appli_get_season.cgi";
	public static final String URL_DOWNLOAD_LIST = "/cgi-bin/appli/appli_download_list.cgi";
	public static final String URL_POPUP_WINDOW = "/cgi-bin/appli/appli_get_popupwindow.cgi";
	/** ストーリー系統**/
	public static final String URL_GET_GENRL_FOR_SEASON = "/cgi-bin/appli/appli_get_genre_for_season.cgi";
	public static final String URL_GET_STORY_SELECT = "/cgi-bin/appli/appli_get_season_story_genre.cgi";
	public static final String URL_GET_STORY_SELECT_EXTRA = "/cgi-bin/appli/appli_get_story_for_genre.cgi";
	/**
	 * This is a third story-selection endpoint, alongside the two above. Each one has its own path
	 * and takes no placeholders.
	 */
	public static final String URL_GET_STORY_SELECT_FROM_UNITY = "/cgi-bin/appli/appli_get_genre_story.cgi";
	/**
	 * The gstory ID comes before the season ID here, which is the reverse of URL_CHAPTER. Both
	 * slots are %d, so swapping the arguments still formats without error and only the resulting
	 * query is wrong.
	 */
	public static final String URL_STORY_INTRODUCTION = "/cgi-bin/appli/view_chara_profile.cgi?gstory_id=%d&season_id=%d";
	public static final String URL_PERSONAL_INFO = "/cgi-bin/inquire/view_question.cgi?tf=mailregist_privacy";
	/** アルバム系統**/
	public static final String URL_ALBUM_CHARA_SELECT = "/cgi-bin/appli/appli_get_chara_for_season.cgi";
	
	/** 再登録系CGI**/
	public static final String URL_RE_REGISTRATION = "/cgi-bin/appli/transfer_playhistory.cgi?transfer_uid=";
	public static final String URL_GET_USER_ID = "/cgi-bin/appli/transfer_user_id_create.cgi";
	/**
	 * This is the same CGI as URL_RE_REGISTRATION above, but with a different parameter.
	 * URL_RE_REGISTRATION ends in "transfer_uid=" and takes its value by concatenation; this one
	 * takes dlap_uid through %s.
	 */
	public static final String URL_DATATRANSFER = "/cgi-bin/appli/transfer_playhistory.cgi?dlap_uid=%s";
	public static final String URL_ERRORREPORT_HANDLER = "/cgi-bin/appli/appli_errorreport_handler.cgi";
	public static final String URL_TRANSFER_ERROR_LOG = "/cgi-bin/appli/transfer_illegal_user_handler.cgi";
	
	/** ヘルプ系CGI**/
	public static final String URL_INQUIRE = "/cgi-bin/inquire/view_inquire.cgi?dlap_uid=%s";
	public static final String URL_CONTINUE = "/cgi-bin/appli/view_continue.cgi?dlap_uid=%s";
	public static final String URL_EXPLAIN_PLAYING = "/cgi-bin/inquire/view_question.cgi?tf=question_1";
	public static final String URL_CORRELATION_DIAGRAM = "/cgi-bin/appli/view_relation_chara.cgi?tf=relation_chara&dlap_uid=%s";
	/**
	 * Both slots are %s, so the scenario ID may be passed as a number or a String, and Formatter
	 * prints either one.
	 */
	public static final String URL_QUALITY_REVIEW = "/cgi-bin/appli/view_quality_review.cgi?dlap_uid=%s&scenario_id=%s";
	/**
	 * The %d comes before the %s. String.format(URL_FLOOR_PLAN, 2, "u1") gives
	 * "/cgi-bin/appli/view_pg.cgi?tf=plot_s2&dlap_uid=u1".
	 */
	public static final String URL_FLOOR_PLAN = "/cgi-bin/appli/view_pg.cgi?tf=plot_s%d&dlap_uid=%s";
	public static final String URL_OTHER_FAQ = "/cgi-bin/inquire/view_question.cgi?tf=question_2&dlap_uid=%s";
	public static final String URL_COMFIRM_GGL_RECEIPT_FINISH = "/php/billing/comfirm_ggl_receipt_finish.php";
	public static final String URL_POLICY_CHECK_AGREEMENT = "/cgi-bin/appli/appli_check_agreement.cgi";
	public static final String URL_POLICY_REG_AGREEMENT = "/cgi-bin/appli/appli_reg_agreement.cgi";
	/**
	 * The %s fills the "from" parameter. URL_POLICY_VIEW_LICENSE below uses the same shape.
	 */
	public static final String URL_POLICY_VIEW_PRIVACY = "/cgi-bin/view_policy.cgi?from=%s";
	public static final String URL_POLICY_VIEW_LICENSE = "/cgi-bin/view_license.cgi?from=%s";
	
	/** その他**/
	public static final String URL_COMFIRM_GGL_RECEIPT_START = "/php/billing/comfirm_ggl_receipt_start.php";
	/**
	 * This ends in "/?", so the query string is appended directly with no format call. The NO_PAY
	 * variant below differs only by the "temp_" file prefix.
	 */
	public static final String URL_AHEAD_TICKET_COMPLETE = "/php/billing/comfirm_ggl_receipt.php/?";
	public static final String URL_AHEAD_TICKET_COMPLETE_NO_PAY = "/php/billing/temp_comfirm_ggl_receipt.php/?";
	/**
	 * Unlike its neighbours, this path starts with "/v3/".
	 */
	public static final String URL_AS_END = "/v3/cgi-bin/ad_install_conversion/ad_install_conversion.cgi";
	
	/** 不正チェックのエラー報告系**/
	public static final String URL_FRAUD_CHECK_REPORT = "http://fraud.delta.example/ps_en/bin/errorreport.php";
	/**
	 * This is an absolute URL ending in "/", so a file name can be appended directly. Neither it
	 * nor the report URL above depends on any domain field.
	 */
	public static final String URL_FRAUD_CHECK_DOWNLOAD_FILE = "http://fraud.delta.example/ps_en/common/";
	
	/** 文言系**/	
	public static final String JSON_SEND_DATA = "ada";
	/**
	 * This String and the other uninitialized ones in this block start as null. They are the
	 * fields that init can fill by name from string resources.
	 */
	public static String TEXT_KCAFE_LINK;
	public static String EXPRESSION_STORE_MSG;
	public static String EXPRESSION_APPLI_MSG;
	public static String EXPRESSION_WEBSITE_MSG;
	public static String INCORRECT_MAIL_MSG;
	public static String INCORRECT_NAME_MSG;
	public static String INCORRECT_NAME_ERROR_MSG;
	/**
	 * Final constants such as this one sit among the text fields. If a MessageId constant had the
	 * same name as a final field, init would hit IllegalAccessException and stop with a
	 * RuntimeException.
	 */
	public static final String URL_KCAFE_LINK = "/kcafe_en/cgi-bin/connect_appli/link.cgi";
	public static String NOTIFICATION_MESSAGE;
	public static String CONNECT_RETRY;
	public static String CONNECT_ERROR;
	public static String CONNECT_MEMORY_CHECK;
	public static String COMMON_END;
	public static String COMMON_OK;
	public static String COMMON_YES;
	public static String COMMON_NO;
	public static String PROGRESS_SCREEN_MSG;
	public static String IMG_SAVE_COMPLEATE;
	public static String DATA_ERROR;
	public static String DOWNLOADING;
	public static String PURCHASE_MSG;
	/**
	 * String.format(URL_APPLI_LINK, "help", "u1") gives
	 * "/cgi-bin/appli/view_pg.cgi?tf=help&dlap_uid=u1". This is the same CGI as
	 * URL_NEWS_EXCEPTION, but here the user ID is already in place.
	 */
	public static final String URL_APPLI_LINK = "/cgi-bin/appli/view_pg.cgi?tf=%s&dlap_uid=%s";
	public static String APPLI_ERROR;
	public static String REVIEW_POPUP_MSG;
	public static String FORCEUPDATE_MSG;
	public static String MAILER_ACTIVATE_MSG;
	public static String FIRST_GAMEDATA_DOWNLOAD;
	public static String NOW_LOADING;
	public static String NEW_DATA_UPDATE;
	public static String SD_CARD_STATE_ERROR;
	public static String MAIL_REGISTRATION_COMPLETE;
	public static String MAIL_SUBJECT;
	public static String IMG_SAVE_TITLE;

	public static final String URL_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=com.renralia.g.tokso.en";
	public static final String GENERIC_WEB_VIEW = "/cgi-bin/appli/view_pg.cgi?tf=popup_backnumber&amp";
	public static final String URL_GET_PROLOGUE_LIST = "/cgi-bin/appli/appli_get_prologue.cgi";
	
	/** TOPに戻る/キャラ選択に戻る**/
	public static final String TOP_VIEW_ID_VALUE = "1";
	/**
	 * Screen IDs are Strings, so they must be compared with equals rather than ==. The fifteen
	 * values in this group are all distinct.
	 */
	public static final String SELECT_CHARACTER_VIEW_ID_VALUE = "3";
	public static final String READ_SCENARIO_VIEW_ID_VALUE = "7";
	public static final String SETTING_VIEW_ID = "12";
	public static final String MAIL_SETTING_VIEW_ID = "13";
	public static final String ROADMAP_VIEW_ID_VALUE = "15";
	public static final String HOME_FIRST_VIEW_ID_VALUE = "16";
	public static final String COMMON_QUESTION_VIEW_ID_VALUE = "17";
	public static final String GENERIC_WEB_ID_VALUE = "18";
	public static final String CORRELATION_DIAGRAM_ID_VALUE = "19";
	public static final String SCENE_CHARACTER_VIEW_ID_VALUE = "6";
	public static final String SCENE_STORY_VIEW_ID_VALUE = "10";
	public static final String STORY_INTRO_ID_VALUE = "9";
	public static final String CHARA_INTRO_ID_VALUE = "4";
	public static final String HELP_VIEW_ID = "14";
	
	/** メール送信時の戻る先**/
	public static final String BACK_MAIL_SETTING = "mail_setting";
	public static final String BACK_MAIL_PREREAD = "mail_preread";
	public static final String TUTORIAL_FLAG = "tutorial_home_flag";
	
	/** KEYバリュー*/
	public static final String VIEW_ID = "view_id";
	public static final String SELECT_CHARA_NO_KEY = "select_char_no";
	public static final String KEY_TRANSFER_MAIN_ID = "main_id";
	public static final String KEY_TRANSFER_SUB_ID = "sub_id";
	/**
	 * The value "season_id" is shared with STORY_SELECT_SEASON_ID_PARAM,
	 * CHARA_SELECT_SEASON_ID_PARAM and INTRO_SEASON_ID_PARAM. Putting any two of them into one
	 * Bundle or map stores a single entry, and the last write wins.
	 */
	public static final String SEASON_ID_KEY = "season_id";
	public static final String WEB_BUTTON_SE_KEY = "se_id";
	public static final String GENRE_ID_KEY = "genre_id";
	public static final String SCENARIO_ID_KEY = "scenario_id";
	public static final String SEASON_CHARA_ID_KEY = "season_chara_id";
	/**
	 * The value is "gstory_id", not "gstory_type_id", so it matches INTRO_GSTORY_ID_PARAM and
	 * differs from STORY_GSTORY_TYPE_ID_PARAM.
	 */
	public static final String GSTORY_TYPE_ID_KEY = "gstory_id";
	

	/** 外部リレーション**/
	public static final String APPVER_PARAM = "appver";
	public static final String ERROR_PARAM = "error_report";
	/**
	 * This key has the same value as USER_CREATE_ID_PARAM below.
	 */
	public static final String DLAPUID_PARAM = "dlap_uid";
	public static final String SECURE_UDID_PARAM = "device_identifier_key";
	public static final String DEVICE_NAME = "device_name";
	public static final String DEVICE_TOKEN = "push_token";
	public static final String OS_VERSION = "os_version";
	/**
	 * Unlike the bare keys around it, this one is a complete "key=value" pair, ready to append to
	 * a query.
	 */
	public static final String FULL_VIEW_ON = "full_view=ON";
	public static final String LAST_UPDATE_PARAM = "last_update";
	public static final String LAST_TIME = "last_time";
	public static final String CURRENT_TIME = "current_time";
	public static final String MAIL_ADDRESS = "mail_address";
	public static final String LAST_NAME = "user_lname";
	public static final String FIRST_NAME = "user_fname";
	public static final String MAIL_MAG_FLAG = "mag_flag";
	/**
	 * "apl_ver" is a different key from APPVER_PARAM's "appver".
	 */
	public static final String APL_VERSION = "apl_ver";
	public static final String PROVIDER_UNIQUE_PARAM = "provider_unique_key";
	
	/** GPviewの取得用パラメータ**/
	public static final String USER_CREATE_ID_PARAM = "dlap_uid";
	public static final String USER_CREATE_MAIN_PARAM = "data00";
	
	/** UnityからAndroidへの遷移用**/
	public static final String PUT_EXTRA_FROM_ACTIVITY = "put_extra_from_activity";
	/**
	 * Each of these extra keys is a distinct string with the "put_extra_" prefix, so none of them
	 * collides with another in the same Intent.
	 */
	public static final String PUT_EXTRA_NEXT_FREE_FLAG = "put_extra_next_free_flag";
	public static final String PUT_EXTRA_PERSONAL_INFO_BACK = "put_extra_personal_info_back";
	public static final String PUT_EXTRA_SCENARIO_ID = "put_extra_scenario_id";
	public static final String PUT_EXTRA_SEASON_ID = "put_extra_season_id";
	public static final String PUT_EXTRA_SEASON_CHARA_ID = "put_extra_season_chara_id";
	public static final String PUT_EXTRA_DL_FINISH_FLAG = "put_extra_dl_finish_flag";
	public static final String PUT_EXTRA_PRODUCT_NUMBER = "put_extra_product_number";
	public static final String PUT_EXTRA_BUY_FLAG = "put_extra_buy_flag";
	public static final String PUT_EXTRA_BUY_PROMOTION_IMAGE_FLAG = "put_extra_buy_promotion_image_flag";
	public static final String PUT_EXTRA_GENRE_ID = "put_extra_genre_id";
	public static final String PUT_EXTRA_FULL_VIEW_URL = "put_extra_full_view_url";
	public static final String PUT_EXTRA_SALE_FLAG = "put_extra_sale_flag";
	/**
	 * The value is "put_extra_free_display_flag", which does not follow the field name. It is
	 * separate from PUT_EXTRA_NEXT_FREE_FLAG.
	 */
	public static final String PUT_EXTRA_FREE_FLAG = "put_extra_free_display_flag";	
	public static final String PUT_EXTRA_BUY_BUTTON = "put_extra_buy_button";
	public static final String PUT_EXTRA_CHANGE_NAME_BAR = "put_extra_change_name_bar";
	public static final String PUT_EXTRA_UNITY_DATA = "put_extra_unity_data";
	public static final String PUT_EXTRA_FROM_NEWS = "put_extra_from_news";
	public static final String PUT_EXTRA_GSTORY_TYPE_ID = "put_extra_gstory_type_id";
	public static final String PUT_EXTRA_FROM_CONTINUED = "put_extra_from_continued";
	public static final String PUT_EXTRA_STORY_PAGER_ID = "put_extra_story_pager_id";
	public static final String PUT_EXTRA_ITEM_ID = "put_extra_item_id";
	public static final String PUT_EXTRA_STORY_ID = "put_extra_story_id";
	public static final String PUT_EXTRA_STORY_INTRO_BACK = "put_extra_story_intro_back";
	public static final String PUT_EXTRA_DLAP_UID = "put_extra_dlap_uid";
	
	/** ゲームスタート**/
	public static final int SEASON1 = 1;
	/**
	 * The season numbers can feed SEASON_DATA_PARAM: String.format(SEASON_DATA_PARAM, SEASON2)
	 * gives "season02".
	 */
	public static final int SEASON2 = 2;
	public static final int SEASON3 = 3;
	/**
	 * This field and prologueScenarioId are mutable statics with default values. A new assignment
	 * replaces the default for every reader.
	 */
	public static int prologueTypeId = 1;
	public static int prologueScenarioId = 110000011;
	public static final String PROLOGUE_PARAM = "prologue";
	public static final String PROLOGUE_ID_PARAM = "id";
	public static final String PROLOGUE_TYPE_ID_PARAM = "type";
	public static final String START_APP_ID = "app_id";
	
	/** 装飾**/
	public static final String BGM_01 = "bgm01";
	public static final String SE_01 = "se_01";
	public static final String SE_02 = "se_02";
	
	/** ファイル**/
	public static final String FILE_NAME_ZIP = "init.zip";
	
	/** Intent**/
	public static final String SEASON_PARAM = "season";
	/**
	 * %02d pads to at least two digits without truncating, so 3 gives "season03" and 100 gives
	 * "season100". CHARA_SUB_PARAM, STORY_SUB_GENRE_PARAM and STORY_SUB_STORY_EXTRA_PARAM use the
	 * same padding.
	 */
	public static final String SEASON_DATA_PARAM = "season%02d";
	/**
	 * The value "file_name" is shared with FIRST_DL_FILE_NAME_PARAM.
	 */
	public static final String SEASON_BACKGROUND_PARAM = "file_name";
	/**
	 * The value is "m_season_id", which is distinct from the plain "season_id" used by the
	 * *_SEASON_ID_PARAM keys below.
	 */
	public static final String SEASON_ID_PARAM = "m_season_id";
	public static final String CHARA_SUB_PARAM = "chara%02d";
	public static final String CHARA_MAIN_PARAM = "chara";
	public static final String STORY_MAIN_PARAM = "story";
	public static final String STORY_SUB_GENRE_PARAM = "genre%02d";
	public static final String STORY_SUB_STORY_EXTRA_PARAM = "story%02d";
	public static final String STORY_SUB_STORY_LIST_EXTRA_PARAM = "story_list";
	public static final String SORT_NUMBER_PARAM = "sort_number";
	public static final String LEAD_IMAGE_PATH_PARAM = "lead_img_path";
	public static final String LEAD_IMAGE_TEXT_PARAM = "lead_txt";
	public static final String LEAD_IMAGE_URL_PARAM = "lead_url";
	public static final String NEWS_FILENAME_PARAM = "news_filename";
	public static final String NEWS_FLAG_PARAM = "news_flag";
	public static final String NEW_BADGE_PARAM = "new_badge";
	public static final String NEW_FLAG_PARAM = "new_flag";
	/**
	 * "display_flag" and STORY_DISPLAY_PARAM's "display_flg" are spelled differently, so they are
	 * two separate keys.
	 */
	public static final String DISPLAY_FLAG_PARAM = "display_flag";
	public static final String DISPLAY_GSTORY_TYPE_ID_PARAM = "new_gstory_type_id";
	public static final String POPUP_WINDOW_PARAM = "popup_window";
	public static final String POPUP_WINDOW_ID_PARAM = "popup_window_id";
	public static final String POPUP_WINDOW_URL_PARAM = "link_url";
	public static final String GENRE_IMAGE_FILE_NAME = "genre_image_file_name";
	public static final String STORY_SELECT_SEASON_ID_PARAM = "season_id";
	public static final String STORY_PRODUCT_NUMBER_PARAM = "product_number";
	public static final String STORY_BUY_IMAGE_FILE_NAME_PARAM = "story_buy_image_file_name";
	public static final String STORY_BUY_FLAG = "buy_flag";
	public static final String STORY_SALE_FLAG_PARAM = "sale_flag";
	/**
	 * This key differs from DISPLAY_GSTORY_TYPE_ID_PARAM ("new_gstory_type_id") and from
	 * GSTORY_TYPE_ID_KEY ("gstory_id").
	 */
	public static final String STORY_GSTORY_TYPE_ID_PARAM = "gstory_type_id";
	public static final String STORY_FREE_DISPLAY_FLAG_PARAM = "free_display_flag";
	public static final String STORY_SEASON_CHARA_ID_PARAM = "m_season_chara_id";
	public static final String STORY_EXTRA_ICON_IMAGE_FILE_NAME_PARAM = "story_image_file_name";
	public static final String STORY_EXTRA_SCENARIO_ID_PARAM = "scenario_id";
	public static final String STORY_ITEM_ID_PARAM = "item_id";
	public static final String STORY_WAISTUP_IMAGE_FILE_NAME = "roadmap_chara_image_file_name";
	public static final String STORY_DISPLAY_PARAM = "display_flg";
	public static final String STORY_INTRODUCTION_IMGAE_FILE_NAME = "story_introduction_image_file_name";
	public static final String STORY_LOWER_GENRE_PARAM = "m_genre_id";
	public static final String STORY_PAYMENT_FLAG_PARAM = "payment_flag";
	/**
	 * The CONTINUE_* keys all carry a "continue_" prefix, so they stay apart from the plain
	 * season, genre and scenario keys.
	 */
	public static final String CONTINUE_GSTORY = "continue_gstory";
	public static final String CONTINUE_SEASON_CHARA_ID = "continue_season_chara_id";
	public static final String CONTINUE_GENRE_ID = "continue_genre_id";
	public static final String CONTINUE_SCENARIO_ID = "continue_scenario_id";
	public static final String CONTINUE_SCENARIO_NAME = "continue_scenario_name";
	public static final String CONTINUE_PAYMENT_FLAG = "continue_payment_flag";
	public static final String UNITY_RETURN_VIEW_ID_PARAM = "return_view_id";
	public static final String UNITY_CLEAR_FLAG_PARAM = "clear_flag";
	public static final String UNITY_NEXT_SEASON_ID_PARAM = "next_season_id";
	public static final String UNITY_NEXT_GSTORY_TYPE_ID_PARAM = "next_gstory_type_id";
	public static final String UNITY_NEXT_GENRE_ID_PARAM = "next_genre_id";
	public static final String UNITY_NEXT_FREE_PLAY_FLAG_PARAM = "next_free_play_flag";
	/**
	 * This has the same value as FREE_PLAY_END_KEY below.
	 */
	public static final String UNITY_FREE_PLAY_END_FLAG_PARAM = "free_play_end_flag";
	public static final String CHARA_IMAGE_FILE_NAME_PARAM = "chara_image_file_name";
	public static final String CHARA_SELECT_SEASON_ID_PARAM = "season_id";
	public static final String CHARA_SEASON_CHARA_ID_PARAM = "season_chara_id";
	public static final String CHARA_MAIL_FLAG = "chara_mail_flag";
	public static final String INTRO_SEASON_ID_PARAM = "season_id";
	public static final String INTRO_GSTORY_ID_PARAM = "gstory_id";
	
	/**
	 * This and the next two keys repeat the values of CHARA_SEASON_CHARA_ID_PARAM,
	 * CHARA_IMAGE_FILE_NAME_PARAM and STORY_DISPLAY_PARAM.
	 */
	public static final String ALBUM_CHARA_SEASON_CHARA_ID_PARAM = "season_chara_id";
	public static final String ALBUM_CHARA_IMAGE_FILE_NAME_PARAM = "chara_image_file_name";
	public static final String ALBUM_CHARA_DISPLAY_PARAM = "display_flg";
	
	public static final String BANNER_PATTERN_TYPE = "banner_pattern_type";
	public static final String BANNER_POPUP_DISP_SPAN = "pop_disp_span";
	public static final String FREE_PLAY_END_KEY = "free_play_end_flag";
	public static final String FIRST_DL_DATA_VERSION_PARAM = "ver";
	public static final String FIRST_DL_FILE_NAME_PARAM = "file_name";
	public static final String CAMPAIGN_DISPLAY_PARAM = "invite_display_flag";
	/**
	 * This key is used exactly as spelled, in camel case, unlike the snake_case keys around it.
	 */
	public static final String ADURI_PARAM = "extarnalAdUrl";
	
	/** 処理系定数**/
	public static final int CONNECT_TIMEOUT = 20000;
	/**
	 * As a static final boolean, this constant is compiled into every caller. Changing it only
	 * takes effect in code that is recompiled against the new value.
	 */
	public static final boolean DEBUG_CHARGE_SKIP_FLAG = false;
	public static final int NORMAL_BANNER_TYPE = 1;
	public static final int LEFT_BANNER_TYPE = 2;
	public static final int RIGHT_BANNER_TYPE = 3;
	public static final int POP_BANNER_TYPE = 4;
	/**
	 * Holds LEFT, RIGHT and POP but not NORMAL_BANNER_TYPE. Keep it in step if a banner type is
	 * added.
	 */
	public static final int[] BANNER_TYPE_ID = {LEFT_BANNER_TYPE, RIGHT_BANNER_TYPE, POP_BANNER_TYPE};
	
	/** メモリチェック用例外(ポップアップに切り替えるか)**/
	public static final int EXCEPTION_CONNECT_APIGETSTATUS = 2001;
	/**
	 * EXCEPTION_CONNECT_APIGETSTATUS (2001) lies outside the 3001 to 3010 range of the reconnect
	 * keys, so these values do not clash.
	 */
	public static final int EXCEPTION_MEMORY_POPUP_BYTE = 50;
	
	/** リトライ系再接続用key**/
	public static final int RECONNECT_FUNCTION = 3001;
	/**
	 * The reconnect keys run from 3001 to 3009 here, and 3010 is RECONNECT_POLICY_AGREEMENT near
	 * the top of the class. A new key has to be checked against both places to keep the values
	 * distinct.
	 */
	public static final int RECONNECT_DLGET_LISTSCENARIO = 3002;
	public static final int RECONNECT_FORCE_UPDATE = 3003;
	public static final int RECONNECT_GETBINARY_FROMSERVER = 3004;
	public static final int RECONNECT_GETSTATUS = 3005;
	public static final int RECONNECT_VIEW_DOWNLOAD_LIST = 3006;
	public static final int RECONNECT_GETBITMAP_FROMSERVER = 3007;
	public static final int RECONNECT_POSTBUGREPORT = 3008;
	public static final int RECONNECT_APPLI_UPDATE = 3009;
	
	/** リトライ接続回数**/
	public static final int MAX_CONNECT_LIMIT = 5;
	
	/** サブストーリー**/
	public static final int SUBSTORY = 4;

	
	/**
	 * Takes the resource text for each MessageId constant and stores it in the public static field
	 * of the same name, using reflection. A null context throws NullPointerException on the first
	 * getResources call; that exception is not caught and ends the method.
	 */
	public static void init (Context context){

		// EnumSet iterates in declaration order. If a rethrown exception ends the loop partway,
		// only the fields for earlier constants have been set.
		EnumSet<MessageId> set = EnumSet.allOf(MessageId.class);

		// MessageIdと同名のフィールドにリソースの文言を設定する
		for (MessageId mId : set) {
			// Each constant has its own try, so a caught-and-skipped failure affects only that one
			// field.
			try {
				// The null receiver works because the field is static. getText returns a
				// CharSequence; a value that is not a String, such as styled text, makes Field.set
				// throw IllegalArgumentException, and the field then keeps its old value. getField
				// finds only public fields.
				define.class.getField(mId.name()).set(null, context.getResources().getText(mId.getId()));
			} catch (Resources.NotFoundException e){
				// リソースがない場合は設定しない
			} catch (SecurityException e) {
				// SecurityException and IllegalAccessException are wrapped and rethrown, which
				// stops the whole loop. A static final field with a matching name raises the
				// IllegalAccessException below.
				e.printStackTrace();
				throw new RuntimeException(e);
			} catch (IllegalArgumentException e) {
				// 設定できない場合はスキップする
			} catch (NoSuchFieldException e) {
				// 対応するフィールドがない場合はスキップする
			} catch (IllegalAccessException e) {
				// Field.set refuses static final fields even when setAccessible is used, so a name
				// that matches a final constant ends up here.
				e.printStackTrace();
				throw new RuntimeException(e);
			} 
		}
	}

	/** 各URL*/
	public static String URL_SUPPORT_INQUIRE;
	/**
	 * Neither URL_SUPPORT_INQUIRE nor any of the url_* fields through generic_web_view has an
	 * initializer, and nothing in this class assigns them, so each one reads as null until it is
	 * set at run time.
	 */
	public static String url_quality_review;
	public static String url_image_dl;
	public static String url_prologue_list_data;
	public static String url_season_list_data;
	public static String url_story_select_from_unity;
	public static String url_get_genre_for_season;
	public static String url_transfer_error_log;
	public static String url_popup_window;
	public static String url_get_udid;
	public static String url_get_userId;
	public static String url_get_status;
	public static String url_charactor_album;
	public static String url_charactor_select;
	public static String url_appli_reg_device_ex;
	public static String url_appli_check_status;
	public static String url_download_list;
	public static String url_policy_view_license;
	public static String url_policy_view_privacy;
	public static String url_policy_reg_agreement;
	public static String url_policy_check_agreement;
	public static String url_comfirm_ggl_receipt_finish;
	public static String url_comfirm_ggl_receipt_start;
	public static String url_ahead_ticket_complete;
	public static String url_send_error;
	public static String url_push_open_result;
	public static String url_appli_name_link;
	public static String url_story_select_extra;
	public static String url_story_intro;
	/** ゲーム案内*/
	public static String url_news;
	/**
	 * The ready-made value here corresponds to the URL_NEWS_INFO template, which needs a prefix
	 * ending in "?" or "&".
	 */
	public static String url_news_info;
	/** ヘルプ*/	
	public static String url_album_list;
	public static String url_album_list_extra;
	public static String url_campaign;
	public static String url_chapter;
	public static String url_continue;
	public static String url_data_transfer;
	public static String url_inquire;
	public static String url_maintenance;
	public static String url_explain_playing;
	public static String url_other_faq;
	public static String url_personal_info;
	public static String url_correlation_diagram;
	public static String url_floor_plan;
	/**
	 * Only the name matches the GENERIC_WEB_VIEW constant. This is a separate, mutable field and
	 * holds no value until it is assigned.
	 */
	public static String generic_web_view;

}
