/*
 * Builds requests for user, status, download-list, popup and policy endpoints and sends them
 * through ApiConnectMgr, mostly as POSTs with a JSON body keyed by dlap_uid. Request values come
 * from ApiPreferences, FuncPreferences, the app version and device build fields, while the URLs
 * and reconnect settings come from define. Each method returns the raw response bytes and turns an
 * IOException into null. Where declared, a JSONException from building the body reaches the
 * caller, so callers must handle both a null result and that exception.
 */
package com.renralia.api;

import android.content.Context;

import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncPreferences;
import com.renralia.g.define.define;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * アプリケーション API<br>
 * データダウンロード（ステータス）関連
 * 
 */
public class ApiDlGetStatus
{

	/**
	 * ユーザIDを取得します
	 * 
	 * @param context
	 *            コンテキスト
	 * @param aplId
	 *            アプリケーションツールのユーザID<br>
	 *            アプリケーションツールのユーザIDとはアプリケーションツールのプロファイル画面で使用する<br>
	 *            任意の文字列のユニークID
	 * @return リスポンスデータ
	 * @throws JSONException
	 */
	public static byte[] getUserId(Context context, String aplId) throws JSONException
	{
		JSONObject jobj = new JSONObject();
		byte[] getdata = null;

		try
		{
			// Unlike the other requests, the ID sent here is the aplId argument, not the value
			// loaded from ApiPreferences.
			jobj.put("dlap_uid", aplId);
			getdata = ApiConnectMgr.httpPostData(define.url_get_userId, true, define.RECONNECT_GETSTATUS, jobj);
			return getdata;
		}
		catch (IOException e)
		{
			// A connection failure surfaces as a null result rather than as an exception.
			return null;
		}
		finally
		{
		}
	}

	/**
	 * ユーザステータスを取得します
	 * 
	 * @param context
	 *            コンテキスト
	 * @return リスポンスデータ
	 * @throws JSONException
	 */
	public static byte[] getStatus(Context context) throws JSONException
	{
		JSONObject jobj = new JSONObject();
		byte[] getData = null;

		try
		{
			jobj.put("dlap_uid", ApiPreferences.loadAplUid(context));
			jobj.put("push_token", ApiPreferences.loadPushToken(context));
			// Names are URL-encoded as UTF-8 before being put in the JSON, so "a b" is sent as
			// "a+b"; UnsupportedEncodingException is an IOException, so it would also end in the
			// null return.
			jobj.put("user_lname", URLEncoder.encode(ApiPreferences.loadPlayLastName(context),"utf-8"));
			jobj.put("user_fname", URLEncoder.encode(ApiPreferences.loadPlayFirstName(context),"utf-8"));
			jobj.put("mail_address", ApiPreferences.loadMailAddress(context));
			jobj.put("apl_ver", ApiUtility.getApplicationVersion(context));
			jobj.put("os_version", android.os.Build.VERSION.RELEASE);
			jobj.put("device_name", android.os.Build.MODEL);
			jobj.put("mag_flag", ApiPreferences.loadMailMagagineFlagInt(context));
			jobj.put("chara_mail_flag", ApiPreferences.loadCharaMailFlagInt(context));
			// tutorial_home_flag is added, always as true, only when the tutorial prologue flag is
			// false; otherwise the key is left out of the body.
			if (!ApiPreferences.loadTutorialPrologueFlg(context))
			{
				// チュートリアルプロローグ終了
				boolean tutorial_home_flag = true;
				jobj.put("tutorial_home_flag", tutorial_home_flag);
			}
			getData = ApiConnectMgr.httpPostData(define.url_get_status, true, define.RECONNECT_GETSTATUS, jobj);
			return getData;
		}
		catch (IOException e)
		{
			return null;
		}
		finally
		{
		}
	}

	/**
	 * ユーザステータスを取得します（バナータイプ指定付き）
	 * 
	 * @param context
	 *            コンテキスト
	 * @return リスポンスデータ
	 * @throws JSONException
	 */
	public static byte[] getStatusMultiBanner(Context context) throws JSONException
	{
		JSONObject jobj = new JSONObject();
		byte[] getData = null;

		// バナータイプのID配列を取得する
		JSONArray dataArray = new JSONArray();
		// Each ID in define.BANNER_TYPE_ID becomes one array element in order, so {1, 3} is sent
		// as [1,3]; an empty array is still sent as [].
		int[] banner_type_id = define.BANNER_TYPE_ID;
		for (int id : banner_type_id)
		{
			dataArray.put(id);
		}

		try
		{
			jobj.put("dlap_uid", ApiPreferences.loadAplUid(context));
			jobj.put("push_token", ApiPreferences.loadPushToken(context));
			jobj.put("user_lname", URLEncoder.encode(ApiPreferences.loadPlayLastName(context),
					"utf-8"));
			jobj.put("user_fname", URLEncoder.encode(ApiPreferences.loadPlayFirstName(context),
					"utf-8"));
			jobj.put("mail_address", ApiPreferences.loadMailAddress(context));
			jobj.put("apl_ver", ApiUtility.getApplicationVersion(context));
			jobj.put("os_version", android.os.Build.VERSION.RELEASE);
			jobj.put("device_name", android.os.Build.MODEL);
			jobj.put("mag_flag", ApiPreferences.loadMailMagagineFlagInt(context));
			jobj.put("chara_mail_flag", ApiPreferences.loadCharaMailFlagInt(context));
			jobj.put("banner_pattern_type", dataArray);
			// current_time is System.currentTimeMillis(), in milliseconds since the epoch;
			// last_time is the popup banner display date held by FuncPreferences.
			long currentTime = System.currentTimeMillis();
			jobj.put("current_time", currentTime);
			long lastDate = FuncPreferences.loadPopupbannerDispDate(context);
			jobj.put("last_time", lastDate);
			// Posts to the same status URL as getStatus; the body differs by the banner and time
			// fields and by leaving out tutorial_home_flag.
			getData = ApiConnectMgr.httpPostData(define.url_get_status, true, define.RECONNECT_GETSTATUS, jobj);
			return getData;
		}
		catch (IOException e)
		{
			return null;
		}
		finally
		{
		}
	}

