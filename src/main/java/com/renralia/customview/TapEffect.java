/*
 * Plays an eight-frame tap effect centred on the last touch point, scaled to the view's width.
 * onTouchEvent records the point on move or release and calls tapAnimation, which turns the effect
 * on, computes the scale and starts a fade-out animation. onDraw draws the current frame and
 * invalidates itself to step through the frames. The effect ends after the last frame or when
 * onAnimationEnd fires, whichever comes first.
 */
package com.renralia.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.renralia.g.tokso.en.R;

/**
 * マップのタップ時の画像エフェクト
 */
public class TapEffect extends View implements Animation.AnimationListener{
	//固定値
	// ウィンドウのｘ座標サイズ
	private static final float BASE_WINDOW_X_PIXEL = 960f;
	// 画像のスケールベース
	private static final float BASE_EFFECT_IMG_SCALE = 1.3f;
	// 何フレームに一度画像を変更するか
	private static final int DRAW_CNT_PER_FRAME = 1;

	private int touchX = 0;
	private int touchY = 0;
	private Paint paint;
	private float effectImgScale;		//エフェクト画像の表示拡大率 UIアスペクトから求める
	/**
	 * 1 while the effect shows; set by tapAnimation and cleared after the last frame or at
	 * animation end.
	 */
	private int visible_flag = 0;		//エフェクト表示フラグ
	/**
	 * The counter is 0 only on the first pass, so frame 0 is drawn twice and each later frame
	 * once.
	 */
	private int	onDrawCnt = 0;			//エフェクト画像を切り替えるタイミングの制御に使う
	private int effectImgNum = 0;		//何番目のエフェクトを見せるか　0-7

	private Resources res = getContext().getResources();
	//8枚の画像を用意する
	private Bitmap[] bitmapTapEffectImgs = {
		    BitmapFactory.decodeResource(res, R.drawable.tap_effect_01),
		    BitmapFactory.decodeResource(res, R.drawable.tap_effect_02),
		    BitmapFactory.decodeResource(res, R.drawable.tap_effect_03),
		    BitmapFactory.decodeResource(res, R.drawable.tap_effect_04),
		    BitmapFactory.decodeResource(res, R.drawable.tap_effect_05),
		    BitmapFactory.decodeResource(res, R.drawable.tap_effect_06),
		    BitmapFactory.decodeResource(res, R.drawable.tap_effect_07),
		    BitmapFactory.decodeResource(res, R.drawable.tap_effect_08),
	};

	int viewSize;	//作成されたviewのx軸サイズを控える

	public TapEffect(Context context) {
		super(context);
		initialize();
	}
	public TapEffect(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		this.setVisibility(VISIBLE);
		paint = new Paint();
	}

    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
		paint.setFilterBitmap(true);
		// 透過処理
		if(visible_flag == 1){
			paint.setAlpha(255);

			drawImage(canvas,bitmapTapEffectImgs[effectImgNum],touchX,touchY,effectImgScale);

			// After the first pass the counter is always 1 here, so the frame steps every pass;
			// after frame 7 the index reaches 8 and the effect turns off.
			if(onDrawCnt == DRAW_CNT_PER_FRAME){
				onDrawCnt = 0;
				//最終フレームまでいったらエフェクトを見せないようにする
				effectImgNum++ ;
				if(effectImgNum >= bitmapTapEffectImgs.length){
					effectImgNum = 0;
					visible_flag = 0;
				}
			}
			onDrawCnt++;
			// Requests another pass so frames advance without further touches, until visible_flag
			// is 0.
			invalidate();
		}else{
			// The pass after the effect ends resets the counters so the next tap starts at frame
			// 0.
			paint.setAlpha(0);
			onDrawCnt = 0;
			effectImgNum = 0;
		}
    }

	/**
	 * 画像表示
	 * @param img
	 * @param x
	 * @param y
	 * @param scal
	 */
	private void drawImage(Canvas canvas,Bitmap img,int x, int y, float scal){
		int bitmapWidth = Math.round(img.getWidth() * scal);
		int bitmapHeigth = Math.round(img.getHeight() * scal);

		//画像の中心がタッチ座標にくるように座標をずらす
		int imgScalePosX = (x - (bitmapWidth/2));
		int imgScalePosY = (y - (bitmapHeigth/2));
		Rect imgrect = new Rect(0,0, img.getWidth(), img.getHeight());
		Rect dest = new Rect(imgScalePosX, imgScalePosY, imgScalePosX + bitmapWidth, imgScalePosY + bitmapHeigth);
		canvas.drawBitmap(img, imgrect, dest, paint);
	}

     @Override
     public boolean onTouchEvent(MotionEvent event) {

         final int action = event.getAction();

         switch (action) {
         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_MOVE: { //タップされたときと、その位置が移動したとき
        	 if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_MOVE){
        		 touchX = (int)event.getX();
        		 touchY = (int)event.getY();
        		 tapAnimation();
              }
        	 break;
         }
         }
         // Returning true for every event, down included, keeps later move and up events coming to
         // this view.
         return true;
    }

     /**
      * タップ時のアニメーション処理
      * タップされたときに事前に作っておいたエフェクトを再生する
      */
     private void tapAnimation() {
         visible_flag = 1;

    	 //この時点でviewは完成しているのでviewSize(ｘ軸サイズ）がとれる
    	 //この値を元に画像拡大率を計算する
    	 viewSize = this.getWidth();
    	 // Scales against a 960-pixel base width, in float arithmetic: a 1080-pixel view gives
    	 // 1080 / 960 × 1.3 ≈ 1.46.
    	 effectImgScale = (viewSize/BASE_WINDOW_X_PIXEL)*BASE_EFFECT_IMG_SCALE;

    	 invalidate();

    	 //エフェクトを薄くして消す
         Animation tap_effect_fade_out = AnimationUtils.loadAnimation(getContext(),R.anim.tap_effect_fade_out);
         tap_effect_fade_out.setAnimationListener(this);
         this.startAnimation(tap_effect_fade_out);

     }

     @Override
     public void onAnimationStart(Animation animation) {

     }
     @Override
     public void onAnimationRepeat(Animation animation) {

     }
     /**
      * Ends the effect even if frames remain; the invalidate lets onDraw reset the counters.
      */
     @Override
     public void onAnimationEnd(Animation animation) {
    	 //アニメーション終了時にエフェクト画像を非表示に切り替える
    	 visible_flag = 0;
    	 invalidate();
     }
}
