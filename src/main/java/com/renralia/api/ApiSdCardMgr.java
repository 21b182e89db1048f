/*
 * Writes a bitmap as a PNG into a fixed folder on external storage and registers it in the
 * MediaStore image table, so it appears in the gallery. The method checks that storage can be
 * used, copies the image into an ARGB_8888 bitmap, and clears any earlier file and media row at
 * the same path. It then encodes the image in memory and writes it only if free space is large
 * enough. It throws IllegalStateException when storage cannot be used or has too little space.
 */
package com.renralia.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.provider.MediaStore;

import com.renralia.g.define.define;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SDカードに関するクラス
 */
public class ApiSdCardMgr {

	private static final String IMG_MIME_TYPE = "image/png";                 //画像の形式

	private static final String IMG_FOLDER_PATH = "/voltage";                //画像保存先のベースフォルダ

	private static final String IMG_FOLDER_NAME = "/" + define.CONTENTS_NAME;


	/**
	 * SDカードへ保存
	 * @param c コンテキスト
	 * @param bitmap イメージデータ
	 * @param name ファイル名
	 * @param extension 拡張子
	 * @throws IOException 例外
	 * @throws IllegalStateException 例外
	 */
	public static void saveSdCard(Context c, Bitmap bitmap, String name, String extension ) throws IOException, IllegalStateException{

		// 外部ストレージがマウントされていない場合
		if( !ApiMemoryCheck.canUseExternalMemory() ){
			throw new IllegalStateException();
		}

		// Copying onto a new ARGB_8888 bitmap gives the saved PNG that pixel format, whatever
		// config the source bitmap has.
		Bitmap b = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(b);
		Paint mTextPaint = new Paint();


		mTextPaint.setTextSize(30);
		mTextPaint.setAntiAlias(false);
		mTextPaint.setColor(Color.WHITE);

		canvas.drawBitmap(bitmap,0,0,null);


		File file;

		/**
		 * 外部ストレージのルート
		 */
		File dir = new File(Environment.getExternalStorageDirectory(),"");

		/**
		 * ベースになるフォルダを作成
		 */
		File dir_top = new File(dir.getPath() + IMG_FOLDER_PATH, "");
		// mkdir creates one level only, so the base folder is made before the content folder
		// inside it; a folder that already exists is left as it is.
		dir_top.mkdir();

		/**
		 * コンテンツ毎に作成したフォルダーの配下に置く
		 */
		StringBuffer FolderPath = new StringBuffer();
		FolderPath.append(dir.getPath());
		FolderPath.append(IMG_FOLDER_PATH);
		FolderPath.append(IMG_FOLDER_NAME);

		File ImgFolder = new File(FolderPath.toString(),"");
		ImgFolder.mkdir();


		// extension is appended exactly as given, so it must include the dot; for example, "img"
		// and ".png" give img.png.
		file = new File(FolderPath.toString(), name + extension);


		file.delete();

		// 既存の同一パスのメディア登録を削除
		ContentResolver resolver = c.getContentResolver();
		String where = MediaStore.Images.Media.DATA + " = ?";

		// Deleting the old row matched by its DATA path prevents a re-save from leaving two
		// gallery entries for one file.
		resolver.delete( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[] { file.getPath() } );


		FileOutputStream fileoutput = null;
		try {
			// If createNewFile returns false, nothing is written and the method returns without an
			// error.
			if (file.createNewFile()) {
				fileoutput = new FileOutputStream(file);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				// PNG is lossless, so the quality argument 0 is ignored.
				b.compress(Bitmap.CompressFormat.PNG, 0, bos);
				byte[] bt = bos.toByteArray();

				long emptySize = ApiMemoryCheck.getExteranlMemoryAvailableSize();

				// The exact size is known only after encoding into memory, and this throws before
				// any byte reaches the file; the empty new file is removed.
				if (emptySize < bt.length) {
					bos.close();
					fileoutput.close();
					file.delete();
					throw new IllegalStateException();
				}

				fileoutput.write(bt);
				fileoutput.flush();
				fileoutput.close();

				// ギャラリーに登録
				resolver = c.getContentResolver();
				// The capacity matches the seven columns put below.
				ContentValues values = new ContentValues( 7 );
				values.put( MediaStore.Images.Media.TITLE, name );
				values.put( MediaStore.Images.Media.DISPLAY_NAME, name + extension );
				values.put( MediaStore.Images.Media.DATE_TAKEN, Long.valueOf( System.currentTimeMillis() ) );
				values.put( MediaStore.Images.Media.MIME_TYPE, IMG_MIME_TYPE );
				values.put( MediaStore.Images.ImageColumns.ORIENTATION, Integer.valueOf(0) );
				values.put( MediaStore.MediaColumns.DATA, file.getPath() );
				values.put( MediaStore.MediaColumns.SIZE, Long.valueOf( file.length() ) );

				resolver.insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
			}
		} catch (Throwable e) {
			throw e;
		} finally {
			// Closing a FileOutputStream that is already closed has no further effect, so this
			// also runs without harm after the close above.
			if (fileoutput != null) {
				fileoutput.close();
			}
		}
	}
}
