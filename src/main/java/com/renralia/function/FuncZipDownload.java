/*
 * Handles a one-time download of an init.zip archive from the image download URL and its
 * extraction into the app's internal files directory, with progress reported through shared static
 * fields. isFirstZipDownload probes the server and free space, then sets the zip-download,
 * capacity-warning and connection flags that callers read afterwards. getBinaryFromZip streams the
 * archive into a temp file, then saveZipFileData extracts it and deletes the temp file once every
 * entry is written. A caller sets progressUnitValue first; download and extraction each add to
 * progressValue a share of half that unit, in proportion to the bytes they handle.
 */
package com.renralia.function;

import android.content.Context;

import com.renralia.api.ApiMemoryCheck;
import com.renralia.api.ApiTraceLog;
import com.renralia.g.define.define;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * ZIPダウンロードのFunction クラス
 */
public class FuncZipDownload {
	private static final String NAME = "FUNC_ZIP_DOWNLOAD";

	/**
	 * Number of phases that share the progress unit: download and unzip, each scaled by unit / 2.
	 */
	protected static final int progressPartNumber = 2;

	protected static final double progressMaxValue = 0.0;
	/**
	 * Running progress for both phases, read and re-set through the accessors by the download and
	 * unzip loops so an outside reader sees it grow.
	 */
	private static double progressValue = 0.0;
	/**
	 * Progress span for one full download and extraction; it must be set before either phase
	 * starts, since each reads it only once when it begins.
	 */
	private static double progressUnitValue = 0.0;

	/** ターミナル容量制限警告フラグ */
	private static boolean terminalCapacityLimitDialogFlag = false;
	/**
	 * True only after the probe saw status 200 or 202 and, where both sizes were known, enough
	 * free space.
	 */
	private static boolean zipDownloadFlag = false;

	/** ネット接続のエラーフラグ */
	private static boolean download_connect_flag = false;

	public static boolean isProvide(final Context context) {
		return FuncPreferences.loadFunctionProvide(context, NAME);
	}

	public static void setProvide(final Context context, final boolean provide) {
		FuncPreferences.saveFunctionProvide(context, NAME, provide);
	}

	public static boolean getTerminalCapacityLimitDialogFlag(){
		return terminalCapacityLimitDialogFlag;
	}
	public static void setTerminalCapacityLimitDialogFlag(boolean term_cap_dialog_flag){
		terminalCapacityLimitDialogFlag = term_cap_dialog_flag;
	}

	public static boolean getZipDownloadFlag(){
		return zipDownloadFlag;
	}
	public static void setZipDownloadFlag(boolean zip_flag){
		zipDownloadFlag = zip_flag;
	}

	/**
	 * ネット接続のエラーフラグ 
	*/
	public static boolean getDownloadConnectFlag(){
		return download_connect_flag;
	}
	public static void setDownloadConnectFlag(boolean connect_flag){
		download_connect_flag = connect_flag;
	}

