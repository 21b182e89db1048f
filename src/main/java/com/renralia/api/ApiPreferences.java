/*
 * Reads and writes the app's settings as key–value pairs in one private SharedPreferences file,
 * through static save/load pairs that each open that file on every call, so callers share state
 * only through the stored keys. Most pairs use a fixed key; a few take the key from the caller or
 * build it from a season number. Each save ends with a synchronous commit, so a load that follows
 * sees the new value. Loads return a per-key default when nothing is stored, and these defaults
 * differ between keys (false, true, 0, 1, -1, "" or null). The user ID is stored after
 * ApiConnectMgr.pass and read back through ApiConnectMgr.decode, and an older all-digit stored
 * value is rewritten once.
 */
package com.renralia.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.renralia.function.FuncTransfer;
import com.renralia.g.define.define;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Android標準のPreferences管理クラス
 */
@SuppressLint("DefaultLocale")
public class ApiPreferences {

	/**
	 * 設定ファイル名
	 */
	private static final String PREFERENCE_NAME_SETTING = "SETTINGS_KOI-GAME";

	/**
	 * 設定キー名
	 */
	private static final String KEY_NAME_FIRST_ACTIVATE_FLAG = "FIRST_ACTIVATE_FLAG";
	private static final String KEY_NAME_LAST_NAME = "LAST_NAME";
	private static final String KEY_NAME_FIRST_NAME = "FIRST_NAME";
	private static final String KEY_MAIL_MAGAGINE_FLAG = "KEY_MAIL_MAGAGINE";
	private static final String KEY_MAIL_ADDRESS = "KEY_MAIL_ADDRESS";
	private static final String KEY_CHARA_MAIL_FLAG = "KEY_CHARA_MAIL";
	/**
	 * String.format fills %d with the season ID, so each season gets its own key; season 3 gives
	 * KEY_NEW_DISPLAY_FLAG3.
	 */
	private static final String KEY_NEW_DISPLAY_FLAG = "KEY_NEW_DISPLAY_FLAG%d";
	/**
	 * Built the same way as the display-flag key, so one stored type ID is kept per season.
	 */
	private static final String KEY_NEW_GSTORY_TYPE_ID = "KEY_NEW_GSTORY_TYPE_ID%d";
	private static final String KEY_FAVORITE_CHAR_ID = "KEY_FAVORITE_CHAR_ID";
	private static final String KEY_INIT_MOVIE_FLAG = "KEY_INIT_MOVIE_FLAG";
	private static final String TUTORIAL_ROADMAP_FLAG = "TUTORIAL_ROADMAP";
	private static final String TUTORIAL_PROLOGUE_FLAG = "TUTORIAL_PROLOGUE";
	private static final String KEY_REDOWNLOAD_FLAG = "KEY_REDOWNLOAD_FLAG";
	private static final String KEY_UNITY_ACTIVATE_FLAG = "KEY_UNITY_ACTIVATE_FLAG";
	private static final String KEY_APPLI_NEWS_FLAG = "KEY_APPLI_NEWS_FLAG";
	private static final String KEY_UPDATE_DATE = "KEY_UPDATE_DATE";
	private static final String KEY_PUSH_TOKEN = "KEY_PUSH_TOKEN";
	private static final String KEY_INIT_MAIL_ADDRESS_FLAG = "KEY_INIT_MAIL_ADDRESS_FLAG";
	private static final String KEY_FIRST_DOWNLOAD = "KEY_FIRST_DOWNLOAD";

	// 認証コードを保存
	public static void saveAplUid(Context context, String authuid) {
		// Stores the result of ApiConnectMgr.pass rather than authuid itself; loadAplUid reads
		// this text and runs it through ApiConnectMgr.decode.
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		String dlap = ApiConnectMgr.pass(authuid);
		editor.putString(define.PREF_USERID,dlap);
		// commit writes before returning, so a loadAplUid call made right after this one reads the
		// new value.
		editor.commit();
	}

