/*
 * Draws a set of character bitmaps spaced evenly around a circle whose centre sits on the top edge
 * of a translucent surface. Whichever character lies lowest on screen is drawn enlarged under a
 * cursor image. A horizontal drag turns the ring, and release snaps it to the lowest character and
 * reports a changed choice to the listener. Callers must set the position scale, the bitmap list
 * and the position lists before the surface is created, because surfaceCreated and doDraw read
 * them. surfaceChanged starts a drawing task that redraws while a touch is in progress, sharing
 * the ring angle and the position lists with the touch listener.
 */
package com.renralia.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.function.FuncSendError;
import com.renralia.g.tokso.en.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * マップ画面でのキャラ選択リングタッチイベントView
 *
 */
public class RoadMapRingView
extends SurfaceView
implements SurfaceHolder.Callback, Runnable {
	// お気に入りキャラ未設定
	private static final int UNDEFINED_FAVORITE_CHARA = -1;

	// デフォルト値
	private static final int DEFALT_RADIUS = 128;
	// キャラ表示倍率
	private static final float BASE_CHARA_SCALE = 0.74f;
	// キャラ最大数
	private static final int CHARA_MAX = 15;
	// 描画間隔(ms)
	private static final long INTERVAL_PERIOD = (50 / 3);
	// 現在選択キャラ選択倍率
	private static final float SELECTED_CHARA_SCALE = 1.50f;

	// キャラ画像の中心オフセット
	private int charaX = 0;
	private int charaY = 0;
	/**
	 * Highest index of the bitmap list, set in surfaceCreated; the drag clamp uses it as the
	 * number of unit steps between the first and last character.
	 */
	private int charaSize = 0;
	// 位置調整用：縮小
	private float charaScale;
	// 位置調整用：リング上表示キャラの選択拡大倍率
	private float selectedCharaSizeScale = 0.0f;

	// 位置調整用：リング画像位置サイズ
	private int ringX = 0;
	private int ringY = 0;
	// 位置調整用：リング位置倍率
	private float positionScale;

	/**
	 * Runs this view's run() on one background thread; it is created in surfaceChanged and shut
	 * down in surfaceDestroyed.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	private Context context = null;
	private SurfaceHolder holder = null;
	/**
	 * Volatile because the touch listener and surface callbacks write these flags on the UI thread
	 * while run() reads them on the drawing thread.
	 */
	private volatile boolean isAttached = true;
	/**
	 * Set on touch down and cleared after touch up, so the drawing loop only redraws while a
	 * finger is on the ring.
	 */
	private volatile boolean drawFlag = false;
	/**
	 * Holds the canvas locked by doDraw; drawImage draws onto this field, so it only works between
	 * lockCanvas and unlockCanvasAndPost.
	 */
	private Canvas canvas = null;
	private Paint paint = null;

	// リングメニュー回転用変数
	private int	ringmenuRadius = 0;
	private int	ringmenuPositionX = 0;
	private	int ringmenuPositionY = 0;
	private int	touchDrugOffsetX = 0;
	private int	touchDrugDiffX = 0;
	/**
	 * Angle between neighbouring characters, fixed at 2π/15 (24 degrees) by CHARA_MAX whatever the
	 * number of bitmaps.
	 */
	private double unitAngle = 0.0;
	/**
	 * Angle in radians of character 0; character i is drawn at this value minus i unit angles, so
	 * π/2 plus i units puts character i at the bottom of the circle.
	 */
	private double ringmenuAngle;

	// 現在選択中キャラ
	private int selectedCharaIdIndex = 0;
	// リング最下位表示キャラ
	private int bottomCharaIndex = 0;

	// お気に入りキャラ
	private int favoriteCharaIndex = UNDEFINED_FAVORITE_CHARA;

	private RoadMapListenerInterface mListener = null;

	// リング上の表示キャラ画像一覧
	private List<Bitmap> bitmapRingCharacterArray = null;
	/**
	 * Screen centre of each character from the last doDraw; touch up reads the Y list, and both
	 * lists need at least as many entries as bitmaps because doDraw uses set(i).
	 */
	private List<Integer> bitmapPositionXCharacterArray = null;
	private List<Integer> bitmapPositionYCharacterArray = null;
	// リング画像
	private Bitmap	bitmapRingMenuCursor = ApiBitmapByte.getBitmap
											(getContext(), R.drawable.button_map_charaselect_00);
	// お気に入りマーク
	private Bitmap bitmapFavorite = ApiBitmapByte.getBitmap
			(getContext(), R.drawable.object_map_favorite);

	public RoadMapRingView(Context context){
		super(context);
		initialize(context);
	}

	public RoadMapRingView(Context context, AttributeSet attrs){
		super(context, attrs);
		// Skips surface setup in the layout editor preview.
		if(!isInEditMode()){
			initialize(context);
		}
	}

	/**
	 * 初期化
	 * @param context
	 */
	private void initialize(Context context) {
		this.context = context;
		holder = this.getHolder();
		holder.setFormat(PixelFormat.TRANSLUCENT);
		holder.addCallback(this);
		setZOrderOnTop(true);
		setOnTouchListener(createTouchListener());
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		logD("Ring surfaceCreated:");

		// Derived sizes are computed only while still zero, so they survive the surface being
		// destroyed and created again; if positionScale was never set, radius and scales come out
		// as zero.
		if(0 == ringmenuRadius){
			ringmenuRadius = Math.round(DEFALT_RADIUS * getPositionScale());
		}

		// 座標カウント用
		charaSize = bitmapRingCharacterArray.size() - 1;

		// 位置調整用倍率
		charaScale = BASE_CHARA_SCALE * getPositionScale();
		// Every non-bottom character is offset by half the size of bitmap 0, so all are centred as
		// if they had its size; the halving is integer division before scaling.
		if(0 == charaX){
			charaX = Math.round((bitmapRingCharacterArray.get(0).getWidth() / 2) * charaScale);
		}
		if(0 == charaY) {
			charaY = Math.round((bitmapRingCharacterArray.get(0).getHeight() / 2) * charaScale);
		}

		// 位置調整用：選択中アイコン拡大
		if(0.0f == selectedCharaSizeScale){
			selectedCharaSizeScale = SELECTED_CHARA_SCALE * charaScale;
		}

		// 位置調整用動的初期値：リングメニュー位置
		if(0 == ringmenuPositionX){
			ringmenuPositionX = getWidth() / 2;
		}
		// The ring centre is always on the top edge, so only the lower half of the circle falls
		// inside the view.
		ringmenuPositionY = 0;

		// 位置調整用：リング画像位置
		if(0 == ringX){
			// Centres the cursor image on the bottom point of the circle, where the selected
			// character is drawn.
			ringX = ringmenuPositionX - Math.round((bitmapRingMenuCursor.getWidth() / 2) * selectedCharaSizeScale);
		}
		if(0 == ringY){
			ringY = ringmenuPositionY + ringmenuRadius - Math.round((bitmapRingMenuCursor.getHeight() / 2) * selectedCharaSizeScale);
		}

		// キャラクター表示するラジアン
		if(0 == unitAngle){
			unitAngle = 2 * Math.PI / CHARA_MAX;
		}

		canvas = new Canvas();
		paint = new Paint();
		paint.setFilterBitmap(true);

		this.holder = holder;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		logD("Ring surfaceChanged:");
		// A surface that changes again without being destroyed first ends the drawing thread
		// started for it before, so only one thread draws.
		if(null != scheduledExecutorService && !scheduledExecutorService.isShutdown()){
			surfaceDestroyed(holder);
		}
		// Rotates the ring so the selected character sits at the bottom; index 2 gives π/2 + 2 ×
		// 2π/15, about 2.41 rad.
		ringmenuAngle = (0.5 * Math.PI) + (unitAngle * getSelectedCharaIdIndex());

		if(UNDEFINED_FAVORITE_CHARA != ApiPreferences.loadFavoriteCharId(context.getApplicationContext())){
			// A stored favourite other than -1 becomes a list index by subtracting one; with -1
			// stored the index keeps its previous value.
			setFavoriteCharaIndex(ApiPreferences.loadFavoriteCharId(context.getApplicationContext()) - 1);
		}

		isAttached = true;

		// Draws once at once so the ring appears before the scheduled task's first pass after 100
		// ms.
		doDraw(holder);

		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// run() loops until isAttached turns false, so this first execution keeps the thread busy,
		// and the 16 ms period (50 / 3 in integer arithmetic) applies only after it returns.
		scheduledExecutorService.scheduleAtFixedRate(this, 100, INTERVAL_PERIOD, TimeUnit.MILLISECONDS);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		logD("Ring surfaceDestroyed:");
		// Cleared before shutdown so the loop in run() exits and the executor can finish within
		// the 5-second wait; otherwise shutdownNow interrupts it.
		isAttached = false;

		scheduledExecutorService.shutdown();
		try {
			if(!scheduledExecutorService.awaitTermination(5000, TimeUnit.MILLISECONDS)){
				scheduledExecutorService.shutdownNow();
			}
		}catch (InterruptedException e) {
			FuncSendError.writeLog(context, e);
			scheduledExecutorService.shutdownNow();
		}
	}

	@Override
	public void run() {
		while(isAttached){
			if(drawFlag) {
				doDraw(holder);
			}
		}
	}

    /**
     * タッチ
     * @return タッチリスナー
     */
	private View.OnTouchListener createTouchListener(){
		return new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = true;
				// Raw screen X keeps the drag distance in screen pixels.
				int	touchPointX = (int)event.getRawX();

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					drawFlag = true;

					touchDrugOffsetX = touchPointX;
					touchDrugDiffX = 0;
					break;

				case MotionEvent.ACTION_MOVE:
					// Positive when the finger moves left; each pixel turns the ring half a
					// degree, so a 20-pixel move left adds 10 degrees (about 0.175 rad) and the
					// ring follows the finger.
					touchDrugDiffX = touchDrugOffsetX - touchPointX;
					logD("touchDrugDiffX:", touchDrugDiffX);

					ringmenuAngle += (touchDrugDiffX * (Math.PI / 180.0)) / 2.0;
					logD("ringmenuAngle:", ringmenuAngle);
					logD("unitAngle:", unitAngle);

					// With fewer than 16 bitmaps the angle is held between π/2 and π/2 + charaSize
					// units, making the first and last characters the ends of the turn; 5 bitmaps
					// give an upper limit of 90 + 4 × 24 = 186 degrees.
					if(CHARA_MAX > charaSize) {
						if(ringmenuAngle > ((0.5f * Math.PI) + (unitAngle * charaSize))) {
							ringmenuAngle = (0.5f * Math.PI) + (unitAngle * charaSize);
						}
						if(ringmenuAngle < (0.5f * Math.PI)) {
							ringmenuAngle = (0.5f * Math.PI);
						}
					}

					// Moving the reference point to the current X makes each move event apply only
					// the distance since the previous one.
					touchDrugOffsetX = touchPointX;
					break;

				case MotionEvent.ACTION_UP:
					int drawPositionY;
					int selectedCharaIdIndexTmp = 0;
					// Picks the largest Y from the last doDraw, the character nearest the bottom;
					// on a tie the lower index wins because only a strictly larger Y replaces it.
					int drawPositionY_max = -9999999;
					final int LIST_SIZE = bitmapRingCharacterArray.size();
					for(int i = 0; i < LIST_SIZE; i++){
						drawPositionY = bitmapPositionYCharacterArray.get(i);

						logD(i, " :drawPositionY:", drawPositionY);

						if(drawPositionY > drawPositionY_max){
							drawPositionY_max = drawPositionY;
							selectedCharaIdIndexTmp = i;
						}
					}

					ringmenuAngle = (0.5f * Math.PI) + (unitAngle * selectedCharaIdIndexTmp);
					touchDrugOffsetX = touchPointX;
					touchDrugDiffX = 0;

					// キャラ選択情報重複チェック
					if(null != mListener){
						// The index is stored and the listener told only when a listener is set
						// and the choice differs, so releasing on the same character sends
						// nothing.
						if(getSelectedCharaIdIndex() != selectedCharaIdIndexTmp){
							setSelectedCharaIdIndex(selectedCharaIdIndexTmp);
							mListener.onRingMenuChanged(getSelectedCharaIdIndex());
						}
					}

					// Draws the snapped ring here because the drawing loop stops redrawing once
					// drawFlag is cleared.
					doDraw(holder);

					// 描画停止
					drawFlag = false;
					break;
				}

				return ret;

			}
		};
	}

	/**
	 * 描画
	 * @param holder
	 */
	private void doDraw(SurfaceHolder holder){
		// lockCanvas gives null while the surface is not ready, and then nothing is drawn or
		// posted.
		canvas = holder.lockCanvas();

		if(null != canvas) {
			int drawPositionX;
			int drawPositionY;

			// Clears every pixel to transparent so the previous frame does not remain on the
			// translucent surface.
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);

			if(!bitmapRingCharacterArray.isEmpty()){
				final int BMP_LIST_SIZE = bitmapRingCharacterArray.size();
				// 表示位置計算
				for(int i = 0; i < BMP_LIST_SIZE; i++){
					// Screen Y grows downward, so angle π/2 is the bottom of the circle: radius
					// 100 and centre (240, 0) give (240, 100).
					double angle = ringmenuAngle - (unitAngle * i);
					drawPositionX = (int)(ringmenuPositionX + (ringmenuRadius * Math.cos(angle)));
					drawPositionY = (int)(ringmenuPositionY + (ringmenuRadius * Math.sin(angle)));
					bitmapPositionXCharacterArray.set(i, Integer.valueOf(drawPositionX));
					bitmapPositionYCharacterArray.set(i, Integer.valueOf(drawPositionY));
				}

				// 最下位Y座標取得
				int bottomY_max = -9999999;
				final int POS_Y_SIZE = bitmapRingCharacterArray.size();
				for(int i = 0; i < POS_Y_SIZE; i++){
					if(bitmapPositionYCharacterArray.get(i) > bottomY_max){
						bottomCharaIndex = i;
						bottomY_max = bitmapPositionYCharacterArray.get(i);
					}
				}

				// 最下位以外を表示
				final int PICK_SIZE = bitmapRingCharacterArray.size();
				// Characters other than the lowest are drawn first, each with the favourite mark
				// if it is the favourite, so the enlarged bottom character and cursor cover them.
				for(int i = 0; i < PICK_SIZE; i++){
					if(i != bottomCharaIndex){
						drawImage(bitmapRingCharacterArray.get(i),
								bitmapPositionXCharacterArray.get(i).intValue() - charaX,
								bitmapPositionYCharacterArray.get(i).intValue() - charaY, charaScale);

						// お気に入り画像表示
						if(i == getFavoriteCharaIndex()){
							drawImage(bitmapFavorite,
									bitmapPositionXCharacterArray.get(i).intValue() - charaX,
									bitmapPositionYCharacterArray.get(i).intValue() - charaY, charaScale);
						}
					}
				}

				// 最下位画像表示
				Bitmap bottomCharImg = bitmapRingCharacterArray.get(bottomCharaIndex);
				// The bottom character is centred on its own size at selectedCharaSizeScale, 1.5
				// times charaScale.
				drawImage(bottomCharImg
						,bitmapPositionXCharacterArray.get(bottomCharaIndex).intValue() - Math.round((bottomCharImg.getWidth() / 2) * selectedCharaSizeScale)
						,bitmapPositionYCharacterArray.get(bottomCharaIndex).intValue() - Math.round((bottomCharImg.getHeight() / 2) * selectedCharaSizeScale)
						,selectedCharaSizeScale);

				drawImage(bitmapRingMenuCursor, ringX, ringY, selectedCharaSizeScale);

				// お気に入り画像表示
				if(bottomCharaIndex == getFavoriteCharaIndex()){
					// The favourite mark goes over the cursor at the fixed bottom point, not at
					// the character's computed position.
					drawImage(bitmapFavorite
							,(ringmenuPositionX - (int)((bitmapFavorite.getWidth() / 2) * selectedCharaSizeScale))
							, ringmenuPositionY + ringmenuRadius - (int)((bitmapFavorite.getHeight() / 2) * selectedCharaSizeScale)
							, selectedCharaSizeScale);
				}
			}

			holder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * 画像表示
	 * @param img
	 * @param x
	 * @param y
	 * @param scal
	 */
	private void drawImage(Bitmap img,int x, int y, float scal){
		// x and y are the top-left corner and the whole bitmap is stretched to its size times
		// scal, so a 100-pixel-wide bitmap at 0.74 becomes 74 pixels wide.
		int imgx = Math.round(img.getWidth() * scal);
		int imgy = Math.round(img.getHeight() * scal);
		Rect imgrect = new Rect(0,0, img.getWidth(), img.getHeight());
		Rect dest = new Rect(x, y, x + imgx, y + imgy);
		canvas.drawBitmap(img, imgrect, dest, paint);
	}

	/**
	 * キャラ位置準備　ダミーデータを追加
	 */
	public void initPositionRingChara(){
		// Appends one zero entry to each existing position list so they keep pace with an added
		// bitmap.
		bitmapPositionXCharacterArray.add(Integer.valueOf(0));
		bitmapPositionYCharacterArray.add(Integer.valueOf(0));
	}

	/**
	 * キャラ位置準備　initSize数分のデータ枠を用意
	 * @param initSize
	 */
	public void initPositionRingChara(int initSize){
		// Replaces both lists with initSize zero entries; initSize must be at least the bitmap
		// count before anything draws.
		bitmapPositionXCharacterArray = new ArrayList<Integer>(initSize);
		bitmapPositionYCharacterArray = new ArrayList<Integer>(initSize);

		for(int i = 0; i < initSize; i++){
			bitmapPositionXCharacterArray.add(Integer.valueOf(0));
			bitmapPositionYCharacterArray.add(Integer.valueOf(0));
		}
	}

	/**
	 * キャラ一覧受領
	 * @param RingCharacterList
	 */
	public void setBitmapRingCharaList(List<Bitmap> RingCharacterList){
		// Keeps the caller's list, not a copy; it must hold at least one bitmap when the surface
		// is created, since bitmap 0 sets the offsets.
		bitmapRingCharacterArray = RingCharacterList;
	}
	/**
	 * 画像データ開放
	 */
	public void clearBitmapRingCharaList(){
		if(null != bitmapRingCharacterArray){
			// Clears the caller's list itself, then drops it; a new list must be set before the
			// view draws again.
			bitmapRingCharacterArray.clear();
			bitmapRingCharacterArray = null;
		}
	}
	
	/**
	 * 外部からの再描画
	 */
	public void favoriteImageDraw(){
		// Redraws once at the current angle, for example after setFavoriteCharaIndex.
		doDraw(holder);
	}

	/**
	 * リング選択キャラ取得
	 * @return
	 */
	public int getSelectedCharaIdIndex() {
		return selectedCharaIdIndex;
	}

	/**
	 * リング選択キャラ設定
	 * @param Index
	 */
	public void setSelectedCharaIdIndex(int Index) {
		this.selectedCharaIdIndex = Index;
	}

	/**
	 * キャラセレクタリスナー設定
	 * @param listener
	 */
    public void setListener(RoadMapListenerInterface listener) {
		this.mListener = listener;
	}
    /**
	 * キャラセレクタリスナー削除
	 */
	public void removeListener() {
		this.mListener = null;
	}

	/** デバッグ用ログ出力 */
	private void logD(Object ... values) {
	    if(ApiTraceLog.isDebuggable(getContext())) {
	    	StringBuilder sb = new StringBuilder();
	    	for(Object value: values) {
	    		sb.append(value);
	    	}
	        ApiTraceLog.LogD(getContext(), sb.toString());
	    }
	}

	/**
	 * お気に入り画像ID取得
	 * @return
	 */
	public int getFavoriteCharaIndex() {
		return favoriteCharaIndex;
	}

	/**
	 * お気に入り画像ID設定
	 * @param favoriteCharaIndex
	 */
	public void setFavoriteCharaIndex(int favoriteCharaIndex) {
		// -1 means no favourite, so no mark is drawn.
		this.favoriteCharaIndex = favoriteCharaIndex;
	}

	/**
	 * 位置調整用：リング位置倍率
	 * @return
	 */
	public float getPositionScale() {
		return positionScale;
	}

	/**
	 * 位置調整用：リング位置倍率
	 * @param positionScale
	 */
	public void setPositionScale(float positionScale) {
		this.positionScale = positionScale;
	}
}
