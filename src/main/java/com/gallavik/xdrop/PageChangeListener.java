/*
 * Serves three ViewPagers through one listener class, picking behavior by the int type given at
 * construction: 0 for the app manager screen, 1 for history, and any other value for the photo
 * browser. On page selection, types 0 and 1 forward the new index to the activity's selectPage,
 * while the photo branch updates the browser's path, thumbnail and counter.
 */
package com.gallavik.xdrop;

import androidx.viewpager.widget.ViewPager;

import com.gallavik.xdrop.content.app.mgr.AppMainActivity;
import com.gallavik.xdrop.content.photo.PhotoBrowseActivity;
import com.gallavik.xdrop.history.HistoryMainActivity;

public final class PageChangeListener implements ViewPager.OnPageChangeListener {
    public final int type;
    public final Object target;

    public PageChangeListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        switch (type) {
            case 0:
                break;

            case 1:
                break;

            default:
                break;
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        switch (type) {
            case 0:
                break;

            case 1:
                break;

            default:
                break;
        }
    }

    @Override
    public final void onPageSelected(int position) {
        switch (type) {
            case 0:
                AppMainActivity activity = (AppMainActivity) target;
                // Comparing with currentIndex keeps selectPage from running for a page the
                // activity already marks as current.
                if (activity.currentIndex != position) {
                    activity.selectPage(position);
                }
                break;

            case 1:
                HistoryMainActivity historyMainActivity = (HistoryMainActivity) target;
                if (historyMainActivity.currentIndex != position) {
                    historyMainActivity.selectPage(position);
                }
                break;

            default:
                PhotoPagerController controller = (PhotoPagerController) target;
                ConfirmListener listener = controller.listener;
                // The browser is reached through the controller listener's owner; with no
                // listener, nothing updates.
                if (listener != null) {
                    PhotoBrowseActivity browseActivity =
                            (PhotoBrowseActivity) ((ConfirmListener) listener).owner;
                    // position must index browseActivity.items; the counter is 1-based, e.g.
                    // position 0 of 12 items shows (1/12).
                    browseActivity.pathText.setText(((FileItem) browseActivity.items.get(position)).path);
                    browseActivity.thumbView.setSelection(position);
                    AppUtils.setText(browseActivity.indexText,
                            "(" + (position + 1) + "/" + browseActivity.items.size() + ")");
                    // Pending message 1 is cleared on each page change.
                    browseActivity.handler.removeMessages(1);
                }
                break;
        }
    }
}
