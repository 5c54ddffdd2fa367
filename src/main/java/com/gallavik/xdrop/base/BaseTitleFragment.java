/*
 * Wraps each subclass layout in a shared title-bar layout. The content view is inserted into the
 * root and pushed below the title bar's height. The bar's right text button, right image button
 * and return button each get a TitleClickListener with codes 0, 1 and 2. The title TextView is
 * kept in a field for subclasses.
 */
package com.gallavik.xdrop.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavik.xdrop.R;
import com.gallavik.xdrop.TitleClickListener;

public abstract class BaseTitleFragment extends BaseFragment {

	public TextView titleView;

	public void onTitleBarInit() {
	}

	public abstract int getContentLayoutId();

	public abstract void onTitleAction();

	@Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.common_fragment_base_title, container, false);
        // Inflated with a null parent, so the content's own root layout params are dropped and the
        // params built below apply instead.
        View inflate = inflater.inflate(this.getContentLayoutId(), null);
        // -1 is MATCH_PARENT for both sides and gravity 48 is Gravity.TOP. A top margin equal to
        // the title height keeps the content out from under the bar.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        layoutParams.gravity = 48;
        layoutParams.topMargin = (int) this.getResources().getDimension(R.dimen.common_title_height);
		ViewGroup vg = (ViewGroup) rootView;
		// Inserting at childCount - 1 puts the content before the root's last child, so that child
		// is drawn after the content and stays on top.
		vg.addView(inflate, vg.getChildCount() - 1, layoutParams);
		View titleBarView = rootView.findViewById(R.id.common_titlebar);
        titleView = rootView.findViewById(R.id.title_text);
        ImageView returnButton = rootView.findViewById(R.id.return_view);
        FrameLayout rightButtonView = rootView.findViewById(R.id.right_button_view);
        TextView rightTextButton = rootView.findViewById(R.id.right_text_button);
        // Views found here are used without null checks, so the base layout must contain these
        // ids.
        rightTextButton.setOnClickListener(new TitleClickListener(this, 0));
        ImageView rightImageButton = rootView.findViewById(R.id.right_image_button);
        rightImageButton.setOnClickListener(new TitleClickListener(this, 1));
        returnButton.setOnClickListener(new TitleClickListener(this, 2));
        return rootView;
    }

}
