/*
 * Loads one music grouping, albums for mode 1, folders for mode 0 and artists for any other mode,
 * into the MusicView and shows it. load fetches the group from the view's callback, sorts or
 * groups it, stores it in the view's list for that mode and, when the view has pre-selected items,
 * gathers the matching ones into results. onComplete reads those results, marks each as selected
 * and reports it to the selection listener, then hands the same list to that mode's adapter and
 * makes the content visible. The two methods share state only through results and the view's list
 * fields.
 */
package com.gallavik.xdrop;

import android.content.Context;

import com.gallavik.xdrop.content.music.MusicView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class MusicLoadTask2 extends BaseTask {

  /**
   * Filled by load with pre-selected items found in the loaded groups and read by onComplete.
   */
  public final ArrayList results;
  public final MusicView musicView;
  public final boolean showAll;

  /**
   * 1 means albums, 0 folders, any other value artists.
   */
  public final int mode;

  public MusicLoadTask2(MusicView musicView, boolean all, int n) {
    this.mode = n;
    this.musicView = musicView;
    this.showAll = all;
    this.results = new ArrayList();
  }

  @Override
  public final void onComplete(Exception er) {
    ArrayList resultsArr = this.results;
    MusicView view = this.musicView;
    switch (this.mode) {

      case 1:
        // On error the list is cleared and the adapter and visibility are left as they were.
        if (er != null) {
          view.albumList.clear();
        } else {
          if (!resultsArr.isEmpty()) {
            // Selection is replayed only when a listener exists; the null first argument is passed
            // as is.
            if (view.selectionListener != null) {
              Iterator itr = resultsArr.iterator();
              while (itr.hasNext()) {
                FileItem itm = (FileItem) itr.next();
                view.selectionHelper.setSelected(itm, true);
                view.selectionListener.onSelectionChanged(null, true, itm);
              }
            }
          }
          // The adapter gets the list load stored on the view, even when no pre-selected items
          // were found.
          view.albumAdapter.setData(view.albumList);
          MusicView.updateContentViewVisible(view, true);
        }
        break;
      case 0:
        if (er != null) {
          view.folderList.clear();
        } else {
          if (!resultsArr.isEmpty()) {
            if (view.selectionListener != null) {
              Iterator itr = resultsArr.iterator();
              while (itr.hasNext()) {
                FileItem itm = (FileItem) itr.next();
                view.selectionHelper.setSelected(itm, true);
                view.selectionListener.onSelectionChanged(null, true, itm);
              }
            }
          }
          view.folderAdapter.setData(view.folderList);
          MusicView.updateContentViewVisible(view, true);
        }
        break;
      default:
        if (er != null) {
          view.artistList.clear();
        } else {
          if (!resultsArr.isEmpty()) {
            if (view.selectionListener != null) {
              Iterator itr = resultsArr.iterator();
              while (itr.hasNext()) {
                FileItem itm = (FileItem) itr.next();
                view.selectionHelper.setSelected(itm, true);
                view.selectionListener.onSelectionChanged(null, true, itm);
              }
            }
          }
          view.artistAdapter.setData(view.artistList);
          MusicView.updateContentViewVisible(view, true);
        }
        break;
    }
  }

  @Override
  public final void load() throws ContentException {

    ArrayList resultsArr = this.results;
    boolean showAll = this.showAll;
    MusicView view = this.musicView;
    switch (this.mode) {

      case 1: {
        ItemContainer container = view.viewCallback.getGroup(ContentType.MUSIC, "albums", showAll);
        Context ctext = view.context;
        List albumList = container.containers;
        if (albumList != null && !albumList.isEmpty()) {
          // Albums are sorted first; the two moves below then place special entries after the
          // sorted ones.
          Collections.sort(albumList, new IndexComparator(5));
          // Recording folders are moved to the end of the list
          ItemContainer recording = null;
          Iterator iter = albumList.iterator();
          while (iter.hasNext()) {
            ItemContainer iterItem = (ItemContainer) iter.next();
            if (!(iterItem instanceof ItemContainer))
              continue;
            String s = ((ItemContainer) iterItem).path;
            // Only the first path containing "/Audio/SoundRecorder" is renamed and moved.
            if (s.contains("/Audio/SoundRecorder")) {
              recording = iterItem;
              recording.name = ctext
                  .getString(R.string.content_filter_recording);
              break;
            }
          }
          if (recording != null) {
            albumList.remove(recording);
            albumList.add(recording);
          }
          // Albums of unknown artists are moved to the end as well
          ItemContainer unknownArtist = null;
          iter = albumList.iterator();
          while (iter.hasNext()) {
            ItemContainer iterItem = (ItemContainer) iter.next();
            if (!(iterItem instanceof ItemContainer))
              continue;
            // The match is case-sensitive and only the first entry whose name contains either word
            // is renamed and moved.
            if (iterItem.name.contains("unknown")
                || iterItem.name.contains("audios")) {
              iterItem.name = ctext
                  .getString(R.string.share_content_music_artist_unknown);
              unknownArtist = iterItem;
              break;
            }
          }
          if (unknownArtist != null) {
            albumList.remove(unknownArtist);
            albumList.add(unknownArtist);
          }
        }
        // Stored even when null or empty, so onComplete's adapter receives whatever the callback
        // returned.
        view.albumList = albumList;
        // Skipped when there are no pre-selected items or no album list.
        if (view.preSelectedItems != null && albumList != null) {
          Iterator iter = albumList.iterator();
          while (iter.hasNext()) {
            ItemContainer album = (ItemContainer) iter.next();
            resultsArr.addAll(MusicView.filterPreSelectedItems(view,
                (ArrayList) album.items));
          }
        }
        break;
      }

      case 0: {
        ItemContainer container = view.viewCallback.getGroup(ContentType.MUSIC, "folders", showAll);
        // Folders are merged by the media filters with a true flag and 2 as the last argument.
        ArrayList folders = (ArrayList) PrefUtils
            .groupByFilters(view.context, (ArrayList) container.containers,
                MediaFilterConfig.mediaFilters, true, 2);
        Iterator iter = folders.iterator();
        while (iter.hasNext()) {
          ItemContainer folder = (ItemContainer) iter.next();
          List items = folder.items;
          // Each folder's items are sorted with comparator 5 and written back through updateItems.
          Collections.sort(items, new IndexComparator(5));
          folder.updateItems(null, (ArrayList) items);
        }
        view.folderList = folders;
        if (view.preSelectedItems != null) {
          iter = folders.iterator();
          while (iter.hasNext()) {
            ItemContainer folder = (ItemContainer) iter.next();
            resultsArr.addAll(MusicView.filterPreSelectedItems(view,
                (ArrayList) folder.items));
          }
        }
        break;
      }
      default: {
        ItemContainer container = view.viewCallback.getGroup(ContentType.MUSIC, "artists", showAll);
        // Artists are grouped with the artist filters and a false flag, and stored on the view in
        // the same step.
        List artists = view.artistList = PrefUtils
            .groupByFilters(view.context, (ArrayList) container.containers,
                MediaFilterConfig.artistFilters, false, 2);
        if (view.preSelectedItems != null) {
          Iterator iter = artists.iterator();
          while (iter.hasNext()) {
            ItemContainer artist = (ItemContainer) iter.next();
            resultsArr.addAll(MusicView.filterPreSelectedItems(view,
                (ArrayList) artist.items));
          }
        }
        break;
      }
    }
  }
}