	/**
	 * Zip可能かどうか
	 */
	public static void isFirstZipDownload(final Context context) {
		HttpURLConnection conn = null;
		int status = 404;
		try {
			// With the function switched off, no request is made and zip download is marked
			// unavailable, while the connection flag keeps its previous value.
			if(!FuncZipDownload.isProvide(context)) {
				FuncZipDownload.setZipDownloadFlag(false);
			} else {
				//ネット接続あり
				FuncZipDownload.setDownloadConnectFlag(true);

				String downloadUrl = define.url_image_dl + "init.zip";
				URL url = new URL(downloadUrl);
				conn = (HttpURLConnection)url.openConnection();
				conn.setRequestProperty("Content-Type","text/plain");
				conn.setRequestMethod("GET");
				// Redirects are not followed, so a 3xx answer counts as not downloadable.
				conn.setInstanceFollowRedirects(false);
				conn.connect();
				status = conn.getResponseCode();
				conn.disconnect();
				ApiTraceLog.LogD(context, NAME + " " + "status: " + status);

				if(status == 200 || status == 202) {
					// ダウンロード可。
					FuncZipDownload.setZipDownloadFlag(true);
					// getContentLength gives -1 when the length is unknown, which makes the space
					// test below skip and leaves download allowed.
					long fileSize = conn.getContentLength();
					long terminalSpace = ApiMemoryCheck.getInternalMemoryAvailableSize();

					ApiTraceLog.LogD(context, NAME + " " + "fileSize : " + fileSize + " Byte");
					ApiTraceLog.LogD(context, NAME + " " + "Terminal space : " + terminalSpace + " Byte");
					// Example: 5,000,000 bytes free and a 6,000,000-byte archive set the warning
					// flag and disable zip download; a negative value on either side skips the
					// test.
					if (terminalSpace < fileSize && terminalSpace >= 0 && fileSize >= 0) {
						ApiTraceLog.LogD(context, NAME + " " + "There is no capacity to download the zip");
						// ターミナルの容量不足
						FuncZipDownload.setTerminalCapacityLimitDialogFlag(true);
						//zipダウンロードを利用しない
						FuncZipDownload.setZipDownloadFlag(false);
					}
				} else {
					// ダウンロード不可。
					FuncZipDownload.setZipDownloadFlag(false);
				}

			}
		} catch (UnknownHostException ue) {
			// Host-lookup and socket failures mark the network as unreachable but leave the zip
			// flag unchanged; any other error only disables zip download.
			ApiTraceLog.LogD(context, NAME + " " + "UnknownHostException: " + ue);
			FuncZipDownload.setDownloadConnectFlag(false);
		} catch (SocketException se) {
			ApiTraceLog.LogD(context, NAME + " " + "SocketException: " + se);
			FuncZipDownload.setDownloadConnectFlag(false);
		}catch (Exception e) {
			ApiTraceLog.LogD(context, NAME + " " + "error " + e);
			FuncZipDownload.setZipDownloadFlag(false);
		} finally {
			// Disconnecting again here releases the connection when an exception skipped the
			// earlier disconnect.
			if(conn != null) {
				conn.disconnect();
			}
		}
	}

	public static double getProgressValue(){
		return progressValue;
	}

	public static double setProgressValue(double progress_value){
		progressValue = progress_value;
		return progress_value;
	}

	public static double getProgressUnitValue(){
		return progressUnitValue;
	}

	public static double setProgressUnitValue(double progress_unit_value){
		progressUnitValue = progress_unit_value;
		return progress_unit_value;
	}

	/*ダウンロード*/
	public static String getBinaryFromZip(final Context context) throws Exception {
		// 3004 is passed through only to the error log line in httpGetDataZip.
		return httpGetDataZip(define.url_image_dl + "init.zip",3004, context);
	}

	/**
	 * httpデータGet・一時ZIPファイルに保存
	 * @param downloadUrl	ダウンロードURL
	 * @param errNum	エラーNo
	 * @return			保存した一時ZIPファイルのパス
	 * @throws Exception
	 */
	public static String httpGetDataZip(final String downloadUrl, int errNum, final Context context) throws Exception {

		HttpURLConnection conn = null;
		URL url = null;
		String httpData = null;

		// The network is first marked reachable; only host-lookup and socket failures reset it,
		// and every exception is rethrown to the caller.
		FuncZipDownload.setDownloadConnectFlag(true);

		try {

			url = new URL(downloadUrl);
			conn = (HttpURLConnection)url.openConnection();
			// Connect and read timeouts of 20 seconds each bound the wait, and a read timeout
			// surfaces as an exception while the body is copied.
			conn.setConnectTimeout(20000);
			conn.setRequestProperty("Content-Type","text/plain");
			conn.setRequestMethod("GET");
			conn.setReadTimeout(20000);
			conn.connect();

			httpData = analyseWebDataZip(httpData, conn);

			if(conn != null) {
				conn.disconnect();
				conn = null;
			}
		} catch (UnknownHostException ue) {
			ApiTraceLog.LogD(context, NAME + " " + "UnknownHostException: " + ue);
			FuncZipDownload.setDownloadConnectFlag(false);
			throw ue;
		} catch (SocketException se) {
			ApiTraceLog.LogD(context, NAME + " " + "SocketException: " + se);
			FuncZipDownload.setDownloadConnectFlag(false);
			throw se;
		} catch (Exception e) {
			ApiTraceLog.LogD(context, NAME + " " + "httpGetData:Exception(" + errNum + ")");
			throw e;
		} finally {
			if(conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {}
			}
			System.gc();
		}

		// Holds the temp file path, or null when opening the stream hit end of stream or copying
		// hit a null pointer.
		return httpData;
	}

