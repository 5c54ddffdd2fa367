/*
 * Supplies the item lists and grouped views for one content category, picked by the integer kind
 * fixed at construction. loadItems fills a flat AppGroup from one of several sources: installed
 * packages, apk files, MediaStore audio, image or video queries, large files, or recently modified
 * media. fetchItem resolves a single path within the same category. loadChildren, filterChildren
 * and loadItem do not query again; they read the flat list that config.getGroup returns (for
 * example "items" or "app/items") and bucket it by album id, artist id, folder path hash, date key
 * or user id. The static build helpers create the ItemContainer for each bucket, and their
 * category_id values use the same keys that loadItem searches by.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.icu.text.Collator;
import android.os.Build;
import android.provider.MediaStore;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public final class CategoryProvider extends ConfiguredContextHolder {
  /**
   * Selects the branch that every override takes. 0 is apps and apk files, 1 audio, 2 images, 3
   * video, 4 files over 50 MiB, and 5 videos through queryVideos. Any other value (the default
   * branches) means recently modified media in loadItems and a plain HtmlUtils item in fetchItem.
   */
  public final int kind;

  /**
   * Context and config go to the superclass. config is later asked for cached groups through
   * getGroup, so the grouping methods depend on what that object already holds.
   */
  public CategoryProvider(Context context, AppListAdapter config, int kind) {
    super(context, config);
    this.kind = kind;
  }

  @Override
  public final void loadItems(AppGroup group) {
    // Each case finishes by calling group.setContents(null, list), with no child groups and a flat
    // item list. The media cases substitute an empty list on failure, so the group still receives
    // contents.
    switch (kind) {
      case 0: {
        ArrayList<FileItem> allItems = new ArrayList<FileItem>();
        final String path = group.path;
        // The group path picks the source. "app/items" keeps only filtered apps,
        // "installed_all/items" turns off both filters, and "data/items" turns off only the
        // system-app filter. Any other path merges installed apps with apk files on storage.
        if ("app/items".equals(path)) {
          collectApps(context, allItems, true, true);
        } else if ("installed_all/items".equals(path)) {
          collectApps(context, allItems, false, false);
        } else if ("data/items".equals(path)) {
          collectApps(context, allItems, false, true);
        } else if ("apk/items".equals(path)) {
          AppInfoUtils.collectApkFiles(context, allItems);
        } else {
          final ArrayList<FileItem> items = new ArrayList<FileItem>();
          final ArrayList<FileItem> sdcardItems = new ArrayList<FileItem>();
          collectApps(context, items, true, true);
          AppInfoUtils.collectApkFiles(context, sdcardItems);
          allItems = new ArrayList<FileItem>();
          // apkItems is a separate list so entries can be removed as they are matched. Whatever is
          // left afterwards is the set of apk files with no installed counterpart.
          final ArrayList<FileItem> apkItems = new ArrayList<FileItem>(sdcardItems);
          // An installed app and an apk file with the same path are merged into one entry
          appsLoop:
          for (FileItem app : items) {
            final String appPath = app.path;
            for (FileItem apk : apkItems) {
              // Paths are compared ignoring case. Only the first matching apk counts for each app.
              if (appPath.equalsIgnoreCase(apk.path)) {
                // On a tie (compareWith returns 0) the installed app is kept over the apk file.
                if (app.compareWith(apk) >= 0) {
                  allItems.add(app);
                } else {
                  allItems.add(apk);
                }
                // The matched apk is removed so it is not appended again at the end. Jumping
                // straight to the next app abandons the inner iterator, so the removal does not
                // disturb the loop it came from.
                apkItems.remove(apk);
                continue appsLoop;
              }
            }
            allItems.add(app);
          }
          // Example: apps A and B, apk files at B's path and at path C. The result is A, the
          // winner of B, then C, with unmatched apks after all apps and before sorting.
          allItems.addAll(apkItems);
        }

        try {
          final Locale locale = Locale.getDefault();
          // Typed as Object so that either the ICU collator (API 24 and later) or the java.text
          // collator can be handed to the same FileNameComparator.
          final Object collator;
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final Collator icuCollator = Collator.getInstance(locale);
            collator = icuCollator;
            // SECONDARY strength ignores case differences but keeps accent differences. For
            // example, "apple" and "Apple" compare equal, while "resume" and "résumé" do not.
            icuCollator.setStrength(Collator.SECONDARY);
          } else {
            final java.text.Collator javaCollator = java.text.Collator.getInstance(locale);
            collator = javaCollator;
            javaCollator.setStrength(java.text.Collator.SECONDARY);
          }
          final String packageName = AppContext.application.getPackageName();
          // The application's own package name is passed to the comparator together with the
          // collator.
          Collections.sort(allItems, new FileNameComparator(collator, packageName));
        } catch (Exception ignore) {
        }
        group.setContents(null, allItems);
      } break;
      case 2: {
        try {
          final List<FileItem> photoItems = ApkUriProvider.queryItems(context, ContentType.PHOTO,
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
          group.setContents(null, photoItems);
        } catch (ContentException error) {
          // A ContentException from the image query leaves the group with an empty list instead of
          // no contents.
          group.setContents(null, new ArrayList<FileItem>());
        }
      } break;
      case 3: {
        try {
          final List<FileItem> videoItems = ApkUriProvider.queryItems(context, ContentType.VIDEO,
              MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
          group.setContents(null, videoItems);
        } catch (ContentException error) {
          group.setContents(null, new ArrayList<FileItem>());
        }
      } break;
      case 1: {
        try {
          final List<FileItem> musicItems = ApkUriProvider.queryItems(context, ContentType.MUSIC,
              MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
          group.setContents(null, musicItems);
        } catch (Exception e) {
          group.setContents(null, new ArrayList<FileItem>());
        }
      } break;
      case 5: {
        try {
          // Unlike kind 3, the videos come from queryVideos instead of a query on the external
          // video URI.
          final List<FileItem> videoItems = ApkUriProvider.queryVideos(context);
          group.setContents(null, videoItems);
        } catch (ContentException error) {
          group.setContents(null, new ArrayList<FileItem>());
        }
      } break;
      case 4: {
        final List<FileItem> largeItems = new ArrayList<FileItem>();
        final ArrayList<String> largePaths = new ArrayList<String>();
        final Locale locale = Locale.US;
        // String.format turns each %% into a literal % for the SQL LIKE wildcards and fills %d
        // with 50 * 1024 * 1024 = 52428800 bytes. The clauses drop rows whose title contains log,
        // tmp, temp or cache, and rows whose _data path has a hidden segment or a log, tmp, temp,
        // ads or cache folder.
        final String selection = String.format(locale, "_size > %d AND title NOT LIKE '%%/./%%' AND title NOT LIKE '%%log%%' AND title NOT LIKE '%%tmp%%' AND title NOT LIKE '%%temp%%' AND title NOT LIKE '%%cache%%' AND _data NOT LIKE '%%/.%%' AND _data NOT LIKE '%%/log/%%' AND _data NOT LIKE '%%/tmp/%%' AND _data NOT LIKE '%%/temp/%%' AND _data NOT LIKE '%%/ads/%%' AND _data NOT LIKE '%%/cache/%%'", 50 * 1024 * 1024);
        // Paths come back largest first ("_size DESC"), and the loop below keeps that order.
        largePaths.addAll(HtmlUtils.queryPaths(context, null, selection, "_size DESC"));
        for (String path : largePaths) {
          if (null == path) {
            continue;
          }
          File large = new File(path);
          // Paths that are now directories or no longer exist on disk are dropped, because the
          // media index can be stale.
          if (large.isDirectory() || !large.exists()) {
            continue;
          }
          FileItem item = null;
          final ContentType category = ContentTypeResolver.resolve(path);
          // Apk files are parsed as archives so they appear as app entries of type SDCARD. If the
          // archive cannot be read, getArchiveInfo gives null and the path is skipped.
          if (category == ContentType.APP) {
            final PackageInfo pkgInfo = ApkUriProvider.getArchiveInfo(context, path);
            if (null != pkgInfo) {
              item = AppInfoUtils.createAppInfo(context, pkgInfo, AppType.SDCARD, null, path);
            }
          } else {
            item = HtmlUtils.createItem(context, path);
          }
          if (null == item) {
            continue;
          }
          largeItems.add(item);
        }
        group.setContents(null, largeItems);
      } break;
      default: {
        final List<FileItem> latestItems = new ArrayList<FileItem>();
        final ArrayList<String> latestPaths = new ArrayList<String>();
        final Locale locale = Locale.US;
        // The same filter as kind 4, but here it is used as a plain string without String.format.
        // The single % signs are therefore already the literal LIKE wildcards, and "_size > 1"
        // keeps only files larger than one byte.
        final String MUSIC_COLUMN_FILTER = "_size > 1 AND title NOT LIKE '%/./%' AND title NOT LIKE '%log%' AND title NOT LIKE '%tmp%' AND title NOT LIKE '%temp%' AND title NOT LIKE '%cache%' AND _data NOT LIKE '%/.%' AND _data NOT LIKE '%/log/%' AND _data NOT LIKE '%/tmp/%' AND _data NOT LIKE '%/temp/%' AND _data NOT LIKE '%/ads/%' AND _data NOT LIKE '%/cache/%'";
        // Each sort string also carries "limit 100", so each of the three queries yields up to 100
        // of the most recently modified rows.
        latestPaths.addAll(HtmlUtils.queryPaths(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MUSIC_COLUMN_FILTER, "date_modified DESC limit 100"));
        latestPaths.addAll(HtmlUtils.queryPaths(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MUSIC_COLUMN_FILTER, "date_modified DESC limit 100"));
        latestPaths.addAll(HtmlUtils.queryPaths(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MUSIC_COLUMN_FILTER, "date_modified DESC limit 100"));
        // The list holds an audio block, then a video block, then an image block, each newest
        // first. It is not re-sorted across the blocks, so up to 300 paths are checked.
        for (String path : latestPaths) {
          if (null == path) {
            continue;
          }
          File large = new File(path);
          if (large.isDirectory() || !large.exists()) {
            continue;
          }
          FileItem item = null;
          final ContentType category = ContentTypeResolver.resolve(path);
          if (category == ContentType.APP) {
            final PackageInfo pkgInfo = ApkUriProvider.getArchiveInfo(context, path);
            if (null != pkgInfo) {
              item = AppInfoUtils.createAppInfo(context, pkgInfo, AppType.SDCARD, null, path);
            }
          } else {
            item = HtmlUtils.createItem(context, path);
          }
          if (null == item) {
            continue;
          }
          latestItems.add(item);
        }
        // Entries whose item could not be built are already left out, so latestItems can be
        // shorter than latestPaths.
        group.setContents(null, latestItems);
      } break;
    }
  }

  @Override
  public final FileItem fetchItem(ContentType category, String path) {
    FileItem item = null;
    switch (kind) {
      case 1: {
        try {
          // The returned item is cast to the category's type. A cast failure is also caught here
          // and leaves item null.
          item = (MusicItem) ApkUriProvider.queryItem(context, ContentType.MUSIC, path, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        } catch (Exception ignore) {
        }
      } break;
      case 2: {
        try {
          item = (PhotoItem) ApkUriProvider.queryItem(context, ContentType.PHOTO, path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } catch (Exception ignore) {
        }
      } break;
      case 3: {
        try {
          item = (VideoInfo) ApkUriProvider.queryItem(context, ContentType.VIDEO, path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        } catch (Exception ignore) {
        }
      } break;
      case 0: {
        try {
          final PackageManager pm = context.getPackageManager();
          // For this kind the path argument is treated as a package name. An unknown name throws
          // NameNotFoundException, which is swallowed, and null is returned.
          final PackageInfo packageInfo = pm.getPackageInfo(path, 0);
          item = AppInfoUtils.createAppInfo(context, packageInfo, AppType.SYSTEM, null, null);
        } catch (Exception ignore) {
        }
      } break;
      case 4: {
        item = HtmlUtils.createItem(context, path);
      } break;
      case 5: {
        try {
          item = (VideoInfo) ApkUriProvider.queryItem(context, ContentType.VIDEO, path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        } catch (ContentException error) {
          // Only ContentException is handled here, and it becomes an unchecked exception for the
          // caller.
          throw new IllegalStateException(error);
        }
      } break;
      default: {
        item = HtmlUtils.createItem(context, path);
      } break;
    }
    return item;
  }

  @Override
  public void loadChildren(AppGroup container) throws ContentException {
    switch (kind) {
      case 0: {
        final String path = container.path;
        final List<FileItem> allItems;
        // "app" and "apk" prefixes read different cached groups, and any other prefix throws
        // before the container is changed. Because "apk" does not start with "app", the two tests
        // do not overlap.
        if (path.startsWith("app")) {
          allItems = config.getGroup(ContentType.APP, "app/items").items;
        } else if (path.startsWith("apk")) {
          allItems = config.getGroup(ContentType.APP, "apk/items").items;
        } else {
          throw new ContentException(0, "invalid path:" + path);
        }
        final List<AppGroup> allChildren = new ArrayList<AppGroup>();
        // Keyed by the user id of each AppInfo. Example: container "app" holding apps of users 0,
        // 10 and 0 gets two children, "app/0" and "app/10".
        final SparseArray<AppGroup> uidToAppItem = new SparseArray<AppGroup>();
        for (FileItem app : allItems) {
          final AppInfo info = (AppInfo) app;
          final int uid = info.user.id;
          AppGroup groupItem = uidToAppItem.get(uid);
          if (null == groupItem) {
            // With kind 0, loadItem falls through to the superclass, so that method builds each
            // child group.
            groupItem = loadItem(ContentType.APP, path + "/" + uid, uid);
            allChildren.add(groupItem);
            uidToAppItem.put(uid, groupItem);
          }
        }
        container.setContents(allChildren, null);
      } break;
      case 1: {
        final String path = container.path;
        // These tests are exact, ignoring case, unlike the startsWith tests in kinds 2 and 3. A
        // path such as "albums/5" matches none of them and leaves the container untouched.
        if (path.equalsIgnoreCase("albums")) {
          try {
            final List<FileItem> items = config.getGroup(ContentType.MUSIC, "items").items;
            final List<AppGroup> albums = new ArrayList<AppGroup>();
            final SparseArray<AppGroup> albumSparseArray = new SparseArray<AppGroup>();
            for (int i = 0; i < items.size(); ++i) {
              final MusicItem item = (MusicItem) items.get(i);
              AppGroup album = albumSparseArray.get(item.albumId);
              if (null == album) {
                album = buildMusicAlbum(item);
                // Each new album is marked LOADING while songs are still being added, then
                // switched to LOADED in the loop below once every song is in. Example: album ids
                // 7, 3, 7 give [7 with two songs, 3 with one song].
                album.loadState.setState(LoadState.LOADING);
                albums.add(album);
                albumSparseArray.put(item.albumId, album);
              }
              album.addItem(item);
            }
            for (AppGroup album : albums) {
              album.loadState.setState(LoadState.LOADED);
            }
            container.setContents(albums, null);
          } catch (ContentException error) {
          }
        } else if (path.equalsIgnoreCase("artists")) {
          try {
            final List<FileItem> items = config.getGroup(ContentType.MUSIC, "items").items;
            final List<AppGroup> artists = new ArrayList<AppGroup>();
            final SparseArray<AppGroup> artistSparseArray = new SparseArray<AppGroup>();
            for (int i = 0; i < items.size(); ++i) {
              final MusicItem item = (MusicItem) items.get(i);
              AppGroup artist = artistSparseArray.get(item.artistId);
              if (null == artist) {
                artist = buildMusicArtist(item);
                artist.loadState.setState(LoadState.LOADING);
                artists.add(artist);
                artistSparseArray.put(item.artistId, artist);
              }
              artist.addItem(item);
            }
            for (AppGroup artist : artists) {
              artist.loadState.setState(LoadState.LOADED);
            }
            container.setContents(artists, null);
          } catch (ContentException error) {
          }
        } else if (path.equalsIgnoreCase("folders")) {
          try {
            final List<FileItem> items = config.getGroup(ContentType.MUSIC, "items").items;
            final List<AppGroup> folders = new ArrayList<AppGroup>();
            final SparseArray<AppGroup> folderSparseArray = new SparseArray<AppGroup>();
            for (int i = 0; i < items.size(); ++i) {
              final MusicItem item = (MusicItem) items.get(i);
              // Folders are keyed by the String.hashCode of the parent path. buildMusicFolder and
              // loadItem use the same hash, so a folder's category_id can be matched back to its
              // songs.
              AppGroup folder = folderSparseArray.get(FileUtils.getParentPath(item.filePath).hashCode());
              if (null == folder) {
                folder = buildMusicFolder(item);
                folder.loadState.setState(LoadState.LOADING);
                folders.add(folder);
                folderSparseArray.put(FileUtils.getParentPath(item.filePath).hashCode(), folder);
              }
              folder.addItem(item);
            }
            for (AppGroup folder : folders) {
              folder.loadState.setState(LoadState.LOADED);
            }
            container.setContents(folders, null);
          } catch (ContentException error) {
          }
        }
      } break;
      case 2: {
        final String path = container.path;
        // "date/albums" does not start with "albums", so the order of these two tests cannot send
        // a date path into the album branch.
        if (path.startsWith("albums")) {
          try {
            final List<FileItem> items = config.getGroup(ContentType.PHOTO, "items").items;
            final List<AppGroup> albums = new ArrayList<AppGroup>();
            final SparseArray<AppGroup> albumSparseArray = new SparseArray<AppGroup>();
            for (FileItem item : items) {
              final PhotoItem photoItem = (PhotoItem) item;
              AppGroup album = albumSparseArray.get(photoItem.albumId);
              if (null == album) {
                album = buildPhotoAlbum(photoItem);
                album.loadState.setState(LoadState.LOADING);
                albums.add(album);
                albumSparseArray.put(photoItem.albumId, album);
              }
              album.addItem(photoItem);
            }
            for (AppGroup album : albums) {
              album.loadState.setState(LoadState.LOADED);
            }
            container.setContents(albums, null);
          } catch (ContentException error) {
          }
        } else if (path.startsWith("date/albums")) {
          try {
            final List<FileItem> items = config.getGroup(ContentType.PHOTO, "items").items;
            final List<AppGroup> dateAlbums = new ArrayList<AppGroup>();
            final SparseArray<AppGroup> dateAlbumSparseArray = new SparseArray<AppGroup>();
            for (FileItem item : items) {
              final PhotoItem photoItem = (PhotoItem) item;
              // getDateKey is computed once for the lookup and again for the put. Both calls must
              // yield the same key for the grouping to work.
              AppGroup dateAlbum = dateAlbumSparseArray.get(photoItem.getDateKey());
              if (null == dateAlbum) {
                dateAlbum = buildPhotoDate(photoItem);
                dateAlbum.loadState.setState(LoadState.LOADING);
                dateAlbums.add(dateAlbum);
                dateAlbumSparseArray.put(photoItem.getDateKey(), dateAlbum);
              }
              dateAlbum.addItem(photoItem);
            }
            for (AppGroup album : dateAlbums) {
              album.loadState.setState(LoadState.LOADED);
            }
            container.setContents(dateAlbums, null);
          } catch (ContentException error) {
          }
        }
      } break;
      case 3: {
        final String path = container.path;
        if (path.startsWith("albums")) {
          try {
            final List<FileItem> items = config.getGroup(ContentType.VIDEO, "items").items;
            final List<AppGroup> albums = new ArrayList<AppGroup>();
            final SparseArray<AppGroup> albumSparseArray = new SparseArray<AppGroup>();
            for (FileItem item : items) {
              final VideoInfo videoInfo = (VideoInfo) item;
              AppGroup album = albumSparseArray.get(videoInfo.albumId);
              if (null == album) {
                album = buildVideoAlbum(videoInfo);
                album.loadState.setState(LoadState.LOADING);
                albums.add(album);
                albumSparseArray.put(videoInfo.albumId, album);
              }
              album.addItem(videoInfo);
            }
            for (AppGroup album : albums) {
              album.loadState.setState(LoadState.LOADED);
            }
            container.setContents(albums, null);
          } catch (ContentException error) {
          }
        } else if (path.startsWith("date/albums")) {
          try {
            final List<FileItem> items = config.getGroup(ContentType.VIDEO, "items").items;
            final List<AppGroup> dateAlbums = new ArrayList<AppGroup>();
            final SparseArray<AppGroup> dateAlbumSparseArray = new SparseArray<AppGroup>();
            for (FileItem item : items) {
              final VideoInfo videoInfo = (VideoInfo) item;
              // Videos are bucketed by FileItem.toDateKey of their modified time, the same key
              // that filterChildren and loadItem compute for this kind.
              final int date = FileItem.toDateKey(videoInfo.modifiedTime);
              AppGroup dateAlbum = dateAlbumSparseArray.get(date);
              if (null == dateAlbum) {
                dateAlbum = buildVideoDate(videoInfo);
                dateAlbum.loadState.setState(LoadState.LOADING);
                dateAlbums.add(dateAlbum);
                dateAlbumSparseArray.put(date, dateAlbum);
              }
              dateAlbum.addItem(videoInfo);
            }
            for (AppGroup album : dateAlbums) {
              album.loadState.setState(LoadState.LOADED);
            }
            container.setContents(dateAlbums, null);
          } catch (ContentException error) {
          }
        }
      } break;
      default: {
        super.loadChildren(container);
      } break;
    }
  }

  @Override
  public void filterChildren(AppGroup container) throws ContentException {
    switch (kind) {
      case 0: {
        // Containers that are not ItemContainer are left unchanged for this kind.
        if (container instanceof ItemContainer) {
          final ItemContainer group = (ItemContainer) container;
          final String path = container.path;
          final List<FileItem> appChildren;
          if (path.startsWith("app")) {
            // The cached list is chosen the same way as in loadChildren, and any prefix other than
            // "app" or "apk" throws ContentException.
            appChildren = config.getGroup(ContentType.APP, "app/items").items;
          } else if (path.startsWith("apk")) {
            appChildren = config.getGroup(ContentType.APP, "apk/items").items;
          } else {
            throw new ContentException(0, "Unsupport path:" + path);
          }
          final List<FileItem> apps = new ArrayList<FileItem>();
          for (FileItem child : appChildren) {
            AppInfo app = (AppInfo) child;
            final int androidId = app.user.id;
            // Keeps only apps whose user id equals the container's categoryId. Example: categoryId
            // 10 keeps the apps of user 10 and drops those of user 0.
            if (group.categoryId != androidId) {
              continue;
            }
            apps.add(app);
          }
          container.setContents(null, apps);
        }
      } break;
      case 1: {
        final String path = container.path;
        if (path.startsWith("albums")) {
          // The cast assumes every container reaching these branches is an ItemContainer. Other
          // types would throw ClassCastException here.
          final ItemContainer group = (ItemContainer) container;
          try {
            final List<FileItem> originalItems = config.getGroup(ContentType.MUSIC, "items").items;
            final List<FileItem> songs = new ArrayList<FileItem>();
            for (FileItem originalItem : originalItems) {
              final MusicItem song = (MusicItem) originalItem;
              final int albumId = song.albumId;
              if (group.categoryId != albumId) {
                continue;
              }
              songs.add(song);
            }
            container.setContents(null, songs);
          } catch (ContentException error) {
          }
        } else if (path.startsWith("artists")) {
          final ItemContainer group = (ItemContainer) container;
          try {
            final List<FileItem> originalItems = config.getGroup(ContentType.MUSIC, "items").items;
            final List<FileItem> songs = new ArrayList<FileItem>();
            for (FileItem originalItem : originalItems) {
              final MusicItem song = (MusicItem) originalItem;
              // Artists are matched by name ignoring case, not by artistId, so songs with the same
              // artist name under different ids end up together.
              if (group.name.equalsIgnoreCase(song.artistName)) {
                songs.add(song);
              }
            }
            container.setContents(null, songs);
          } catch (ContentException error) {
          }
        } else if (path.startsWith("folders")) {
          final ItemContainer group = (ItemContainer) container;
          try {
            final List<FileItem> originalItems = config.getGroup(ContentType.MUSIC, "items").items;
            final List<FileItem> songs = new ArrayList<FileItem>();
            for (FileItem originalItem : originalItems) {
              final MusicItem song = (MusicItem) originalItem;
              // Matched against the full parent path of each song, ignoring case, rather than
              // against the hash used when the folders were built.
              if (group.folderName.equalsIgnoreCase(FileUtils.getParentPath(song.filePath))) {
                songs.add(song);
              }
            }
            container.setContents(null, songs);
          } catch (ContentException error) {
          }
        }
      } break;
      case 2: {
        // The cast runs before the path is checked, so it applies to every container passed in for
        // this kind.
        final ItemContainer group = (ItemContainer) container;
        final String path = container.path;
        // Any path that does not start with "date/albums" is filtered by album id in the else
        // branch.
        final boolean isDateAlbum = path.startsWith("date/albums");
        try {
          final List<FileItem> originalItems = config.getGroup(ContentType.PHOTO, "items").items;
          if (isDateAlbum) {
            final int id = group.categoryId;
            final List<FileItem> images = new ArrayList<FileItem>();
            for (FileItem originalItem : originalItems) {
              final PhotoItem image = (PhotoItem) originalItem;
              // For date albums, categoryId is compared with the photo's date key, not with an
              // album id.
              final int albumId = image.getDateKey();
              if (id != albumId) {
                continue;
              }
              images.add(image);
            }
            container.setContents(null, images);
          } else {
            final int id = group.categoryId;
            final List<FileItem> images = new ArrayList<FileItem>();
            for (FileItem originalItem : originalItems) {
              final PhotoItem image = (PhotoItem) originalItem;
              final int albumId = image.albumId;
              if (id != albumId) {
                continue;
              }
              images.add(image);
            }
            container.setContents(null, images);
          }
        } catch (ContentException error) {
        }
      } break;
      case 3: {
        final ItemContainer group = (ItemContainer) container;
        final String path = container.path;
        final boolean isDateAlbum = path.startsWith("date/albums");
        try {
          final List<FileItem> originalItems = config.getGroup(ContentType.VIDEO, "items").items;
          if (isDateAlbum) {
            final int id = group.categoryId;
            final List<FileItem> videos = new ArrayList<FileItem>();
            for (FileItem originalItem : originalItems) {
              final VideoInfo video = (VideoInfo) originalItem;
              // Recomputes the same toDateKey value from the modified time that loadChildren used
              // to group the videos.
              final int albumId = FileItem.toDateKey(video.modifiedTime);
              if (id != albumId) {
                continue;
              }
              videos.add(video);
            }
            container.setContents(null, videos);
          } else {
            final int id = group.categoryId;
            final List<FileItem> videos = new ArrayList<FileItem>();
            for (FileItem originalItem : originalItems) {
              final VideoInfo video = (VideoInfo) originalItem;
              final int albumId = video.albumId;
              if (id != albumId) {
                continue;
              }
              videos.add(video);
            }
            container.setContents(null, videos);
          }
        } catch (ContentException error) {
        }
      } break;
      default: {
        super.filterChildren(container);
      }
    }
  }

  @Override
  public ItemContainer loadItem(ContentType category, String path, int id) {
    ItemContainer item = null;
    switch (kind) {
      case 1: {
        try {
          final List<FileItem> originalItems = config.getGroup(ContentType.MUSIC, "items").items;
          if (path.startsWith("albums")) {
            MusicItem song = null;
            for (FileItem originalItem : originalItems) {
              final MusicItem candidate = (MusicItem) originalItem;
              if (candidate.albumId == id) {
                song = candidate;
                break;
              }
            }
            if (null != song) {
              item = buildMusicAlbum(song);
            }
          } else if (path.startsWith("artists")) {
            MusicItem song = null;
            for (FileItem originalItem : originalItems) {
              final MusicItem candidate = (MusicItem) originalItem;
              if (candidate.artistId == id) {
                song = candidate;
                break;
              }
            }
            if (null != song) {
              item = buildMusicArtist(song);
            }
          } else if (path.startsWith("folders")) {
            MusicItem song = null;
            for (FileItem originalItem : originalItems) {
              final MusicItem candidate = (MusicItem) originalItem;
              // The id is compared with the parent-path hash, the same value that buildMusicFolder
              // stores as category_id.
              final int hash = FileUtils.getParentPath(candidate.filePath).hashCode();
              if (hash == id) {
                song = candidate;
                break;
              }
            }
            if (null != song) {
              item = buildMusicFolder(song);
            }
          }
        } catch (ContentException error) {
        }
      } break;
      case 2: {
        try {
          final List<FileItem> originalItems = config.getGroup(ContentType.PHOTO, "items").items;
          if (path.startsWith("albums")) {
            PhotoItem image = null;
            for (FileItem originalItem : originalItems) {
              final PhotoItem candidate = (PhotoItem) originalItem;
              if (candidate.albumId == id) {
                image = candidate;
                break;
              }
            }
            if (null != image) {
              item = buildPhotoAlbum(image);
            }
          } else if (path.startsWith("date/albums")) {
            PhotoItem image = null;
            for (FileItem originalItem : originalItems) {
              final PhotoItem candidate = (PhotoItem) originalItem;
              if (candidate.getDateKey() == id) {
                image = candidate;
                break;
              }
            }
            if (null != image) {
              item = buildPhotoDate(image);
            }
          }
        } catch (ContentException error) {
        }
      } break;
      case 3: {
        try {
          final List<FileItem> originalItems = config.getGroup(ContentType.VIDEO, "items").items;
          // The date test comes first here. Because "date/albums" does not start with "albums",
          // reversing the order would not change which branch a path takes.
          if (path.startsWith("date/albums")) {
            VideoInfo video = null;
            for (FileItem originalItem : originalItems) {
              final VideoInfo candidate = (VideoInfo) originalItem;
              if (FileItem.toDateKey(candidate.modifiedTime) == id) {
                video = candidate;
                break;
              }
            }
            if (null != video) {
              item = buildVideoDate(video);
            }
          } else if (path.startsWith("albums")) {
            VideoInfo video = null;
            for (FileItem originalItem : originalItems) {
              final VideoInfo candidate = (VideoInfo) originalItem;
              if (candidate.albumId == id) {
                video = candidate;
                break;
              }
            }
            if (null != video) {
              item = buildVideoAlbum(video);
            }
          }
        } catch (ContentException error) {
        }
      } break;
      default: {
        // Kinds 0, 4, 5 and the default all delegate to the superclass. That is also the path kind
        // 0 takes from loadChildren.
        item = super.loadItem(category, path, id);
      }
    }
    return item;
  }

  /**
   * Adds an AppInfo of type SYSTEM to out for every package that passes the filters. With
   * filterSystemApp set, system apps are kept only if their name contains one of the first two
   * kept package names. With filterOptimizedApp set, apps with an odex file are dropped.
   */
  public static void collectApps(Context context,
      final ArrayList<FileItem> out, final boolean filterSystemApp,
      final boolean filterOptimizedApp) {
    final PackageManager pm = context.getPackageManager();

    List<PackageInfo> packages = AppUtils2.getInstalledPackages2(context, "AppLoader");

    // Fall back to launcher activities when the package list looks incomplete
    if (packages.size() <= 1) {
      HashSet<String> packageNamesExists = new HashSet<String>();

      for (PackageInfo packageInfo : packages) {
        packageNamesExists.add(packageInfo.packageName);
      }

      Intent startupIntent = new Intent(Intent.ACTION_MAIN);
      startupIntent.addCategory(Intent.CATEGORY_LAUNCHER);
      List<ResolveInfo> resolveInfos = pm.queryIntentActivities(startupIntent, 0);
      for (ResolveInfo ri : resolveInfos) {
        ActivityInfo activityInfo = ri.activityInfo;
        String packageName = activityInfo.packageName;
        if (!packageNamesExists.contains(packageName)) {
          try {
            PackageInfo tpi = pm.getPackageInfo(packageName, 0);
            packages.add(tpi);
            packageNamesExists.add(packageName);
          } catch (PackageManager.NameNotFoundException nnfe) {
          }
        }
      }
    }

    for (PackageInfo pkg : packages) {
      final ApplicationInfo applicationInfo = pkg.applicationInfo;
      final boolean isSystemApp = (applicationInfo.flags
          & ApplicationInfo.FLAG_SYSTEM) != 0; // 是否是系统应用程序
      if (isSystemApp) {
        final String packageName = pkg.packageName;
        boolean isKeptPackage = false;
        // Exactly the first two entries of MenuHelper.keptPackageNames are checked, by substring
        // match on the package name.
        for (int i = 0; i < 2; i++) {
          if (packageName.contains(MenuHelper.keptPackageNames[i])) {
            isKeptPackage = true;
            break;
          }
        }
        // When filterSystemApp is false every system app passes this check. When it is true, only
        // system apps matching a kept name stay.
        if (!isKeptPackage && filterSystemApp) {
          continue;
        }
      }
      // Independent of both flags, a system app with no launch intent is always skipped, even if
      // it matched a kept name.
      if (pm.getLaunchIntentForPackage(pkg.packageName) == null
          && isSystemApp) {
        continue;
      }
      if (filterOptimizedApp) {
        // Skip apps that already have an odex next to the apk or in an ISA subfolder
        final String sourceDir = applicationInfo.sourceDir;
        // Example: "/data/app/foo-1/base.apk" becomes "/data/app/foo-1/base.odex". replace changes
        // every ".apk" occurrence in the path.
        final String odexFilepath = sourceDir.replace(".apk", ".odex");
        final DataFile odexFile = DataFile.fromPath(odexFilepath);
        final boolean hasOdex = odexFile.exists();
        if (hasOdex) {
          continue;
        }
        final String[] optimizedDirectory = {"/arm/", "/arm64/", "/x86/", "/x86_64/"};
        final DataFile apkFile = DataFile.fromPath(sourceDir);
        final DataFile apkDir = apkFile.getParent();
        final String apkDirAbsPath = apkDir.getAbsolutePath();
        final String apkFilename = FileUtils.getBaseName(sourceDir);
        boolean isOptimized = false;
        // The instruction-set folders are searched only when the apk's directory path contains
        // FileUtils.getBaseName(sourceDir) and that directory exists.
        if (apkDirAbsPath.contains(apkFilename) && apkDir.exists()) {
          final String apkName = apkFile.getName();
          for (String optimizedHeader : optimizedDirectory) {
            final String isaString = optimizedHeader;
            final String dexName = apkName.replace(".apk", ".odex");
            // Example: directory "/data/app/foo-1" with "/arm/" and "base.odex" gives
            // "/data/app/foo-1/arm/base.odex". The first of the four folders that holds such a
            // file marks the app as optimized.
            final String ARTDexPath = apkDirAbsPath + isaString + dexName;
            final DataFile dexfile = DataFile.fromPath(ARTDexPath);
            if (dexfile.exists()) {
              isOptimized = true;
              break;
            }
          }
        }
        if (isOptimized) {
          continue;
        }
      }
      // Installed packages always get AppType.SYSTEM, and the system flag is carried separately in
      // packageType as SYSTEM_APP or INSTALLED_APP.
      final AppType appType = AppType.SYSTEM;

      final PackageType packageType = isSystemApp ? PackageType.SYSTEM_APP
          : PackageType.INSTALLED_APP;
      AppInfo groupItem = AppInfoUtils.createAppInfo(context, pkg, appType,
          packageType, null);
      out.add(groupItem);
    }
  }

  /**
   * Fills an ErrorReporter with the album's "albums/<albumId>" label, the album id, album name, a
   * thumbnail flag and the song's parent path, then wraps it as a MUSIC container. The id is the
   * key that loadItem and filterChildren match on.
   */
  public static ItemContainer buildMusicAlbum(final MusicItem item) {
    ErrorReporter e = new ErrorReporter(5);
    e.put("albums/" + String.valueOf(item.albumId), "id");
    e.put(item.albumId, "category_id");
    e.put(item.albumName, "name");
    e.put(true, "has_thumbnail");
    e.put(FileUtils.getParentPath(item.filePath), "category_path");
    return new ItemContainer(ContentType.MUSIC, e);
  }

  /**
   * Like the album helper, but labelled "artists/<artistId>" and without a category path. loadItem
   * finds artists by this id, while filterChildren matches them by name.
   */
  public static ItemContainer buildMusicArtist(MusicItem item) {
    ErrorReporter e = new ErrorReporter(5);
    e.put("artists/" + String.valueOf(item.artistId), "id");
    e.put(item.artistId, "category_id");
    e.put(item.artistName, "name");
    e.put(true, "has_thumbnail");
    return new ItemContainer(ContentType.MUSIC, e);
  }

  /**
   * Both the label and category_id use the parent path's hashCode. The name is the parent folder's
   * own name, or null when the file path has no parent.
   */
  public static ItemContainer buildMusicFolder(MusicItem item) {
    ErrorReporter e = new ErrorReporter(5);
    e.put("folders/" + String.valueOf(FileUtils.getParentPath(item.filePath).hashCode()), "id");
    e.put(FileUtils.getParentPath(item.filePath).hashCode(), "category_id");
    File f = new File(item.filePath).getParentFile();
    e.put(f != null ? f.getName() : null, "name");
    e.put(FileUtils.getParentPath(item.filePath), "category_path");
    return new ItemContainer(ContentType.MUSIC, e);
  }

  /**
   * Video albums get no has_thumbnail entry, unlike the music albums.
   */
  public static ItemContainer buildVideoAlbum(VideoInfo item) {
    ErrorReporter e = new ErrorReporter(5);
    e.put("albums/" + String.valueOf(item.albumId), "id");
    e.put(item.albumId, "category_id");
    e.put(item.albumName, "name");
    e.put(FileUtils.getParentPath(item.filePath), "category_path");
    return new ItemContainer(ContentType.VIDEO, e);
  }

  /**
   * The date key is computed once and used for the label, category_id and name, so all three show
   * the same number.
   */
  public static ItemContainer buildVideoDate(final VideoInfo item) {
    final int date = FileItem.toDateKey(item.modifiedTime);
    ErrorReporter e = new ErrorReporter(5);
    e.put("date/albums/" + String.valueOf(date), "id");
    e.put(date, "category_id");
    e.put(date, "name");
    e.put(FileUtils.getParentPath(item.filePath), "category_path");
    return new ItemContainer(ContentType.VIDEO, e);
  }

  /**
   * Mirrors buildVideoAlbum for photos, tagged as a PHOTO container.
   */
  public static ItemContainer buildPhotoAlbum(PhotoItem item) {
    ErrorReporter e = new ErrorReporter(5);
    e.put("albums/" + String.valueOf(item.albumId), "id");
    e.put(item.albumId, "category_id");
    e.put(item.albumName, "name");
    e.put(FileUtils.getParentPath(item.filePath), "category_path");
    return new ItemContainer(ContentType.PHOTO, e);
  }

  /**
   * Uses the photo's getDateKey, the key that loadChildren, filterChildren and loadItem compare
   * for "date/albums" paths.
   */
  public static ItemContainer buildPhotoDate(PhotoItem item) {
    final int date = item.getDateKey();
    ErrorReporter e = new ErrorReporter(5);
    e.put("date/albums/" + String.valueOf(date), "id");
    e.put(date, "category_id");
    e.put(date, "name");
    e.put(FileUtils.getParentPath(item.filePath), "category_path");
    return new ItemContainer(ContentType.PHOTO, e);
  }
}
