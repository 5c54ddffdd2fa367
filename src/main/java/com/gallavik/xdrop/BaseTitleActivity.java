/*
 * Base class for activities shown under a common title bar. onCreate sets the shared title layout
 * as the window content, finds the title, return and right-hand buttons, and gives each an
 * ActionClickListener with kinds 0, 1 and 2. Both setContentView overloads then add the page view
 * into the content frame instead of replacing the window content.
 */
package com.gallavik.xdrop;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class BaseTitleActivity extends BaseActivity {
    public TextView rightTextButton;
    public ImageView rightImageButton;
    public TextView titleText;
    public FrameLayout contentLayout;
    public ImageView returnButton;

    public abstract void onReturnClick();

    public void onRightTextClick() {}

    public void onRightImageClick() {}

    /**
     * Does nothing when called before onCreate has found the title view.
     */
    public final void setTitleText(int resId) {
        TextView titleText = this.titleText;
        if (titleText != null) {
            titleText.setText(resId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The call goes through super because this class's own setContentView would add into
        // contentLayout, which is still null at this point.
        super.setContentView(R.layout.common_activity_base_title);
        contentLayout = findViewById(R.id.content_view);
        titleText = findViewById(R.id.title_text);
        returnButton = findViewById(R.id.return_view);
        FrameLayout rightView = findViewById(R.id.right_button_view);

        rightTextButton = findViewById(R.id.right_text_button);
        rightTextButton.setOnClickListener(new ActionClickListener(this, 0));

        returnButton.setOnClickListener(new ActionClickListener(this, 1));

        rightImageButton = findViewById(R.id.right_image_button);
        rightImageButton.setOnClickListener(new ActionClickListener(this, 2));
    }

    @Override
    public final void setContentView(int layoutResID) {
        // The layout is inflated without a parent, so its layout params come from the View
        // overload below.
        setContentView(View.inflate(this, layoutResID, null));
    }

    // Places the page content below the title bar.
    @Override
    public void setContentView(View view) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.gravity = 48;
        params.topMargin = (int) getResources().getDimension(R.dimen.common_title_height);
        ViewGroup content = contentLayout;
        // Inserting at childCount - 1 keeps the frame's current last child above the page in
        // drawing order. Gravity 48 is Gravity.TOP.
        content.addView(view, content.getChildCount() - 1, params);
    }
}
