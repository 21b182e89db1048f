/*
 * Download screen that only forwards its create and destroy events to the parent's initActivity
 * and finishActivity and names the progress-bar layout for the parent to show.
 */
package com.renralia.activity.implement;

import android.os.Bundle;

import com.renralia.activity.VLViewDLActivity;
import com.renralia.g.tokso.en.R;

/**
 * ダウンロード画面
 *
 */
public class ViewDL extends VLViewDLActivity {
    //**************************************************************************
    //* Override Method
    //**************************************************************************
    /**
     * 生成イベントメソッド
     * @param savedInstanceState
     */
    public void create(Bundle savedInstanceState) {
        initActivity();
    }

    /**
     * 終了イベントメソッド
     */
    public void destroy() {
        finishActivity();
    }

    /***************************************************************************
    * Implement Method
    ***************************************************************************/
    /**
     * get LayoutId.
     * @return LayoutId
     */
    protected int getLayoutId() {
        // The parent class takes this id as the screen's layout.
        return R.layout.view_dl_progressbar;
    }
}
