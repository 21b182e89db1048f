package com.renralia.activity.implement;

import android.os.Bundle;

import com.renralia.activity.VLViewMovieActivity;
import com.renralia.g.tokso.en.R;

/** ムービー画面 */
public class ViewMovie extends VLViewMovieActivity {

    @Override
    public void create(final Bundle savedInstanceState) {
        initActivity();
    }

    @Override
    public void destroy() {
        finishActivity();
    }

    /**
     * Only the layout id is chosen here; setup and teardown come from VLViewMovieActivity.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.view_dl_viewvideo;
    }
}
