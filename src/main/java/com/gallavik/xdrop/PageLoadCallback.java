package com.gallavik.xdrop;

import androidx.fragment.app.Fragment;

import com.gallavik.xdrop.trans.TransActivity;
import com.gallavik.xdrop.trans.content.SelectFragment;
import com.gallavik.xdrop.trans.found.FoundFragment;
import com.gallavik.xdrop.trans.session.fragment.TransFragment;

/**
 * A page fragment of the transfer screen was added (index 0 content, 1 found, 2 session): the
 * screen keeps it, the page leaves the pending list and the switch goes on (next).
 */
public final class PageLoadCallback extends ErrorCallback {
    public final TransActivity activity;
    public final PageType page;
    public final ErrorCallback next;
    public final int index;

    public PageLoadCallback(TransActivity activity, PageType page, ErrorCallback next, int index) {
        this.activity = activity;
        this.page = page;
        this.next = next;
        this.index = index;
    }

    @Override
    public void onResult(Exception e) {
        String tag = index == 0 ? "content" : index == 1 ? "discover" : "session";
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof SelectFragment) {
            activity.selectFragment = (SelectFragment) fragment;
        } else if (fragment instanceof FoundFragment) {
            activity.foundFragment = (FoundFragment) fragment;
            activity.foundFragment.callback = activity.contentListener;
        } else if (fragment instanceof TransFragment) {
            activity.transFragment = (TransFragment) fragment;
            // "Send more" on the session page goes back to the content page through this helper.
            activity.transFragment.helper = activity.sessionListener;
        }
        activity.pendingPages.remove(page);
        if (next != null) {
            if (e != null || fragment == null) {
                next.onPostExecute(e != null ? e : new IllegalStateException("page not added: " + tag));
            } else {
                next.onPostExecute(null);
            }
        }
    }
}
