/*
 * Shows the app's supported languages, each under its own name, in a list backed by a
 * LanguageAdapter. Display names are computed into the shared LocaleHelper.localeCache map the
 * first time the screen opens, and later openings reuse that map as is. The return button just
 * closes the screen.
 */
package com.gallavik.xdrop.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.gallavik.xdrop.BaseTitleActivity;
import com.gallavik.xdrop.LanguageAdapter;
import com.gallavik.xdrop.LocaleHelper;
import com.gallavik.xdrop.R;

import java.util.LinkedHashMap;
import java.util.Locale;

public class LanguageListActivity extends BaseTitleActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_list_activity);
        setTitleText(R.string.setting_language_change);
        final ListView listView = (ListView) findViewById(R.id.language_list);
        // This is the shared map itself, not a copy, so entries put here stay for later openings;
        // being a LinkedHashMap, it keeps the order of SUPPORTED_LANGUAGES.
        LinkedHashMap<String, String> languages = LocaleHelper.localeCache;
        // Display names are built once and cached in the shared map
        if (languages.isEmpty()) {
            for (String key : LocaleHelper.SUPPORTED_LANGUAGES) {
                Locale locale = LocaleHelper.parseLocale(key);
                // A language is named in its own locale, so German shows as "Deutsch"; when that
                // is empty, the US English name is used instead.
                String displayName = locale.getDisplayName(locale);
                if (TextUtils.isEmpty(displayName)) {
                    displayName = locale.getDisplayName(Locale.US);
                }
                languages.put(key, displayName);
            }
        }
        listView.setAdapter(new LanguageAdapter(this, languages));
    }

    @Override
    public final void onReturnClick() {
        finish();
    }
}
