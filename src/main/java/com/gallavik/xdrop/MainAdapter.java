package com.gallavik.xdrop;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gallavik.xdrop.main.MainActionView;

import java.util.ArrayList;
import java.util.List;

/**
 * The home feed of MainView: row 0 is the action bar (MainActionView), row 1 the feature tiles
 * (MainFeatureView) and row 2 the footer (MainFooterView). It keeps the holder of each row so the
 * activity can reach the views, and hands clickListener to the action bar's avatar and title.
 */
public final class MainAdapter extends RecyclerView.Adapter<HomeViewHolder> {
    public static final int TYPE_ACTION = 0;
    public static final int TYPE_FEATURE = 1;
    public static final int TYPE_FOOTER = 2;

    public final List<Object> items = new ArrayList<>();
    public View.OnClickListener clickListener;
    public HomeViewHolder actionHolder;
    public HomeViewHolder featureHolder;
    public HomeViewHolder footerHolder;

    public void setItems(List<?> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The first row is the action bar, the last one the footer, any between a feature row.
        if (position == 0) {
            return TYPE_ACTION;
        }
        return position == items.size() - 1 ? TYPE_FOOTER : TYPE_FEATURE;
    }

    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HomeViewHolder holder = new HomeViewHolder(parent, viewType);
        switch (viewType) {
            case TYPE_ACTION:
                actionHolder = holder;
                if (clickListener != null) {
                    ((MainActionView) holder.content).setUserIconListener(clickListener);
                }
                break;
            case TYPE_FEATURE:
                featureHolder = holder;
                break;
            default:
                footerHolder = holder;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(HomeViewHolder holder, int position) {
        holder.setTag(items.get(position));
    }
}
