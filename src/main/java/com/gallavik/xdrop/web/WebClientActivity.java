/*
 * Adds a closeable banner and a script bridge to the web browser screen it extends, and keeps the
 * screen in a chosen orientation. On create, if the web view is ready, it empties the banner
 * container, inflates the closeable banner into it and makes the container wrap its content. It
 * wires the close button to the click listener made in the constructor, exposes a JsClientBridge
 * to page script as "client", and turns off zoom controls and the user-gesture rule for media. On
 * each configuration change it re-requests the stored orientation mode if the device has rotated
 * away from it.
 */
package com.gallavik.xdrop.web;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gallavik.xdrop.ActivityClickListener;
import com.gallavik.xdrop.JsClientBridge;
import com.gallavik.xdrop.R;

public class WebClientActivity extends WebBrowserActivity {
    public FrameLayout container;
    public View closeButton;
    /**
     * -1 matches neither branch in onConfigurationChanged, so no orientation is enforced until a
     * caller sets 0 or 1.
     */
    public int orientationMode = -1;
    public View.OnClickListener clickListener;

    public WebClientActivity() {
        this.clickListener = new ActivityClickListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Keep the orientation locked to the requested mode (0 = landscape, 1 = portrait)
        if (this.orientationMode == 0 && this.getResources().getConfiguration().orientation == 1) {
            this.setRequestedOrientation(0);
        } else if (this.orientationMode == 1 && this.getResources().getConfiguration().orientation == 2) {
            this.setRequestedOrientation(1);
        }

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Everything below uses rootView and webView from the superclass, so it is all skipped
        // when the web view isn't ready.
        if (this.isWebViewReady()) {
            this.container = (FrameLayout)this.rootView.findViewById(R.id.banner_container);
            this.container.setVisibility(View.VISIBLE);
            this.container.removeAllViews();
            LinearLayout layout = (LinearLayout)((LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.closeable_banner, (ViewGroup)null);
            this.container.addView(layout);
            ViewGroup.LayoutParams layoutParams = this.container.getLayoutParams();
            // -2 is WRAP_CONTENT, so the container shrinks to the banner's size.
            layoutParams.width = -2;
            layoutParams.height = -2;
            this.container.setLayoutParams(layoutParams);
            this.closeButton = this.container.findViewById(R.id.webBroker_close);
            this.closeButton.setOnClickListener(this.clickListener);
            // The close button starts hidden even though its listener is already attached.
            this.closeButton.setVisibility(View.GONE);
            this.webView.addJavascriptInterface(new JsClientBridge(this), "client");
            this.webView.getSettings().setBuiltInZoomControls(false);
            // The media setting only exists from API 17, and any exception from it is ignored so
            // creation still completes.
            if (Build.VERSION.SDK_INT >= 17) {
                try {
                    this.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                } catch (Exception e) {
                    ;
                }
            }

        }
    }

}
