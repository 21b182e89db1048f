package com.renralia.activity;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiMediaMgr;
import com.renralia.function.FuncSendError;
import com.renralia.g.tokso.en.R;

import java.io.IOException;

/**
 * ストーリー選択画面 ベースクラス
 * 
 */
public abstract class VLViewStorySelectActivity extends AppKoiGame {

	@Override
	protected String getBgmName() {
		return "bgm01";
	}

	/**
	 * シーズンID
	 */
	private int nowSeasonId = 1;

	/**
	 * ジャンルID
	 * 
	 * 0=未選択(先頭のジャンルを表示する)
	 */
	private int nowSelectGenreId = 0;

	/**
	 * ストーリータイプID
	 * 
	 * 0=未指定
	 */
	private int nowSelectGStoryTypeId = 0;

	/**
	 * 選択したストーリーの番号(1始まり)
	 */
	private int nowSelectStoryId = 1;

	/**
	 * シーズンIDをセットする
	 * @param seasonId シーズンID デフォルトでは"1"
	 */
	protected void setNowSeasonId(int seasonId) {
		this.nowSeasonId = seasonId;
	}

	/**
	 * シーズンIDを返す
	 * @return シーズンID
	 */
	protected int getNowSeasonId() {
		return this.nowSeasonId;
	}

	/**
	 * ジャンルIDをセットする
	 * @param genreId ジャンルID 0=未選択
	 */
	protected void setNowGenreId(int genreId) {
		this.nowSelectGenreId = genreId;
	}

	/**
	 * ジャンルIDを返す
	 * @return ジャンルID
	 */
	protected int getNowGenreId() {
		return this.nowSelectGenreId;
	}

	/**
	 * ストーリータイプIDをセットする
	 * @param storyTypeId ストーリータイプID
	 */
	protected void setNowGStoryTypeId(int storyTypeId) {
		this.nowSelectGStoryTypeId = storyTypeId;
	}

	/**
	 * ストーリータイプIDを返す
	 * @return ストーリータイプID
	 */
	protected int getNowGStoryTypeId() {
		return this.nowSelectGStoryTypeId;
	}

	/**
	 * 選択したストーリーの番号をセットする
	 * @param storyId ストーリーの番号(1始まり)
	 */
	protected void setNowStoryId(int storyId) {
		this.nowSelectStoryId = storyId;
	}

	/**
	 * 選択したストーリーの番号を返す
	 * @return ストーリーの番号(1始まり)
	 */
	protected int getNowStoryId() {
		return this.nowSelectStoryId;
	}

	/**
	 * 効果音を鳴らす
	 * @param seName 効果音名(se_01,se_02)
	 */
	protected void startSoundEffect(String seName) {
		try {
			ApiMediaMgr.startSoundEffect(getApplicationContext(), seName);
		} catch (IOException e) {
			//ログ出力
			FuncSendError.writeLog(getApplicationContext(), e);
		}
	}

	/**
	 * ダウンロード済みの画像ファイルを読み込む
	 * @param fileName ファイル名
	 * @return 画像(ファイルが無い場合はnull)
	 */
	protected Bitmap loadFileBitmap(String fileName) {
		byte[] imgData = null;
		try {
			imgData = ApiBitmapByte.loadFileData(getApplicationContext(), fileName);
		} catch (IOException e) {
			//ログ出力
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		return (imgData != null) ? ApiBitmapByte.getBitmapFromByte(imgData) : null;
	}

	/**
	 * ボタンのタッチ表示(押下中は暗い画像とアニメーション)
	 * @param button ボタン
	 * @param action タッチイベント
	 * @param normalBitmap 通常時の画像
	 * @param large true=大きいボタン用のアニメーション
	 */
	protected void drawTouchButton(ImageButton button, MotionEvent action, Bitmap normalBitmap, boolean large) {
		// Buttons without an image (empty slots) do not react.
		if (normalBitmap == null || button.getDrawable() == null) {
			return;
		}
		if (action.getAction() == MotionEvent.ACTION_DOWN) {
			button.setImageBitmap(ApiCreateWiget.getOnButton(normalBitmap));
			button.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
					large ? R.anim.button_effect_start_large : R.anim.button_effect_start_small));
		} else if (action.getAction() == MotionEvent.ACTION_UP
				|| action.getAction() == MotionEvent.ACTION_CANCEL) {
			button.setImageBitmap(normalBitmap);
			button.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
					large ? R.anim.button_effect_end_large : R.anim.button_effect_end_small));
		}
	}

	@Override
	protected abstract int getLayoutId();

	@Override
	protected abstract String getViewName();
}