	// 認証コードを読み込む
	public static String loadAplUid(Context context) {
		// Returns the decoded ID, or an empty string when nothing is stored under
		// define.PREF_USERID.
		SharedPreferences settings = null;
		settings = context.getSharedPreferences(PREFERENCE_NAME_SETTING,
				Context.MODE_PRIVATE);
		// Only the rewrite branch below uses this editor; nothing is written unless that branch
		// commits.
		SharedPreferences.Editor editor = settings.edit();
		String dlap = "";

		dlap = settings.getString(define.PREF_USERID, "");

		// The transfer main and sub IDs only decide whether the stored ID is rewritten; they never
		// become part of the returned value.
		String main = FuncTransfer.loadTransferMainId(context);
		String sub = FuncTransfer.loadTransferSubId(context);
		// An empty stored value skips all decoding and gives "". In the inner test, matches needs
		// the whole string to be digits, so "0123" qualifies for the rewrite but "12a" does not.
		if(dlap != null && dlap.length()>0){
			// MainIdSubIdが未保存の場合は認証コードにパスをかけ直して保存する
			if(dlap.matches("\\d+") &&(main == null || main.length()<=0 || sub==null || sub.length()<=0)){
				// Only a plain (all-digit) stored ID is passed and saved, so it is done once:
				// every later read starts from this passed text.
				dlap = ApiConnectMgr.pass(dlap);
				editor.putString(define.PREF_USERID,dlap);
				editor.commit();
			}

			// If decode or the Shift_JIS conversion throws, the exception is printed and dlap
			// keeps the value it had before this step.
			try {
				byte[] bdlap = ApiConnectMgr.decode(dlap.getBytes());
				dlap = new String(bdlap,"SJIS");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// \D with find() is true as soon as one character is not a digit 0–9. For example,
			// "4821" is returned as it is, while "48a1" is decoded a second time. An empty result
			// finds nothing and is returned as "".
			Pattern pattern = Pattern.compile("\\D");
			Matcher matcher = pattern.matcher(dlap);

			//数字以外が含まれているならもう一度認証コードを解析
			if(matcher.find()){
				// The second decode is the last one: its result is returned whether or not it is
				// all digits, and a failure here again leaves the previous value.
				try {
					byte[] bdlap = ApiConnectMgr.decode(dlap.getBytes());
					dlap = new String(bdlap,"SJIS");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}else{
			// Turns a missing value into the empty string, so callers get "" rather than null.
			dlap = "";
		}

		return dlap;
	}

	/**
	 * parts is used as the key itself, in the same file as the fixed keys above, so a parts value
	 * equal to one of those names would overwrite that setting.
	 */
	public static void savedlDataVer(Context context, String parts, int ver) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(parts, ver);
		editor.commit();
	}

	/**
	 * Returns 0 when parts was never saved or has been removed; a key that holds a non-int value
	 * makes getInt throw ClassCastException.
	 */
	public static int loaddlDataVer(Context context, String parts) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);

		return settings.getInt(parts, 0);
	}