	/**
	 * 起動時ダウンロードおよびおまけ一覧を取得します
	 * 
	 * @param context
	 *            コンテキスト
	 * @return リスポンスデータ
	 */
	public static byte[] getFirstDlData(Context context)
	{
		StringBuffer sbuf = new StringBuffer();
		// This request is a GET with the ID in the query string instead of a JSON body; the ID is
		// appended as is, giving for example "?dlap_uid=abc123".
		sbuf.append(define.url_download_list).append("?dlap_uid=");
		sbuf.append(ApiPreferences.loadAplUid(context));
		byte[] getdata = null;

		try
		{
			// No JSON is built, so this method declares no JSONException.
			getdata = ApiConnectMgr.httpGetData(sbuf.toString(), true, define.RECONNECT_VIEW_DOWNLOAD_LIST);
			return getdata;
		}
		catch (IOException e)
		{
			return null;
		}
		finally
		{
		}

	}

	/**
	 * アプリケーションの状態を確認します
	 * 
	 * @param context
	 *            コンテキスト
	 * @return リスポンスデータ
	 * @throws JSONException
	 */
	public static byte[] getAppliStatus(Context context) throws JSONException
	{
		JSONObject jobj = new JSONObject();
		byte[] getdata = null;

		try
		{
			jobj.put("apl_ver", ApiUtility.getApplicationVersion(context));
			jobj.put("dlap_uid", ApiPreferences.loadAplUid(context));
			// Sends the app version together with the ID; the reconnect value here is a literal
			// rather than a define constant.
			getdata = ApiConnectMgr.httpPostData(define.url_appli_check_status, true, 3003, jobj);
			return getdata;
		}
		catch (IOException e)
		{
			return null;
		}
		finally
		{
		}
	}

	/**
	 * ポップアップウィンドウの情報を取得します
	 * 
	 * @param context
	 *            コンテキスト
	 * @return リスポンスデータ
	 * @throws JSONException
	 */
	public static byte[] getPopupWindowData(Context context) throws JSONException
	{
		JSONObject jobj = new JSONObject();
		byte[] getdata = null;

		try
		{
			jobj.put("dlap_uid", ApiPreferences.loadAplUid(context));
			// Uses the status reconnect constant but posts only the ID, to the popup window URL.
			getdata = ApiConnectMgr.httpPostData(define.url_popup_window, true, define.RECONNECT_GETSTATUS, jobj);
			return getdata;
		}
		catch (IOException e)
		{
			return null;
		}
		finally
		{
		}
	}

	/**
	 * 利用規約ユーザーの同意確認を行います
	 * 
	 * @param context
	 *            コンテキスト
	 * @return リスポンスデータ
	 * @throws JSONException
	 */
	public static byte[] checkPolicyAgreement(Context context) throws JSONException
	{
		JSONObject jobj = new JSONObject();
		byte[] getData = null;

		try
		{
			jobj.put("apl_ver", ApiUtility.getApplicationVersion(context));
			jobj.put("dlap_uid", ApiPreferences.loadAplUid(context));
			// checkPolicyAgreement sends the app version together with the ID, while
			// regPolicyAgreement sends only the ID; both use the same reconnect constant.
			getData = ApiConnectMgr.httpPostData(define.url_policy_check_agreement, true, define.RECONNECT_POLICY_AGREEMENT,
					jobj);
			return getData;
		}
		catch (IOException e)
		{
			return null;
		}
		finally
		{
		}
	}

	/**
	 * 利用規約ユーザーの同意ﾏｽﾀを更新します
	 * 
	 * @param context
	 *            コンテキスト
	 * @return リスポンスデータ
	 * @throws JSONException
	 */
	public static byte[] regPolicyAgreement(Context context) throws JSONException
	{
		JSONObject jobj = new JSONObject();
		byte[] getData = null;

		try
		{
			jobj.put("dlap_uid", ApiPreferences.loadAplUid(context));
			getData = ApiConnectMgr.httpPostData(define.url_policy_reg_agreement, true, define.RECONNECT_POLICY_AGREEMENT, jobj);
			return getData;
		}
		catch (IOException e)
		{
			return null;
		}
		finally
		{
		}
	}
}
