package com.renralia.function;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.util.ApiUtility;

import java.io.IOException;

public class FuncCampaign {
	/**
	 * Key for this feature's on/off flag in FuncPreferences.
	 */
	protected static final String NAME = "CAMPAIGN";
	
	private static String buttonFileName = "button_campaign";
	
	private static Bitmap campaignBitmap = null;
	private static Context context = null;
	   
    /**
    * メインイメージ初期化処理
    * @param _context コンテキスト
    * @param imgBtn キャンペーンボタン
    * @param onClickListener クリックイベント
    * @param onTouchListener タッチイベント
    * 
    */
    public static void createButton(final Context _context, final ImageButton imgBtn, View.OnClickListener onClickListener, View.OnTouchListener onTouchListener){
    	
    	// The static context is replaced on every call.
    	context = _context;
    	byte[] imgData = null;
		if (isProvide(context)) {

	        try{
	            if (buttonFileName != null) {
	            	// Image data from a file is tried first; the resource of the same name is the
	            	// fallback.
	            	imgData = ApiBitmapByte.loadFileData(context, buttonFileName);
	            }
	        }catch (IOException e){
				// ファイルからイメージ取得失敗
	        	FuncSendError.writeLog(context, e);
			}
	        
	        // A null buttonFileName skips both lookups and disables the feature.
	        if(imgData == null){
	            //ファイルからイメージを取得できなかった場合
	        	if( buttonFileName == null ){
		            //ファイル名が存在しない場合、機能を無効にし処理を終了する。
		        	setCannotProvide(context, imgBtn);
		        	return;
	        	}
	        	
	        	try {
	        		//リソースファイルからイメージを取得。
	        		campaignBitmap = ApiBitmapByte.getBitmapFromActivity(context, buttonFileName);
				} catch(ClassNotFoundException e) {
					// リソースファイル存在しない
				} catch(IllegalAccessException e) {
					// リソースファイルがnull
				} catch(NoSuchFieldException e) {
					// リソースIDが見つからない
				}
	            
	            if( campaignBitmap == null){
		            //リソースファイルからイメージを取得できなかった場合、機能を無効にし処理を終了する。
		        	setCannotProvide(context, imgBtn);
		        	return;
	            }
	        }else{
	            //ファイルからイメージを取得できた場合
	        	campaignBitmap = ApiBitmapByte.getBitmapFromByte(imgData);
	        	// Data that does not decode disables the feature, as a missing resource does.
	        	if( campaignBitmap == null){
	        		setCannotProvide(context, imgBtn);
	        		return;
	        	}
	        }
	
	       // Reached only when campaignBitmap is non-null.
	       imgBtn.setImageBitmap(campaignBitmap);
	       //ここでボタンを表示させる
	       imgBtn.setVisibility(View.VISIBLE);
	
	       imgBtn.setOnClickListener(onClickListener);
	       imgBtn.setOnTouchListener(onTouchListener);
		} else {
			// setCannotProvide saves the flag as off, so the button stays hidden on later calls
			// until the flag is saved as on again.
			setCannotProvide(context, imgBtn);
		}
    }
    
	/*
	 * タッチアクション
	 * @param v　インスタンス
	 * @param event アクション
	 */
	public static void touchAction(View v, MotionEvent event) {
		// Does nothing before createButton has set a bitmap or after finish has cleared it.
		if (campaignBitmap != null) {
            // Press shows the image from ApiCreateWiget.getOnButton; release restores the normal
            // image.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
            	 ((ImageButton) v).setImageBitmap(ApiCreateWiget.getOnButton(campaignBitmap));
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
            	 ((ImageButton) v).setImageBitmap(campaignBitmap);
            }
		}
	}
	
	public static void finish(){
		ApiUtility.cleanupBitmap(campaignBitmap);
		// Cleared so touchAction stops using the bitmap once it has been cleaned up, and the
		// context so that no screen is kept alive.
		campaignBitmap = null;
		context = null;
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
	
	/**
	 * ボタンファイル名を返す
	 * @return ボタンファイル名
	 */
	public static String getFileName(){
		return buttonFileName;
    }
	
	/**
	 * ボタンファイル名をセットする
	 * @param _fileName ボタンファイル名
	 */
	public static void setFileName(String _fileName){
		buttonFileName = _fileName;
    }
	
	   /**
     * 機能無効処理
     */
    private static void setCannotProvide(Context context, ImageButton imgBtn){
        //非表示にして
        imgBtn.setVisibility(View.INVISIBLE);
    	ApiUtility.cleanupView(imgBtn);
        // This disable is saved to preferences, not just applied to this screen.
        setProvide(context, false);
    }
}
