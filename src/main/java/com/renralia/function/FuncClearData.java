/*
 * Clears the preferences and internal files left on the device when the app starts for the first
 * time after install. A first start means every stored app uid is null or empty, or a uid exists
 * but the internal file "bgm01" cannot be opened. The clear step saves the uid list, transfer ids
 * and two flags, wipes preferences, and writes those values back. It then restores feature
 * defaults through FuncCheckProvide and deletes every internal file except the transfer
 * verification file.
 */
package com.renralia.function;

import android.content.Context;

import com.renralia.api.ApiPreferences;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * アプリインストール後の初回起動時に端末にあるデータを削除します。
 * ただし、アプリインストール前にデータがある場合は例外とします。
 */
public class FuncClearData {

	/**
	 * Preference key for this feature's on/off flag.
	 */
	private static final String NAME = "CLEAR_DATA";

	/**
	 * アプリインストール後の初回起動かを判断します。
	 * 初回起動時に保持しているデータを削除します。
	 */
	public static void checkFirstStart(Context context){
	    //機能確認
		if (!isProvide(context)) {
			return;
		}

		//プリファレンスの値を読み込み、すべて未入力の場合には、初回と判断する。
		String[] aplUidList = FuncPreferences.loadAplUidList(context);
		// An empty uid list also counts as a first start.
		boolean isFirstStart = true;
		for (int i = 0; i < aplUidList.length;i++) {
			if ((aplUidList[i] != null) && (!"".equals(aplUidList[i]))) {
				isFirstStart = false;
				break;
			}
		}

		if (isFirstStart) {
			//初回起動時の処理を呼び出し
			clearData(context);
		} else {
			//アプリインストール前からデータ保持しているかを確認
			try {
				// Only whether the file exists matters, so the stream is closed at once.
				context.openFileInput("bgm01").close();
			} catch (FileNotFoundException e) {
				//ファイルが無い場合は、初回起動として処理を行う
				clearData(context);
				return;
			} catch (IOException e) {
				// Only closing failed: the file is there.
			}
		}
	}

	/**
	 * データクリア処理
	 */
	private static void clearData(Context context) {
		// 保持したいデータを退避する
		String[] aplUids = FuncPreferences.loadAplUidList(context);
		// Read before removeAll, which would otherwise erase them.
		String mainId = FuncTransfer.loadTransferMainId(context);
		String subId = FuncTransfer.loadTransferSubId(context);
		boolean firstActivateFlg = ApiPreferences.loadFirstActivateFlg(context);
		boolean initMovieFlg = ApiPreferences.loadInitMovieFlg(context);
		// プリファレンス（共有ファイル）の初期化。
		FuncPreferences.removeAll(context);
		// 保持したいデータを書き戻す。
		FuncPreferences.saveAplUidList(context, aplUids);
		FuncTransfer.saveTransferMainId(context, mainId);
		FuncTransfer.saveTransferSubId(context, subId);
		ApiPreferences.saveFirstActivateFlg(context, firstActivateFlg);
		ApiPreferences.saveInitMovieFlg(context, initMovieFlg);
		// 機能ON/OFF設定
        FuncCheckProvide.exexute(context);

		// 検証用ファイルを除外し内部ファイルをすべて削除。
        final String verificationFileName = FuncTransfer.getVerificationFileName();
        // fileList names the files in the app's internal storage directory.
        for(String fileName : context.fileList() ){
            // If the verification file name were null, equals would be false for every name and
            // all files would be deleted.
            if(!fileName.equals(verificationFileName)){
            	context.deleteFile(fileName);
            }
        }
	}
    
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
}
