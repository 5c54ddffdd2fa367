/*
 * Makes every dialog derived from it as wide as the screen width reported by AndroidUtils;
 * subclasses supply the layout and the dismiss behavior.
 */
package com.gallavik.xdrop.trans.result;

import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.AndroidUtils;
import com.gallavik.xdrop.base.BaseBottomFragment;

public abstract class BaseTransResultDialog extends BaseBottomFragment {

    public BaseTransResultDialog(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public final int getDialogWidth() {
        return AndroidUtils.getScreenWidth();
    }

}
