/*
 * Runs one of four jobs chosen by the operation code: runInBackground does the work, and
 * onFinished then applies the result to the UI, so the two must be called in that order. Operation
 * 0 gathers a section's undismissed failed transfers and operation 1 checks a single failed item;
 * both pass what they find to the fragment's handleErrors. Operation 2 builds a day-grouped tree
 * of the history activity's files, and any other code loads the next page of ten sessions from the
 * session table into a TransAdapter. The two phases communicate only through the changed and
 * payload fields: runInBackground sets them, and onFinished reads them.
 */
package com.gallavik.xdrop;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.view.View;

import com.gallavik.xdrop.content.browse.BrowseView;
import com.gallavik.xdrop.history.HistoryManagerActivity;
import com.gallavik.xdrop.trans.session.fragment.BaseTransFragment;
import com.gallavik.xdrop.widget.PinnedExpandView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DataUpdateTask extends BaseTask {

    /**
     * Chooses both the background job and the UI step. 0 and 1 are error handling, 2 is the
     * history file list, and any other value is session paging.
     */
    public final int operation;
    /**
     * The owner of the job. It is cast to BaseTransFragment, HistoryManagerActivity or
     * TransAdapter, depending on the operation.
     */
    public final Object activity;
    /**
     * For 0, 1 and paging, runInBackground sets this flag. For operation 2 it comes from the
     * constructor and picks between updating the view in place and rebuilding its adapter.
     */
    public boolean changed;
    /**
     * Holds the input for 0 and 1 (a SectionItem or ChildItem). For operation 2 it becomes the
     * result list of day containers. For paging it can hold a BaseTask or Callback that is
     * notified at the end.
     */
    public Object payload;

    public DataUpdateTask(final Object activity, final Object payload, final int operation) {
        super();
        this.operation = operation;

        this.activity = activity;
        this.payload = payload;
        this.changed = false;
    }

    /**
     * Used only for the history list, so the payload stays null until runInBackground fills it.
     */
    public DataUpdateTask(final HistoryManagerActivity activity, final boolean changed) {
        super();
        this.operation = 2;

        this.activity = activity;
        this.changed = changed;
    }

    @Override
    public void runInBackground() {
        switch (operation) {
            case 0: {
                final List<TransferItem> items = new ArrayList<>();
                final SectionItem section = (SectionItem) payload;

                // Only ChildItem entries in the section's child map are checked; other kinds of
                // entry are skipped.
                for (final BaseException item : (Collection<BaseException>) section.childMap.values()) {
                    if (!(item instanceof ChildItem)) {
                        continue;
                    }

                    final TransferItem transfer = ((ChildItem) item).transfer;
                    // Dismissed errors are left out, so errors the user has already dismissed are
                    // not raised again.
                    if (transfer.state == ItemState.ERROR && !transfer.dismissed) {
                        items.add(transfer);
                    }
                }

                if (!items.isEmpty()) {
                    changed = true;
                    // changed is set for any section that has errors, but handleErrors is called
                    // only for sections of type 1. The first item's device id identifies the peer.
                    if (section.type == 1) {
                        final String deviceId = section.firstItem.deviceId;
                        ((BaseTransFragment) activity).handleErrors(
                                section.direction, deviceId, items);
                    }
                }
                break;
            }
            case 1: {
                final List<TransferItem> items = new ArrayList<>();
                final ChildItem child = (ChildItem) payload;
                final TransferItem item = child.transfer;

                if (item.state == ItemState.ERROR) {
                    final Download error = item.error;
                    // Errors with code 8 are excluded, so such an item neither sets changed nor
                    // reaches handleErrors.
                    if (null == error || error.code != 8) {
                        items.add(item);
                        if (!items.isEmpty()) {
                            changed = true;
                            // The single item is passed along with its own direction and peer
                            // address, since there is no section to supply them.
                            if (child.type == 1) {
                                final TransferItem transfer = child.transfer;
                                ((BaseTransFragment) activity).handleErrors(
                                        transfer.direction, transfer.peerAddress, items);
                            }
                        }
                    }
                }
                break;
            }
            case 2: {
                final Application context = AppContext.application;
                final ContentType filter = ((HistoryManagerActivity) activity).category;

                // The category's type directory is the root. Its name becomes the root container's
                // "id", and the category label becomes its "name".
                final StorageFile root = CacheHelper.getTypeDirectory(filter, null);
                final String defaultName = root.getName();
                final String typeName = filter.label;

                final ErrorReporter rootInfo = new ErrorReporter(5);
                rootInfo.put(defaultName, "id");
                rootInfo.put(typeName, "name");
                final ItemContainer rootContainer = new ItemContainer(filter, rootInfo);
                final List<StorageFile> files = new ArrayList<>();

                // The third argument is true for every category except FILE.
                HashUtils.collectFiles(root, files, ContentType.FILE != filter);
                Collections.sort(files, new ItemComparator(0));

                ItemContainer dateContainer = null;
                int lastDate = 0;

                for (final StorageFile file : files) {
                    final Date date = new Date(file.lastModified());
                    // Each file's modification time becomes an eight-digit yyyyMMdd integer, so
                    // files from the same calendar day share a key.
                    final int _date = Integer.parseInt(DateUtils.formatDate("yyyyMMdd", date));

                    // A new day container starts whenever the key differs from the previous
                    // file's. Grouping therefore relies on the sort keeping same-day files next to
                    // each other; otherwise one day would appear as several containers.
                    if (null == dateContainer || _date != lastDate) {
                        final String _tag = String.valueOf(_date);
                        final String _name = AppUtils.formatRelativeDate(context, file.lastModified());

                        final ErrorReporter dateInfo = new ErrorReporter(5);
                        dateInfo.put(_tag, "id");
                        dateInfo.put(_name, "name");
                        dateContainer = new ItemContainer(filter, dateInfo);
                        rootContainer.containers.add(dateContainer);
                        lastDate = _date;
                    }

                    ContentItem item = null;
                    try {
                        // Only APP, MUSIC and VIDEO are first looked up as stored records. The
                        // lookup holds the CacheHolder lock, and a SQLiteException just leaves
                        // item null so the per-category path below takes over.
                        if (filter == ContentType.APP || filter == ContentType.MUSIC
                                || filter == ContentType.VIDEO) {
                            final CacheHolder _holder = CacheHolder.getInstance();
                            final String path = file.getPath();
                            synchronized (_holder) {
                                try {
                                    final SQLiteDatabase database = _holder.database = _holder.getWritableDatabase();
                                    item = RecordLoader.load(path, database);
                                } catch (final SQLiteException _e) { item = null; }
                            }
                        }

                        // A missing record, or one that only resolved as a plain FILE, is retried
                        // with the resolver for the category's ordinal. Most branches fall back to
                        // a generic path lookup under ContentType.FILE.
                        if (null == item || item.type == ContentType.FILE) {
                            switch (filter.ordinal()) {
                                case 0:
                                    item = HashUtils.resolvePhoto(context, file.getPath());
                                    if (null == item) {
                                        item = ActionHandler.getInstance().getLocalCategory().findByPath(ContentType.FILE, file.getPath());
                                    }
                                    break;
                                case 1:
                                    item = HashUtils.resolveDocument(context, file.getPath());
                                    if (null == item) {
                                        item = ActionHandler.getInstance().getLocalCategory().findByPath(ContentType.FILE, file.getPath());
                                    }
                                    break;
                                case 3:
                                case 7:
                                    // For ordinals 3 and 7, read-only files use findCached and all
                                    // other files use findByPath.
                                    if (file.isReadOnly()) {
                                        item = ActionHandler.getInstance().getLocalCategory().findCached(ContentType.FILE, file.getPath());
                                    } else {
                                        item = ActionHandler.getInstance().getLocalCategory().findByPath(ContentType.FILE, file.getPath());
                                    }
                                    break;
                                case 4:
                                    item = HashUtils.resolveApp(context, file.getPath());
                                    if (null == item) {
                                        item = ActionHandler.getInstance().getLocalCategory().findByPath(ContentType.FILE, file.getPath());
                                    }
                                    break;
                                default:
                                    if (null == item) {
                                        item = ActionHandler.getInstance().getLocalCategory().findByPath(ContentType.FILE, file.getPath());
                                    }
                                    break;
                            }
                        } else if (item instanceof AppItem) {
                            // A stored AppItem is not used as is; it is passed through
                            // HashUtils.refreshApp first.
                            item = HashUtils.refreshApp((AppItem) item);
                        }
                    } catch (final ContentLoadException | ContentException _e) { item = null; }

                    // Load failures leave item null, so that file is dropped. Nested
                    // ItemContainers and FileItems are attached to the current day container, and
                    // any other kind of result is ignored.
                    if (null != item) {
                        if (item instanceof ItemContainer) {
                            dateContainer.containers.add((ItemContainer) item);
                        } else if (item instanceof FileItem) {
                            dateContainer.addItem((FileItem) item);
                        }
                    }
                }

                // The payload becomes the list of day containers, not the root container, and
                // onFinished expects this.
                payload = rootContainer.containers;
                break;
            }
            default: {
                final TransAdapter adapter = (TransAdapter) activity;

                // The number of SectionItems already in the list serves as the SQL row offset, so
                // each run fetches the next page after what is shown. For example, 20 loaded
                // sections give "limit 20,10", which returns rows 21 to 30 by descending _id.
                int offset = 0;
                for (final BaseException item : (CopyOnWriteArrayList<BaseException>) adapter.dispatcher.allItems) {
                    if (item instanceof SectionItem) {
                        ++offset;
                    }
                }

                final CacheHolder holder = CacheHolder.getInstance();
                final ArrayList filters = adapter.filters;
                // With no filters, the device id list holds a single empty string and the group
                // flag is false. buildWhereClause receives both, and an empty clause skips the
                // query entirely.
                final boolean group = !filters.isEmpty();
                final ArrayList<String> deviceIds = new ArrayList<>(filters);
                if (deviceIds.isEmpty()) {
                    deviceIds.add("");
                }

                final List<ContentSession> sessions = new ArrayList<>();
                final String where = CacheHolder.buildWhereClause("device_id", deviceIds, group);
                if (!TextUtils.isEmpty(where)) {
                    Cursor cursor = null;
                    try {
                        // Only the offset and the constant page size of 10 are formatted into the
                        // query; the where clause is joined in as text before formatting.
                        final String pattern = "select * from %s where " + where + " order by %s %s limit %d,%d";
                        final String query = String.format(Locale.US, pattern, "session", "_id", "desc", offset, 10);
                        cursor = (holder.database = holder.getWritableDatabase()).rawQuery(query, null);
                        if (cursor.moveToFirst()) {
                            do {
                                sessions.add(holder.readSession(cursor));
                            } while (cursor.moveToNext());
                        }
                    } catch (final SQLiteException _e) {
                    } finally {
                        AndroidUtils.closeCursorQuietly(cursor);
                    }
                }

                // A full page of 10 means more sessions may exist, so changed then asks onFinished
                // to add the "more" entry. A short page, or a query that failed with
                // SQLiteException, turns it off.
                if (sessions.size() < 10)
                    this.changed = false;
                else this.changed = true;

                if (!sessions.isEmpty()) {
                    final List<TransferItem> items = new ArrayList<>();
                    for (final ContentSession session : sessions) {
                        final List<TransferItem> sessionItems = holder.loadTransferItems(session.sessionId, session.deviceId, false);
                        if (!sessionItems.isEmpty()) {
                            items.addAll(sessionItems);
                        }
                    }

                    // Each session's direction comes from the first of its items in load order.
                    final HashMap<String, TransferDirection> directions = new HashMap<>();
                    for (final TransferItem item : items) {
                        if (!directions.containsKey(item.sessionId)) {
                            directions.put(item.sessionId, item.direction);
                        }
                    }

                    // Sessions are added before their items so each item can join an existing
                    // session. A session with no loaded items has no direction and is skipped.
                    for (final ContentSession session : sessions) {
                        final TransferDirection direction = directions.get(session.sessionId);
                        if (null != direction) {
                            adapter.dispatcher.addSession(session, 2, direction);
                        }
                    }

                    // Every loaded transfer is queued with mode 2. These pending items are
                    // committed in onFinished.
                    for (final TransferItem item : items) {
                        adapter.dispatcher.putRequest(item, 2);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onFinished(final Exception error) {
        switch (operation) {
            // For errors found in a section, the whole transfer list is redrawn; for a single
            // item, only that child is refreshed.
            case 0: {
                if (changed) {
                    ((BaseTransFragment) activity).adapter.notifyDataSetChanged();
                }
                break;
            }
            case 1: {
                if (changed) {
                    final ChildItem item = (ChildItem) payload;
                    if (item != null) {
                        item.refresh();
                    }
                }
                break;
            }
            case 2: {
                final HistoryManagerActivity history = (HistoryManagerActivity) activity;

                if (changed) {
                    // If the browse view already holds exactly as many selectable items as the new
                    // tree has children, nothing is updated. That break also skips the button and
                    // edit-mode update at the end.
                    if (history.browseView.getAllSelectable().size() == getItemCount((List<ItemContainer>) payload)) {
                        break;
                    }

                    final BrowseView _view = history.browseView;
                    final List<ItemContainer> containers = (List<ItemContainer>) payload;

                    // An in-place update happens only in EXPAND mode. An empty result clears the
                    // list and shows a message that depends on whether external storage is
                    // mounted.
                    if (_view.viewMode == ViewMode.EXPAND) {
                        if (null == containers || containers.isEmpty()) {
                            _view.expandAdapter.setData(new ArrayList<>());
                            _view.showMessage(AppUtils.isExternalStorageMounted()
                                    ? R.string.common_content_no_local_file_info
                                    : R.string.common_content_sdcard_unavailable);
                        } else {
                            _view.expandAdapter.setData(containers);

                            // The first visible position is read after the new data is set and
                            // then restored, so the list keeps its scroll place instead of jumping
                            // to the top.
                            final int pos = _view.listHolder.getListView().getFirstVisiblePosition();
                            if (_view.scrollOnSet) {
                                _view.listHolder.setGroupExpanded(0, true);
                            }

                            if (pos >= 0) {
                                _view.listHolder.getListView().setSelection(pos);
                            }

                            _view.setViewMode(ViewMode.EXPAND);
                        }
                    }
                } else {
                    // When changed is false, a new adapter is built for the category ordinal and
                    // handed to the view in display mode 1.
                    final BrowseView _view = history.browseView;
                    final ArrayList list = new ArrayList<>();

                    BaseExpandAdapter adapter = null;
                    // Ordinals with no case leave the adapter null, and setExpandData then
                    // receives null as the adapter.
                    switch (history.category.ordinal()) {
                        case 0:
                            adapter = new PinnedExpandAdapter((Context) history, (PinnedExpandView) null, (List) list);
                            break;
                        case 1:
                            adapter = new ExpandAdapter2(history, null, list);
                            break;
                        case 3:
                            adapter = new PinnedExpandAdapter(history, null, list);
                            break;
                        case 4: {
                            final AppExpandAdapter appAdapter = new AppExpandAdapter(history, null, ContentType.APP, list);
                            adapter = appAdapter;
                            appAdapter.title = ResourceHelper.getString(history, "App");
                            break;
                        }
                        case 7:
                            adapter = new PinnedExpandAdapter(history, null, ContentType.FILE, list);
                            break;
                        default:
                            break;
                    }
                    if (adapter != null) {
                        adapter.displayMode = 1;
                    }

                    final List<ItemContainer> containers = (List<ItemContainer>) payload;
                    _view.setExpandData(adapter, ActionHandler.getInstance().getLocalCategory(), containers, true);
                }

                // With no containers, the right button is disabled and edit mode is switched off.
                // Otherwise the button is shown and enabled, and the current edit mode is applied
                // again.
                final List<ItemContainer> containers = (List<ItemContainer>) payload;
                if (null == containers || containers.isEmpty()) {
                    history.rightButton.setEnabled(false);
                    history.setEditMode(false);
                    break;
                }

                final boolean foldMode = history.editMode;
                history.rightButton.setVisibility(View.VISIBLE);
                history.rightButton.setEnabled(true);
                history.setEditMode(foldMode);
                break;
            }
            default: {
                final TransAdapter adapter = (TransAdapter) activity;

                // A trailing MessageException is the "more" entry from the previous page. It is
                // removed first so the new rows are not added after it.
                if (((CopyOnWriteArrayList) adapter.dispatcher.visibleItems).size() > 0) {
                    final BaseException last = adapter.dispatcher.getAt(
                            ((CopyOnWriteArrayList) adapter.dispatcher.visibleItems).size() - 1);
                    if (last instanceof MessageException) {
                        adapter.dispatcher.remove(last);
                        adapter.notifyDataSetChanged();
                        adapter.showMoreItem = false;
                    }
                }

                // Nothing is committed, redrawn or scrolled unless the background step queued new
                // items.
                if (!((ArrayList) adapter.dispatcher.pendingItems).isEmpty()) {
                    adapter.dispatcher.commit();

                    if (changed) {
                        // Append the "more" entry once, keyed by its id.
                        final BaseException more = new MessageException("MoreItem");
                        final HashMap itemMap = (HashMap) adapter.dispatcher.itemMap;
                        final String key = more.key;
                        // Looking up the key first stops repeated pages from adding a second
                        // "more" entry to itemMap, allItems and visibleItems.
                        if (!itemMap.containsKey(key)) {
                            itemMap.put(key, more);
                            ((CopyOnWriteArrayList) adapter.dispatcher.allItems).add(more);
                            ((CopyOnWriteArrayList) adapter.dispatcher.visibleItems).add(more);
                        }
                        adapter.showMoreItem = true;
                    } else {
                        adapter.showMoreItem = false;
                    }

                    adapter.notifyDataSetChanged();
                    // After the redraw, the list moves to its last row, where the new page or the
                    // "more" entry now is.
                    adapter.listView.moveTo(adapter.listView.getListView().getCount() - 1, true);
                }

                // A BaseTask or Callback stored in payload is notified last, with a null error,
                // whether or not anything was loaded.
                if (payload instanceof BaseTask) {
                    ((BaseTask) payload).onFinished((Exception) null);
                } else if (payload instanceof Callback) {
                    ((Callback) payload).onFinished(null);
                }
                break;
            }
        }
    }

    /**
     * Returns 0 for a null or empty list. Otherwise it adds up getAllChildren() sizes over the
     * containers held in payload, which is the list the caller passes in.
     */
    private int getItemCount(final List<ItemContainer> containers) {
        int count = 0;
        if (null != containers && !containers.isEmpty()) {
            for (final ItemContainer container : (List<ItemContainer>) payload) {
                count += container.getAllChildren().size();
            }
        }
        return count;
    }

}
