/*
 * Intro screen for the computer connection feature that sets its title and logo through the
 * AppUtils safe setters and wires its two buttons to WelcomeClickListener, with 0 for the return
 * view and 1 for the start button.
 */
package com.gallavik.xdrop.content.webtrans;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavik.xdrop.AppUtils;
import com.gallavik.xdrop.BaseActivity;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.WelcomeClickListener;

public class WebTransWelcomeActivity extends BaseActivity {

	public static final int NO_VALUE = 0;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webshare_welcome_activity);
		// The title uses the same string that WebTransActivity sets as its screen title.
		TextView textV = (TextView) findViewById(R.id.webshare_title_text);
		AppUtils.setTextResSafe(textV, R.string.pc_connect_name);
		ImageView imageV = (ImageView) findViewById(R.id.webshare_welcome_logo);
		AppUtils.setImageResourceSafe(imageV, R.drawable.webshare_welcome_logo);
		// Set click action of return and start button
		findViewById(R.id.webshare_return_view).setOnClickListener(
				new WelcomeClickListener(this, 0));
		findViewById(R.id.webshare_welcome_btn_start).setOnClickListener(new WelcomeClickListener(this, 1));
	}
}
