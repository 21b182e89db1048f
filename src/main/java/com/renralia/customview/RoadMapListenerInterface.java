package com.renralia.customview;

/**
 * マップ画面の選択変更リスナー
 * RoadMapRingView / RoadMapGenreBarView がタッチ終了時、選択が変わった場合にUIスレッドで呼び出す。
 */
public interface RoadMapListenerInterface {

	/**
	 * キャラ選択リングの選択が変わった
	 * @param charaIdIndex 選択されたキャラのインデックス(0始まり)
	 */
	void onRingMenuChanged(int charaIdIndex);

	/**
	 * ジャンルバーの選択が変わった
	 * @param genreIdIndex 選択されたジャンルのインデックス(0始まり)
	 */
	void onGenreBarMenuChanged(int genreIdIndex);
}
