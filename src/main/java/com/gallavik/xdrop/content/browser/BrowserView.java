package com.gallavik.xdrop.content.browser;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.gallavik.xdrop.AppListAdapter;
import com.gallavik.xdrop.ItemCollector;

/**
 * A panel listing content items (the video player's playlist): a list over a background colour,
 * fed with an adapter, the category the items came from and the collector that built the list.
 */
public class BrowserView extends FrameLayout {

    public final ListView listView;
    /** Category the listed items belong to (the local content category). */
    public AppListAdapter source;
    /** Collector that built the listed items. */
    public ItemCollector creator;

    public BrowserView(Context context) {
        this(context, null);
    }

    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        listView.setDividerHeight(0);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Background colour as "#aarrggbb" / "#rrggbb"; a malformed value leaves it unchanged. */
    public void setBrowserBackground(String color) {
        try {
            setBackgroundColor(Color.parseColor(color));
        } catch (IllegalArgumentException ignored) {
            // keep the current background
        }
    }

    /** Shows adapter's rows; source and creator tell where they come from. */
    public void setListData(ListAdapter adapter, AppListAdapter source, ItemCollector creator) {
        this.source = source;
        this.creator = creator;
        listView.setAdapter(adapter);
    }
}
