/*
 * Shows the about screen: it sets the layout and title, loads the logo drawable into the icon view
 * through MediaImageLoader, and fills the version text with the app's version name; the return
 * button finishes the activity.
 */
package com.gallavik.xdrop;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutActivity extends BaseTitleActivity {

    @Override
    public final void onReturnClick() {
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_main);
        setTitleText(R.string.about_name);
        ImageView image = findViewById(R.id.app_icon);
        MediaImageLoader.loadResourceId(SizeFormatter.requestManagerOf(this), R.drawable.about_logo_img, image);
        TextView info = findViewById(R.id.app_version);
        info.setText(AndroidUtils.getAppVersionName());
    }
}
