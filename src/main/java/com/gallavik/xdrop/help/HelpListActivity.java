/*
 * Shows a help screen listing twelve question entries. onCreate builds each HelpItem from its key
 * and question string into a map, then copies them into a list in the order they appear on screen.
 * That same list goes to both the HelpListAdapter and the HelpItemClickListener, so a tapped
 * position maps to the item drawn there. The back view gets a HelpBackClickListener holding this
 * activity, and showHelp, also reachable through the static helper, shows a fixed connection
 * message through AppText.
 */
package com.gallavik.xdrop.help;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.gallavik.xdrop.AppText;
import com.gallavik.xdrop.BaseActivity2;
import com.gallavik.xdrop.HelpBackClickListener;
import com.gallavik.xdrop.HelpItem;
import com.gallavik.xdrop.HelpItemClickListener;
import com.gallavik.xdrop.HelpListAdapter;
import com.gallavik.xdrop.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpListActivity extends BaseActivity2 {

    /**
     * Static entry that forwards to the instance showHelp, for callers that hold the activity as a
     * plain reference.
     */
    public static void showHelp(HelpListActivity activity, Context context) {
        activity.showHelp(context);
    }

    @Override
    public void onNavigationBack() {
        // Navigating back simply closes this screen.
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_list);
        setTitleText(R.string.help_title);

        ListView list = (ListView) findViewById(R.id.list);

        getString(R.string.help_title_trans);
        List<HelpItem> help_list = new ArrayList<>();
        Map<String, HelpItem> help_map = new HashMap<>();
        // Keying by id lets the display order below be chosen apart from creation order; each map
        // key equals the id stored in its HelpItem.
        help_map.put("qa_crash", new HelpItem("qa_crash", getString(R.string.qa_crash_question)));
        help_map.put("qa_startap", new HelpItem("qa_startap", getString(R.string.qa_startap_question)));
        help_map.put("qa_slow", new HelpItem("qa_slow", getString(R.string.qa_slow_question)));
        help_map.put("qa_save", new HelpItem("qa_save", getString(R.string.qa_save_question)));
        help_map.put("qa_open", new HelpItem("qa_open", getString(R.string.qa_open_question)));
        help_map.put("qa_trans_find", new HelpItem("qa_trans_find", getString(R.string.qa_trans_find_question)));
        help_map.put("qa_interrupt", new HelpItem("qa_interrupt", getString(R.string.qa_interrupt_question)));
        help_map.put("qa_background", new HelpItem("qa_background", getString(R.string.qa_background_question)));
        help_map.put("qa_connect_find", new HelpItem("qa_connect_find", getString(R.string.qa_connect_find_question)));
        help_map.put("qa_vpn", new HelpItem("qa_vpn", getString(R.string.qa_vpn_question)));
        help_map.put("qa_savesd", new HelpItem("qa_savesd", getString(R.string.qa_savesd_question)));
        help_map.put("qa_storage_find", new HelpItem("qa_storage_find", getString(R.string.qa_storage_find_question)));

        // Display order differs from insertion order: qa_connect_find is created ninth but shown
        // third. A key missing from the map would add null here, so every key used must be one put
        // above.
        help_list.add(help_map.get("qa_crash"));
        help_list.add(help_map.get("qa_startap"));
        help_list.add(help_map.get("qa_connect_find"));
        help_list.add(help_map.get("qa_save"));
        help_list.add(help_map.get("qa_storage_find"));
        help_list.add(help_map.get("qa_open"));
        help_list.add(help_map.get("qa_trans_find"));
        help_list.add(help_map.get("qa_slow"));
        help_list.add(help_map.get("qa_interrupt"));
        help_list.add(help_map.get("qa_background"));
        help_list.add(help_map.get("qa_savesd"));
        help_list.add(help_map.get("qa_vpn"));

        // Adapter and click listener share one list instance, so index i on screen is index i in
        // the listener's data.
        HelpListAdapter adapter = new HelpListAdapter(this, help_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new HelpItemClickListener(this, help_list));

        findViewById(R.id.back).setOnClickListener(new HelpBackClickListener(this));
    }

    /**
     * Resolves the message through the passed context's resources rather than this activity's own.
     */
    public final void showHelp(Context context) {
        AppText.showMessage(context, context.getResources().getString(R.string.help_do_connect));
    }

}
