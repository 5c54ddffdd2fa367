/*
 * Four feature tiles on the main screen. After inflation each id in featureItemIds is bound to its
 * icon, name and tip subviews. Then a fixed list of four LabeledValue entries is built, each
 * holding a key, a localized label and a drawable, and each is applied to the tile at the same
 * index. updateItemVisibility holds the rule for the small tip on a tile. refreshTips re-applies
 * that rule only at positions 1 and 3, which hold "feature_file" and "feature_remove_ad"; the rule
 * never shows a tip for the other two keys.
 */
package com.gallavik.xdrop.main;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavik.xdrop.AppContext;
import com.gallavik.xdrop.ClickDispatcher;
import com.gallavik.xdrop.LabeledValue;
import com.gallavik.xdrop.PrefUtils;
import com.gallavik.xdrop.AppUtils;
import com.gallavik.xdrop.R;

import java.util.ArrayList;

public class MainFeatureView extends LinearLayout {
    /**
     * Order matters: entry i is filled from features.get(i), and each id must exist with icon,
     * name and summary_tip children, or onFinishInflate throws a NullPointerException.
     */
    public final static int[] featureItemIds = {
            R.id.feature_item1,
            R.id.feature_item2,
            R.id.feature_item3,
            R.id.feature_item4};

    /**
     * Equals 4 and sizes every view array below; the feature list must not grow past it.
     */
    public final static int featureCount = featureItemIds.length;

    public ArrayList<LabeledValue> features;

    public final View[] itemViews = new View[featureCount];

    public final ImageView[] iconViews = new ImageView[featureCount];
    public final TextView[] nameViews = new TextView[featureCount];
    public final View[] summaryTipViews = new View[featureCount];

    public final ClickDispatcher itemClickListener = new ClickDispatcher(12,this);
    public final Context context;

    public MainFeatureView(Context context) {
        super(context);

        this.context = context;
    }

    public MainFeatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MainFeatureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * The tip shows only for "feature_file" with the "id_history" flag set, or "feature_remove_ad"
     * with "id_remove_ad" set; any other name, null included, hides it.
     */
    public static void updateItemVisibility(LabeledValue feature, View tipView) {
        boolean enabled = "feature_file".equals(feature.name) && PrefUtils.getBoolean("id_history");
        enabled |= "feature_remove_ad".equals(feature.name) && PrefUtils.getBoolean("id_remove_ad");
        tipView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public final void refreshTips()
    {
        // The null and size checks make this a no-op when called before onFinishInflate has built
        // the list.
        if (features != null && features.size() > 1 && summaryTipViews[1] != null) {
            LabeledValue feature = features.get(1);
            updateItemVisibility(feature, summaryTipViews[1]);
        }

        if (features != null && features.size() > 3 && summaryTipViews[3] != null) {
            LabeledValue feature = features.get(3);
            updateItemVisibility(feature, summaryTipViews[3]);
        }

    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        for(int i = 0; i < itemViews.length; ++i) {
            itemViews[i] = findViewById(featureItemIds[i]);
            iconViews[i] = (ImageView) itemViews[i].findViewById(R.id.icon);
            nameViews[i] = (TextView) itemViews[i].findViewById(R.id.name);
            summaryTipViews[i] = itemViews[i].findViewById(R.id.summary_tip);
        }

        ArrayList<LabeledValue> featureList = new ArrayList<>();
        // The second argument is read back as item.path and shown as the name; the third is read
        // back as item.flags and used as the icon resource.
        featureList.add(new LabeledValue("feature_app_manager", AppContext.context.getString(R.string.app_manager_title), R.drawable.feed_feature_app_icon));
        featureList.add(new LabeledValue("feature_file", AppContext.context.getString(R.string.history_files_title), R.drawable.feed_feature_file_icon));
        featureList.add(new LabeledValue("feature_pc", AppContext.context.getString(R.string.pc_connect_name), R.drawable.feed_feature_pc_icon));
        featureList.add(new LabeledValue("feature_remove_ad", AppContext.context.getString(R.string.feed_feature_remove_ad_name), R.drawable.feed_feature_remove_ad));
        features = featureList;

        int count = featureList.size();
        // The loop is bounded by the list size, not by itemViews.length, so a fifth feature would
        // index past the arrays.
        for(int i = 0; i < count && i < features.size(); ++i) {
            LabeledValue item = featureList.get(i);
            itemViews[i].setTag(item);
            itemViews[i].setVisibility(View.VISIBLE);
            itemViews[i].setOnClickListener(itemClickListener);
            // Labels pass through Html.fromHtml, so markup in the string resources is rendered
            // rather than shown literally.
            nameViews[i].setText(Html.fromHtml(item.path));
            nameViews[i].setVisibility(View.VISIBLE);
            updateItemVisibility(item, summaryTipViews[i]);
            int bg = item.flags;
            // An icon value of 0 or less leaves the layout's own icon in place.
            if(bg > 0) {
                AppUtils.setImageResourceSafe(iconViews[i], item.flags);
            }
        }
    }
}
