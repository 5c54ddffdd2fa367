/*
 * Serves several separate roles through four untyped Object fields, whose meaning depends on how
 * the instance was built and which methods are then called. The roles are a keyed list of transfer
 * sections that groups their children by content type, a registry of type-to-factory bindings that
 * builds model loaders, a call dispatcher with per-host and global limits and a lazily made thread
 * pool, a gift-box selection model tied to a dialog and a select fragment, an update check for
 * downloaded APKs, and the agree and cancel callbacks of a share request dialog. The int
 * constructor fills the fields with the collections modes 3, 4 and 7 expect, while the
 * four-argument constructor takes them as given. Each method casts the fields to the types its
 * role needs, so it must only run on an instance whose fields hold those types, or the casts
 * throw.
 */
package com.gallavik.xdrop;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.gallavik.xdrop.base.BaseDialogFragment;
import com.gallavik.xdrop.content.BaseContentView;
import com.gallavik.xdrop.content.search.SearchView;
import com.gallavik.xdrop.trans.content.GiftBox$GiftBoxDialogFragment;
import com.gallavik.xdrop.trans.content.SelectFragment;
import com.gallavik.xdrop.trans.session.fragment.TransFragment;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UpdateManager implements ActionCallback
{
    /**
     * Created on first use by getInstance, through the default branch of the int constructor.
     */
    public static UpdateManager instance;
    public static final TaskDispatcher cache =
            new TaskDispatcher(16);
    /**
     * Returned by getLoader when no binding was built because every match was already being built
     * further up the call stack.
     */
    public static final FallbackLoader emptyLoader =
            new FallbackLoader(3);
    /**
     * Holds the all-entries list in mode 7, an ObjectPool in mode 3, or the executor that
     * executor() creates in mode 4. Through the four-argument constructor it holds the gift-box
     * adapter, the Context read by checkUpdate or the peer id used by the dialog callbacks.
     */
    public Object primary;
    /**
     * Holds the newly added entries in mode 7, the ready call queue in mode 4, or the list of type
     * bindings in modes 3 and default. In the dialog callbacks it holds the ContentType.
     */
    public Object pending;
    /**
     * Holds the visible entry list in mode 7, the running async calls in mode 4, or the dependency
     * map used by visit in mode 3. getLoader and getLoaders use it as the set of bindings being
     * built, the gift box uses it as its dialog, and onAgree reads it as the PeerInfo2.
     */
    public Object listeners;
    /**
     * Holds the key-to-entry map in mode 7 or the running sync calls in mode 4. getLoader uses it
     * as an ObjectPool, the gift box as a WeakReference to its SelectFragment, and the dialog
     * callbacks as the SharePeerController.
     */
    public Object registry;

    /**
     * The parameter order differs from the field order, with registry first, so callers must pass
     * the registry before primary.
     */
    public UpdateManager(Object registry, Object
            primary, Object pending, Object listeners)
    {
        this.primary = primary;
        this.pending = pending;
        this.listeners = listeners;
        this.registry = registry;
    }

    public UpdateManager(int mode)
    {
        switch (mode)
        {
            // Mode 3 sets up the binding list and the dependency map that visit reads.
            case 3:
                this.primary = new ObjectPool(10);
                this.listeners = new ArrayMap();
                this.pending = new ArrayList<>();
                this.registry = new HashSet<>();
                return;
            // Mode 4 leaves primary null so that executor() creates the thread pool on first use.
            case 4:
                this.pending = new ArrayDeque<>();
                this.listeners = new ArrayDeque<>();
                this.registry = new ArrayDeque<>();
                return;
            // Mode 7 keeps a keyed entry list: addEntry fills primary and pending, and flush later
            // copies pending into the visible listeners list.
            case 7:
                this.primary = new CopyOnWriteArrayList<>();
                this.listeners = new CopyOnWriteArrayList<>();
                this.pending = new ArrayList<>();
                this.registry = new HashMap<>();
                return;
            // Used for mode 0 and every other value not matched above.
            default:
                this.primary = null;
                this.pending = new ArrayList<>();
                this.listeners = null;
                this.registry = new AtomicBoolean(false);
                return;
        }
    }

    /**
     * Leaves all four fields null, so every role must be wired by assigning the fields afterwards.
     */
    public UpdateManager()
    {
    }

    /**
     * Removing a key that is not registered is a no-op. Otherwise the item leaves the map and all
     * three lists, whether or not flush has already made it visible.
     */
    public void removeEntry(BaseException item)
    {
        HashMap itemMap = (HashMap) this.registry;
        if (!itemMap.containsKey(item.key))
        {
            return;
        }
        itemMap.remove(item.key);
        ((CopyOnWriteArrayList) this.primary).remove(item);
        ((CopyOnWriteArrayList) this.listeners).remove(item);
        ((ArrayList) this.pending).remove(item);
    }
    /**
     * A second item with a key already present is ignored. A new item goes into the full list and
     * the pending list, and it only appears in the visible list after the next flush.
     */
    public void addEntry(BaseException item)
    {
        HashMap itemMap = (HashMap) this.registry;
        String key = item.key;
        if (itemMap.containsKey(key))
        {
            return;
        }
        itemMap.put(key, item);
        ((CopyOnWriteArrayList) this.primary).add(item);
        ((ArrayList) this.pending).add(item);
    }
    /**
     * Indexes the visible list only, so items added since the last flush are not reachable. For
     * example, with 3 visible items both index 3 and index -1 return null.
     */
    public BaseException getItem(int index)
    {
        if (index >= 0)
        {
            CopyOnWriteArrayList items = (CopyOnWriteArrayList) this.listeners;
            if (index < items.size())
            {
                return (BaseException) items.get(index);
            }
        }
        return null;
    }
    public int getItemCount()
    {
        return ((CopyOnWriteArrayList) this.listeners).size();
    }
    /**
     * Scans the full list, including entries not yet flushed, and stops at the first SectionItem
     * that reports itself active.
     */
    public boolean hasActiveSection()
    {
        for (BaseException item : (CopyOnWriteArrayList<BaseException>) this.primary)
        {
            if (!(item instanceof SectionItem) || !((SectionItem) item).isActive())
            {
                continue;
            }
            return true;
        }
        return false;
    }
    /**
     * Matches a binding when its key type is the given class or one of its supertypes. Each value
     * type appears once, in registration order, even if several bindings share it.
     */
    public synchronized ArrayList getTypes(Class type)
    {
        ArrayList types = new ArrayList<>();
        for (TypeBinding binding : (ArrayList<TypeBinding>) this.pending)
        {
            if (!types.contains(binding.valueType) && binding.keyType.isAssignableFrom(type))
            {
                types.add(binding.valueType);
            }
        }
        return types;
    }
    /**
     * Appends at the end, so the matching loops visit older bindings before newer ones.
     */
    public synchronized void register(Class keyType, Class valueType,
                                      ActionFactory factory)
    {
        TypeBinding binding = new TypeBinding(keyType, valueType, factory);
        ArrayList list = (ArrayList) this.pending;
        list.add(list.size(), binding);
    }
    /**
     * Sums the sizes of the activeTransfers of every SectionItem in the full list, so entries not
     * yet flushed are counted as well.
     */
    public int countTransfers()
    {
        int total = 0;
        for (BaseException item : (CopyOnWriteArrayList<BaseException>) this.primary)
        {
            if (!(item instanceof SectionItem))
            {
                continue;
            }
            SectionItem section = (SectionItem) item;
            total += section.activeTransfers.size();
        }
        return total;
    }
    /**
     * Builds the key as "S." + sid + "." + deviceId, so sid "a1" and device "d2" give "S.a1.d2".
     * It returns null when the key is absent or maps to something other than a SectionItem.
     */
    public SectionItem findSession(String sid, String deviceId)
    {
        int type = SectionItem.TYPE_SECTION;
        String key = "S." + sid + "." + deviceId;
        BaseException item = (BaseException) ((HashMap) this.registry).get(key);
        if (!(item instanceof SectionItem))
        {
            return null;
        }
        return (SectionItem) item;
    }
    /**
     * Moves newly added items into the visible list and regroups the children
     * of each section by content type.
     */
    public void flush()
    {
        ArrayList<BaseException> queue = (ArrayList<BaseException>) this.pending;
        int size = queue.size();
        CopyOnWriteArrayList<BaseException> items =
                (CopyOnWriteArrayList<BaseException>) this.listeners;
        // Newly added entries join the end of the visible list in the order they were added, and
        // the queue is emptied so they are not added twice.
        if (size > 0)
        {
            items.addAll(queue);
            queue.clear();
        }
        for (BaseException item : items)
        {
            if (!(item instanceof SectionItem))
            {
                continue;
            }
            SectionItem section = (SectionItem) item;
            CopyOnWriteArrayList<BaseException> pending = section.pending;
            // Sections with no new children keep their current grouping untouched.
            if (pending.size() <= 0)
            {
                continue;
            }
            // The section's pending list is copied before it is cleared, so the loop below works
            // on a fixed snapshot.
            ArrayList<BaseException> list = new ArrayList<>(pending);
            pending.clear();
            boolean sorted = false;
            CopyOnWriteArrayList<BaseException> appItems = section.appItems;
            CopyOnWriteArrayList<BaseException> otherItems = section.otherItems;
            CopyOnWriteArrayList<BaseException> videoItems = section.videoItems;
            CopyOnWriteArrayList<BaseException> musicItems = section.musicItems;
            CopyOnWriteArrayList<BaseException> photoItems = section.photoItems;
            CopyOnWriteArrayList<BaseException> orderedItems = section.orderedItems;
            Iterator<BaseException> iterator = list.iterator();
            while (iterator.hasNext())
            {
                BaseException child = iterator.next();
                // A child already placed in orderedItems is skipped, so it is not counted twice in
                // totalSize or put into a second group.
                if (!(child instanceof ChildItem) || orderedItems.contains(child))
                {
                    continue;
                }
                ChildItem childItem = (ChildItem) child;
                ContentType type;
                section.totalSize += childItem.transfer.getTotalSize();
                type = childItem.transfer.getContentType();
                if (ContentType.PHOTO == type)
                {
                    photoItems.add(child);
                }
                else if (ContentType.APP == type || ContentType.GAME == type)
                {
                    appItems.add(child);
                }
                else if (ContentType.MUSIC == type)
                {
                    musicItems.add(child);
                }
                else if (ContentType.VIDEO == type)
                {
                    videoItems.add(child);
                }
                else
                {
                    otherItems.add(child);
                }
                sorted = true;
            }
            // Regrouping happens only when at least one new child was placed. The buckets are then
            // concatenated as photo, app, music, video and other, and this order fixes which child
            // is first and which is last.
            if (sorted)
            {
                orderedItems.clear();
                orderedItems.addAll(photoItems);
                orderedItems.addAll(appItems);
                orderedItems.addAll(musicItems);
                orderedItems.addAll(videoItems);
                orderedItems.addAll(otherItems);
                // Children flagged in an earlier pass lose their first, last, expanded and visible
                // marks here, so only the new ends carry the first and last marks.
                CopyOnWriteArrayList<BaseException> flaggedItems = section.flaggedItems;
                Iterator<BaseException> flaggedIterator = flaggedItems.iterator();
                while (flaggedIterator.hasNext())
                {
                    ChildItem child = (ChildItem) flaggedIterator.next();
                    child.isFirst = false;
                    child.isLast = false;
                    child.expanded = false;
                    child.visible = false;
                }
                // With orderedItems [p1, a1, m1], p1 becomes first and m1 becomes last. A single
                // child is marked both first and last and is recorded once, because of the
                // contains check.
                if (!orderedItems.isEmpty())
                {
                    BaseException first = orderedItems.get(0);
                    if (first instanceof ChildItem)
                    {
                        ChildItem firstChild = (ChildItem) first;
                        firstChild.isFirst = true;
                        if (!flaggedItems.contains(firstChild))
                        {
                            flaggedItems.add(firstChild);
                        }
                    }
                    BaseException last = orderedItems.get(orderedItems.size() - 1);
                    if (last instanceof ChildItem)
                    {
                        ChildItem lastChild = (ChildItem) last;
                        lastChild.isLast = true;
                        if (!flaggedItems.contains(lastChild))
                        {
                            flaggedItems.add(lastChild);
                        }
                    }
                }
                // The groups are passed in the same order used to build orderedItems.
                section.addGroup(photoItems);
                section.addGroup(appItems);
                section.addGroup(musicItems);
                section.addGroup(videoItems);
                section.addGroup(otherItems);
            }
        }
    }
    /**
     * The factory receives this registry, so it can look up the loaders it depends on through
     * getLoader or getLoaders.
     */
    public ModelLoader build(TypeBinding binding)
    {
        return binding.factory.build(this);
    }
    /**
     * Removes every binding whose key type is a supertype of GlideUrl and whose value type is a
     * supertype of InputStream, and returns their factories in registration order. It uses
     * Iterator.remove so the list can shrink during the scan.
     */
    public ArrayList drainMatching()
    {
        ArrayList factories;
        synchronized (this)
        {
            factories = new ArrayList<>();
            Iterator<TypeBinding> iterator = ((ArrayList<TypeBinding>) this.pending).iterator();
            while (iterator.hasNext())
            {
                TypeBinding binding = iterator.next();
                if (binding.keyType.isAssignableFrom(GlideUrl.class)
                        && binding.valueType.isAssignableFrom(InputStream.class))
                {
                    iterator.remove();
                    factories.add(binding.factory);
                }
            }
        }
        return factories;
    }
    /**
     * The drain and the new registration happen under one lock, with the nested synchronized calls
     * re-entering it. No other thread sees the registry between the removal and the
     * re-registration, and the caller gets the factories that were replaced.
     */
    public ArrayList replaceNetworkLoader(ActionFactory factory)
    {
        ArrayList factories;
        synchronized (this)
        {
            factories = drainMatching();
            register(GlideUrl.class, InputStream.class, factory);
        }
        return factories;
    }
    /**
     * The in-progress set guards against recursion. A binding is marked while its factory builds,
     * so a nested getLoader reaching the same binding skips it instead of looping. Two matches
     * give a MultiLoader backed by the pool in registry, one match is returned as is, and no match
     * throws unless a skip happened, in which case emptyLoader is returned.
     */
    public synchronized ModelLoader getLoader(Class model, Class data)
    {
        try
        {
            ArrayList<ModelLoader> loaders = new ArrayList<>();
            boolean skipped = false;
            Iterator<TypeBinding> iterator = ((ArrayList<TypeBinding>) this.pending).iterator();
            while (iterator.hasNext())
            {
                TypeBinding binding = iterator.next();
                if (((HashSet) this.listeners).contains(binding))
                {
                    skipped = true;
                    continue;
                }
                if (binding.keyType.isAssignableFrom(model)
                        && binding.valueType.isAssignableFrom(data))
                {
                    ((HashSet) this.listeners).add(binding);
                    loaders.add(build(binding));
                    ((HashSet) this.listeners).remove(binding);
                }
            }
            if (loaders.size() > 1)
            {
                ObjectPool pool = (ObjectPool) this.registry;
                return new MultiLoader(loaders, pool, 1);
            }
            else if (loaders.size() == 1)
            {
                return loaders.get(0);
            }
            else
            {
                if (skipped)
                {
                    return emptyLoader;
                }
                else
                {
                    throw new LoaderNotFoundException("Failed to find any ModelLoaders for model: "
                            + model + " and data: " + data);
                }
            }
        }
        catch (Throwable e)
        {
            ((HashSet) this.listeners).clear();
            throw e;
        }
    }
    /**
     * Uses the same recursion guard as getLoader but matches on the key type only. It returns an
     * empty list, not an exception, when nothing matches.
     */
    public synchronized ArrayList getLoaders(Class type)
    {
        try
        {
            ArrayList loaders = new ArrayList<>();
            for (TypeBinding binding : (ArrayList<TypeBinding>) this.pending)
            {
                if (((HashSet) this.listeners).contains(binding)
                        || !binding.keyType.isAssignableFrom(type))
                {
                    continue;
                }
                ((HashSet) this.listeners).add(binding);
                loaders.add(binding.factory.build(this));
                ((HashSet) this.listeners).remove(binding);
            }
            return loaders;
        }
        catch (Throwable e)
        {
            ((HashSet) this.listeners).clear();
            throw e;
        }
    }
    /**
     * Synchronized on the class, so concurrent first calls create only one instance.
     */
    public static synchronized UpdateManager getInstance()
    {
        if (instance == null)
        {
            instance = new UpdateManager(0);
        }
        return instance;
    }
    /**
     * The transfer's section is found by session and device. When none exists, the session row is
     * read from the "session" table, and if there is no row or the read fails, the transfer is
     * dropped. A new child is queued in the section's pending list for flush to group. A known
     * child gets the new transfer and is taken out of the active and failed collections.
     */
    public void addTransfer(TransferItem transfer, int status)
    {
        SectionItem section = findSession(transfer.sessionId, transfer.deviceId);
        if (section == null)
        {
            CacheHolder cacheHolder = CacheHolder.getInstance();
            String sid = transfer.sessionId;
            String deviceId = transfer.deviceId;
            ContentSession session;
            // The query and the cursor read run while holding the cache holder's monitor.
            synchronized (cacheHolder)
            {
                Locale locale = Locale.US;
                session = null;
                Cursor cursor = null;
                try
                {
                    SQLiteDatabase database = cacheHolder.database = cacheHolder.getWritableDatabase();
                    String[] args = {sid, deviceId};
                    cursor = database.query("session", SizeFormatter.SESSION_COLUMNS,
                            "sid = ? AND device_id = ?", args, null, null, null);
                    if (cursor.moveToFirst())
                    {
                        session = cacheHolder.readSession(cursor);
                    }
                }
                catch (SQLiteException e)
                {
                    // no session is returned when the database can't be read
                }
                finally
                {
                    // Runs after a successful read and after an SQLiteException alike.
                    MultiTypeHelper.closeQuietly(cursor);
                }
            }
            if (session == null)
            {
                return;
            }
            // The new section is registered through addEntry, so it is visible only after the next
            // flush.
            section = new SectionItem(session, status, transfer.direction);
            addEntry(section);
        }
        String key = ChildItem.keyOf(transfer);
        LinkedHashMap childMap = section.childMap;
        ChildItem child = (ChildItem) childMap.get(key);
        if (child == null)
        {
            ChildItem newChild = new ChildItem(transfer, status);
            newChild.parent = section;
            childMap.put(key, newChild);
            section.pending.add(newChild);
            section.attachChild(newChild);
        }
        else
        {
            child.transfer = transfer;
            section.activeTransfers.remove(child);
            section.failedTransfers.remove(child);
        }
    }
    /**
     * Iterates a copy of the adapter's items, because removeItem and addItem change that list
     * during the loop. A container holding the item is replaced by its other members, so with a
     * container [a, b, c], removing b leaves a and c as separate entries.
     */
    public void removeChild(FileItem item)
    {
        List<ContentItem2> itemList = new ArrayList<ContentItem2>(((GiftBoxAdapter) this.primary).items);
        for (ContentItem2 child : itemList)
        {
            if (child.equals(item))
            {
                ((GiftBoxAdapter) this.primary).removeItem(item);
            }
            else if (child instanceof ItemContainer)
            {
                ItemContainer collection = (ItemContainer) child;
                if (!collection.items.contains(item)) {
                    continue;
                }
                ((GiftBoxAdapter) this.primary).removeItem(collection);
                for (FileItem subItem : (List<FileItem>) collection.items)
                {
                    if (!subItem.equals(item))
                    {
                        ((GiftBoxAdapter) this.primary).addItem(subItem);
                    }
                }
            }
        }
    }
    /**
     * A container is removed together with each of its members, wherever they appear. The adapter,
     * the dialog and the select fragment's selection are then refreshed, and the dialog is
     * dismissed once the adapter holds nothing.
     */
    public void removeItem(ContentItem2 item)
    {
        if (item instanceof FileItem)
        {
            removeChild((FileItem) item);
        }
        else if (item instanceof ItemContainer)
        {
            ((GiftBoxAdapter) this.primary).removeItem(item);
            for (FileItem child : (List<FileItem>) ((ItemContainer) item).items)
            {
                removeChild(child);
            }
        }
        ((GiftBoxAdapter) this.primary).notifyDataSetChanged();
        GiftBox$GiftBoxDialogFragment dialog =
                (GiftBox$GiftBoxDialogFragment) this.listeners;
        if (dialog != null)
        {
            int flag = GiftBox$GiftBoxDialogFragment.DEFAULT_FLAG;
            dialog.loadGiftList();
        }
        // The fragment is held through a WeakReference, so it may already be collected. A null
        // from get skips the selection update.
        java.lang.ref.WeakReference callback = (java.lang.ref.WeakReference) this.registry;
        if (callback != null)
        {
            SelectFragment fragment = (SelectFragment) callback.get();
            if (fragment != null)
            {
                fragment.contentManager.updateSelection(item, false);
                SearchView searchView = fragment.searchView;
                if (searchView != null && searchView.visible)
                {
                    searchView.updateSelection(item, false);
                }
                fragment.updateSelectionButtons();
            }
        }
        if (((GiftBoxAdapter) this.primary).items.size() == 0)
        {
            release();
        }
    }
    /**
     * Empties the adapter and the fragment's whole selection, then always dismisses the dialog
     * through release.
     */
    public void clearAll()
    {
        GiftBoxAdapter adapter = (GiftBoxAdapter) this.primary;
        adapter.items.clear();
        adapter.notifyDataSetChanged();
        java.lang.ref.WeakReference callback = (java.lang.ref.WeakReference) this.registry;
        if (callback != null)
        {
            SelectFragment fragment = (SelectFragment) callback.get();
            if (fragment != null)
            {
                fragment.contentManager.clearSelection();
                BaseContentView searchView = fragment.searchView;
                if (searchView != null)
                {
                    searchView.reset();
                }
                fragment.updateSelectionButtons();
            }
        }
        release();
    }
    /**
     * Nulling the dialog makes later removeItem and addGift calls skip the gift-list reload until
     * a new dialog is assigned.
     */
    public void release()
    {
        BaseDialogFragment dialog = (GiftBox$GiftBoxDialogFragment) this.listeners;
        if (dialog != null)
        {
            dialog.dismissSafely();
        }
        this.listeners = null;
    }
    public void addGift(ContentItem2 item)
    {
        // A non-album container replaces any of its files already listed one by one, so those
        // files do not appear twice.
        if (item instanceof ItemContainer && !(item instanceof AlbumNode))
        {
            List<ContentItem2> itemList = new ArrayList<ContentItem2>(((GiftBoxAdapter) this.primary).items);
            for (ContentItem2 child : itemList)
            {
                if (child instanceof FileItem && ((ItemContainer) item).items.contains(child))
                {
                    ((GiftBoxAdapter) this.primary).removeItem(child);
                }
            }
        }
        ((GiftBoxAdapter) this.primary).addItem(item);
        ((GiftBoxAdapter) this.primary).notifyDataSetChanged();
        GiftBox$GiftBoxDialogFragment dialog =
                (GiftBox$GiftBoxDialogFragment) this.listeners;
        if (dialog != null)
        {
            int flag = GiftBox$GiftBoxDialogFragment.DEFAULT_FLAG;
            dialog.loadGiftList();
        }
    }
    /**
     * Does nothing when a section for the same session and device is already registered.
     */
    public void addSession(ContentSession session, int status, TransferDirection direction)
    {
        if (findSession(session.sessionId, session.deviceId) != null)
        {
            return;
        }
        addEntry(new SectionItem(session, status, direction));
    }
    /**
     * Running sync calls are kept in registry and counted by pendingCount.
     */
    public synchronized void track(CallState state)
    {
        ((ArrayDeque) this.registry).add(state);
    }
    /**
     * Creates the pool on first call: no core threads, no upper bound on threads and a 60 second
     * idle timeout. The SynchronousQueue hands each task straight to a thread, so a new thread
     * starts whenever none is idle.
     */
    public synchronized ExecutorService executor()
    {
        if ((ThreadPoolExecutor) this.primary == null)
        {
            TimeUnit unit = TimeUnit.SECONDS;
            SynchronousQueue<Runnable> synchronousQueue = new SynchronousQueue<>();
            byte[] bytes = ByteStringUtil.EMPTY_BYTE_ARRAY;
            NamedThreadFactory threadFactory = new NamedThreadFactory("OkHttp Dispatcher", false);
            this.primary = new ThreadPoolExecutor(
                    0, Integer.MAX_VALUE, 60L, unit, synchronousQueue, threadFactory
            );
        }
        return (ThreadPoolExecutor) this.primary;
    }
    /**
     * Depth-first visit that appends each node after its dependencies.
     */
    public void visit(Object node, ArrayList result, HashSet visited)
    {
        if (result.contains(node))
        {
            return;
        }
        // Visited holds only the nodes on the current path, so meeting one of them again means a
        // cycle, as in A to B to A.
        if (visited.contains(node))
        {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        visited.add(node);
        ArrayList neighbors = (ArrayList) ((ArrayMap) this.listeners).get(node);
        if (neighbors != null)
        {
            for (int i = 0, size = neighbors.size(); i < size; i++)
            {
                visit(neighbors.get(i), result, visited);
            }
        }
        // Dropping the node from the path after its neighbours lets a node reached along two paths
        // finish normally. On the second visit the result check returns early.
        visited.remove(node);
        result.add(node);
    }
    /**
     * The call is queued under the lock, but promotion runs after the lock is released.
     */
    public void enqueue(AsyncCallRunnable call)
    {
        synchronized (this)
        {
            ((ArrayDeque) this.pending).add(call);
        }
        promoteAndExecute();
    }
    /**
     * Starts ready calls while fewer than 64 calls run in total and fewer
     * than 5 run for the same host.
     */
    public void promoteAndExecute()
    {
        List<AsyncCallRunnable> executableCalls = new ArrayList<>();
        synchronized (this)
        {
            for (Iterator<AsyncCallRunnable> i =
                         ((ArrayDeque<AsyncCallRunnable>) this.pending).iterator();
                 i.hasNext();)
            {
                AsyncCallRunnable call = i.next();
                // Once 64 calls are running no further call can start, so the scan stops.
                if (((ArrayDeque<AsyncCallRunnable>) this.listeners).size() >= 64)
                {
                    break;
                }
                CallState state = call.state;
                int runningCallsForHost = 0;
                Iterator<AsyncCallRunnable> iterator =
                        ((ArrayDeque<AsyncCallRunnable>) this.listeners).iterator();
                while (iterator.hasNext())
                {
                    AsyncCallRunnable runningCall = iterator.next();
                    // Running calls marked skipHostLimit are left out of the per-host count.
                    if (!runningCall.state.skipHostLimit
                            && runningCall.state.request.url.host.equals(state.request.url.host))
                    {
                        runningCallsForHost++;
                    }
                }
                // A call whose host already has 5 running calls stays queued. The scan continues,
                // so calls to other hosts behind it can still start.
                if (runningCallsForHost >= 5)
                {
                    continue;
                }
                i.remove();
                executableCalls.add(call);
                ((ArrayDeque<AsyncCallRunnable>) this.listeners).add(call);
            }
            pendingCount();
        }
        // Calls are handed to the executor outside the lock, so execute and any failure callback
        // do not run while holding the dispatcher's monitor.
        int i = 0;
        for (int size = executableCalls.size(); i < size; i++)
        {
            AsyncCallRunnable call = executableCalls.get(i);
            ExecutorService executorService = executor();
            CallState state = call.state;
            boolean started = false;
            try
            {
                executorService.execute(call);
                started = true;
            }
            catch (RejectedExecutionException e)
            {
                // A rejected call reports an InterruptedIOException whose cause is the rejection.
                InterruptedIOException ioException = new InterruptedIOException("executor rejected");
                ioException.initCause(e);
                call.callback.onFailure(ioException);
            }
            finally
            {
                // A call that did not start is removed from the running list of its client's
                // dispatcher, which also runs promotion again to fill the freed slot.
                if (!started)
                {
                    UpdateManager dispatcher = state.client.dispatcher;
                    dispatcher.finished((ArrayDeque) dispatcher.listeners, call);
                }
            }
        }
    }
    /**
     * The call must be in the given collection, or an AssertionError is thrown. Promotion then
     * runs so the freed slot can go to a queued call.
     */
    public void finished(ArrayDeque calls, Object call)
    {
        synchronized (this)
        {
            if (!calls.remove(call))
            {
                throw new AssertionError("Call wasn't in-flight!");
            }
        }
        promoteAndExecute();
    }
    /**
     * Adds the running async calls in listeners to the running sync calls in registry, so queued
     * calls are not counted.
     */
    public synchronized int pendingCount()
    {
        return ((ArrayDeque) this.listeners).size()
                + ((ArrayDeque) this.registry).size();
    }
    /**
     * The package name selects the root directory itself, made when missing. Any other name
     * becomes "<root name>/<filename>", opened as a document file when that string parses to a
     * document URI.
     */
    public static StorageFile openApk(String filename)
    {
        DataFile dir = ApkStorage.getRootDir();
        if ("com.gallavik.xdrop".equals(filename))
        {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir;
        }
        // With a root directory named "root" and the filename "a.apk", the path is "root/a.apk".
        // The file is created whether it is opened as a document file or as a local file.
        String apkPath = dir.getName() + "/" + filename;
        Application application = AppContext.instance;
        Uri uri = Uri.parse(apkPath);
        StorageFile file = DataFile.isDocumentUri(application, uri)
                ? new DocumentFileImpl(uri, true)
                : new LocalFile(apkPath);
        file.create();
        return file;
    }
    public UpdateInfo checkUpdate()
    {
        // The value stays 1 when the package cannot be found, and the check below then returns
        // null. An installed versionCode of 1 has the same effect.
        int versionCode = 1;
        try
        {
            versionCode = ((Context) this.primary).getPackageManager().getPackageInfo(
                    ((Context) this.primary).getPackageName(), 0
            ).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        if (versionCode == 1)
        {
            return null;
        }
        StorageFile downloadDir = openApk(SizeFormatter.getUpdateDirName(AppContext.instance));
        StorageFile[] apkFiles = downloadDir.listFilesWithFilter(new TaskDispatcher(21));
        if (apkFiles == null)
        {
            return null;
        }
        int maxVersion = 0;
        StorageFile latestFile = null;
        // keep only the newest apk, the older ones are dropped
        for (StorageFile apkFile : apkFiles)
        {
            // The major version is the second dot-separated part of the path, so "app.57.3.apk"
            // gives 57. Each file that is not newer than the best so far is deleted, including
            // ties and unparsable names, which score 0, and a newer file deletes the previous
            // best.
            int version = parseMajorVersion(apkFile.getPath());
            if (version > maxVersion)
            {
                if (latestFile != null)
                {
                    latestFile.getFile().delete();
                }
                maxVersion = version;
                latestFile = apkFile;
            }
            else
            {
                apkFile.getFile().delete();
            }
        }
        // When no file is newer than the installed version, null is returned and the surviving
        // newest file stays on disk.
        if (maxVersion <= versionCode)
        {
            return null;
        }
        boolean validApk = true;
        if (latestFile != null)
        {
            String apkPath = latestFile.getFile().getAbsolutePath();
            android.content.pm.PackageInfo packageInfo = ((Context) this.primary)
                    .getPackageManager().getPackageArchiveInfo(apkPath, 1);
            // A file that the package manager cannot read as an archive is deleted and no update
            // is offered.
            if (packageInfo == null)
            {
                latestFile.getFile().delete();
                validApk = false;
            }
        }
        if (!validApk)
        {
            return null;
        }
        UpdateInfo updateInfo = new UpdateInfo(this);
        // start holds the major version and end the minor version, taken from the third part when
        // the path has at least four parts, so "app.57.3.apk" gives 3. Otherwise, or on a parse
        // error, end is 0.
        updateInfo.start = maxVersion;
        String fileName = latestFile.getPath();
        int minor = 0;
        try
        {
            String[] parts = fileName.split("\\.");
            if (parts.length >= 4)
            {
                minor = Integer.parseInt(parts[2]);
            }
        }
        catch (Exception e)
        {
        }
        updateInfo.end = minor;
        updateInfo.input = latestFile.getFile().getAbsolutePath();
        return updateInfo;
    }
    /**
     * Returns 0 for names with fewer than three dot-separated parts or with a non-numeric second
     * part, so "x.apk" and "app.beta.1.apk" both give 0.
     */
    public static int parseMajorVersion(String version)
    {
        int defaultVal = 0;
        try
        {
            String[] parts = version.split("\\.");
            if (parts.length < 3)
            {
                return 0;
            }
            defaultVal = Integer.parseInt(parts[1]);
        }
        catch (Exception e)
        {
        }
        return defaultVal;
    }
    @Override
    public void onAgree()
    {
        // Nothing is sent when the controller has no service.
        SharePeerController controller = (SharePeerController) this.registry;
        if (controller.service == null)
        {
            return;
        }
        String peerUserId = (String) this.primary;
        ContentType type = (ContentType) this.pending;
        // The agreement goes through the same send method as a rejection, marked with
        // "peer_data_agree".
        controller.sendRejectMessage(peerUserId, type, "peer_data_agree");
        controller.requestDialog.dismissSafely();
        // The chat message is added only while the dialog fragment is still added. Its text
        // depends on the type: APP and MUSIC have their own strings, and every other type uses the
        // movie string.
        if (controller.requestDialog.isAdded())
        {
            Resources res = controller.activity.getResources();
            int messageId;
            if (type == ContentType.APP)
            {
                messageId = R.string.share_session_agree_request_app;
            }
            else if (type == ContentType.MUSIC)
            {
                messageId = R.string.share_session_agree_request_music;
            }
            else
            {
                messageId = R.string.share_session_agree_request_movie;
            }
            PeerInfo2 peerInfo = (PeerInfo2) this.listeners;
            String message = res.getString(messageId, peerInfo.peerName);
            // The entry id combines the peer id, "_agreed_" and the content type.
            MessageEntry entry = new MessageEntry(message, peerInfo.peerId + "_agreed_" + type);
            TransFragment transFragment = controller.transFragment;
            transFragment.adapter.messages.add(entry);
            transFragment.refreshList();
        }
        // The next queued request for the same content type is shown after this one is handled.
        controller.showNextRequest(type);
    }
    /**
     * The request dialog's cancel (its refuse button, back or a tap outside) rejects. Uses the same
     * field roles as onAgree. A rejection adds no chat message.
     */
    @Override
    public void onCancelled()
    {
        SharePeerController controller = (SharePeerController) this.registry;
        if (controller.service == null)
        {
            return;
        }
        String peerId = (String) this.primary;
        ContentType type = (ContentType) this.pending;
        // Unlike onAgree, this does not dismiss the request dialog itself before moving to the
        // next request.
        controller.sendRejectMessage(peerId, type, "peer_data_reject");
        controller.showNextRequest(type);
    }
}
