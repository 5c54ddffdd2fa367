/*
 * Backs a single-column music list with section headers keyed by each song's sort key, a
 * 27-section index of '#' then A to Z, and a blank trailing row. countTitles fills sectionCounts
 * so that buildHeaderText can append a per-key count; it must run before rows are shown for the
 * counts to appear. getView first lets createRowView build or recycle the row and fill its text,
 * icon and listeners. It then sets separator and header visibility from neighbouring sort keys.
 * The section methods map between index letters and positions, and onScroll keeps the pinned
 * header in step.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.gallavik.xdrop.widget.IndexListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class MusicSectionAdapter extends ListAdapter2 implements PinnedHeaderAdapter, SectionIndexer, AbsListView.OnScrollListener {

    /**
     * Maps each sort key to the number of music items with that key, as counted by countTitles.
     * Keys absent here get a header without a count.
     */
    public final HashMap sectionCounts = new HashMap();

    public MusicSectionAdapter(Context context, List list) {
        super(context, ContentType.MUSIC, list);
    }

    @Override
    public final int getColumnCount() {
        return 1;
    }

    public final void countTitles(ArrayList arraylist) {
            Iterator iterator;
            // A null or empty list returns early and leaves the previous counts in place;
            // otherwise the map is cleared and rebuilt. Non-music items and empty keys are not
            // counted. Example: keys A, A, B give {A=2, B=1}.
            if (arraylist != null) {
                if (!arraylist.isEmpty()) {
                    HashMap hashmap;
                    hashmap = sectionCounts;
                    hashmap.clear();
                    iterator = arraylist.iterator();
                    do {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        FileItem filecontainer = (FileItem)iterator.next();
                        if (filecontainer instanceof MusicItem) {
                            String sortKey = ((MusicItem) (filecontainer)).getSortKey();
                            if (!TextUtils.isEmpty(sortKey)) {
                                if (hashmap.containsKey(sortKey)) {
                                    Integer obj = (Integer) hashmap.get(sortKey);
                                    if (obj != null) {
                                        hashmap.put(sortKey, obj.intValue() + 1);
                                    }
                                } else {
                                    hashmap.put(sortKey, Integer.valueOf(1));
                                }
                            }
                        }
                    } while (true);
                }
            }
    }

    /**
     * Positions outside the real items, including the trailing blank row, leave the view
     * unchanged.
     */
    public final void bindHeader(View view, int i)
    {
        if (i >= 0)
            if (i < items.size()) {
                MusicItem item = (MusicItem) items.get(i);
                TextView headerView = (TextView) view.findViewById(R.id.header);
                headerView.setText(buildHeaderText(item));
            }
    }

    public final CharSequence buildHeaderText(MusicItem item) {
        if (item == null) {
            return "";
        }

        String sortKey = item.getSortKey();
        HashMap<String, Integer> counts = sectionCounts;

        if (!counts.containsKey(sortKey)) {
            return sortKey;
        }

        Integer count = counts.get(sortKey);
        if (count == null) {
            return sortKey;
        }

        String suffix = " (" + count + ")";
        SpannableString result = new SpannableString(StringUtils.concat(sortKey, suffix));

        // Example: key B with count 3 gives "B (3)". The suffix " (3)" has length 4 and the whole
        // text has length 5, so both spans cover 1 to 5, and the count is drawn gray at 14 dp.
        int suffixStart = result.length() - suffix.length();
        int suffixEnd = result.length();

        result.setSpan(new ForegroundColorSpan(Color.GRAY), suffixStart, suffixEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new AbsoluteSizeSpan(14, true), suffixStart, suffixEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return result;
    }

    public final View createRowView(int i, View view, ViewGroup viewgroup)
    {
        Context context = this.context;
        ItemHolder holder;

        // Rows are recycled: a new row gets an ItemHolder stored as its tag, and a reused row
        // reads it back. Size and header start hidden (8 is GONE), and getView later decides
        // whether the header shows.
        if(view == null) {
            holder = new ItemHolder();
            view = View.inflate(context, R.layout.content_music_list_item, null);

            holder.titleView = (TextView) view.findViewById(R.id.header);
            holder.nameView = (TextView) view.findViewById(R.id.item_name);
            holder.iconView = view.findViewById(R.id.item_icon);
            holder.sizeView = (TextView) view.findViewById(R.id.item_size);
            holder.detailView = (TextView) view.findViewById(R.id.item_detail);
            holder.checkView = (ImageView) view.findViewById(R.id.item_check);
            holder.bottomLine = view.findViewById(R.id.bottom_line);
            holder.sizeView.setVisibility(8);
            holder.titleView.setVisibility(8);

            view.setTag(holder);

        }
        else
        {
            holder = (ItemHolder) view.getTag();
        }

        // the extra trailing row stays blank
        if(i >= items.size()) {
            // Visibility 4 is INVISIBLE, so the row keeps its height. Clearing position and item
            // marks the holder as holding no song.
            view.setVisibility(4);
            holder.position = -1;
            holder.item = null;
            return view;
        }
        view.setVisibility(0);

        MusicItem song = (MusicItem) items.get(i);
        holder.position = i;
        holder.id = song.id;
        holder.item = song;

        holder.nameView.setText(song.name);

        StringBuilder detailText = new StringBuilder();

        String artist = song.artist;
        final String[][] mediaFilters = MediaFilterConfig.mediaFilters;
        boolean isArtistBlank = StringUtils.isBlank(artist);
        // A blank artist, or one containing "unknown" in any case, shows the localized
        // unknown-artist text instead.
        if (!isArtistBlank && !artist.toLowerCase(Locale.getDefault()).contains("unknown")) {
            // Use actual artist name
        } else {
            artist = context.getString(R.string.share_content_music_artist_unknown);
        }

        // The detail line is the artist, two spaces, then the formatted size.
        detailText.append(artist);
        detailText.append("  ");
        detailText.append(FileSizeUtils.formatSize(song.size));

        holder.detailView.setText(detailText.toString());

        // getCount includes the trailing row, so every real row passes this test; getView later
        // sets the line again from the sort keys.
        if (i < getCount() - 1)
            holder.bottomLine.setVisibility(0);
        else
            holder.bottomLine.setVisibility(8);

        String path = ApkStorage.getPath(song);
        holder.bind(path, thumbWidth, thumbHeight);

        // A song with a thumbnail URL loads its icon from that URL; otherwise the icon comes from
        // the adapter's source.
        if (!TextUtils.isEmpty(song.thumbUrl))
            MediaImageLoader.loadUrl(holder.iconView.getContext(), song.thumbUrl, (ImageView) holder.iconView, ImageTypeUtil.getType(song));
        else
            MediaImageLoader.displayForSource(source, holder.iconView.getContext(), song, (ImageView) holder.iconView, ImageTypeUtil.getType(song));
        // The icon carries the holder under item_icon_click, and the icon and the row share one
        // click listener.
        holder.iconView.setTag(R.id.item_icon_click, holder);
        holder.iconView.setOnClickListener(clickListener);
        view.setOnClickListener(clickListener);
        view.setOnLongClickListener(longClickListener);

        return view;
    }

    @Override
    public final int getCount()
    {
        // One more than the item count, for the blank trailing row.
        return 1 + items.size();
    }

    @Override
    public final int getPositionForSection(int i)
    {
        if(i < 0 || items.isEmpty())
            return 0;
        int j = 0;
        // Sections 27 and above go to the last item.
        if(i >= 27)
            j = items.size();
        else
        {
            j = 0;
            do
            {
                if(j >= items.size())
                    break;
                // Finds the first item whose one-letter key is at or past the requested letter.
                // Section i stands for the letter i-1 places after A, and compareTo on one-letter
                // strings gives that distance. Example: request 3 (C) with keys A, A, D:
                // "D".compareTo("A") is 3, which is at least 2, so index 2 is returned. Section 0
                // returns 0 at the first key found in the index string.
                String s = ((MusicItem)items.get(j)).getSortKey();
                if("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(s))
                {
                    if(i == 0)
                        return 0;
                    if(((String)s).compareTo("A") >= i - 1)
                        return j;
                }
                j++;
            }
            while(true);
        }
        // With no match, j ends at the item count, so the last item is returned.
        return j - 1;
    }

    @Override
    public final int getSectionForPosition(int i)
    {
        if(i < 0 || items.isEmpty())
            return 0;
        // The trailing row and beyond belong to Z, section 26.
        if(i >= items.size())
            return 26;
        String s = ((MusicItem)items.get(i)).getSortKey();
        if("#".equals(s))
            return 0;
        // One-letter keys map by their distance from A: "A" gives 1 and "Z" gives 26.
        return 1 + s.compareTo("A");
    }

    @Override
    public final Object[] getSections()
    {
        // Builds a new array on each call, with "#" at 0 and A to Z at 1 to 26.
        String as[] = new String[27];
        for(int i = 0; i < 27; i++)
            as[i] = String.valueOf("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(i));

        return as;
    }

    @Override
    public final void onScroll(AbsListView absListView, int i, int j, int k) {
        // The first visible position drives the pinned header; other list types are ignored.
        if (absListView instanceof IndexListView) {
            ((IndexListView) absListView).updatePinnedHeader(i);
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public final View getView(int i, View convertView, ViewGroup parent) {
        View view = createRowView(i, convertView, parent);
        // The trailing row is returned as built, blank.
        if (i >= items.size())
            return view;

        MusicItem container = (MusicItem) items.get(i);
        ItemHolder item = (ItemHolder) view.getTag();

        boolean flag;

        // The separator shows at the first row, at the last real row, and wherever the next song
        // shares this key. It is therefore hidden at the end of every section except the last.
        if (i == 0) {
            flag = true;
        } else {
            int nextIndex = i + 1;
            if (nextIndex == items.size()) {
                flag = true;
            } else if (nextIndex > items.size()) {
                flag = false;
            } else {
                MusicItem next = (MusicItem) items.get(nextIndex);
                String currentKey = container.getSortKey();
                String nextKey = next.getSortKey();
                flag = currentKey.equals(nextKey);
            }
        }

        if (flag) {
            item.bottomLine.setVisibility(View.VISIBLE);
        } else {
            item.bottomLine.setVisibility(View.GONE);
        }

        boolean flag1;

        // A header shows at row 0 and wherever the key differs from the row above. Example: keys
        // A, A, B give headers at row 0 ("A (2)") and row 2 ("B (1)"), with the separator hidden
        // under row 1.
        if (i == 0) {
            flag1 = true;
        } else {
            if (i < items.size()) {
                MusicItem previous = (MusicItem) items.get(i - 1);
                String currentKey = container.getSortKey();
                String previousKey = previous.getSortKey();
                flag1 = !currentKey.equals(previousKey);
            } else {
                flag1 = false;
            }
        }

        if (flag1) {
            CharSequence headerText = buildHeaderText(container);
            item.titleView.setText(headerText);
            item.titleView.setVisibility(View.VISIBLE);
        } else {
            item.titleView.setVisibility(View.GONE);
        }

        return view;
    }
}
