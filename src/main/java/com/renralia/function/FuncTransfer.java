package com.renralia.function;

import android.content.Context;

import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiTraceLog;
import com.renralia.g.define.define;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 引き継ぎ機能。
 * 引き継ぎ用ID(main_id/sub_id)の保持と、検証用ファイルによる不正プレイ判定を行う。
 * ApiPreferences.loadAplUid calls this class, so nothing here may call loadAplUid.
 */
public class FuncTransfer {

	/**
	 * Key for this feature's on/off flag in FuncPreferences.
	 */
	private static final String NAME = "TRANSFER";

	/**
	 * 検証用ファイル名(内部ファイル)。ユーザIDをUTF-8のテキストで1つ保持する。
	 * FuncClearData keeps this file when it deletes the other internal files.
	 */
	private static final String VERIFICATION_FILE_NAME = "transfer_verification.txt";

	/** 不正プレイ報告で検証用ファイルのユーザIDを送るキー */
	private static final String VERIFICATION_UID_PARAM = "verification_dlap_uid";

	/**
	 * 機能が有効かチェック
	 * @return TRUE:機能有効 / FALSE:機能無効
	 */
	public static boolean isProvide(Context context) {
		return FuncPreferences.loadFunctionProvide(context, NAME);
	}

	/**
	 * 機能の有効/無効を保存する
	 */
	public static void setProvide(Context context, boolean funcFlag) {
		FuncPreferences.saveFunctionProvide(context, NAME, funcFlag);
	}

	/**
	 * 引き継ぎ用本番IDを読み込む(復号済み)
	 */
	public static String loadTransferMainId(Context context) {
		return FuncPreferences.loadTransferMainid(context);
	}

	/**
	 * 引き継ぎ用仮IDを読み込む(復号済み)
	 */
	public static String loadTransferSubId(Context context) {
		return FuncPreferences.loadTransferSubid(context);
	}

	/**
	 * 引き継ぎ用本番IDを保存する
	 */
	public static void saveTransferMainId(Context context, String mainId) {
		FuncPreferences.saveTransferMainid(context, mainId);
	}

	/**
	 * 引き継ぎ用仮IDを保存する
	 */
	public static void saveTransferSubId(Context context, String subId) {
		FuncPreferences.saveTransferSubid(context, subId);
	}

	/**
	 * 検証用ファイル名を取得する
	 */
	public static String getVerificationFileName() {
		return VERIFICATION_FILE_NAME;
	}

	/**
	 * 引き継ぎ用IDをプリファレンスに、ユーザIDを検証用ファイルに保存する
	 * @param context コンテキスト
	 * @param dlapUid ユーザID
	 * @param mainId 引き継ぎ用本番ID
	 * @param subId 引き継ぎ用仮ID
	 */
	public static void savePreferTxtUserTransferId(Context context, String dlapUid, String mainId, String subId) {
		saveTransferMainId(context, mainId);
		saveTransferSubId(context, subId);

		FileOutputStream out = null;
		try {
			out = context.openFileOutput(VERIFICATION_FILE_NAME, Context.MODE_PRIVATE);
			out.write(dlapUid.getBytes("UTF-8"));
		} catch (IOException e) {
			FuncSendError.writeLog(context, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					FuncSendError.writeLog(context, e);
				}
			}
		}
	}

	/**
	 * 不正プレイでないか判定する。
	 * 検証用ファイルが別のユーザIDを保持している場合は不正とし、サーバへ報告する。
	 * 通信を行うため、UIスレッド以外から呼び出すこと。
	 * @param context コンテキスト
	 * @param uid プリファレンスに保存されているユーザID
	 * @return true:正常 / false:不正プレイ
	 */
	public static boolean isValidateIllegalPlay(Context context, String uid) {
		if (!isProvide(context)) {
			return true;
		}
		String fileUid = loadVerificationUid(context);
		// Only a stored user that differs from the one in the file counts. With no stored user
		// (nothing to play on) or no file yet, the play is valid.
		if (fileUid == null || fileUid.length() == 0 || uid == null || uid.length() == 0
				|| fileUid.equals(uid)) {
			return true;
		}
		ApiTraceLog.LogD(context, "FuncTransfer#isValidateIllegalPlay : illegal " + uid + " / " + fileUid);
		try {
			JSONObject json = new JSONObject();
			json.put(define.DLAPUID_PARAM, uid);
			json.put(VERIFICATION_UID_PARAM, fileUid);
			json.put(define.KEY_TRANSFER_MAIN_ID, loadTransferMainId(context));
			json.put(define.KEY_TRANSFER_SUB_ID, loadTransferSubId(context));
			ApiConnectMgr.httpPostVoid(define.url_transfer_error_log, true, 0, json);
		} catch (Exception e) {
			FuncSendError.writeLog(context, e);
		}
		return false;
	}

	/**
	 * 検証用ファイルのユーザIDを読み込む
	 * @return ユーザID。ファイルが無い場合はnull
	 */
	private static String loadVerificationUid(Context context) {
		FileInputStream in = null;
		try {
			in = context.openFileInput(VERIFICATION_FILE_NAME);
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[256];
			int len;
			while ((len = in.read(b)) != -1) {
				buf.write(b, 0, len);
			}
			return new String(buf.toByteArray(), "UTF-8").trim();
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			FuncSendError.writeLog(context, e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					FuncSendError.writeLog(context, e);
				}
			}
		}
	}
}
