/*
 * Draws a horizontally scrollable strip of genre icons, with a centre frame and left and right
 * arrows, on a translucent SurfaceView kept above the window, and reports the chosen index to a
 * RoadMapListenerInterface. surfaceCreated derives and caches the layout from the bar size and the
 * scale factors, so setPositionXScale and setPositionYScale must be called first. surfaceChanged
 * centres the selected icon, draws once and starts a background loop that redraws while drawFlag
 * is set. The touch listener shifts drawStartPositionX during a drag; on release it picks an
 * index, steps the strip towards it and notifies the listener.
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
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiTraceLog;
import com.renralia.function.FuncSendError;
import com.renralia.g.tokso.en.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * マップ画面のジャンルバーViewクラス
 *
 */
public class RoadMapGenreBarView extends SurfaceView implements
        SurfaceHolder.Callback, Runnable, GestureDetector.OnGestureListener {

    /** 中央ジャンルアイコン倍率 */
    private static final float BASE_CENTER_GENRE_SCARE = 1.3f;
    /** アイコン横幅 */
    private static final int BASE_GENRE_IMAGE_WIDTH = 90;
    /** アイコン横倍率 */
    private static final float BASE_GENRE_X_SCALE = 1.0f;
    /** アイコン縦倍率 */
    private static final float BASE_GENRE_Y_SCALE = 1.0f;
    /** アイコン間隔 */
    private static final int BASE_GENRE_MARGIN = 130;
    /** アイコン上端位置の高さ比率 */
    private static final float BASE_GENRE_MARGIN_Y_SCALE = 0.22f;
    /** 中央アイコン上端位置の高さ比率 */
    private static final float BASE_CENTER_GENRE_MARGIN_Y_SCALE = 0.15f;
    /** フレームアイコン横倍率 */
    private static final float BASE_FRAME_X_SCALE = 1.2f;
    /** フレームアイコン縦倍率 */
    private static final float BASE_FRAME_Y_SCALE = 1.2f;
    /** フレームアイコン高さ */
    private static final float BASE_FRAME_MARGIN_Y_SCALE = 0.13f;
    /** 矢印アイコン横倍率 */
    private static final float BASE_ARROW_X_SCALE = 1.2f;
    /** 矢印アイコン縦倍率 */
    private static final float BASE_ARROW_Y_SCALE = 1.4f;
    /** 矢印アイコン高さ */
    private static final float BASE_ARROW_MARGIN_Y_SCALE = 0.17f;

    /** 演算処理完了待機時間 */
    private static final int COMPUTATION_TIME = 260 + 160;

    /** 移動量 マイナスすると逆方向になります。 */
    private static final int MOVEMENT = 8;

    /** タッチディレイ */
    private static final long TOUCH_DELAY = 700L;

    /** スケジュール実行間隔 */
    private static final long INTERVAL_PERIOD = 16L;

    /** Activity.SurfaceHolder */
    private SurfaceHolder holder;

    /** 描写フラグ */
    private volatile boolean drawFlag;

    /** アタッチ状態 */
    private volatile boolean isAttached;

    /** アイコン横幅 */
    private int genreImageWidth = 0;
    /** ジャンルバーのジャンルアイコン 左端x座標 */
    private int genreX = 0;
    /** ジャンルバーのジャンルアイコン 上端y座標 */
    private int genreY = 0;
    /** ジャンルバーのジャンルアイコン 倍率 */
    private float genreWidthScale = 0.0f;
    /** ジャンルバーのジャンルアイコン 倍率 */
    private float genreHeightScale = 0.0f;
    /** アイコン間隔 */
    private int genreMargin = 0;
    /** ジャンルバーのジャンルアイコン(表示中央) 左端x座標 */
    private int genreCenterX = 0;
    /** ジャンルバーのジャンルアイコン(表示中央) 上端y座標 */
    private int genreCenterY = 0;
    /** ジャンルバーのジャンルアイコン(表示中央) 倍率 */
    private float genreCenterWidthScale = 0.0f;
    /** ジャンルバーのジャンルアイコン(表示中央) 倍率 */
    private float genreCenterHeightScale = 0.0f;
    /** ジャンルバーのフレームアイコン 左端x座標 */
    private int frameX = 0;
    /** ジャンルバーのフレームアイコン 上端y座標 */
    private int frameY = 0;
    /** ジャンルバーのフレームアイコン 倍率 */
    private float frameWidthScale = 0.0f;
    /** ジャンルバーのフレームアイコン 倍率 */
    private float frameHeightScale = 0.0f;
    /** ジャンルバーの左矢印アイコン 左端x座標 */
    private int arrowLeftX = 0;
    /** ジャンルバーの右矢印アイコン 左端x座標 */
    private int arrowRightX = 0;
    /** ジャンルバーの矢印アイコン 上端y座標 */
    private int arrowY = 0;
    /** ジャンルバーの矢印アイコン 倍率 */
    private float arrowWidthScale = 0.0f;
    /** ジャンルバーの矢印アイコン 倍率 */
    private float arrowHeightScale = 0.0f;
    /** ジャンルバーのジャンルアイコン描写の横位置補正サイズ */
    private float positionXScale;

    /** ジャンルバーのジャンルアイコン描写の縦位置補正サイズ */
    private float positionYScale;

    /** Activity.surfaceChanged SurfaceHolderのCanvasクラス */
    private Canvas canvas = null;
    /** Activity.surfaceChanged Canvasの描写オブジェクトクラス bitmap表示するときは必須 */
    private Paint paint = null;
    /** Activity幅 */
    private int genreBarWidth = 0;
    /** Activity高さ */
    private int genreBarHeight = 0;

    /** タッチイベント 移動判定用 */
    private int touchDrugOffsetX = 0;
    /** タッチイベント 移動判定用 */
    private int touchDrugDiffX = 0;

    /** ジャンル描写X座標 */
    private int drawStartPositionX;

    /** ジャンルバーのジャンルアイコン選択Position */
    private int selectedGenreIdIndex = 0;

    /** 画面中央のジャンルポジションIndex */
    private int centerIndex = 0;

    /** RoadMapActivityインターフェースオブジェクト */
    private RoadMapListenerInterface mListener = null;

    /** スクロールフラグ */
    private boolean isScroll = false;

    /** ジャンルBitmap */
    private List<Bitmap> bitmapGenruArray = null;

    /** ジャンルBitmapのx座標 */
    private List<Integer> bitmapPositionXGenruArray = null;

    /** フレームBitmap */
    private Bitmap bitmapFrame = ApiBitmapByte.getBitmap(getContext(), R.drawable.object_map_frame);

    /** 左ボタンBitmap */
    private Bitmap bitmapLeft = ApiBitmapByte.getBitmap(getContext(), R.drawable.object_map_left);

    /** 右ボタンBitmap */
    private Bitmap bitmapRight = ApiBitmapByte.getBitmap(getContext(), R.drawable.object_map_right);

    /** GestureDetector */
    private GestureDetector gestureDetector;

    /** 一定間隔実行用 */
    private ScheduledExecutorService scheduledExecutorService;

    /** 描写中央x座標 */
    private int genreBarCenterPositionX;

    /** 前回タッチ時間 */
    private long oldTouchTime = 0L;

    /**
     * コンストラクタ
     *
     * @param context {@link Context}
     */
    public RoadMapGenreBarView(Context context) {
        super(context);
        // Instance field initializers, including the ones that load the frame and arrow bitmaps,
        // run right after super, so getContext() already returns this context there.
        initialize();
    }

    /**
     * コンストラクタ
     *
     * @param context {@link android.content.Context}
     * @param attrs   {@link android.util.AttributeSet}
     */
    public RoadMapGenreBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview, no surface callback, touch listener or gesture detector is
        // installed, so no drawing thread ever starts there.
        if (!isInEditMode()) {
            initialize();
        }
    }

    /**
     * 初期処理 Surfaceを半透明にし、コールバック・タッチリスナー・GestureDetectorを設定します。
     */
    private void initialize() {
        holder = getHolder();
        // A translucent pixel format plus setZOrderOnTop puts the surface above the window, so the
        // areas cleared in doDraw show whatever lies beneath.
        holder.setFormat(PixelFormat.TRANSLUCENT);
        // Registers this view for surfaceCreated, surfaceChanged and surfaceDestroyed, which drive
        // the layout and the drawing thread.
        holder.addCallback(this);
        setZOrderOnTop(true);
        setOnTouchListener(createTouchListener());
        // The detector is fed every event from the touch listener; its only effect is onScroll
        // setting isScroll, which tells ACTION_UP that a drag happened rather than a tap.
        gestureDetector = new GestureDetector(getContext(), this);
    }

    /**
     * Surfaceデータ生成時呼ばれます。
     *
     * @param holder {@link SurfaceHolder}
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        logD("GenreBar surfaceCreated:");
        // The bar size is captured only the first time; later surfaces reuse it even if the view
        // was resized.
        if (genreBarHeight == 0) {
            genreBarHeight = getHeight();
            genreBarWidth = getWidth();
        }
        // Centre x used for snapping and for placing the frame and arrows, e.g. a 1080 px wide bar
        // gives 540.
        genreBarCenterPositionX = genreBarWidth / 2;

        // Every layout value below is computed only while it is still zero, so it is fixed once it
        // comes out non-zero; with positionXScale still 0 the results stay 0 and are computed
        // again on the next surfaceCreated.
        if (genreImageWidth == 0) {
            // With positionXScale 1.0 the icon slot is 90 px and the margin 130 px, so
            // neighbouring anchors sit 220 px apart.
            genreImageWidth = Math.round(BASE_GENRE_IMAGE_WIDTH * getPositionXScale());
        }

        if (genreMargin == 0) {
            genreMargin = Math.round(BASE_GENRE_MARGIN * getPositionXScale());
        }

        if (genreX == 0) {
            // genreX is subtracted from an icon's anchor to get its left edge, so an ordinary icon
            // starts 90 * scale px left of its anchor.
            genreX = Math.round(BASE_GENRE_IMAGE_WIDTH * getPositionXScale());
        }
        if (genreY == 0) {
            genreY = Math.round(genreBarHeight * BASE_GENRE_MARGIN_Y_SCALE);
        }
        if (genreWidthScale == 0.0f) {
            genreWidthScale = BASE_GENRE_X_SCALE * getPositionXScale();
        }
        if (genreHeightScale == 0.0f) {
            genreHeightScale = BASE_GENRE_Y_SCALE * getPositionYScale();
        }
        if (genreCenterX == 0) {
            // With scale 1.0 the centre icon's left edge is 117 px left of its anchor instead of
            // 90, matching its 1.3 times larger drawing scale.
            genreCenterX = Math.round((BASE_CENTER_GENRE_SCARE * BASE_GENRE_IMAGE_WIDTH) * getPositionXScale());
        }
        if (genreCenterY == 0) {
            // With a 200 px high bar, ordinary icons start at y 44 and the centre icon higher, at
            // y 30.
            genreCenterY = Math.round(genreBarHeight * BASE_CENTER_GENRE_MARGIN_Y_SCALE);
        }
        if (genreCenterWidthScale == 0.0f) {
            genreCenterWidthScale = BASE_CENTER_GENRE_SCARE * getPositionXScale();
        }
        if (genreCenterHeightScale == 0.0f) {
            genreCenterHeightScale = BASE_CENTER_GENRE_SCARE * getPositionYScale();
        }

        if (frameX == 0) {
            // Centres the frame on the bar: a 200 px wide frame bitmap at scale 1.0 gives 540 -
            // round(100 * 1.2) = 420. The width is halved in integer arithmetic before scaling.
            frameX = genreBarCenterPositionX - Math.round(bitmapFrame.getWidth() / 2 * BASE_FRAME_X_SCALE * getPositionXScale());
        }
        if (frameY == 0) {
            // The frame starts above the top edge, e.g. at y -26 for a 200 px high bar, so its
            // upper part lies outside the surface.
            frameY = -Math.round(genreBarHeight * BASE_FRAME_MARGIN_Y_SCALE);
        }
        if (frameWidthScale == 0.0f) {
            frameWidthScale = BASE_FRAME_X_SCALE * getPositionXScale();
        }
        if (frameHeightScale == 0.0f) {
            frameHeightScale = BASE_FRAME_Y_SCALE * getPositionYScale();
        }

        if (arrowLeftX == 0) {
            // The left arrow's left edge is half the unscaled frame width plus one unscaled arrow
            // width left of centre, and the right arrow starts half the frame width right of
            // centre; only positionXScale is applied, not the 1.2 factors. A 200 px frame and a 40
            // px arrow at scale 1.0 give 400 and 640.
            arrowLeftX = genreBarCenterPositionX - Math.round(getPositionXScale() * ((bitmapFrame.getWidth() / 2) + bitmapLeft.getWidth()));
        }
        if (arrowRightX == 0) {
            arrowRightX = genreBarCenterPositionX + Math.round(getPositionXScale() * (bitmapFrame.getWidth() / 2));
        }

        if (arrowY == 0) {
            arrowY = Math.round(genreBarHeight * BASE_ARROW_MARGIN_Y_SCALE);
        }
        if (arrowWidthScale == 0.0f) {
            arrowWidthScale = BASE_ARROW_X_SCALE * getPositionXScale();
        }
        if (arrowHeightScale == 0.0f) {
            arrowHeightScale = BASE_ARROW_Y_SCALE * getPositionYScale();
        }

        if (canvas == null) {
            // This Canvas is only a placeholder; doDraw replaces the field with the canvas
            // returned by lockCanvas on each draw.
            canvas = new Canvas();
        }
        if (paint == null) {
            paint = new Paint();
        }
        // Filtering smooths the bitmaps when drawImage scales them up or down.
        paint.setFilterBitmap(true);
        // Later draws from surfaceChanged, run and the touch listener use the field, so it is
        // refreshed with the callback's holder.
        this.holder = holder;
    }

    /**
     * Surfaceデータ変化時に呼ばれます
     *
     * @param holder {@link SurfaceHolder}
     */
    @Override
    public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
        logD("GenreBar surfaceChanged:");
        // A surface that changes again without being destroyed first ends the drawing thread
        // started for it before, so only one thread draws.
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            surfaceDestroyed(holder);
        }
        // Puts the stored index under the centre: with a 540 px centre and 220 px spacing, index 2
        // gives 540 - 440 = 100, so anchor 2 lands at 100 + 2 * 220 = 540.
        drawStartPositionX = genreBarCenterPositionX - ((genreImageWidth + genreMargin) * getSelectedGenreIdIndex());
        // isAttached must be true before the task starts, otherwise run would return at once.
        isAttached = true;

        // Draws the first frame right away, because the loop only draws while drawFlag is set.
        doDraw(holder);

        // 16ミリ秒の一定間隔実行用
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // run starts on the executor thread after 100 ms and keeps looping while isAttached is
        // true; a fixed-rate task never overlaps itself, so the next run starts only after the
        // current one returns.
        scheduledExecutorService.scheduleAtFixedRate(this, 100L, INTERVAL_PERIOD, TimeUnit.MILLISECONDS);
    }

    /**
     * Surfaceデータ破棄時に呼ばれます。
     *
     * @param holder {@link SurfaceHolder}
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        logD("GenreBar surfaceDestroyed:");
        // Clearing isAttached first lets the loop in run end, so the shutdown below can complete
        // instead of waiting for the timeout.
        isAttached = false;

        // Executor終了処理 5秒待機してタイムアウトしたら強制終了に移行します。
        scheduledExecutorService.shutdown();
        try {
            // shutdown stops new runs but lets the current one finish; if it has not ended within
            // 5 seconds, shutdownNow interrupts it.
            if (!scheduledExecutorService.awaitTermination(5000L, TimeUnit.MILLISECONDS)) {
                scheduledExecutorService.shutdownNow();
            }
        } catch (InterruptedException e) {
            // An interrupted wait is logged, and the executor is still forced to stop.
            FuncSendError.writeLog(getContext(), e);
            scheduledExecutorService.shutdownNow();
        }
    }

    /**
     * 16ミリ秒の一定間隔で実行します。具体的にはdrawFlagがtrueの時のみ再描写処理します。
     */
    @Override
    public void run() {
        // 画面描写処理ループ
        while (isAttached) {
            // drawFlag is set by ACTION_DOWN and cleared at the end of ACTION_UP, so this loop
            // pushes frames only during a touch, including the snap animation the touch thread
            // runs; while it is false the loop keeps spinning without drawing.
            if (drawFlag) {
                doDraw(holder);
            }
        }
    }

    /**
     * タッチ処理をまとめています。押下・移動・離す操作でジャンルバーをスクロール・選択します。
     *
     * @return タッチリスナー
     */
    private View.OnTouchListener createTouchListener() {
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw screen x is used both for dragging and for the tap hit test.
                int x = (int) event.getRawX();
                long time = System.currentTimeMillis();

                // Detector有効化
                gestureDetector.onTouchEvent(event);

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // Starts the redraw loop and records where the finger went down, so
                        // ACTION_MOVE can compute deltas from it.
                        drawFlag = true;
                        touchDrugOffsetX = x;
                        touchDrugDiffX = 0;
                        break;
                    case MotionEvent.ACTION_UP:

                        // 選択されたジャンルID計算
                        int selectedIndex = 0;
                        // isScroll was set by onScroll, via the detector call above, if this
                        // gesture moved far enough to count as a scroll.
                        if (!isScroll) {
                            // Taps within 700 ms of the last accepted tap are ignored: the break
                            // leaves the strip where it is and skips the snap, the listener call
                            // and the flag resets.
                            if (TOUCH_DELAY <= (time - oldTouchTime)) {
                                oldTouchTime = time;
                                int tapX = Math.round(event.getRawX());
                                // The hit test needs the anchors that doDraw last stored, so
                                // setBitmapGenreArray must have been called and at least one frame
                                // drawn.
                                int length = bitmapPositionXGenruArray.size();

                                // アイコンの横座標取得
                                if (bitmapPositionXGenruArray.get(0) > tapX) {
                                    // Taps left of the first anchor select the first genre, and
                                    // taps right of the last anchor select the last.
                                    selectedIndex = 0;
                                } else {
                                    int lastPositionX = bitmapPositionXGenruArray.get(length - 1);
                                    if (lastPositionX >= tapX) {
                                        for (int i = 0; i < length; i++) {
                                            // Each icon's hit span runs from its left edge minus
                                            // half a margin to its drawn right edge plus half a
                                            // margin, with strict bounds. At scale 1.0 with a 90
                                            // px bitmap and anchor 540, gx is 450 and the span is
                                            // 385 to 605. A tap that lands in no span leaves index
                                            // 0.
                                            int gx = bitmapPositionXGenruArray.get(i) - genreX;
                                            int start = gx - (genreMargin / 2);
                                            int end = Math.round((bitmapGenruArray.get(i).getWidth() * genreWidthScale) + gx)
                                                    + (genreMargin / 2);
                                            if (start < tapX && end > tapX) {
                                                selectedIndex = i;
                                                break;
                                            }
                                        }
                                    } else {
                                        selectedIndex = length - 1;
                                    }
                                }
                            } else {
                                break;
                            }
                        } else {

                            // 現在の描写座標が中央座標に最も近いジャンルID算出
                            int min = 999999;
                            // After a drag, the icon whose anchor is nearest the centre wins,
                            // using the anchors from the last draw; on a tie the lower index is
                            // kept because the comparison is strict.
                            int size = bitmapGenruArray.size();
                            for (int i = 0; i < size; i++) {
                                logD(i, " :drawPositionX:", bitmapPositionXGenruArray.get(i));
                                int diff = Math.abs(genreBarCenterPositionX - bitmapPositionXGenruArray.get(i));
                                if (min > diff) {
                                    min = diff;
                                    selectedIndex = i;
                                }
                            }
                        }

                        // 選択されたジャンルIDまでスクロールする
                        int tempDrawStartPositionX = genreBarCenterPositionX - ((genreImageWidth + genreMargin) * selectedIndex);

                        // Target start position that puts the chosen anchor on the centre,
                        // computed the same way as in surfaceChanged.
                        int movement;
                        // Distances under 10 px are snapped at once; larger ones are animated step
                        // by step.
                        int range = 10;
                        int diff = Math.abs(tempDrawStartPositionX - drawStartPositionX);
                        if (range <= diff) {
                            // 1回の移動にかける時間 (ミリ秒を16ビット左シフトした固定小数点値)
                            long idealSleep = 156038;
                            long error = 0;

                            // 現在時刻を16ビット左シフトした固定小数点値
                            long newTime = System.currentTimeMillis() << 16;

                            // 移動方向設定 現在の描写座標よりも選択座標が大きければ右方向へ移動 その逆の場合左方向へ移動する。
                            if (tempDrawStartPositionX > drawStartPositionX) {
                                movement = MOVEMENT;
                            } else if (tempDrawStartPositionX < drawStartPositionX) {
                                movement = -MOVEMENT;
                            } else {
                                movement = 0;
                            }

                            // ジャンルを移動する
                            do {
                                // This loop runs on the thread that delivers touch events and
                                // blocks it until done; the frames are drawn meanwhile by the
                                // background loop, since drawFlag is still true. A 220 px distance
                                // stops after 27 steps with 4 px left over.
                                long oldTime = newTime;
                                drawStartPositionX = drawStartPositionX + movement;
                                diff = Math.abs(tempDrawStartPositionX - drawStartPositionX);

                                newTime = System.currentTimeMillis() << 16;
                                // Subtracts the time already spent since the previous step and the
                                // previous oversleep from the ideal delay.
                                long sleepTime = idealSleep - (newTime - oldTime) - error;

                                // A step never waits less than 1 << 17, which is 2 ms in this
                                // format.
                                if (sleepTime < (1 << 17)) {
                                    // 待機時間が足りない場合は最低2ミリ秒間待つ
                                    sleepTime = 1 << 17;
                                }
                                oldTime = newTime;
                                // 固定小数点値をミリ秒に戻す
                                try {
                                    // Shifting back truncates to whole milliseconds; the dropped
                                    // fraction shows up in error for the next step.
                                    Thread.sleep(sleepTime >> 16);
                                } catch (InterruptedException e) {
                                    // 割り込まれた場合はそのまま続行
                                }
                                // 実際の待機時間とのずれを記録して次の待機時間から差し引く
                                newTime = System.currentTimeMillis() << 16;
                                error = (newTime - oldTime) - sleepTime;

                            } while (range <= diff);
                            // Lands exactly on the target, since 8 px steps usually stop short of
                            // it.
                            drawStartPositionX = tempDrawStartPositionX;
                        } else {
                            drawStartPositionX = tempDrawStartPositionX;
                        }

                        touchDrugOffsetX = x;
                        touchDrugDiffX = 0;
                        logD("selectedIndex:", selectedIndex);
                        logD("drawStartPositionX:",
                                drawStartPositionX);
                        // 選択されたジャンルIDを保持して変化していたらリスナーのメソッドを実行
                        if (mListener != null && getSelectedGenreIdIndex() != selectedIndex) {
                            // The index is stored and the listener notified only when a listener
                            // is set and the index changed; with no listener the stored index
                            // stays as it was.
                            setSelectedGenreIdIndex(selectedIndex);
                            mListener.onGenreBarMenuChanged(getSelectedGenreIdIndex());
                        }

                        // Draws the final snapped position before clearing drawFlag stops the
                        // background loop from drawing.
                        doDraw(holder);
                        drawFlag = false;
                        // Reset here so that the next tap is not mistaken for a drag.
                        isScroll = false;
                        break;

                    case MotionEvent.ACTION_MOVE:

                        logD("GenreBar ACTION_MOVE");
                        // Moving the finger 20 px left gives a diff of 20 and shifts the strip 20
                        // px left, so it follows the finger; the baseline then advances to the new
                        // x.
                        touchDrugDiffX = touchDrugOffsetX - x;
                        drawStartPositionX = drawStartPositionX - touchDrugDiffX;
                        touchDrugOffsetX = x;

                        break;
                    case MotionEvent.ACTION_CANCEL:
                        logD("GenreBar ACTION_CANCEL");
                        break;
                }
                // Always consumes the event, so the rest of the gesture keeps arriving at this
                // listener.
                return true;
            }
        };
    }

    /**
     * Surface上に実際にBitmapを描写する
     *
     * @param holder {@link SurfaceHolder}
     */
    private void doDraw(SurfaceHolder holder) {
        // lockCanvas returns null when the surface is not ready; in that case nothing is drawn or
        // posted.
        canvas = holder.lockCanvas();

        if (canvas != null) {

            // SurfaceViewの描写をクリア
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);

            // With no genre bitmaps the surface is only cleared; the frame and arrows are drawn
            // only when there are genres.
            if (bitmapGenruArray != null && !bitmapGenruArray.isEmpty()) {
                int size = bitmapGenruArray.size();
                // 表示座標を計算
                for (int i = 0; i < size; i++) {
                    // Anchors are recomputed from drawStartPositionX every frame and stored for
                    // the touch listener's hit tests; the anchor list must be at least as long as
                    // the bitmap list.
                    int drawPositionX = drawStartPositionX + ((genreImageWidth + genreMargin) * i);
                    bitmapPositionXGenruArray.set(i, drawPositionX);
                }

                // 現在の描写座標が中央座標に最も近いジャンルIDを算出
                int min = 999999;
                for (int i = 0; i < size; i++) {
                    // Same nearest-to-centre rule as the drag snap, so the enlarged icon follows
                    // the strip while it is dragged.
                    int diff = Math.abs(genreBarCenterPositionX - bitmapPositionXGenruArray.get(i));
                    if (min > diff) {
                        min = diff;
                        centerIndex = i;
                    }
                }

                // ジャンルアイコンを描写
                for (int i = 0; i < size; i++) {
                    // Ordinary icons use the smaller scale and lower top; the centre icon is drawn
                    // larger and higher, offset by genreCenterX.
                    if (i != centerIndex) {
                        drawImage(bitmapGenruArray.get(i), bitmapPositionXGenruArray.get(i) - genreX, genreY, genreWidthScale, genreHeightScale);
                    } else {
                        drawImage(bitmapGenruArray.get(i), bitmapPositionXGenruArray.get(i) - genreCenterX, genreCenterY, genreCenterWidthScale, genreCenterHeightScale);
                    }
                }

                // フレームアイコンを描写
                drawImage(bitmapFrame, frameX, frameY, frameWidthScale, frameHeightScale);

                // 左矢印アイコンを描写
                drawImage(bitmapLeft, arrowLeftX, arrowY, arrowWidthScale, arrowHeightScale);

                // 右矢印アイコンを描写
                drawImage(bitmapRight, arrowRightX, arrowY, arrowWidthScale, arrowHeightScale);
            }

            // 描画処理完了
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * imgで指定したBitmapを描写する
     *
     * @param img    {@link Bitmap}
     * @param x      開始x座標
     * @param y      開始y座標
     * @param scalX  横倍率
     * @param scalY  縦倍率
     */
    private void drawImage(Bitmap img, int x, int y, float scalX, float scalY) {

        // Scales the whole source bitmap into a rectangle of the scaled size whose top-left corner
        // is x, y; a 90 px bitmap at scale 1.3 becomes 117 px wide.
        int imgx = Math.round(img.getWidth() * scalX);
        int imgy = Math.round(img.getHeight() * scalY);

        Rect imgrect = new Rect(0, 0, img.getWidth(), img.getHeight());
        Rect dest = new Rect(x, y, x + imgx, y + imgy);

        // 指定サイズに拡大・縮小してBitmapを描画
        canvas.drawBitmap(img, imgrect, dest, paint);
    }

    /**
     * ジャンルBitmapを設定し、x座標リストを初期化します。
     *
     * @param list ジャンルBitmap
     */
    public void setBitmapGenreArray(List<Bitmap> list) {
        // Keeps the caller's list itself rather than a copy, so clearBitmapGenreArray also empties
        // the caller's list.
        bitmapGenruArray = list;
        int size = list.size();
        // The anchor list starts as zeros of the same size; doDraw fills it in on the next frame.
        bitmapPositionXGenruArray = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            bitmapPositionXGenruArray.add(0);
        }
    }

    /**
     * 設定されたジャンルBitmapをクリアします。
     */
    public void clearBitmapGenreArray() {
        if (bitmapGenruArray != null) {
            // Only the bitmap list is released; afterwards doDraw just clears the surface.
            bitmapGenruArray.clear();
            bitmapGenruArray = null;
        }
    }

    /**
     * ジャンルIdを返却します。
     *
     * @return ジャンルId
     */
    public int getSelectedGenreIdIndex() {
        return selectedGenreIdIndex;
    }

    /**
     * 選択されたジャンルIndexを保持します。
     *
     * @param index 選択されたジャンルIndex
     */
    public void setSelectedGenreIdIndex(int index) {
        // Only stores the index; the strip moves to it when the next surfaceChanged computes
        // drawStartPositionX.
        selectedGenreIdIndex = index;
    }

    /**
     * Activityで実装されたインターフェースをリスナーに設定します。
     *
     * @param listener {@link RoadMapListenerInterface}
     */
    public void setListener(RoadMapListenerInterface listener) {
        // The listener is called from ACTION_UP on the thread that delivers touch events, after
        // the snap animation has finished.
        mListener = listener;
    }

    /**
     * 登録したインターフェースをリスナーから破棄します。
     */
    public void removeListener() {
        mListener = null;
    }

    /**
     * ジャンルバーのジャンルアイコン描写時の横幅等の補正値を返却します。
     *
     * @return ジャンルバーのジャンルアイコン描写時の横幅等の補正値
     */
    public float getPositionXScale() {
        return positionXScale;
    }

    /**
     * ジャンルバーのジャンルアイコン描写時の横幅等を補正値を設定します。
     *
     * @param positionScale ジャンルバーのジャンルアイコン描写時の横幅等を補正値
     */
    public void setPositionXScale(float positionScale) {
        // Must be set before surfaceCreated; layout values computed from it are cached once
        // non-zero, so later changes do not move them.
        this.positionXScale = positionScale;
    }

    /**
     * ジャンルバーのジャンルアイコン描写時の高さ等の補正値を返却します。
     *
     * @return ジャンルバーのジャンルアイコン描写時の縦幅等の補正値
     */
    public float getPositionYScale() {
        return positionYScale;
    }

    /**
     * ジャンルバーのジャンルアイコン描写時の縦幅等を補正値を設定します。
     *
     * @param positionScale ジャンルバーのジャンルアイコン描写時の縦幅等を補正値
     */
    public void setPositionYScale(float positionScale) {
        // Same timing rule as setPositionXScale, here for the vertical scale factors.
        this.positionYScale = positionScale;
    }

    // ===== GestureDetector ======================================================================
    @Override
    public boolean onDown(MotionEvent e) {
        logD("GenreBar onDown", "    MotionEvent = ", e.getAction());
        // The touch listener ignores what onTouchEvent returns, so these return values have no
        // effect; only onScroll changes state.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        logD("GenreBar onFling", "    MotionEvent e1 = ", e1.getAction(), "    MotionEvent e1 = ",
                e2.getAction());
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        logD("GenreBar onLongPress", "    MotionEvent = ", e.getAction());
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        logD("GenreBar onScroll", "    MotionEvent e1 = ", e1.getAction(), "    MotionEvent e1 = ",
                e2.getAction());
        // Marks the gesture as a drag, so ACTION_UP snaps to the icon nearest the centre instead
        // of hit-testing the tap.
        isScroll = true;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        logD("GenreBar onShowPress", "    MotionEvent = ", e.getAction());
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        logD("GenreBar onSingleTapUp", "    MotionEvent = ", e.getAction());
        return false;
    }
    // ===== /GestureDetector =====================================================================

    private void logD(Object... values) {
        // The values are concatenated only when the app is debuggable, so no string is built
        // otherwise.
        if (ApiTraceLog.isDebuggable(getContext())) {

            StringBuilder sb = new StringBuilder();
            for (Object value : values) {
                sb.append(value);
            }
            ApiTraceLog.LogD(getContext(), sb.toString());
        }
    }

}
