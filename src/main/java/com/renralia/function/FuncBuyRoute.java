/*
 * Keeps the current purchase route and a buy type in static fields shared by every caller, and
 * appends the route to a request path. The route methods first check the feature flag stored in
 * preferences under BUYROUTE. When the flag is off, the setters change nothing and
 * loadBuyRouteNumber returns 0. The map overload of addBuyRouteInfo keeps only the news routes 1,
 * 2 and 3, and the int overload always stores 7. addPath reads the route through
 * loadBuyRouteNumber, so a route stored beforehand is what gets sent.
 */
package com.renralia.function;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class FuncBuyRoute {
    /** 機能名 */
    private static final String NAME = "BUYROUTE";
    /** バナーからの遷移フラグ */
    public static final int NEWS_BANNER_ROUTE = 1;
    /** TOPIXからの遷移フラグ */
    public static final int NEWS_TOPIX_ROUTE = 2;
    /** ランディングページからの遷移フラグ */
    public static final int NEWS_LP_ROUTE = 3;
    /** フリーストーリーからの遷移フラグ */
    public static final int FREE_STORY_ROUTE = 7;
    /** ストーリーセレクタからの遷移フラグ */
    public static final int STORY_SELECT_ROUTE = 0;
    /** 引数の名前：buy_route */
    public static final String BUY_ROUTE = "buy_route";
    /** 値をエキストラに格納するときの名前：put_extra_buy_route **/
    public static final String PUT_EXTRA_BUY_ROUTE = "put_extra_buy_route";
    /** 現在の購入経路 */
    private static int nowRouteNumber = 0;
    
    /**
     * Buy type set by addBuyType; unlike the route, it is read and written without checking the
     * feature flag.
     */
    private static int nowTypeNumber = 0;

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
	 * 購入経路を取得する。
	 * @return int [0:ストーリーセレクタ, 1:ニュース(バナー), 2:ニュース(TOPIX), 3:ニュース(LP), 7:フリーストーリー]
	 */
	public static int loadBuyRouteNumber(Context context){
		// A route stored while the feature was on still reads as 0 once the feature is turned off.
		if( !isProvide( context ) ) return 0;
		return nowRouteNumber;
	}
	
	public static int loadBuyTypeNumber(){
		return nowTypeNumber;
	}
	
	public static void addBuyType(int buyType){
		nowTypeNumber = buyType;
	}
	
	public static void clearBuyRouteInfo(Context context){
		if( !isProvide( context ) ) return;		
        nowRouteNumber = STORY_SELECT_ROUTE;
	}
	
	/**
	 * 購入経路をフリーストーリーとして保持
	 * @param context 
	 * @param buyRoute 購入経路(未使用)
	 */
	public static void addBuyRouteInfo(Context context, int buyRoute){

		if( !isProvide(context)) return;
		
		nowRouteNumber = FREE_STORY_ROUTE;
	}
	
	/**
	 * 購入経路を保持
	 * @param context 
	 * @param intent
	 * @param paramMap パラメータ
	 */
	public static void addBuyRouteInfo(Context context, Intent intent, Map<String, String> paramMap){

		if( !isProvide( context ) ) return;
		
		// A missing key or a non-numeric value gives 0, the story selector route.
		int getvalue = getParamValue(paramMap, BUY_ROUTE, STORY_SELECT_ROUTE);
		// For example, a buy_route of "7" parses to 7, which is not one of the news routes, so the
		// route becomes 0; 7 is stored only by the int overload.
		if( getvalue == NEWS_BANNER_ROUTE || getvalue == NEWS_TOPIX_ROUTE || getvalue == NEWS_LP_ROUTE ) {
	        nowRouteNumber = getvalue;
		}else{
	        nowRouteNumber = STORY_SELECT_ROUTE;
		}
	}
	
	/**
     * 
     * 送られてきた情報を数値化します
     *
     * @param paramMap： Intentからとってきたフィールドの値
     * @param name：　該当フィールド名
     * @param nonValue：　数値化できなかった際の数値
     * @return 数値化した数字
     * 
     */
	private static int getParamValue(Map<String, String> paramMap, String name, int nonValue){
		int value = nonValue;
		// paramMap must not be null, because containsKey is called on it directly.
		if( !paramMap.containsKey(name)) return value;
		try{
			// A key mapped to null makes parseInt throw NumberFormatException, which is caught, so
			// the default is kept; " 2" with a space also fails to parse.
			value = Integer.parseInt( paramMap.get(name));
		}catch(Exception e){
			// 数値ではないもの判断
		}
		return value;
	}
	/**
	 * パスに追加
	 * @param path
	 * @return
	 */
	public static String addPath(Context context, String path, boolean isAgeCheck){
		if( !isProvide( context ) ) return path;
		
		// buy_type comes from isAgeCheck, not from the stored buy type. For example, route 2 with
		// isAgeCheck true turns "p?a=b" into "p?a=b&buy_route=2&buy_type=1", because the pairs are
		// always joined with "&".
		int ageNumber = isAgeCheck ? 1 : 0;
		return path + "&" + BUY_ROUTE + "=" + String.valueOf(loadBuyRouteNumber(context)) + "&buy_type=" + String.valueOf(ageNumber);
	}
}