	/**
	 * After removal, loaddlDataVer returns its default of 0 for this key again.
	 */
	public static void removedlDataVer(Context context, String parts) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.remove(parts);
		editor.commit();
	}

	/**
	 *
	 * インストール後の初回起動かどうかを保存
	 *
	 * @param flag
	 *            boolean フラグ
	 */
	public static void saveFirstActivateFlg(Context context, boolean flag) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_NAME_FIRST_ACTIVATE_FLAG, flag);
		editor.commit();
	}

	/**
	 *
	 * インストール後の初回起動かどうか
	 *
	 * @param context
	 *            コンテキスト
	 * @return 保存されたフラグ
	 */
	public static boolean loadFirstActivateFlg(Context context) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		// Returns false until saveFirstActivateFlg has stored a value.
		return settings.getBoolean(KEY_NAME_FIRST_ACTIVATE_FLAG, false);
	}

	/**
	 *
	 * チュートリアル プロローグ再生済みかどうかを保存
	 *
	 * @param flag
	 *            boolean フラグ
	 */
	public static void saveTutorialPrologueFlg(Context context,
			boolean flag) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(TUTORIAL_PROLOGUE_FLAG, flag);
		editor.commit();
	}

	/**
	 * チュートリアル プロローグ再生済みflg
	 *
	 * @param context
	 *            コンテキスト
	 * @return flag
	 */
	public static boolean loadTutorialPrologueFlg(Context context) {

		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		// false until saveTutorialPrologueFlg stores a value.
		return settings.getBoolean(TUTORIAL_PROLOGUE_FLAG, false);
	}

	/**
	 *
	 * ロードマップチュートリアル使用済みかどうかを保存
	 *
	 * @param flag
	 *            boolean フラグ
	 */
	public static void saveTutorialRoadmapFlg(Context context,
			boolean flag) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(TUTORIAL_ROADMAP_FLAG, flag);
		editor.commit();
	}

	/**
	 * ロードマップチュートリアル使用済みflg
	 *
	 * @param context
	 *            コンテキスト
	 * @return flag
	 */
	public static boolean loadTutorialRoadmapFlg(Context context) {

		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		// Unset reads as false, the same as a saved false.
		return settings.getBoolean(TUTORIAL_ROADMAP_FLAG, false);
	}

	/**
	 * Unity Activate 済みかどうか
	 *
	 * @param flag
	 *            boolean フラグ
	 */
	public static void saveUnityActivateFlg(Context context,
			boolean flag) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_UNITY_ACTIVATE_FLAG, flag);
		editor.commit();
	}

	/**
	 * Unity Activate 済みかどうか
	 *
	 * @param context
	 *            コンテキスト
	 * @return flg
	 */
	public static boolean loadUnityActivateFlg(Context context) {

		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		// false when saveUnityActivateFlg has never run.
		return settings.getBoolean(KEY_UNITY_ACTIVATE_FLAG, false);
	}

	/***
	 * スカウトモード　苗字取得
	 *
	 * @param context
	 *            コンテキスト
	 * @return 苗字
	 */
	public static String loadPlayLastName(Context context) {

		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		// Returns "" when no last name is saved.
		return settings.getString(KEY_NAME_LAST_NAME, "");
	}

	/**
	 *
	 * スカウトモード苗字を保存
	 *
	 * @param name
	 *            苗字
	 */
	public static void savePlayLastName(Context context,
			String name) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// SharedPreferences treats a null value as a removal of the key, after which
		// loadPlayLastName returns "".
		editor.putString(KEY_NAME_LAST_NAME, name);
		editor.commit();
	}

	/***
	 * スカウトモード 名前取得
	 *
	 * @param context
	 *            コンテキスト
	 * @return 名前
	 */
	public static String loadPlayFirstName(Context context) {

		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		// Returns "" when no first name is saved.
		return settings.getString(KEY_NAME_FIRST_NAME, "");
	}

	/**
	 *
	 * スカウトモード名前を保存
	 *
	 * @param name
	 *            名前
	 */
	public static void savePlayFirstName(Context context,
			String name) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putString(KEY_NAME_FIRST_NAME, name);
		editor.commit();
	}

	/**
	 * メルマガ取得
	 *
	 * @param context
	 *            コンテキスト
	 * @return true or false
	 */
	public static boolean loadMailMagagineFlag(Context context) {

		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		// Defaults to true, so with nothing saved this setting reads as on.
		return settings.getBoolean(KEY_MAIL_MAGAGINE_FLAG, true);
	}

	/**
	 * メルマガ取得(APIリクエスト用）
	 *
	 * @param context
	 *            コンテキスト
	 * @return 0 or 1
	 */
	public static int loadMailMagagineFlagInt(Context context) {

		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		boolean flag = settings.getBoolean(KEY_MAIL_MAGAGINE_FLAG, true);
		// Converts the flag to the integer form for the request: true or unset gives 1, and a
		// saved false gives 0.
		return ((!flag) ? 0 : 1);
	}

	/**
	 *
	 * メルマガ設定を保存
	 *
	 * @param flag
	 *            boolean フラグ
	 */
	public static void saveMailMagagineFlag(Context context,
			boolean flag) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_MAIL_MAGAGINE_FLAG, flag);
		editor.commit();
	}

	/**
	 * メールアドレスを取得
	 *
	 * @param context
	 *            コンテキスト
	 * @return MailAddress
	 */
	public static String loadMailAddress(Context context) {

		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		// Returns "" when no address is saved; a null passed to saveMailAddress removes the key
		// and also leads to "".
		return settings.getString(KEY_MAIL_ADDRESS, "");
	}

	/**
	 *
	 * メールアドレスを保存
	 *
	 * @param MailAddress
	 *            メールアドレス
	 */
	public static void saveMailAddress(Context context,
			String MailAddress) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putString(KEY_MAIL_ADDRESS, MailAddress);
		editor.commit();
	}

	/**
	 * キャラクターメール情報取得
	 *
	 * @param context
	 *            コンテキスト
	 * @return true or false
	 */
	public static boolean loadCharaMailFlag(Context context) {

		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		// Defaults to true, like the mail-magazine flag.
		return settings.getBoolean(KEY_CHARA_MAIL_FLAG, true);
	}

	/**
	 * キャラクターメール情報取得(APIリクエスト用）
	 *
	 * @param context
	 *            コンテキスト
	 * @return t 0 or 1
	 */
	public static int loadCharaMailFlagInt(Context context) {

		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		boolean flag = settings.getBoolean(KEY_CHARA_MAIL_FLAG, true);
		// Same mapping as loadMailMagagineFlagInt: unset or true gives 1, false gives 0.
		return ((!flag) ? 0 : 1);
	}

	/**
	 *
	 * キャラクターメール情報保存
	 *
	 * @param mailFlag
	 *            flg
	 */
	public static void saveCharaMailFlag(Context context,
			boolean mailFlag) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_CHARA_MAIL_FLAG, mailFlag);
		editor.commit();
	}

	/**
	 * UpdateDateを取得
	 *
	 * @param context
	 *            コンテキスト
	 * @return UpdateDate
	 */
	public static int loadUpdateDate(Context context) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		// -1 is returned when no update date has been saved.
		return settings.getInt(KEY_UPDATE_DATE, -1);
	}

	/**
	 *
	 * UpdateDateを保存
	 *
	 * @param updateDate
	 */
	public static void saveUpdateDate(Context context,
			int updateDate) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(KEY_UPDATE_DATE, updateDate);
		editor.commit();
	}

	/**
	 *
	 * 初回起動一括ダウンロード終了フラグを保存
	 *
	 * @param context
	 */
	public static void saveFirstTimeDownloadEndFlag(Context context) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Always writes 1, so loadFirstTimeDownloadEndFlag returns 0 before the first call and 1
		// afterwards; no method in this class sets it back to 0.
		editor.putInt(KEY_FIRST_DOWNLOAD, 1);
		editor.commit();
	}

	/**
	 * 初回起動一括ダウンロード終了フラグを取得
	 *
	 * @param context
	 *            コンテキスト
	 * @return FirstTimeDownloadEndFlag
	 */
	public static int loadFirstTimeDownloadEndFlag(Context context) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		return settings.getInt(KEY_FIRST_DOWNLOAD, 0);
	}

	/**
	 *
	 * PushTokenを保存
	 *
	 * @param pushToken
	 */
	public static void savePushToken(Context context,
			String pushToken) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(KEY_PUSH_TOKEN, pushToken);
		editor.commit();
	}

	/**
	 * PushTokenを取得
	 *
	 * @param context
	 *            コンテキスト
	 * @return PushToken
	 */
	public static String loadPushToken(Context context) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		// Returns "" when no token is saved.
		return settings.getString(KEY_PUSH_TOKEN, "");
	}

	/**
	 * アプリインフォメーションの未読フラグを保存
	 *
	 * @param flag
	 * @param context
	 *            コンテキスト
	 */
	public static void saveAppliNewsFlag(Context context, int flag) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(KEY_APPLI_NEWS_FLAG, flag);
		editor.commit();
	}

	/**
	 * アプリインフォメーションの未読フラグを取得
	 *
	 * @param context
	 *            コンテキスト
	 * @return StoryAppliFlag
	 */
	public static int loadAppliNewsFlag(Context context) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		// Returns 0 when the flag has never been saved.
		return settings.getInt(KEY_APPLI_NEWS_FLAG, 0);
	}

	/**
	 * new表示のNOTAPフラグを取得
	 *
	 * @param context
	 *            コンテキスト
	 * @return flg
	 */
	public static int loadNewDisplayNoTapFlag(Context context,
			Integer seasonId) {

		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		// With a null seasonId, %d is filled with the text "null", giving
		// KEY_NEW_DISPLAY_FLAGnull. The format uses the default locale, which is covered by the
		// DefaultLocale suppression on the class.
		String key = String.format(KEY_NEW_DISPLAY_FLAG, seasonId);
		// Defaults to 1 for a season that has no saved value.
		return settings.getInt(key, 1);
	}

	/**
	 * new表示のNOTAPフラグを保存
	 *
	 * @param flag
	 *            flag
	 */
	public static void saveNewDisplayNoTapFlag(Context context,
			int flag, Integer seasonId) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		// The key must be built exactly as in loadNewDisplayNoTapFlag, so a value saved for season
		// 3 is read back only with seasonId 3.
		String key = String.format(KEY_NEW_DISPLAY_FLAG, seasonId);
		editor.putInt(key, flag);
		editor.commit();
	}

	/**
	 * 最新のGstoryTypeIdを取得
	 *
	 * @param context
	 *            コンテキスト
	 * @return GstoryTypeId
	 */
	public static int loadNewGStoryTypeId(Context context,
			Integer seasonId) {

		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		String key = String.format(KEY_NEW_GSTORY_TYPE_ID, seasonId);
		// Defaults to 1 when this season has no stored type ID.
		return settings.getInt(key, 1);
	}

	/**
	 * 最新のGstoryTypeIdを保存
	 *
	 * @param gstory
	 *            GstoryTypeId
	 */
	public static void saveNewGStoryTypeId(Context context,
			int gstory, Integer seasonId) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Uses the same per-season key format as loadNewGStoryTypeId.
		String key = String.format(KEY_NEW_GSTORY_TYPE_ID, seasonId);
		editor.putInt(key, gstory);
		editor.commit();
	}

	/**
	 * お気に入りキャラIDを保存
	 *
	 * @param context
	 *            コンテキスト
	 */
	public static void saveFavoriteCharId(Context context,
			int charId) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(KEY_FAVORITE_CHAR_ID, charId);
		editor.commit();
	}

	/**
	 * お気に入りキャラIDを取得
	 *
	 * @param context
	 *            コンテキスト
	 * @return お気に入りキャラID
	 */
	public static int loadFavoriteCharId(Context context) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		// -1 when no favourite character has been saved.
		return settings.getInt(KEY_FAVORITE_CHAR_ID, -1);
	}

	/**
	 * Init Movie Show Flgを保存
	 *
	 * @param context
	 *            コンテキスト
	 */
	public static void saveInitMovieFlg(Context context,
			boolean initMovieFlg) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_INIT_MOVIE_FLAG, initMovieFlg);
		editor.commit();
	}

	/**
	 * Init Movie Show Flgを取得
	 *
	 * @param context
	 *            コンテキスト
	 * @return true or false
	 */
	public static boolean loadInitMovieFlg(Context context) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		// false until saveInitMovieFlg stores a value.
		return settings.getBoolean(KEY_INIT_MOVIE_FLAG, false);
	}

	/**
	 * New Tag Show Dateを保存
	 *
	 * @param context
	 *            コンテキスト
	 * @param KIND
	 *            保存キー
	 */
	public static void saveNewBadgeDate(Context context, String date, String KIND) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// KIND is the key itself, so each kind keeps its own date in the same file as the fixed
		// keys.
		editor.putString(KIND, date);
		editor.commit();
	}

	/**
	 * New Tag show dateを取得
	 *
	 * @param context
	 *            コンテキスト
	 * @param KIND
	 *            保存キー
	 * @return date
	 */
	public static String loadNewBadgeDate(Context context, String KIND) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		// Unlike the other string loads, this returns null rather than "" when KIND has no saved
		// date, so callers must check for null.
		return settings.getString(KIND, null);
	}

	/**
	 * 再ダウンロードflgを保存
	 *
	 * @param flag
	 * @param context
	 *            コンテキスト
	 */
	public static void saveReDownloadFlag(Context context, boolean flag) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_REDOWNLOAD_FLAG, flag);
		editor.commit();
	}

	/**
	 * 再ダウンロードflgを取得
	 *
	 * @param context
	 *            コンテキスト
	 * @return Flag
	 */
	public static boolean loadReDownloadFlag(Context context) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		// false when no re-download flag has been saved.
		return settings.getBoolean(KEY_REDOWNLOAD_FLAG, false);
	}

	/**
	 * 共通モーダル初期表示メルアドinit済みflgを保存
	 *
	 * @param flag
	 * @param context
	 *            コンテキスト
	 */
	public static void saveInitMailAddressFlag(Context context,
			boolean flag) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_INIT_MAIL_ADDRESS_FLAG, flag);
		editor.commit();
	}

	/**
	 * 共通モーダル初期表示メルアドinit済みflgを取得
	 *
	 * @param context
	 *            コンテキスト
	 * @return Flag
	 */
	public static boolean loadInitMailAddressFlag(Context context) {
		SharedPreferences settings = context
				.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
		// false until saveInitMailAddressFlag stores a value.
		return settings.getBoolean(KEY_INIT_MAIL_ADDRESS_FLAG, false);
	}

}