	/**
	 * Web解析データ取得
	 * @param httpData 未使用
	 * @param conn 接続済みのコネクション
	 * @return 保存した一時ZIPファイルのパス
	 * @throws Exception
	 */
	private static String analyseWebDataZip(String httpData, HttpURLConnection conn) throws  Exception{
		// The download owns half of the progress unit, and each chunk adds the rise in its scaled
		// rate.
		double downloadProgressUnit = FuncZipDownload.getProgressUnitValue() / progressPartNumber;
		double downloadProgressValue = 0;
		String tmpZip = null;
		InputStream in;
		long fileSize;
		try {
			in = conn.getInputStream();
			fileSize = conn.getContentLength();
		} catch (EOFException e) {								// End of Stream
			return tmpZip;
		} catch (InterruptedIOException e) {
		    throw e;

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		// The body goes to a fresh temp file named init*.zip, and its path is what saveZipFileData
		// later needs as tmpZip.
		File outputFile = File.createTempFile("init", ".zip");
		FileOutputStream fileOut = new FileOutputStream(outputFile);
		byte[] tmpBuf = new byte[1024];
		try {
			while (true) {
				int readLen = in.read(tmpBuf);
				if (readLen == -1) {
					break;
				}
				fileOut.write(tmpBuf, 0, readLen);

				// Example: unit 1.0 gives downloadProgressUnit 0.5; with fileSize 2048, the first
				// 1024-byte chunk raises the rate from 0 to 0.25 and adds 0.25, and the second
				// adds another 0.25. With a length of -1 the rate only falls, so nothing is added.
				double beforeRate = (downloadProgressValue * downloadProgressUnit) / ((double) fileSize);
				double afterRate;
				double diffRate;

				downloadProgressValue += readLen;
				afterRate = (downloadProgressValue * downloadProgressUnit) / ((double) fileSize);
				diffRate = 0.0;

				if (afterRate > beforeRate) {
					diffRate = afterRate - beforeRate;
				}

				FuncZipDownload.setProgressValue(FuncZipDownload.getProgressValue() + diffRate);

			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			FuncZipDownload.setDownloadConnectFlag(false);

		} catch (SocketException e) {
			e.printStackTrace();
			FuncZipDownload.setDownloadConnectFlag(false);
			throw e;
		} catch (NullPointerException e) {
			e.printStackTrace();
			// The null result goes back unchanged through httpGetDataZip, and both streams are
			// still closed by the finally block.
			return null;
		} catch (IOException e) {
			// A read timeout or a cut connection leaves a partial file: it is no download.
			e.printStackTrace();
			throw e;
		} finally {
			// Both streams are closed whether copying ends normally or by an exception.
			if(in != null ) {
				in.close();
			}
			if(fileOut != null) {
				fileOut.close();
			}
		}
		tmpZip = outputFile.getPath();
		return tmpZip;
	}

	/**
	 * zipファイルの解凍
	 * @param str			ZIP名（未使用）
	 * @param tmpZip		一時ZIPファイルのパス
	 * @return boolean		true 正常/ false 異常
	 * @throws Exception
	 */
	public static boolean saveZipFileData(final Context context, String str, String tmpZip) throws Exception {
		// Entries are extracted relative to the internal files directory, and the trailing slash
		// lets entry names be appended directly.
		String path = context.getFilesDir().getAbsolutePath();
		path += "/";

		return unZipFileFirstDl(path, str, tmpZip, context);
	}


	/**
	 * zipファイルを解凍する(初回ダウンロード時) 
	 * @param targetZipPath 解凍先のフォルダ
	 * @param zipFileName ZIP名（未使用）
	 * @param tmpZip 解凍する一時ZIPファイルのパス
	 * @return true:成功/false:失敗
	 */
	private static boolean unZipFileFirstDl(String targetZipPath, String zipFileName,String tmpZip,  Context context) {
		double unZipProgressValue = 0;
		// Unzipping fills the other half of the unit, scaled by each entry's compressed size
		// against the archive's length on disk.
		double unZipProgressUnit = FuncZipDownload.getProgressUnitValue() / progressPartNumber;
		// Stays true unless some step throws; on failure, files already written remain and the
		// temp zip is kept.
		boolean unZipFlag = true;
		ZipFile zip = null;
		File fromZipFile;

			try {
			try {
				fromZipFile = new File(tmpZip);
				// The archive's length on disk is the denominator for progress, set against the
				// running sum of compressed entry sizes.
				long fileSize = fromZipFile.length();
				byte[] buffer = new byte[1024];
				zip = new ZipFile(fromZipFile);
				Enumeration<? extends ZipEntry> entries = zip.entries();

				// ZIP内のファイル全てを処理
				while (entries.hasMoreElements()) {
					ZipEntry zipEntry = entries.nextElement();

					if (zipEntry.isDirectory()) {
						ApiTraceLog.LogD(context, NAME + " " + "isDirectory");
						continue;
					}
						InputStream in = zip.getInputStream(zipEntry);
						StringBuilder fileName = new StringBuilder(zipEntry.getName());


						// Example: unit 1.0 gives 0.5 for this phase; a 4000-byte archive with an
						// entry of compressed size 1000 adds 0.125. Compressed sizes exclude zip
						// headers, so the total ends a little below 0.5.
						double beforeRate = (unZipProgressValue * unZipProgressUnit) / ((double) fileSize);
						double afterRate;
						double diffRate;

						unZipProgressValue += zipEntry.getCompressedSize();
						afterRate = (unZipProgressValue * unZipProgressUnit) / ((double) fileSize);
						diffRate = 0.0;

						if (afterRate > beforeRate) {
							diffRate = afterRate - beforeRate;
						}

						FuncZipDownload.setProgressValue(FuncZipDownload.getProgressValue() + diffRate);

						ApiTraceLog.LogD(context, NAME + " " + "filename :" + fileName.toString());


						// ZIP内のディレクトリを作成する
						String newfilename = removeFileExtension(fileName.toString());
						// Each entry name loses its last extension, so "a/b.txt" is written as
						// "a/b", while a name whose only dot is its first character stays whole.
						File file = new File(targetZipPath + newfilename);
						String basePath = new File(targetZipPath).getCanonicalPath() + File.separator;
						// An entry whose resolved path leaves the target folder, for example
						// through "../", stops extraction and makes the method return false.
						if (!file.getCanonicalPath().startsWith(basePath)) {
							in.close();
							throw new IOException("Invalid zip entry: " + fileName.toString());
						}
						File parent = file.getParentFile();
						// mkdirs creates every missing folder, since directory entries are skipped.
						parent.mkdirs();

						// ZIP内のファイルを保存する
						FileOutputStream fileOutputStream = new FileOutputStream(file);
						try {
							while (true) {
								int len = in.read(buffer);
								// read returns -1 at the end of the entry, and any non-positive
								// length ends the copy.
								if (len <= 0) {
									break;
								}
								fileOutputStream.write(buffer, 0, len);
							}
						} finally {
							in.close();
							fileOutputStream.close();
						}
				}

				// The temp archive is deleted only after every entry has been written.
				fromZipFile.delete();
			} catch (Exception e) {
				ApiTraceLog.LogD(context, NAME + " " + "unZipFileFirstDl_err :"+e);
				unZipFlag = false;
			} finally {
				if (zip != null) {
					zip.close();
				}
			}
			} catch (Exception e2) {}
				// An error while closing the ZipFile is swallowed by the outer catch, so the
				// result reflects extraction alone.
				return unZipFlag;
	}


	/**
	 * zipの拡張子を除く
	 * @param filename zip名
	 * @return 拡張子除いたzip名
	 */
	private  static String removeFileExtension(String filename) {
		int lastDotPos = filename.lastIndexOf('.');
		// A dot at index 0 is not treated as an extension, so ".zip" stays whole while "init.zip"
		// becomes "init".
		if (lastDotPos != -1 && lastDotPos != 0) {
			return filename.substring(0, lastDotPos);
		}
		return filename;
	}


}
