package com.renralia.api;

import android.content.Context;

import com.renralia.g.define.define;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アプリケーション API<br>
 * データダウンロード（シナリオの一覧取得）関連
 * 
 */
public class ApiDlGetListScenario
{
	/**
	 * 季節選択リストを取得します
	 * 
	 * @param context
	 *            コンテキスト
	 * @param seasonId
	 *            シーズンID
	 * @param url
	 *            取得先URL
	 * @return リスポンスデータ
	 * @throws JSONException
	 */
	public static byte[] getStorySelectData(Context context, String seasonId, String url)
			throws JSONException
	{
		JSONObject jobj = new JSONObject();
		byte[] getdata = null;

		try
		{
			// Every request carries the stored dlap_uid. On IOException the methods return null,
			// while JSONException reaches the caller.
			jobj.put("dlap_uid", ApiPreferences.loadAplUid(context));
			jobj.put("season_id", seasonId);
			// The response is returned as raw bytes. Parsing is left to the caller, which must
			// also handle null.
			getdata = ApiConnectMgr.httpPostData(url, true, define.RECONNECT_DLGET_LISTSCENARIO, jobj);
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
	 * データダウンロード一覧（季節）リスト取得します
	 * 
	 * @param context
	 *            コンテキスト
	 * @return リスポンスデータ
	 * @throws JSONException
	 */
	public static byte[] getDlSeasonSelectData(Context context) throws JSONException
	{
		JSONObject jobj = new JSONObject();
		byte[] getdata = null;

		try
		{
			jobj.put("dlap_uid", ApiPreferences.loadAplUid(context));
			// Unlike the other methods here, this one posts to a fixed URL from define instead of
			// a url argument.
			getdata = ApiConnectMgr.httpPostData(define.url_season_list_data, true, 3005, jobj);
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
	 * シーズンIDとストーリーIDを指定することで該当のシナリオの情報を取得します
	 * 
	 * @param context
	 *            コンテキスト
	 * @param seasonId
	 *            シーズンID
	 * @param gstoryId
	 *            ストーリーID
	 * @param url
	 *            取得先URL
	 * @return リスポンスデータ
	 * @throws JSONException
	 */
	public static byte[] getStoryIntroData(Context context, String seasonId, String gstoryId,
			String url) throws JSONException
	{
		JSONObject jobj = new JSONObject();
		byte[] getdata = null;

		try
		{
			jobj.put("dlap_uid", ApiPreferences.loadAplUid(context));
			jobj.put("season_id", seasonId);
			// Both season_id and gstory_id are sent. getCharacterIntroData sends only gstory_id.
			jobj.put("gstory_id", gstoryId);
			getdata = ApiConnectMgr.httpPostData(url, true, define.RECONNECT_DLGET_LISTSCENARIO, jobj);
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
	 * シーズンIDを指定することで該当のキャラクターネームの一覧リストを取得します
	 * 
	 * @param context
	 *            コンテキスト
	 * @param seasonId
	 *            シーズンID
	 * @param url
	 *            取得先URL
	 * @return リスポンスデータ
	 * @throws JSONException
	 */
	public static byte[] getCharacterSelectData(Context context, String seasonId, String url)
			throws JSONException
	{
		JSONObject jobj = new JSONObject();
		byte[] getdata = null;

		try
		{
			jobj.put("dlap_uid", ApiPreferences.loadAplUid(context));
			jobj.put("season_id", seasonId);
			getdata = ApiConnectMgr.httpPostData(url, true, define.RECONNECT_DLGET_LISTSCENARIO, jobj);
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
	 * キャラクターの詳細情報を取得します
	 * 
	 * @param context
	 *            コンテキスト
	 * @param gstoryId
	 *            ストーリーID
	 * @param url
	 *            取得先URL
	 * @return リスポンスデータ
	 * @throws JSONException
	 */
	public static byte[] getCharacterIntroData(Context context, String gstoryId, String url)
			throws JSONException
	{
		JSONObject jobj = new JSONObject();
		byte[] getdata = null;

		try
		{
			jobj.put("dlap_uid", ApiPreferences.loadAplUid(context));
			jobj.put("gstory_id", gstoryId);
			getdata = ApiConnectMgr.httpPostData(url, true, define.RECONNECT_DLGET_LISTSCENARIO, jobj);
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
	 * プロローグの一覧リストを取得します
	 * 
	 * @param context
	 *            コンテキスト
	 * @return リスポンスデータ
	 * @throws JSONException
	 */
	public static byte[] getPrologData(Context context) throws JSONException
	{
		byte[] getdata = null;

		try
		{
			// A plain GET with no body and no user ID, so context is not used. Nothing here throws
			// JSONException.
			getdata = ApiConnectMgr.httpGetData(define.url_prologue_list_data, true, 2001);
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
}
