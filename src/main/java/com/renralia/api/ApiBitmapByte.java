/*
 * Decodes bitmaps from drawable resources, from byte arrays, or from drawables found by field name
 * through reflection on the app's generated resource class. It also reads and writes binary files
 * in the app's private files directory. The file methods keep only the part of the name before the
 * first dot, so "bg.png" and "bg.jpg" both map to the stored file "bg". For that reason,
 * saveFileData and loadFileData must be given names that agree up to that dot. When loadFileData
 * finds no file, it may clear the stored download version for that name and set the re-download
 * flag in ApiPreferences.
 */
package com.renralia.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * アプリケーション API<br>
 * Bitmap、バイナリ関連
 * 
 */
public class ApiBitmapByte
{
	/**
	 * Bitmap取得
	 * 
	 * @param context
	 *            コンテキスト
	 * @param id
	 *            drawable ID
	 */
	public static Bitmap getBitmap(Context context, int id)
	{
		Bitmap b = null;
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inPurgeable = true;
		// ARGB_8888 uses four bytes per pixel, so a 960x540 image takes 960 * 540 * 4 = 2,073,600
		// bytes, about 2 MB.
		option.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// decodeResource returns null when the resource cannot be decoded as an image, and that
		// null is returned unchanged.
		b = BitmapFactory.decodeResource(context.getResources(), id, option);
		return b;
	}

	/**
	 * Bitmap取得
	 * 
	 * @param b
	 *            byte array
	 */
	public static Bitmap getBitmapFromByte(byte[] b)
	{
		// Decodes the whole array; a null array throws NullPointerException here on b.length.
		return getBitmapFromByte(b, 0, b.length);
	}

	/**
	 * Bitmap取得
	 * 
	 * @param b
	 *            byte array
	 * @param pos
	 *            開始位置
	 * @param len
	 *            長さ
	 */
	public static Bitmap getBitmapFromByte(byte[] b, int pos, int len)
	{
		Bitmap bitmap = null;
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inPurgeable = true;
		option.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// Decodes len bytes starting at pos; BitmapFactory returns null when those bytes are not a
		// decodable image, so callers must check the result.
		bitmap = BitmapFactory.decodeByteArray(b, pos, len, option);
		return bitmap;
	}

	/**
	 * バイナリファイル読込
	 * 
	 * @param context
	 * @param baseName
	 *            ファイル名
	 * @return バイナリデータ（ファイルが無い場合は null）
	 * @throws IOException 
	 */
	public static byte[] loadFileData(Context context, String baseName) throws IOException
	{
		byte b[] = null;
		BufferedInputStream in = null;
		String storedName = baseName;

		// Only the part before the first dot is kept, so "title.bg.png" becomes "title";
		// saveFileData applies the same rule, so both methods name the same file.
		final int index = baseName.indexOf(".");
		if (index != -1)
		{
			storedName = storedName.substring(0, index);
		}

		int version = 0;

		StringBuffer sb = new StringBuffer();

		// The path is built from getFilesDir so that the existence check looks at the same file
		// that openFileInput opens by name.
		sb.append(context.getFilesDir().getAbsolutePath());
		sb.append("/");
		sb.append(storedName);
		String inFilepath = sb.toString();

		File inFile = new File(inFilepath);
		if (inFile.exists())
		{
			try
			{
				in = new BufferedInputStream(context.openFileInput(storedName));
				// The buffer is sized from available() and filled by one read; an empty file
				// yields a zero-length array rather than null.
				int size = in.available();

				b = new byte[size];
				in.read(b);
				in.close();
			}
			finally
			{
				// Closes the stream when opening succeeded but reading threw; the IOException
				// still reaches the caller, and errors from this close are ignored.
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (Exception e)
					{
					}
					;
				}
			}
		}
		else
		{
			// キャッシュの消去処理
			version = ApiPreferences.loaddlDataVer(context, baseName);
			// Only names with a stored version above zero are reset: the version entry is removed,
			// the re-download flag is set, and a debug line naming the file is logged.
			if (version > 0)
			{
				ApiPreferences.removedlDataVer(context, baseName);
				ApiPreferences.saveReDownloadFlag(context, true);

				StringBuilder logMessage = new StringBuilder();
				logMessage.append("delete image file name: ");
				logMessage.append(baseName);
				ApiTraceLog.LogD(context, logMessage.toString());
			}
		}

