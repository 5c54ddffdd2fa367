/*
 * Handles a tap by its position in the same items list the adapter shows. A bad position, a null
 * item or a closing screen ends the tap. "qa_connect_find" opens the activity's connect hint, and
 * any other question is shown in a plain dialog.
 */
package com.gallavik.xdrop;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.gallavik.xdrop.help.HelpListActivity;

import java.util.List;

/**
 * Click on a help question: the connection question shows the connect hint (HelpListActivity.showHelp);
 * any other opens a dialog with the question.
 */
public class HelpItemClickListener implements AdapterView.OnItemClickListener {

    private final HelpListActivity activity;
    private final List<HelpItem> items;

    public HelpItemClickListener(HelpListActivity activity, List<HelpItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A dialog must not be opened over a screen that is finishing.
        if (items == null || position < 0 || position >= items.size() || activity.isFinishing()) {
            return;
        }
        HelpItem item = items.get(position);
        if (item == null) {
            return;
        }
        if ("qa_connect_find".equals(item.id)) {
            HelpListActivity.showHelp(activity, activity);
            return;
        }
        // The title is always help_title and the message is the question text; OK has no listener
        // and only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.help_title))
                .setMessage(item.title)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
