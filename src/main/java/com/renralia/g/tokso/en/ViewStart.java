package com.renralia.g.tokso.en;

import android.os.Bundle;

import com.renralia.activity.VLViewStartActivity;
import com.renralia.api.ApiMediaMgr;

/**
 *<p>タイトル:ViewStart.java</p>
 * <p>概要: アプリ起動画面を表示するクラス</p>
 * <p>説明: ランチャーから起動される画面。起動シークエンスはVLViewStartActivityが行う</p>
 *
 */
public class ViewStart extends VLViewStartActivity {

	@Override
	/**
	 * onCreate内から呼び出されるメソッド
	 * @param bundle
	 */
	public void create(Bundle savedInstanceState) {
		// Setup and teardown are inherited from the start base activity; only the layout ID is
		// chosen here.
		initActivity();
	}

	@Override
	/**
	 * onDestroy内から呼び出されるメソッド
	 */
	public void destroy() {
		finishActivity();
	}

	/**
	 * 画面表示コールバック
	 */
	@Override
	protected void windowFocus(boolean hasFocus) {
		// On the first launch no user id is stored yet while AsyncConnectJob fetches it, so the
		// uid check of AppKoiGame.windowFocus must not run here: it would open the error screen.
		// フォーカスあり の場合
		if (hasFocus) {
			// 再生ファイルを停止～リソース破棄
			ApiMediaMgr.stopMenuModeBGM();
		}
	}

	@Override
	/**
	 * レイアウトIDを返す
	 * @return 0 (この画面はビューを持たない)
	 */
	protected int getLayoutId() {
		// 0 makes AppKoiGame.onCreate skip setContentView. The base looks up no views; only its
		// dialogs are shown on this screen.
		return 0;
	}

}
