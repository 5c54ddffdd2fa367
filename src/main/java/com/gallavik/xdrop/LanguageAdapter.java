/*
 * Adapter that lists languages from a map of codes to names. keys and values are copied in the
 * map's iteration order, so one index names the same language in both lists. getItem returns the
 * code, and the row shows the name. The selected code is read once, at construction, and the row
 * whose key matches it, ignoring case, shows a check mark. All rows share one ClickDispatcher, and
 * each row's holder records its own position.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class LanguageAdapter extends BaseAdapter {
    public final ClickDispatcher clickListener = new ClickDispatcher( 9, this );
    public final Context context;
    public final ArrayList keys;
    public final ArrayList values;
    public final String language;

    public LanguageAdapter( Context context, LinkedHashMap availableLanguages ) {
        this.context = context;
        keys = new ArrayList(availableLanguages.keySet());
        values = new ArrayList(availableLanguages.values());
        language = LocaleHelper.getSelectedLanguageCode();
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public Object getItem( int position ) {
        return keys.get(position);
    }

    @Override
    public long getItemId( int position ) {
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        LanguageViewHolder holder;
        if (convertView == null) {
            // Each view is inflated once and its child views are cached in a holder stored as the
            // tag, so recycled rows skip findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.language_item, parent, false);
            holder = new LanguageViewHolder();
            holder.row = convertView.findViewById(R.id.language);
            holder.nameView = (TextView) convertView.findViewById(R.id.language_name);
            holder.checkView = (TextView) convertView.findViewById(R.id.language_check);
            convertView.setTag(holder);
        } else {
            holder = (LanguageViewHolder) convertView.getTag();
        }
        // A position outside the list returns the view without binding it.
        if (position >= keys.size())
            return convertView;
        holder.position = position;
        holder.text = (String)values.get(position);
        holder.row.setOnClickListener(clickListener);

        holder.nameView.setText(holder.text);
        boolean isSelected = ((String)keys.get(position)).equalsIgnoreCase(language);
        if ( isSelected ) {
            holder.checkView.setVisibility(View.VISIBLE);
            GroupFactory.setBackgroundSafe(holder.checkView, R.drawable.common_check_on);
        } else {
            // Hidden explicitly because a recycled row may still show the check from the selected
            // language.
            holder.checkView.setVisibility(View.GONE);
        }

        return convertView;
    }
}
