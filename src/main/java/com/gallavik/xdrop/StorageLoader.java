/*
 * Loads storage folders and files for browsing. The static rootPath and storageVolumes are filled
 * once by the first loadContainer call and are shared by all instances. loadChildren instead
 * reloads the volumes into a local list on each call. loadContainer turns a path into a folder
 * node, naming volume roots by their label. loadChildren fills an AlbumNode either with all
 * volumes, when the node is their common parent, or with the folder's own subfolders and files.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

public final class StorageLoader extends ConfiguredContextHolder {
    public static String rootPath;
    public static final ArrayList storageVolumes = new ArrayList();

    public StorageLoader(Context appContext, AppListAdapter appListAdapter) {
        super(appContext, appListAdapter);
    }

    @Override
    public final ItemContainer loadContainer(ContentType contentType, String path) {
        String rootPathStr = rootPath;
        ArrayList storageInfoList = storageVolumes;
        // The caches are filled only while rootPath is null; later calls reuse both.
        if (rootPathStr == null) {
            rootPathStr = AppConfig.loadStorageVolumes(context, storageInfoList);
            rootPath = rootPathStr;
        }

        // A null path or "/" stands for the root path returned by the volume loader.
        if (path == null || path.equalsIgnoreCase("/")) {
            path = rootPathStr;
        }

        StorageFile storageFile = StorageFile.fromPathOrUri(path);
        // Returns null when the path is missing or is not a directory.
        if (!storageFile.exists() || !storageFile.isDirectory()) {
            return null;
        }

        for (StorageInfo storageInfo : (ArrayList<StorageInfo>) storageInfoList) {
            // Paths are matched case-insensitively. A volume root with a non-empty label is named
            // by the label, and any other folder falls through to its file name.
            if (storageInfo.path.equalsIgnoreCase(path)) {
                String extra = storageInfo.label;
                if (!TextUtils.isEmpty(extra)) {
                    return AppConfig.createFolder(path, extra, rootPathStr, storageInfoList);
                }
            }
        }

        return AppConfig.createFolder(path, storageFile.getName(), rootPathStr, storageInfoList);
    }

    @Override
    public final FileItem loadItem(ContentType contentType, String path) {
        return AppConfig.getFileItem(context, path);
    }

    @Override
    public final void loadChildren(ItemContainer rootNode) {
        AlbumNode albumNode = (AlbumNode) rootNode;
        ArrayList storageList = new ArrayList();
        String rootPathStr = AppConfig.loadStorageVolumes(context, storageList);

        ArrayList fileList = new ArrayList();
        ArrayList folderList = new ArrayList();

        // With several volumes, the parent of a volume lists all volumes
        if (storageList.size() > 1) {
            for (StorageInfo info : (ArrayList<StorageInfo>) storageList) {
                StorageFile sf = StorageFile.fromPathOrUri(info.path);
                String storageName = sf.getParent().getPath();
                if (albumNode.path.equalsIgnoreCase(storageName)) {
                    for (StorageInfo s : (ArrayList<StorageInfo>) storageList) {
                        StorageFile subFile = StorageFile.fromPathOrUri(s.path);
                        String subName = subFile.getPath();
                        folderList.add(AppConfig.createFolder(subName, s.label, rootPathStr, storageList));
                    }
                    albumNode.setChildren(folderList, fileList);
                    return;
                }
            }
        }

        StorageFile parentFolder = StorageFile.fromPathOrUri(albumNode.path);
        if (!parentFolder.exists() && !parentFolder.isDirectory()) {
            return;
        }

        // A null result from listFiles leaves the node's children unset.
        StorageFile[] files = parentFolder.listFiles();
        if (files != null) {
            for (StorageFile file : files) {
                // These two system entries are never listed.
                if (file.getName().equals("LOST.DIR") || file.getName().equals(".android_secure")) {
                    continue;
                }

                String name = file.getPath();
                boolean foundMatch = false;

                // Storage volume roots are skipped here
                for (StorageInfo info : (ArrayList<StorageInfo>) storageList) {
                    if (info.path.equalsIgnoreCase(name)) {
                        foundMatch = true;
                        break;
                    }
                }

                if (foundMatch) continue;

                if (file.isDirectory()) {
                    folderList.add(AppConfig.createFolder(file.getFile().getAbsolutePath(), file.getName(), rootPathStr, storageList));
                } else {
                    // Files for which toFileEntry returns null are dropped.
                    FileItem fi = AppConfig.toFileEntry(file);
                    if (fi != null) {
                        fileList.add(fi);
                    }
                }
            }

            albumNode.setChildren(folderList, fileList);
        }
    }
} // End of StorageLoader class
