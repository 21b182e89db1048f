/*
 * Sends a device key built from telephony and system identifiers to the server, but only when the
 * SECURE_UDID feature flag in FuncPreferences is set. registerUDID keeps the context and activity
 * in static fields and runs getUdid on a new thread. getTerminalKey reads the static context, so
 * registerUDID has to run before it.
 */
package com.renralia.function;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.g.define.define;
import com.renralia.vlink.sdk.VLinkManager;

import org.json.JSONObject;

/**
 * 識別子秘匿化
 * 
 */
public class FuncSecureUdid{

	private static final String NAME = "SECURE_UDID";
	
	/**
	 * Set only by registerUDID; getTerminalKey has no context parameter and reads this field, so
	 * calling it first throws a NullPointerException.
	 */
	private static Context context = null;
	private static Activity activity = null;
	
	public static boolean isProvide(Context context) {
		return FuncPreferences.loadFunctionProvide(context, NAME);
	}

	public static void setProvide(Context context, boolean flag) {
		FuncPreferences.saveFunctionProvide(context, NAME, flag);
	}
	
	/**
	 * 端末IDを送信&登録する
	 * @param _context
	 */
	public static void registerUDID(Context _context, Activity _activity) {
		context = _context;
		activity = _activity;
		
		boolean provide = isProvide(context);
		if(provide){
			ApiTraceLog.LogD(context, "registerUserID：START");
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					ApiTraceLog.LogD(context, " load uid 1 : "+getTerminalKey());
					getUdid(context, activity);
				}
			}).start();
		}
	}

	public static void getUdid(Context context, Activity activity){

		JSONObject jsonData = new JSONObject();
		try{
			// The JSON body carries the stored uid, the terminal key and VLinkManager's id for the
			// activity; any exception while building or posting is printed, and nothing is
			// retried.
			jsonData.put("dlap_uid", ApiPreferences.loadAplUid(context));
			jsonData.put("device_identifier_key", getTerminalKey());
			jsonData.put("provider_unique_key", VLinkManager.getUniqueID(activity));

			ApiConnectMgr.httpPostVoid(define.url_get_udid,true,0,jsonData);

		}catch(Exception e){
			e.printStackTrace();
		}
		System.gc();
		
	}

    /**
     * 端末固有ID生成ロジック　 取得出来なかった場合、代替値で生成。
     * @return : 端末固有ID
     */
	public static String getTerminalKey(){
    	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	String tmSubscriberId = tm.getSubscriberId();// IMSI
    	String tmDeviceId = tm.getDeviceId();// IMEI端末ごとに割り振られたキー
    	String tmSerial = Build.SERIAL;// 端末シリアル番号
    	String mAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);// ANDROID_ID
    	String key = "";
    	
    	// 取得できなかった値は代替値にする
    	if(tmSubscriberId == null){
    		tmSubscriberId = "_";
    	}else{
    		tmSubscriberId += "_";
    	}
    	if(tmDeviceId == null){
    		tmDeviceId = "_";
    	}else{
    		tmDeviceId += "_";
    	}
    	if(tmSerial == null){
    		tmSerial = "_";
    	}else{
    		tmSerial += "_";
    	}
    	// The Android ID gets no underscore and ends the key, so IMSI missing, IMEI "123", serial
    	// "ABC" and Android ID "x" give "_123_ABC_x".
    	if(mAndroidId == null){
    		mAndroidId = "";
    	}
    	
    	// 順序の優先は「IMSI＞IMEI＞SERIAL＞ANDROIDID」
    	// 取得出来なかった場合、アンダーバーで代替　
    	key += tmSubscriberId;
    	if(tmSubscriberId == "_"){
    		key += tmDeviceId;
    	}else{
    		key += tmDeviceId;
    	}
    	if(tmDeviceId == "_"){
    		key += tmSerial;
    	}else{
    		key += tmSerial;
    	}
    	if(tmSerial == "_"){
    		key += mAndroidId;
    	}else{
    		key += mAndroidId;
    	}
    	
    	return key;
	}
	
}
