/*
 * Shows a screen titled by the "title" string extra of its starting intent; with no such extra,
 * getStringExtra gives null.
 */
package com.beldefen.we.main;

import android.os.Bundle;

/**
 * The screen a tap in PopupList_Hallyustar opens, titled by the "title" extra.
 */
public class HollyuStarBell extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
	}
}
