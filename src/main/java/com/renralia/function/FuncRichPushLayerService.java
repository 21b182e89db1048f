/*
 * Shows push content in a full-screen overlay window that a Service adds through WindowManager.
 * onStart takes the header, body and image name from the intent, saves them with FuncPreferences
 * and builds the overlay once per run, guarded by isInit. createLayout reads the content back from
 * preferences, which lets a configuration change rebuild the view with the matching layout. The
 * start button stops the service and opens ViewStart, while the close button only stops it;
 * onDestroy removes the overlay and clears the saved content.
 */
package com.renralia.function;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiTraceLog;
import com.renralia.g.tokso.en.R;
import com.renralia.g.tokso.en.ViewStart;

public class FuncRichPushLayerService extends Service {
	
	/**
	 * Current overlay root, removed from the WindowManager by createLayout before a rebuild and by
	 * onDestroy.
	 */
	private View view = null;
	
	/**
	 * Font sizes used only when the chosen display side is exactly 480 pixels.
	 */
	private static final int DEF_TEXT_HEADER_SIZE = 16;
	private static final int DEF_TEXT_BODY_SIZE = 12;
	
	/**
	 * True from the first complete push until onDestroy; further starts in that time do not
	 * rebuild the overlay.
	 */
	private boolean isInit = false;
	

	/**
	 * リッチプッシュの内容を一旦内部に保存して後続の処理を走らせる。
	 */
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		ApiTraceLog.LogD(getApplicationContext(), "FuncRichPushLayerService -- start. rich push started:"+isInit);
		// A sticky restart by the system passes no intent, so there is nothing to show.
		if(intent == null) {
			return;
		}
		String notificationContents = intent.getStringExtra("message");
		String bodyMessage = intent.getStringExtra("body_message");
		String imgName = intent.getStringExtra("img_name");