		// Null means the file did not exist, whether or not the preferences were reset.
		return b;
	}

	/**
	 * ファイルに保存
	 * 
	 * @param context
	 * @param fileName
	 *            ファイル名
	 * @param src
	 *            バイナリ
	 * @throws IOException 
	 */
	public static void saveFileData(Context context, String fileName, byte[] src) throws IOException
	{
		BufferedOutputStream out = null;

		String storedName = fileName;
		// Stored under the name up to the first dot, matching loadFileData; MODE_PRIVATE replaces
		// any existing file of that name.
		final int index = fileName.indexOf(".");
		if (index != -1)
		{
			storedName = storedName.substring(0, index);
		}

		try
		{
			out = new BufferedOutputStream(context.openFileOutput(storedName, Context.MODE_PRIVATE));
			out.write(src, 0, src.length);
			out.close();
			// Setting out to null after a successful close keeps the finally block from closing
			// again; that block only closes when write or close threw.
			out = null;
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (Exception e)
				{

				}
				;
			}
		}
	}

	/**
	 * リソースIDを取得する
	 * 
	 * @param context
	 *            コンテキスト
	 * @param fname
	 *            ファイル名
	 */
	public static int getDrawableIdFromActivity(Context context, String fname)
			throws ClassNotFoundException, IllegalAccessException,
			NoSuchFieldException
	{
		// Builds "<package>.R$drawable", loads that nested class with the context's class loader,
		// and reads the static int field named fname; for package "a.b" and fname "icon" that is
		// field icon of a.b.R$drawable.
		int id = 0;

		try
		{
			String pakageName = context.getPackageName();
			String rClassStr = "R";
			// With an empty package name, the lookup uses the unqualified class name "R$drawable".
			if (!TextUtils.isEmpty(pakageName))
			{
				StringBuilder sb = new StringBuilder();
				sb.append(pakageName);
				sb.append(".");
				sb.append(rClassStr);
				rClassStr = sb.toString();
			}
			ClassLoader clssloader = context.getClassLoader();
			StringBuilder sb = new StringBuilder();
			sb.append(rClassStr);
			sb.append("$drawable");
			Class<?> rDrawableClass = clssloader.loadClass(sb.toString());
			Field f = rDrawableClass.getField(fname);
			// getInt(null) reads a static field; an unknown name throws NoSuchFieldException,
			// which the caller receives unchanged.
			id = f.getInt(null);
		}
		catch (ClassNotFoundException e)
		{
			throw e;
		}
		catch (IllegalArgumentException e)
		{
			throw e;
		}
		catch (SecurityException e)
		{
			throw e;
		}
		catch (IllegalAccessException e)
		{
			throw e;
		}
		catch (NoSuchFieldException e)
		{
			throw e;
		}

		return id;
	}

	/**
	 * Bitmapを取得する
	 * 
	 * @param pContext
	 *            コンテキスト
	 * @param pFname
	 *            ファイル名
	 */
	public static Bitmap getBitmapFromActivity(Context pContext, String pFname)
			throws ClassNotFoundException, IllegalAccessException,
			NoSuchFieldException
	{
		int id = 0;
		Bitmap bmp = null;
		try
		{
			// Any reflection failure propagates before decoding starts; getBitmap can still return
			// null for a resource that does not decode.
			id = getDrawableIdFromActivity(pContext, pFname);
			bmp = getBitmap(pContext, id);
		}
		catch (ClassNotFoundException e)
		{
			throw e;
		}
		catch (IllegalArgumentException e)
		{
			throw e;
		}
		catch (SecurityException e)
		{
			throw e;
		}
		catch (IllegalAccessException e)
		{
			throw e;
		}
		catch (NoSuchFieldException e)
		{
			throw e;
		}
		return bmp;
	}
}
