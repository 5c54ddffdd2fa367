/*
 * Home screen list: a RecyclerView driven by a MainAdapter that onFinishInflate fills with three
 * items. The adapter's actionHolder, when present, holds a MainActionView as its content.
 * getHistoryView and setOnClickListener reach into that view. setOnClickListener does not register
 * on this frame; it passes the listener to the adapter and to the action bar's avatar and title.
 */
package com.gallavik.xdrop.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallavik.xdrop.HomeViewHolder;
import com.gallavik.xdrop.MainAdapter;
import com.gallavik.xdrop.R;

import java.util.ArrayList;
import java.util.List;

public class MainView extends FrameLayout {
    public MainAdapter adapter;

    public MainView(Context context) {
        super(context);
    }

    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns null until the adapter exists and its actionHolder has been set.
     */
    public View getHistoryView() {
        View historyView = null;
        if(adapter != null) {
            HomeViewHolder viewHolder = adapter.actionHolder;
            if(viewHolder != null) {
                historyView = ((MainActionView) viewHolder.content).getHistoryView();
            }
        }
        return historyView;
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MainAdapter();
        recyclerView.setAdapter(adapter);

        List<Object> items = new ArrayList<>();
        // The three plain Objects carry no data; they give the adapter three positions.
        items.add(new Object());
        items.add(new Object());
        items.add(new Object());
        adapter.setItems(items);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener is dropped when this runs before onFinishInflate, because adapter is still
        // null.
        if(adapter != null) {
            adapter.clickListener = l;
            HomeViewHolder viewHolder = adapter.actionHolder;
            if(viewHolder != null) {
                MainActionView actionView = (MainActionView) viewHolder.content;
                // When the action row is bound later, only adapter.clickListener holds the
                // listener; attaching it to the avatar and title is left to the adapter.
                if(actionView != null)
                    actionView.setUserIconListener(l);
            }
        }
    }
}
