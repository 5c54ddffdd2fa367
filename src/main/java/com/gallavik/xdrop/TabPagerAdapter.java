/*
 * Pages a fixed list of views in a ViewPager with a parallel list of tab titles. The views list is
 * kept by reference while the titles are copied, so later changes to the caller's title list are
 * not seen.
 */
package com.gallavik.xdrop;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class TabPagerAdapter extends PagerAdapter {

    public final List<View> views;
    public final ArrayList<TabInfo> titles;

    public TabPagerAdapter(ArrayList<View> views, ArrayList<TabInfo> sc) {
        this.views = views;
        titles = new ArrayList<>();
        titles.clear();
        titles.addAll(sc);
    }

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        // An out-of-range position, such as 3 with three titles, gives an empty title instead of
        // throwing.
        if (pos < 0 || pos >= titles.size()) {
            return "";
        }
        return AppContext.instance.getResources().getString(titles.get(pos).getTitleRes());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(View container, int pos) {
        ((ViewGroup) container).addView(views.get(pos), 0);
        // The container is tagged with the position; getItemPosition reports POSITION_NONE only
        // for objects whose own tag is null.
        container.setTag(pos);
        return views.get(pos);
    }

    @Override
    public void destroyItem(View container, int pos, Object view) {
        ((ViewGroup) container).removeView((View) view);
    }

    @Override
    public int getItemPosition(Object object) {
        if (((View) object).getTag() == null) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public Parcelable saveState() {
        // Returns no saved state, and restoreState ignores what it is given.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }
}
