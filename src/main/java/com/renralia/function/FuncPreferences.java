/*
 * Stores and reads the app's settings in one private SharedPreferences file named by
 * PREFERENCE_NAME, through static load/save pairs that each take a Context. Every save opens an
 * editor, writes one key or a small set, and commits synchronously. Most loads return a fixed
 * default when the key is absent. Transfer IDs and the UID list are stored after
 * ApiConnectMgr.pass, and on loading they are run through ApiConnectMgr.decode and read as
 * Shift_JIS. Both remove methods empty the whole file, which drops every value the other methods
 * stored.
 */
package com.renralia.function;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.renralia.api.ApiConnectMgr;
import com.renralia.g.define.define;

import java.io.UnsupportedEncodingException;
import java.util.Set;

/**
 * 機能提供ループ時に必要なデータをSharedPreferenceで読み込むためのクラス
 * 
 */
public class FuncPreferences {

	/**
	 * Public, so code outside this class can open the same file; every key below lives in it, so
	 * both remove methods clear all of them together.
	 */
	public static final String PREFERENCE_NAME = "SETTINGS_KOI-GAME";
	/**
	 * Prefix for per-feature flags, so loadFunctionProvide(context, "SECURE_UDID") reads
	 * "FUNC_SECURE_UDID"; the push keys below share the prefix, so a feature id such as
	 * "PUSH_MESSAGE" would address the same entry as the push header text.
	 */
	private static final String KEY_FUNCTION = "FUNC_";
	private static final String KEY_REVIEW_POPUP_LIMIT = "REVIEW_LIMIT";
	private static final String KEY_REVIERW_POPUP_COUNT = "KEY_REVIERW_POPUP_COUNT";
	/**
	 * Format pattern giving one flag per id, so id 3 becomes "KEY_QUALITY_REVIEW_FLAG_3".
	 */
	private static final String KEY_QUALITY_REVIEW_FLAG = "KEY_QUALITY_REVIEW_FLAG_%d";
	
	/**
	 * These two keys hold the output of ApiConnectMgr.pass, not the ID text, and are read back
	 * only through the decode path in loadTransferMainid and loadTransferSubid.
	 */
	private static final String KEY_TRANSFER_MAIN_ID = "USERID_ACTUAL2";
	private static final String KEY_TRANSFER_SUB_ID = "USERID_ACTUAL3";
	
	private static final String PUSH_MESSAGE = "FUNC_PUSH_MESSAGE";
	private static final String PUSH_MESSAGE_BODY = "FUNC_PUSH_MESSAGE_BODY";
	private static final String PUSH_IMAGE = "FUNC_PUSH_IMAGE";
	private static final String KEY_POPUPBANNER_DISP_DATE = "FUNC_POPUPBANNER_DISP_DATE"; 
	
	private static final String ALL_POPUP_WINDOW_ID = "ALL_POPUP_WINDOW_ID";
	private static final String POPUP_WINDOW_CONNECT = "POPUP_WINDOW_CONNECT";
	
	private static final String KEY_PUSH_SEND_FLAG = "FUNC_PUSH_SEND_FLAG";
	private static final String KEY_PUSH_RESERVED_ID = "FUNC_PUSH_RESERVED_ID";
	private static final String KEY_PUSH_OPEN_PATTERN_ID = "FUNC_PUSH_OPEN_PATTERN_ID";
	
