/*
 * Shows a list of file categories that is built lazily. Each constructor creates two
 * CategoryClickListeners (with arguments 0 and 1) and inflates a stub layout. startLoad runs once
 * and inflates the ListView, adds an ad frame as a header and attaches a CategoryListAdapter using
 * those listeners. loadContent rebuilds an ordered map from content types to path strings and
 * posts a CategoryRefreshTask. updateCount stores a count in the matching CategoryEntry and
 * appends a smaller, gray " (n)" to that category's row text.
 */
package com.gallavik.xdrop.content.category;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import com.gallavik.xdrop.AppListAdapter;
import com.gallavik.xdrop.CategoryClickListener;
import com.gallavik.xdrop.CategoryEntry;
import com.gallavik.xdrop.CategoryListAdapter;
import com.gallavik.xdrop.CategoryRefreshTask;
import com.gallavik.xdrop.CategoryPager;
import com.gallavik.xdrop.ContentType;
import com.gallavik.xdrop.LoadCallback;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.StringUtils;
import com.gallavik.xdrop.TaskExecutor;
import com.gallavik.xdrop.ad.AdFrameLayout;
import com.gallavik.xdrop.content.BaseLoadView;
import com.gallavik.xdrop.content.file.FileView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class CategoryView extends BaseLoadView {
    public final Context context;
    public final CategoryClickListener leftListener;
    public final CategoryClickListener rightListener;

    public boolean supportAppData;
    /**
     * Insertion order is kept, so APK (when enabled) comes before DOCUMENT, ZIP, EBOOK and BIG.
     */
    public final LinkedHashMap categories;
    public final ArrayList items;
    public CategoryPager uiSwitchCallBack;
    public AppListAdapter settings;
    public ListView listView;
    public FileView fileView;
    public CategoryListAdapter adapter;

    public CategoryView(Context context) {
        super(context);
        categories = new LinkedHashMap();
        items = new ArrayList();
        // setSupportAppData affects the map only if it is called before the next loadContent.
        supportAppData = true;
        // Both listeners are handed to the adapter in startLoad, which makes them the only click
        // routes into this view.
        leftListener = new CategoryClickListener(this, 0);
        rightListener = new CategoryClickListener(this, 1);

        this.context = context;
        inflate(context, R.layout.content_category_root_stub, this);
    }

    public CategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        categories = new LinkedHashMap();
        items = new ArrayList<>();
        supportAppData = true;
        leftListener = new CategoryClickListener(this, 0);
        rightListener = new CategoryClickListener(this, 1);

        this.context = context;
        inflate(context, R.layout.content_category_root_stub, this);
    }

    public CategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        categories = new LinkedHashMap();
        items = new ArrayList<>();
        supportAppData = true;
        leftListener = new CategoryClickListener(this, 0);
        rightListener = new CategoryClickListener(this, 1);

        this.context = context;
        inflate(context, R.layout.content_category_root_stub, this);
    }

    @Override
    public final void prepareLoad(Context context) {
    }

    @Override
    public final boolean loadContent(Context context, AppListAdapter appListAdapter, LoadCallback callback) {
        settings = appListAdapter;
        // Clearing first means a later call with supportAppData false also drops a previously
        // added APK entry.
        categories.clear();
        if (supportAppData) {
            categories.put(ContentType.APK, "apk/items");
        }
        categories.put(ContentType.DOCUMENT, "items");
        categories.put(ContentType.ZIP, "items");
        categories.put(ContentType.EBOOK, "items");
        categories.put(ContentType.BIG, "items");
        // The refresh is posted to a pool, so this method returns true before any category has
        // been counted.
        TaskExecutor.postWithPoolNow(new CategoryRefreshTask(this, context, 0));
        return true;
    }

    public void setSupportAppData(boolean val) {
        supportAppData = val;
    }

    @Override
    public String getAdPlacement() {
        return "banner5";
    }

    @Override
    public final boolean startLoad(Context context) {
        // The guard keeps the stub from being inflated twice, because after the first inflate the
        // stub is no longer in the layout.
        if (loadStarted) {
            return true;
        }
        loadStarted = true;
        listView = (ListView) ((ViewStub) findViewById(R.id.content_category_root_stub)).inflate().findViewById(R.id.content_category_file_category_listview);
        adFrameLayout = new AdFrameLayout(this.context);
        // The header is added before setAdapter, which older Android versions of ListView require.
        listView.addHeaderView(adFrameLayout);
        adapter = new CategoryListAdapter(context, leftListener, rightListener);
        listView.setAdapter(adapter);
        // adConfig comes from BaseLoadView and is set only after the list exists.
        adConfig.type = "file";
        return true;
    }

    @Override
    public final boolean allowsAds() {
        return true;
    }

    public void setUISwitchCallBack(CategoryPager uiSwitchCallBack) {
        this.uiSwitchCallBack = uiSwitchCallBack;
    }

    /**
     * listView must already exist (startLoad has run), because the method looks up the row through
     * it.
     */
    public final void updateCount(ContentType type, int count) {
        Iterator iterator = items.iterator();
        CategoryEntry curCategoryEntry = null;
        // Linear search for the first entry of this type; when there is none, the count is not
        // stored, but the row text is still updated.
        do {
            if (!iterator.hasNext()) break;
            CategoryEntry item = (CategoryEntry) iterator.next();
            if (item.type != type) continue;
            curCategoryEntry = item;
            break;
        } while (true);
        if (curCategoryEntry != null) {
            curCategoryEntry.count = count;
        }
        // Rows are found by a tag equal to the content type, and the plain name is stored under
        // the R.id.name tag.
        TextView textView = (TextView) listView.findViewWithTag(type);
        if (textView == null) return;
        Object obj = textView.getTag(R.id.name);
        if (!(obj instanceof String)) return;
        String name = (String) obj;
        // For example, name "Documents" and count 12 give "Documents (12)", and both spans cover
        // the 5-character suffix " (12)".
        String suffix = " (" + count + ")";
        SpannableString spannableString = new SpannableString(StringUtils.concat(name, suffix));
        spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), spannableString.length() - suffix.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The true argument makes 14 a size in dip rather than pixels.
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), spannableString.length() - suffix.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }
}
