package com.renralia.activity.implement;

import android.os.Bundle;

import com.renralia.activity.VLViewFaqActivity;
import com.renralia.g.tokso.en.R;

/**
 * Faq画面
 */
public class ViewMenuFaq extends VLViewFaqActivity {

	@Override
	public void create(final Bundle savedInstanceState) {
		initActivity();
	}

	@Override
	public void destroy() {
		finishActivity();
	}

	/**
	 * The layout id is the only screen-specific setting here; setup and teardown are inherited.
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_menu_faq;
	}
}