	/**
	 * Getting preferences
	 * @param Context context
	 * @return SharedPreferences プリファレンス
	 */
	public static SharedPreferences getPreferences(Context context) {
		// MODE_PRIVATE limits the file to this app, and Android returns the same instance for the
		// same name within a process, so all methods here share one in-memory map.
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * 指定IDの機能提供可否を取得する
	 * @param Context
	 * @param String
	 * @return false:非提供 true:提供
	 */
	public static boolean loadFunctionProvide(Context context, String idKey) {
		// A feature counts as not provided (false) until saveFunctionProvide stores a flag for its
		// id.
		return getPreferences(context).getBoolean(KEY_FUNCTION + idKey, false);
	}

	/**
	 * 指定IDの機能提供可否を設定 false:非提供 true:提供    
	 * @param Context
	 * @param String
	 * @param boolean
	 */
	public static void saveFunctionProvide(Context context, String idKey, boolean flag) {
		Editor editor = getPreferences(context).edit();
		editor.putBoolean(KEY_FUNCTION + idKey, flag);

		// commit writes to storage before returning, so the flag is persisted when the method
		// ends.
		editor.commit();
	}
	
	/**
	 * レビューポップアップを出す上限回数を取得する
	 * @param Context
	 * @return int
	 */
	public static int loadShowLimitCount(Context context) {
		// Returns 0 when no limit has been saved, so before the first save a caller comparing the
		// shown count with this limit sees a limit of zero.
		return getPreferences(context).getInt(KEY_REVIEW_POPUP_LIMIT, 0);
	}

	/**
	 * レビューポップアップを出す上限回数を設定する    
	 * @param Context
	 * @param int
	 */
	public static void saveShowLimitCount(Context context, int count) {
		Editor editor = getPreferences(context).edit();
		editor.putInt(KEY_REVIEW_POPUP_LIMIT, count);
		editor.commit();
	}
	
	/**
	 * レビューポップアップを出した回数を取得する
	 * @param Context
	 * @return int
	 */
	public static int loadReviewPopupCount(Context context) {
		return getPreferences(context).getInt(KEY_REVIERW_POPUP_COUNT, 0);
	}

	/**
	 * レビューポップアップを出した回数を加算する  
	 * @param Context
	 */
	public static void saveReviewPopupCount(Context context) {
		Editor editor = getPreferences(context).edit();
		// The current count is read through a separate load and stored plus one; with nothing
		// saved the first call stores 1, and a stored 2 becomes 3.
		int count = loadReviewPopupCount(context);
		count++;
		editor.putInt(KEY_REVIERW_POPUP_COUNT, count);

		editor.commit();
	}

	/**
	 * ローカルプッシュに表示するヘッダー文言を読み込む。
	 */
	public static String loadPushMessage(Context context){
		// "" is both the default and what FuncRichPushLayerService.destroyPushInfo writes, so
		// cleared content and never-saved content look the same to callers.
		return getPreferences(context).getString(PUSH_MESSAGE, "");
	}
	
	public static void savePushMessage(Context context, String message){
		Editor editor = getPreferences(context).edit();
		 editor.putString(PUSH_MESSAGE, message);
		 editor.commit();
	}

	/**
	 * ローカルプッシュに表示する本文を読み込む。
	 */
	public static String loadPushMessageBody(Context context){
		return getPreferences(context).getString(PUSH_MESSAGE_BODY, "");
	}
	
	public static void savePushMessageBody(Context context, String messageBody){
		Editor editor = getPreferences(context).edit();
		 editor.putString(PUSH_MESSAGE_BODY, messageBody);
		 editor.commit();
	}
	
	/**
	 * ローカルプッシュに表示する画像を読み込む。
	 */
	public static String loadPushImage(Context context){
		return getPreferences(context).getString(PUSH_IMAGE, "");
	}

	public static void savePushImage(Context context, String imageName){
		Editor editor = getPreferences(context).edit();
		 editor.putString(PUSH_IMAGE, imageName);
		 editor.commit();
	}
	
	/**
	 * ポップアップ広告表示時刻を読み込む。
	 */
	public static long loadPopupbannerDispDate(Context context){
		// 0 means no display time has been saved yet.
		return getPreferences(context).getLong(KEY_POPUPBANNER_DISP_DATE, 0);
	}

	/**
	 * ポップアップ広告表示時刻を保存する。
	 */
	public static void savePopupbannerDispDate(Context context, long popupbannerDispDate){
		Editor editor = getPreferences(context).edit();
		editor.putLong(KEY_POPUPBANNER_DISP_DATE, popupbannerDispDate);
		editor.commit();
	}
	
	/**
	 * 引き継ぎ用IDを保存する
	 */
	public static void saveTransferMainid(Context context, String userid){
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		// The stored value is whatever ApiConnectMgr.pass returns for the ID, so only
		// loadTransferMainid gives the ID back in readable form.
		String main = ApiConnectMgr.pass( userid );
		
		editor.putString(KEY_TRANSFER_MAIN_ID, main);
		editor.commit();
	}
	
	/**
	 * 引き継ぎ用本番IDを読み込む。
	 */
	public static String loadTransferMainid(Context context){
		String main = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(KEY_TRANSFER_MAIN_ID, "");
		// A missing or empty value is returned as "" without decoding.
		if(main.length() > 0){
			try {
				// getBytes uses the platform default charset, and the decoded bytes are read as
				// Shift_JIS ("SJIS"); if either step throws, the stack trace is printed and the
				// stored text is returned unchanged.
				byte[] bmain = ApiConnectMgr.decode(main.getBytes());
				main = new String(bmain, "SJIS");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return main;
	}
	
	/**
	 * 引き継ぎ用IDを保存する
	 */
	public static void saveTransferSubid(Context context, String userid){
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		String sub = ApiConnectMgr.pass( userid );
		
		editor.putString(KEY_TRANSFER_SUB_ID, sub);
		editor.commit();
	}
	
	/**
	 * 引き継ぎ用仮IDを読み込む。
	 */
	public static String loadTransferSubid(Context context){
		String sub = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(KEY_TRANSFER_SUB_ID, "");

		// Same path as loadTransferMainid: "" is returned as is, otherwise decode then Shift_JIS,
		// keeping the stored text if either step throws.
		if(sub.length() > 0){
			try {
				byte[] bmain = ApiConnectMgr.decode(sub.getBytes());
				sub = new String(bmain, "SJIS");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sub;
	}
	
	/**
	 * DLAPIDリストを保存する
	 */
	public static void saveAplUidList(Context context, String[] uid_list){
		SharedPreferences settings = getPreferences(context);
		Editor editor = settings.edit();
		
		// The loop bound is the key list length, not uid_list.length, so uid_list must hold at
		// least that many entries or an ArrayIndexOutOfBoundsException is thrown before anything
		// is committed.
		int len = define.PREF_USERID_LIST.length;
		for(int i = 0; i < len; i++){
			String uid = uid_list[i];
			// Null or "" entries are skipped, which leaves any value already stored under that key
			// in place.
			if(uid != null && !"".equals(uid)){
				String dlap = ApiConnectMgr.pass( uid );
				
				editor.putString(define.PREF_USERID_LIST[i], dlap);
			}
		}
		// One commit covers every entry written in the loop.
		editor.commit();
	}
	
	/**
	 * DLAPIDリストを読み込む。
	 */
	public static String[] loadAplUidList(Context context){
		SharedPreferences settings = getPreferences(context);
		// This editor is used only when a digits-only ID is rewritten below.
		Editor editor = settings.edit();
		
		int len = define.PREF_USERID_LIST.length;
		// One result slot per key in define.PREF_USERID_LIST, in the same order.
		String[] uids = new String[len];
		
		// Transfer IDs are read through FuncTransfer; if either is null or empty, digits-only
		// entries are rewritten below.
		String main = FuncTransfer.loadTransferMainId(context);
		String sub = FuncTransfer.loadTransferSubId(context);

		for(int i = 0; i < len; i++){
        	uids[i] = settings.getString(define.PREF_USERID_LIST[i], "");
        	// As in ApiPreferences.loadAplUid, only a plain (all-digit) ID is passed and saved.
        	if(uids[i].matches("\\d+")){
        		// With both transfer IDs present, a digits-only value is left as stored and still
        		// goes to decode; otherwise, for example, a stored "12345" is replaced by
        		// pass("12345"), committed, and that text is decoded.
        		if((main == null || main.length() <= 0) || (sub == null || sub.length() <= 0)){
        			String dlap = ApiConnectMgr.pass( uids[i] );
        			
        			editor.putString(define.PREF_USERID_LIST[i], dlap);
        			// Each rewritten entry is committed on its own, so earlier entries stay
        			// rewritten even if a later one throws.
        			editor.commit();
        			// The passed text is what is decoded below, as in loadAplUid.
        			uids[i] = dlap;
        		}
        	}
        	try {
        		// Every slot goes through decode, including "" for keys never stored; if decode or
        		// the Shift_JIS step throws, the slot keeps the text read or rewritten above.
        		byte[] bdlap = ApiConnectMgr.decode(uids[i].getBytes());
				uids[i] = new String(bdlap, "SJIS");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return uids;
	}
	
	/**
	 * APIがSharedPreferenceに保持してるファイルを削除する
	 * @param Context context
	 */
	public static void removePreferencesData(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		// clear() removes every key in the file, including transfer IDs, the UID list, feature
		// flags and push state.
		editor.clear().commit();
	}
	
	public static void removeAll(Context context){
		SharedPreferences settings = getPreferences(context);
		Editor editor = settings.edit();
		// The result matches removePreferencesData for the keys present now: each key from getAll
		// is removed, and all removals go into one commit; an empty file gives a commit with no
		// changes.
		Set<String> key_set = settings.getAll().keySet();
		for(String key: key_set){
			editor.remove(key);
		}
		editor.commit();
	}
	
	/**
	 * 高品質判定を受けたかを取得
	 * @param Context
	 * @param gstoryId
	 * @return boolean
	 */
	@SuppressLint("DefaultLocale")
	public static boolean loadQualityReviewFlag(Context context, int gstoryId) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		// String.format runs with the default locale, which is what the DefaultLocale lint
		// suppression covers.
		String key = String.format(KEY_QUALITY_REVIEW_FLAG, gstoryId);
		return settings.getBoolean(key, false);
	}
	
	/**
	 * 高品質判定を受けたかの保存
	 * @param Context
	 * @param gstoryId
	 * @param flag
	 */
	@SuppressLint("DefaultLocale")
	public static void saveQualityReviewFlag(Context context, int gstoryId, boolean flag) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		String key = String.format(KEY_QUALITY_REVIEW_FLAG, gstoryId);
		Editor editor = settings.edit();
		editor.putBoolean(key, flag);
		editor.commit();
	}

	/**
	 * レビュー判定の処理中のタイプを保持するキー
	 */
	private static final String KEY_NOW_GSTORY_TYPE_ID = "KEY_NOW_GSTORY_TYPE_ID";
	
	/**
	 * レビュー判定の処理中のタイプを取得
	 * @param Context
	 * @return int
	 */
	public static int loadNowGStoryTypeId(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		// The pattern has no format specifiers, so format returns the key text unchanged.
		String key = String.format(KEY_NOW_GSTORY_TYPE_ID);
		// Type 1 is returned when no type has been saved.
		return settings.getInt(key, 1);
	}
	
	/**
	 * レビュー判定の処理中のタイプを保存
	 * @param Context
	 * @param gstory
	 */
	public static void saveNowGStoryTypeId(Context context, int gstory) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		String key = String.format(KEY_NOW_GSTORY_TYPE_ID);
		editor.putInt(key, gstory);

		editor.commit();
	}

	/**
	 * 持っているポップアップウィンドウの広告IDを保存する    
	 * @param Context
	 * @param String
	 */
	public static void savePopupWindow(Context context, String popupWindowIds) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		// All IDs are kept as one string; no splitting or joining happens here.
		editor.putString(ALL_POPUP_WINDOW_ID , popupWindowIds);
		editor.commit();
	}
	
	/**
	 * 持っているポップアップウィンドウの広告IDを読み込む
	 * @param Context
	 */
	public static String loadPopupWindow(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		
		return settings.getString(ALL_POPUP_WINDOW_ID, "");
	}

	/**
	 * ポップアップウィンドウ広告を読み込んだかの状態を保存する
	 * @param Context
	 * @param boolean
	 */
	public static void savePopupWindowConnectFlg(Context context, boolean flg) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean(POPUP_WINDOW_CONNECT , flg);
		editor.commit();
	}
	
	/**
	 * ポップアップウィンドウ広告を読み込んだかの状態を取得する
	 * @param Context
	 * @return boolean
	 */
	public static boolean loadPopupWindowConnectFlg(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		
		// false until a connect state has been saved.
		return settings.getBoolean(POPUP_WINDOW_CONNECT, false);
	}
	
	
	/**
	 * 起動時に、プッシュ通知を送信するかの状態を保存する。  
	 * @param Context
	 * @param boolean
	 */
	public static void savePushFlag(Context context, boolean flg) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean(KEY_PUSH_SEND_FLAG , flg);
		editor.commit();
	}
	
	/**
	 * プッシュ送信するかの状態を取得する
	 * @param Context
	 * @return boolean
	 */
	public static boolean loadPushFlag(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		
		// false until savePushFlag has stored a value.
		return settings.getBoolean(KEY_PUSH_SEND_FLAG, false);
	}
	
	
	
	/**
	 * プッシュ通知の予約送信時のIDを保存する。  
	 * @param Context
	 * @param String
	 */
	public static void savePushReserveId(Context context, String reservedId) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString(KEY_PUSH_RESERVED_ID , reservedId);
		editor.commit();
	}
	
	/**
	 * プッシュ通知の予約送信時のIDを取得する。
	 * @param Context
	 * @return String
	 */
	public static String loadPushReserveId(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		
		// "" when no reserved ID has been saved.
		return settings.getString(KEY_PUSH_RESERVED_ID, "");
	}
	
	
	/**
	 * プッシュ通知から起動した時のパターンIDを保存する    
	 * @param Context
	 * @param String
	 */
	public static void savePushOpenPatternId(Context context, String patternId) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString(KEY_PUSH_OPEN_PATTERN_ID , patternId);
		editor.commit();
	}
	
	/**
	 * プッシュ通知から起動した時のパターンIDを読み込む
	 * @param Context
	 */
	public static String loadPushOpenPatternId(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		
		// "" when no pattern ID has been saved.
		return settings.getString(KEY_PUSH_OPEN_PATTERN_ID, "");
	}
}
