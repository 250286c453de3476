package com.p244860950.myapp.application;

import android.os.Bundle;

/**
 * Base of a screen holding an AMap MapView: initView gets the saved state, which the MapView
 * must receive in its onCreate; the screen passes the other lifecycle calls on to its MapView.
 */
public abstract class BaseMapActivity extends BaseActivity {

	private Bundle savedInstanceState;

	protected abstract void initView(Bundle savedInstanceState) throws Exception;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.savedInstanceState = savedInstanceState;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected final void initView() throws Exception {
		initView(savedInstanceState);
	}
}
