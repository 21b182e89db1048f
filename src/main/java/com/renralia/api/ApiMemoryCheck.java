package com.renralia.api;

import android.os.Environment;
import android.os.StatFs;

import com.renralia.g.define.define;

/**
 * アプリケーション API<br>
 * 端末の空き容量関連
 * 
 */
public class ApiMemoryCheck
{
	/** 1MBのバイト数 */
	private static final long MEGA_BYTE = 1024L * 1024L;

	/**
	 * 内部ストレージの空き容量が少ないか調べます<br>
	 * define.EXCEPTION_MEMORY_POPUP_BYTE(MB単位)を下回る場合に少ないと判定します
	 * 
	 * @return 空き容量が少ない場合 true
	 */
	public static boolean remainingMemoryCheck()
	{
		return getInternalMemoryAvailableSize() < define.EXCEPTION_MEMORY_POPUP_BYTE * MEGA_BYTE;
	}

	/**
	 * 外部ストレージが使用できるか調べます
	 * 
	 * @return マウントされていて書き込み可能な場合 true
	 */
	public static boolean canUseExternalMemory()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 外部ストレージの空き容量を取得します
	 * 
	 * @return 空き容量(バイト)
	 */
	public static long getExteranlMemoryAvailableSize()
	{
		return getAvailableSize(Environment.getExternalStorageDirectory().getPath());
	}

	/**
	 * 内部ストレージ(データ領域)の空き容量を取得します
	 * 
	 * @return 空き容量(バイト)
	 */
	public static long getInternalMemoryAvailableSize()
	{
		return getAvailableSize(Environment.getDataDirectory().getPath());
	}

	/**
	 * 指定パスのファイルシステムの空き容量を取得します
	 * 
	 * @param path
	 *            パス
	 * @return 空き容量(バイト)
	 */
	private static long getAvailableSize(String path)
	{
		StatFs stat = new StatFs(path);
		return stat.getAvailableBytes();
	}
}
