package com.gallavik.xdrop;

import android.view.View;

import com.gallavik.xdrop.help.HelpListActivity;

/** Back view of the help list: leaves the screen through its back hook. */
public class HelpBackClickListener implements View.OnClickListener {

    private final HelpListActivity activity;

    public HelpBackClickListener(HelpListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onNavigationBack();
    }
}
