/*
 * Shows or hides a check icon for a list item and picks checked or unchecked artwork. Subclasses
 * can replace the unchecked drawable through getUncheckedIconRes.
 */
package com.gallavik.xdrop;

import android.view.View;
import android.widget.ImageView;

public class CheckIndicatorView extends ViewItem {

    public ImageView checkIcon;

    public int getUncheckedIconRes() {
        return R.drawable.common_check_off;
    }

    public void updateCheck(boolean checked, boolean isChecking, int operationStep) {

        if (null == checkIcon) {
            return;
        }

        // The icon is hidden outside checking mode, and also at step 0 when unchecked. For
        // example, isChecking true, step 0 and checked true still shows it.
        if (!isChecking || (operationStep == 0 && !checked)) {
            if (checkIcon.getVisibility() != View.GONE) {
                checkIcon.setVisibility(View.GONE);
            }
        } else {
            if (checkIcon.getVisibility() != View.VISIBLE) {
                checkIcon.setVisibility(View.VISIBLE);
            }

            ViewUtils.setImageResourceSafe(checkIcon,
                    checked ? R.drawable.common_check_on : getUncheckedIconRes());
        }
    }
}
