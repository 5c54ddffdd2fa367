/*
 * Models a folder-like node holding file items and nested groups, and tracks whether its contents
 * have been loaded. setContents installs both child lists and marks the node loaded. Until that
 * happens, writeJson emits only the inherited fields plus the isloaded flag. Serialization
 * recurses into child groups through toJsonSafe and drops any item or child whose serialization
 * throws. countItems and collectLoadedItems walk the same tree, and only collectLoadedItems
 * restricts itself to loaded children.
 */
package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppGroup extends ContentItem2 {
    public List<FileItem> items = new ArrayList<FileItem>();
    public List<AppGroup> containers = new ArrayList<AppGroup>();
    /**
     * Starts as UNLOAD; within this class only setContents switches it to LOADED.
     */
    public final AppQuery loadState = new AppQuery(LoadState.UNLOAD);


    public AppGroup(ContentType category, JSONObject item) throws JSONException {
        super(category, item);
    }

    public AppGroup(ContentType category, ErrorReporter item) {
        super(category, item);
    }


    @Override
    public void writeJson(JSONObject item) throws JSONException {
        super.writeJson(item);
        boolean isLoaded = loadState.isLoaded();
        item.put("isloaded", isLoaded);
        // An unloaded group writes no items or containers keys, so readers must check isloaded
        // before looking for them.
        if (!isLoaded)
            return;
        JSONArray files = new JSONArray();
        for (int i = 0; i < items.size(); ++i) {
            FileItem f = items.get(i);
            JSONObject jf = new JSONObject();
            try {
                f.writeJson(jf);
            } catch (JSONException e) {
                // A file that fails to serialize is skipped instead of failing the whole group.
                jf = null;
            }
            if (jf != null) {
                files.put(jf);
            }
        }
        item.put("items", files);

        JSONArray childs = new JSONArray();
        for (int i = 0; i < containers.size(); ++i) {
            AppGroup f = containers.get(i);
            // toJsonSafe returns null on failure, so a broken child group is left out rather than
            // aborting the parent.
            JSONObject jf = f.toJsonSafe();
            if (jf != null) {
                childs.put(jf);
            }
        }
        item.put("containers", childs);
    }

    public final void addItem(FileItem f) {
        items.add(f);
    }

    public AppGroup createChild() {
        // The child carries only this group's id, name and category; its own lists start empty and
        // its load state starts as unloaded.
        ErrorReporter item = new ErrorReporter(5);
        item.putValue(id, "id");
        item.putValue(name, "name");
        return new AppGroup(category, item);
    }

    /**
     * 返回所有子文件夹和文件
     */
    public final ArrayList getAllChildren() {
        // Groups come first, so indices below containers.size() are AppGroup objects and the rest
        // are FileItem objects.
        ArrayList<Object> children = new ArrayList<Object>();
        children.addAll(containers);
        children.addAll(items);
        return children;
    }

    public final int childCount() {
        return containers.size() + items.size();
    }

    public final FileItem getItem(int index) {
        if (index < 0 || index >= items.size())
            throw new IndexOutOfBoundsException();

        return items.get(index);
    }

    /**
     * Counts files in every descendant regardless of load state; an unloaded child adds whatever
     * its items list holds, which is empty unless items were added directly.
     */
    public final int countItems() {
        int total = 0;
        total += items.size();
        int containerCount = containers.size();
        for (int i = 0; i < containerCount; ++i) {
            if (i < 0 || i >= containers.size())
                throw new IndexOutOfBoundsException();
            AppGroup container = containers.get(i);
            total += container.countItems();
        }

        return total;
    }

    /**
     * 只收集当前目录Album和其子目录的已经加载过的文件，其它未加载的目录不进行扫描。
     */
    public final ArrayList collectLoadedItems() {
        // This group's own items are always copied, even if it is unloaded; the load check applies
        // only to child groups.
        ArrayList ret = new ArrayList<FileItem>(items);
        for (AppGroup album : containers) {
            AppQuery childAlbumState = album.loadState;
            if (childAlbumState.isLoaded()) {
                ret.addAll(album.collectLoadedItems());
            }
        }

        return ret;
    }

    /**
     * Keeps the caller's lists by reference, so later changes to them show up here; a null
     * argument becomes a new empty list.
     */
    public final void setContents(List containers, List items) {
        if (containers == null) {
            this.containers = new ArrayList<AppGroup>();
        } else {
            this.containers = containers;
        }

        if (items == null) {
            this.items = new ArrayList<FileItem>();
        } else {
            this.items = items;
        }
        loadState.setState(LoadState.LOADED);
    }

    public final JSONObject toJsonSafe() {
        JSONObject json = new JSONObject();
        try {
            writeJson(json);
        } catch (JSONException e) {
            json = null;
        }
        return json;
    }


}
