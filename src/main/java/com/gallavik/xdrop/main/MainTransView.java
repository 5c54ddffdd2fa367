/*
 * Send and receive panel of the main screen. After inflation, the send and receive buttons get the
 * first and second listeners from one ButtonListeners built with the context and 19. The invite
 * view gets a ClickRouter built with 2 and this view, and three decorative images are set through
 * setImageResourceSafe.
 */
package com.gallavik.xdrop.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gallavik.xdrop.AppUtils;
import com.gallavik.xdrop.ButtonListeners;
import com.gallavik.xdrop.ClickRouter;
import com.gallavik.xdrop.MainActionClickListener;
import com.gallavik.xdrop.R;

public class MainTransView extends FrameLayout {

    public static final int DEFAULT_VALUE = 0;

    public MainTransView(Context context) {
        super(context);
    }

    public MainTransView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainTransView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        // The layout must provide btn_send and btn_receive as Button views, or these casts throw.
        final View sendBtn = (Button) findViewById(R.id.btn_send);
        final View receiveBtn = (Button) findViewById(R.id.btn_receive);

        ButtonListeners buttonListeners = new ButtonListeners(getContext(),19);

        // Both listeners must be MainActionClickListener instances, or the casts throw
        // ClassCastException.
        sendBtn.setOnClickListener((MainActionClickListener) buttonListeners.first);
        receiveBtn.setOnClickListener((MainActionClickListener) buttonListeners.second);
        findViewById(R.id.invite_view).setOnClickListener(new ClickRouter(2,this));
        AppUtils.setImageResourceSafe((ImageView)findViewById(R.id.label_img1), R.drawable.common_bg_icon_left);
        AppUtils.setImageResourceSafe((ImageView)findViewById(R.id.label_img2), R.drawable.common_bg_icon_right);
        AppUtils.setImageResourceSafe((ImageView)findViewById(R.id.label_img3), R.drawable.common_bg_icon_left);

    }
}
