/*
 * Finishes a page switch in TransActivity. If both the outgoing and the target fragment have
 * views, a delayed slide animation between them is scheduled; otherwise the target's view is shown
 * and its container raised. The target then becomes currentPage. After that, the navigation bar is
 * styled for CONTENT and SESSION, the found fragment's presenter is resumed or paused depending on
 * whether FOUND is current, and for SESSION a UiTask for the trans fragment is scheduled one
 * second later.
 */
package com.gallavik.xdrop;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.gallavik.xdrop.base.BaseFragment;
import com.gallavik.xdrop.trans.TransActivity;
import com.gallavik.xdrop.trans.found.FoundFragment;

public final class StateChangeCallback extends ErrorCallback {
    public final TransActivity activity;
    public final BaseFragment fragment;
    public final PageType nextState;
    public final PageType state;

    public StateChangeCallback(TransActivity homeActivity, PageType pageType, BaseFragment homeFragment, PageType otherPageType) {
        super();
        activity = homeActivity;
        state = pageType;
        fragment = homeFragment;
        nextState = otherPageType;
    }

    @Override
    public final void onFailure(Exception e) {
        TransActivity activity = this.activity;
        PageType targetPage = this.state;
        Fragment fragment1 = activity.getPageFragment(targetPage);
        PageType otherPage = this.nextState;
        if (fragment != null && this.fragment.getView() != null && fragment1 != null && fragment1.getView() != null) {
            View view1 = fragment.getView();
            View view2 = fragment1.getView();
            // The direction is 2 when nextState's ordinal comes before the target's, and 1
            // otherwise, including equal ordinals. For example, ordinals 0 and 2 give 2.
            int direction = otherPage.ordinal() < targetPage.ordinal() ? 2 : 1;
            PageState pageState = activity.pageState;
            // An animator that is already set is left alone, so a second switch during it skips
            // the animation but still updates currentPage below. Layer type 2 is
            // View.LAYER_TYPE_HARDWARE, used for both views while they move.
            if (pageState.animator == null) {
                view1.setLayerType(2, null);
                view2.setLayerType(2, null);
                pageState.animator = new AnimatedRow(pageState, view2, direction, view1);
                TaskExecutor.executeDelayed(pageState.animator, 100L);
            }
        } else if (fragment1 != null && fragment1.getView() != null) {
            fragment1.getView().setVisibility(View.VISIBLE);
            ((View)fragment1.getView().getParent()).bringToFront();
        }

        activity.currentPage = targetPage;

        if (activity.selectFragment != null && targetPage == PageType.CONTENT) {
            BaseActivity.applyNavigationBarStyle(activity.selectFragment.callbacks, R.color.white, true);
        }

        FoundFragment foundFragment = activity.foundFragment;
        if (foundFragment != null) {
            // autoStart and the presenter's pause or resume follow currentPage, so leaving FOUND
            // pauses it and entering FOUND resumes it.
            if (activity.currentPage == PageType.FOUND) {
                foundFragment.autoStart = true;
                if (foundFragment.presenter != null) {
                    foundFragment.presenter.onResume();
                }
            } else {
                foundFragment.autoStart = false;
                if (foundFragment.presenter != null) {
                    foundFragment.presenter.onPause();
                }
            }
        }

        if (activity.currentPage == PageType.SESSION && activity.transFragment != null) {
            TaskExecutor.executeDelayed(new UiTask(22, activity.transFragment), 1000L);
            BaseActivity.applyNavigationBarStyle(activity.transFragment.callbacks, R.color.white, true);
        }
    }
}
