/*
 * Shows the web share welcome screen: a title, an illustration, and two buttons whose clicks go to
 * a ContinueListener and a CloseListener bound to this activity.
 */
package com.gallavik.xdrop.content.webshare;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavik.xdrop.BaseActivity;
import com.gallavik.xdrop.ContinueListener;
import com.gallavik.xdrop.CloseListener;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.ViewUtils;

public class WebShareWelcomeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webshare_welcome);
        
        TextView titleView = this.findViewById(R.id.title);
        ViewUtils.setTextRes(titleView, R.string.webshare_title);

        ImageView imageView = (ImageView)this.findViewById(R.id.webshare_icon);
        ViewUtils.setImageRes(imageView, R.drawable.webshare_welcome);

        // The listeners are attached after setContentView, because the buttons are looked up in
        // that layout.
        this.findViewById(R.id.continue_btn).setOnClickListener(new ContinueListener(this));
        this.findViewById(R.id.close_btn).setOnClickListener(new CloseListener(this));
    }

}
