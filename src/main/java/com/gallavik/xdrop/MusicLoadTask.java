/*
 * Loads the music list for a MusicView. load fetches the music group, collects pre-selected
 * matches into cachedItems, sorts the items and hands them to the adapter and selection helper. On
 * a ContentException it leaves an empty list instead. onError applies the result to the view: it
 * re-checks the cached items, replaces musicList, shows either the content or an info message,
 * runs the completion callback, and queues three MusicLoadTask2 follow-ups.
 */
package com.gallavik.xdrop;

import android.widget.TextView;

import com.gallavik.xdrop.content.music.MusicView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class MusicLoadTask extends BaseTask {
    /**
     * Loaded items matching the view's pre-selected items; it is filled only when preSelectedItems
     * is non-null.
     */
    public final ArrayList cachedItems = new ArrayList();
    public final boolean forceRefresh;
    public List items;
    public final Runnable onComplete;
    public final MusicView view;

    public MusicLoadTask(MusicView musicView, boolean z, LoadCallback loadCallback) {
        this.view = musicView;
        this.forceRefresh = z;
        this.onComplete = loadCallback;
    }

    @Override
    public final void onError(Exception exc) {
        ArrayList arrayList = this.cachedItems;
        MusicView musicView = this.view;
        // Each cached item is checked in the selection helper and reported to the check listener
        // with a null first argument.
        if (arrayList != null && !arrayList.isEmpty() && musicView.checkListener != null) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                FileItem fileItem = (FileItem) it.next();
                musicView.selectionHelper.setChecked(fileItem, true);
                musicView.checkListener.onItemChecked(null, true, fileItem);
            }
        }
        musicView.musicList.clear();
        musicView.musicList.addAll(this.items);
        musicView.musicAdapter.notifyDataSetChanged();
        // Unmounted storage takes precedence over an empty list. Content is shown, and the info
        // layout made invisible, only when storage is mounted and items exist.
        if (!AppUtils.isExternalStorageMounted()) {
            MusicView.updateContentViewVisible(musicView, false);
            musicView.infoText.setText(R.string.common_content_sdcard_unavailable);
            musicView.infoLayout.setVisibility(0);
        } else if (musicView.musicList.isEmpty()) {
            MusicView.updateContentViewVisible(musicView, false);
            TextView textView = musicView.infoText;
            int i = musicView.emptyRes;
            // An emptyRes of 0 falls back to the default no-music text.
            if (i == 0) {
                i = R.string.common_content_no_local_music_info;
            }
            textView.setText(i);
            musicView.infoLayout.setVisibility(0);
        } else {
            MusicView.updateContentViewVisible(musicView, true);
            musicView.infoText.setText("");
            musicView.infoLayout.setVisibility(4);
        }
        musicView.progressView.setVisibility(8);
        Runnable runnable = this.onComplete;
        if (runnable != null) {
            runnable.run();
        }
        ListAdapter2 listAdapter2 = musicView.musicAdapter;
        if (listAdapter2 != null && listAdapter2.dataList != null && listAdapter2.dataList.size() > 0) {
            musicView.onItemsLoaded();
        }
        // Queues follow-up tasks with indexes 0, 1 and 2, each carrying the same refresh flag.
        musicView.postTask(new MusicLoadTask2(musicView, this.forceRefresh, 0));
        musicView.postTask(new MusicLoadTask2(musicView, this.forceRefresh, 1));
        musicView.postTask(new MusicLoadTask2(musicView, this.forceRefresh, 2));
    }

    @Override
    public final void load() {
        MusicView musicView = this.view;
        try {
            this.items = musicView.viewCallback.getGroup(ContentType.MUSIC, "items", this.forceRefresh).items;
            if (musicView.preSelectedItems != null) {
                ArrayList arrayList = this.cachedItems;
                List list = this.items;
                arrayList.addAll(MusicView.filterPreSelectedItems(musicView, (ArrayList) list));
            }
            Collections.sort(this.items, new IndexComparator(7));
            musicView.musicAdapter.setData((ArrayList) this.items);
            musicView.selectionHelper.setItems((ArrayList) this.items);
            musicView.viewCallback.markLoaded(ContentType.MUSIC, "items");
        } catch (ContentException e) {
            // Leaves items as a non-null empty list after a failure, so onError can still copy it
            // into musicList.
            if (this.items == null) {
                this.items = new ArrayList();
            }
            this.items.clear();
        }
    }
}
