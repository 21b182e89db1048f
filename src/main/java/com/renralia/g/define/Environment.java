package com.renralia.g.define;

/**
 * 接続環境の選択<br>
 * idxはdefineの3要素のリスト(ユーザID key、mailto、各ドメインURL)の位置
 */
public enum Environment {
	/** 本番 */
	ACTUAL(0),
	/** テスト */
	TEST(1),
	/** ステージング */
	STAGING(2);

	private final int idx;

	private Environment(int idx) {
		this.idx = idx;
	}

	/**
	 * リストの位置を取得します
	 * @return リストの位置
	 */
	public int getIdx() {
		return idx;
	}
}
