package com.gallavik.xdrop.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallavik.xdrop.BaseActivity;
import com.gallavik.xdrop.R;

/**
 * A WebView screen: it opens the page given by the intent's data or its "url" extra, keeps links
 * inside, shows the load progress and goes back through the page history before closing.
 * rootView holds the page and a banner container; isWebViewReady is false when this device could
 * not make a WebView, and the screen then only says so.
 */
public class WebBrowserActivity extends BaseActivity {
    public View rootView;
    public WebView webView;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            rootView = View.inflate(this, R.layout.web_browser_activity, null);
            webView = (WebView) rootView.findViewById(R.id.web_browser_view);
        } catch (Throwable e) {
            // No WebView provider on this device.
            rootView = null;
            webView = null;
        }
        if (webView == null) {
            TextView message = new TextView(this);
            message.setText(getString(R.string.app_name));
            rootView = message;
            setContentView(message);
            return;
        }
        setContentView(rootView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.web_browser_progress);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressBar != null) progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) progressBar.setProgress(newProgress);
            }
        });
        final String url = getUrl();
        if (!TextUtils.isEmpty(url)) {
            // Posted, so a subclass's JavaScript interfaces are in place before the page loads.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) webView.loadUrl(url);
                }
            });
        }
    }

    /** The page to open: the intent's data, else its "url" extra; null for none. */
    public String getUrl() {
        Uri data = getIntent() != null ? getIntent().getData() : null;
        if (data != null) {
            return data.toString();
        }
        return getIntent() != null ? getIntent().getStringExtra("url") : null;
    }

    public boolean isWebViewReady() {
        return webView != null;
    }

    @Override
    public void handleBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.handleBack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) webView.onResume();
    }

    @Override
    public void onPause() {
        if (webView != null) webView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
