/*
 * Writes a formatted size into a weakly held TextView, at most once, and only while the view's tag
 * still equals the requested tag.
 */
package com.gallavik.xdrop;

import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class SizeTextUpdater {
    public WeakReference viewRef;

    public final void updateSizeText(String tag, long size) {
        WeakReference reference = this.viewRef;
        TextView textView = (TextView) reference.get();
        if (textView == null){
            return;
        } else if (!tag.equals((String) textView.getTag())){
            return;
        } else {
            if (size > 0) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(FileSizeUtils.formatSize(size));
            } else {
                textView.setVisibility(View.GONE);
            }
            // Clearing the reference makes every later call return at the null check.
            reference.clear();
            return;
        }
    }
}
