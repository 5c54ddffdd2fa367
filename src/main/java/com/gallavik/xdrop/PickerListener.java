package com.gallavik.xdrop;

import com.gallavik.xdrop.content.jio.JioShareActivity;

/** Hears the Jio share screen's checklist (ActionHandler kind 14): once done, the share starts (JioConnectTask). */
public final class PickerListener extends ActionHandler {
    public PickerListener(JioShareActivity activity) {
        super(14, activity);
    }
}