		// A push is shown only when all three extras are non-null and non-empty; otherwise only a
		// log line is written.
		if(notificationContents != null && !"".equals(notificationContents) &&
				bodyMessage != null && !"".equals(bodyMessage) &&
						imgName != null && !"".equals(imgName)) {
			if(!isInit){
				isInit = true;
				FuncPreferences.savePushMessage(getApplicationContext(), notificationContents);
				FuncPreferences.savePushMessageBody(getApplicationContext(), bodyMessage);
				FuncPreferences.savePushImage(getApplicationContext(), imgName);
		
				createLayout();

				ApiTraceLog.LogD(getApplicationContext(), "FuncRichPushLayerService -- end.");
			}
		} else {
			ApiTraceLog.LogD(getApplicationContext(), "FuncRichPushLayerService -- required not found. end.");
		}
	}
	
	/**
	 * リッチプッシュを停止したり、View処理が終わったタイミングで読み込むプッシュ情報を破棄する。
	 */
	public void onDestroy() {
		ApiTraceLog.LogD(getApplicationContext(), "FuncRichPushLayerService -- onDestroy.");
		super.onDestroy();
		
		isInit = false;
		
		// The three saved strings go back to "", the same as never saved.
		destroyPushInfo();

		if(view != null)
			((WindowManager)getSystemService(WINDOW_SERVICE)).removeView(view);
	}
	
	/**
	 * 画面の向きを変更した場合、　再度HUDレイアウトの初期化とリッチプッシュの読み込みを行う
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ApiTraceLog.LogD(getApplicationContext(), "FuncRichPushLayerService -- change screen config start.");
		switch (getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			ApiTraceLog.LogD(getApplicationContext(), "FuncRichPushLayerService -- Screen: portrait.");
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			ApiTraceLog.LogD(getApplicationContext(), "FuncRichPushLayerService -- Screen: landscape.");
			break;
		}
		
		// Rebuilt from the stored content, only while a push is shown. createLayout detaches the
		// old view first, so only one overlay stays on screen.
		if(isInit)
			createLayout();
		ApiTraceLog.LogD(getApplicationContext(), "FuncRichPushLayerService -- change screen config end.");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * レイアウトを作成する。
	 */
	private void createLayout(){
		if(view != null)
			((WindowManager)getSystemService(WINDOW_SERVICE)).removeView(view);
		
		final Context context = getApplicationContext();
		// The Handler binds to the calling thread's looper, the main thread for service callbacks,
		// and the button listeners post their work to it.
		final Handler mHandler = new Handler();
		
		FrameLayout frameLayout = new FrameLayout(this);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		Display disp = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
 		int disp_size_x = disp.getWidth();
 		int disp_size_y = disp.getHeight();
 		int text_size = disp_size_x;
 		
		// Any orientation other than landscape falls through the default label into the portrait
		// layout.
		switch (getResources().getConfiguration().orientation) {
		default:
		case Configuration.ORIENTATION_PORTRAIT:
			view = layoutInflater.inflate(R.layout.riched_push_information, null);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			view = layoutInflater.inflate(R.layout.riched_push_information_land, null);
			// In landscape the display height, not the width, drives the font scale.
			text_size = disp_size_y;
			break;
		}
 		

		int textHeaderSize = DEF_TEXT_HEADER_SIZE;
        int textBodySize = DEF_TEXT_BODY_SIZE;
 		// Example with 720: header (int)(13.75 + 4.536) = 18, body 9 + round(3.1 + 1.5) = 14; at
 		// exactly 480 the formula would give 16 and 13, but the defaults 16 and 12 are kept.
 		if(text_size != 480) {
 			
 			// 解像度ごとの補正
	        textHeaderSize = (int)(13.75 + (text_size * 0.0063));
	        // Math.round returns a long; the sum with 9.0 is a double and is truncated to int.
	        textBodySize = (int)(9.0 + (Math.round((3.1 + (text_size / 480.0)))));
 		}
		
		// Content comes from FuncPreferences, not the intent, so onConfigurationChanged can
		// rebuild without the original extras.
		setContent(context, textHeaderSize, textBodySize);

		ImageButton startButton = (ImageButton)view.findViewById(R.id.start_button);
		ImageButton stopButton = (ImageButton)view.findViewById(R.id.stop_button);
		
		startButton.setOnClickListener(craeteStartClickListener(mHandler, context, frameLayout));
		stopButton.setOnClickListener(createCloseClickListener(mHandler, context, frameLayout));
		
		Intent service = new Intent(context, FuncRichPushLayerService.class);
		// This sends the running service another onStart with no extras, which only logs the
		// "required not found" line.
		startService(service);

		// The window takes the display size read above; FLAG_NOT_FOCUSABLE leaves key input with
		// the app below, and FLAG_NOT_TOUCH_MODAL passes touches outside the window to the windows
		// behind it.
		WindowManager.LayoutParams params=new WindowManager.LayoutParams(					
		 disp_size_x,
		 disp_size_y,
		 WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
		 WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
		 PixelFormat.TRANSLUCENT
		);
		
		((WindowManager)getSystemService(WINDOW_SERVICE)).addView(view, params);
	}

	/**
	 * Viewにコンテンツを埋め込む。
	 * @param context : アクティビティのライフサイクル
	 * @param textHeaderSize : ヘッダーのフォントサイズ
	 * @param textBodySize : 本文のフォントサイズ
	 */
	private void setContent(Context context, int textHeaderSize, int textBodySize){
		String notificationContents = FuncPreferences.loadPushMessage(getApplicationContext());
		String bodyMessage = FuncPreferences.loadPushMessageBody(getApplicationContext());
		String imgName = FuncPreferences.loadPushImage(getApplicationContext());


        TextView text = (TextView)view.findViewById(R.id.header_text);
        text.setTextSize(textHeaderSize);
        text.setText( notificationContents );
        TextView bodyText = (TextView)view.findViewById(R.id.body_text);
        bodyText.setTextSize(textBodySize);
        bodyText.setText( bodyMessage );

        ImageView imgView = (ImageView)view.findViewById(R.id.push_image);
		
        try{
			// Only a thrown exception moves to the next source: the named drawable, then file
			// bytes saved under that name, then the app icon.
			imgView.setImageBitmap(ApiBitmapByte.getBitmapFromActivity(context, imgName));	// ActivityのDrawable
		}catch(Exception e){
			try{
				imgView.setImageBitmap(ApiBitmapByte.getBitmapFromByte(ApiBitmapByte.loadFileData(getApplicationContext(), imgName)));	// Fileのバイナリデータ
			}catch(Exception e1){
				imgView.setImageBitmap(ApiBitmapByte.getBitmap(context, R.drawable.icon_144));	// アイコン
			}
		}
	}

	/**
	 * サービスを終わらせてゲームを起動する
	 */
    private OnClickListener craeteStartClickListener(final Handler mHandler, final Context context, final FrameLayout frameLayout) {
    	return new OnClickListener() {
            @Override
            public void onClick(final View iv) {
                mHandler.post(new Runnable() {
                    public void run() {
                    	// stopService leads to onDestroy, which removes the overlay and clears the
                    	// saved content before ViewStart opens.
                    	stopService(new Intent(context, FuncRichPushLayerService.class));
        				frameLayout.setVisibility(View.GONE);
        				frameLayout.removeView(view);

        				Intent mStartMainIntent = new Intent(context.getApplicationContext(), ViewStart.class);
        				mStartMainIntent.putExtra("notification",true);
        				// NEW_TASK is needed to start an activity from a Service context;
        				// CLEAR_TOP closes any activities above an existing ViewStart in its task.
        				mStartMainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        				startActivity(mStartMainIntent);
                    }
                });
            }
        };
    }
	
	/**
	 * サービスを終わらせる
	 * @param mHandler : ハンドラ
	 * @param context : アクティビティのライフサイクル
	 * @param frameLayout : フレームレイアウト
	 * @return 終了ボタンが押下された時の処理
	 */
	private OnClickListener createCloseClickListener(final Handler mHandler, final Context context, final FrameLayout frameLayout) {
        return new OnClickListener() {
			@Override
            public void onClick(final View iv) {
            	mHandler.post(new Runnable() {
            		@Override
                    public void run() {
        				frameLayout.setVisibility(View.GONE);
            			frameLayout.removeView(view);
            			stopService(new Intent(context, FuncRichPushLayerService.class));
                	}
            	});
            }
        };
    }
	
	/**
	 * リッチプッシュの読み込んだ情報を破棄する。
	 */
	private void destroyPushInfo(){
    	// Writes "" rather than removing the keys, which the loads treat the same as an absent
    	// value.
    	FuncPreferences.savePushMessage(getApplicationContext(), "");
    	FuncPreferences.savePushMessageBody(getApplicationContext(), "");
    	FuncPreferences.savePushImage(getApplicationContext(), "");		
	}
}
