/*
 * When enabled, sends the user's app uid, default locale language and country, and the device's
 * local time as JSON. The request runs on a background thread, and the response is then read.
 * registrationUserEx starts the thread, which calls sendUserEx and passes any returned bytes to
 * readCallBackTimeZoneData. Nothing is returned to the caller, and the response's time_zone_number
 * is only logged. A network failure makes sendUserEx return null, so the response step is skipped.
 */
package com.renralia.function;

import android.annotation.SuppressLint;
import android.content.Context;

import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.g.define.define;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetUserEx
 * <ul>
 * <li>ユーザの言語コード・国コード・デバイスの現在時刻をサーバに送信します。</li>
 * </ul>
 * 
 */
public class FuncGetUserEx {
    //以下Get User Exで使用する定数
    /** GUEのAPI 結果値 */
    public static final String RESULT_PARAM = "result";
    /** Get User Exの言語コード */
    public static final String LANGUAGE_CODE_PARAM = "language_code";
    /** Get User Exの国コード */
    public static final String COUNTRY_CODE_PARAM = "country_code";
    /** Get User Exの上がってくるタイムゾーン */
    public static String TIME_ZONE_NUMBER_PARAM = "time_zone_number";
    /** デバイスの現在時刻 */
    public static final String DEVICE_TIME_PARAM = "device_time";
    
	/**
	 * Preference key for this feature's on/off flag.
	 */
	private static final String NAME = "GET_USER_EX";

	/**
     * 機能が有効かチェック
     * @return TRUE:機能有効 / FALSE:機能無効
     */
    public static boolean isProvide(Context context){
        return FuncPreferences.loadFunctionProvide(context, NAME);
    }
    /**
     * 機能の有効/無効を保存する
     */
    public static void setProvide(Context context, boolean funcFlag){
        FuncPreferences.saveFunctionProvide(context, NAME, funcFlag);
    }
    
    /**
     * Getユーザ登録処理
     * 別スレッドでユーザのデータをサーバに送信し、返ってきた値を読み取ります。
     */
    public static void registrationUserEx(final Context context) {

		// When disabled, no thread is started and nothing is sent.
		if (FuncGetUserEx.isProvide(context)) {
	        // API要求のために使う
	        Thread t = new Thread() {
	            public void run() {
	                try {
	                    //生成されたJsonな送信するデータをサーバに送ります。
	                	byte[] callBackData = sendUserEx(context);
	                	// サーバから戻ってきたものを読み取る。
	                	if (callBackData != null) {
	                		// The boolean result is ignored here.
	                		readCallBackTimeZoneData(context, callBackData);
	                	}
	                } catch (UnsupportedEncodingException e) {
	                    e.printStackTrace();
	
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            }
	        };
	        t.start();
		}
    }
    
    /**
    * time_zone_numberを読み取ります。
    * @param context
    * @param bData 受信データ
    */
    protected static boolean readCallBackTimeZoneData( final Context context, byte[] bData ) throws UnsupportedEncodingException, JSONException{
        JSONObject result;
        try{
        	result = ApiCreateWiget.returnEncodingCode(bData);
            // A response without "result" returns false; optInt gives 0 when time_zone_number is
            // missing or not numeric.
            if(result != null && result.has(RESULT_PARAM)){
         	   //パラメータ読み取り
         	   int time_zone_number = result.optInt(TIME_ZONE_NUMBER_PARAM);
         	   //ログ出力のみ
         	   ApiTraceLog.LogD(context, "time_zone_number:" + time_zone_number );
                return true;
            }
        }catch(Exception e){
           // Every exception is caught here, so the JSONException handled in run can only come
           // from sendUserEx.
           e.printStackTrace();
        }
		return false;
    }
    
    /**
     * Json形式でデータを送ります。
     * @param context
     * @return サーバからの受信データ
     */
    @SuppressLint("SimpleDateFormat")
	public static byte[] sendUserEx(Context context) throws JSONException{
		// GetUserEx呼び出し
		JSONObject requestObj = new JSONObject();
        long contextTime = System.currentTimeMillis();
        Date dt = new Date(contextTime); 
        // 24-hour local time in the default time zone, with no zone offset in the text.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        byte[] callBackDatas = null;
        try{
           requestObj.put("dlap_uid", ApiPreferences.loadAplUid(context));
           //言語コード
           requestObj.put("language_code", Locale.getDefault().getLanguage());
           //国コード　＆　デバイスの現在時刻
           requestObj.put("country_code", Locale.getDefault().getCountry());
           requestObj.put("device_time", fmt.format(dt));
           //送信
           callBackDatas = ApiConnectMgr.httpPostData(define.url_appli_reg_device_ex, true, 3010, requestObj);
        } catch(IOException e){
           //インターネットつながってないパターン
       }
        // Null when the post threw IOException.
        return callBackDatas;
    }
}
