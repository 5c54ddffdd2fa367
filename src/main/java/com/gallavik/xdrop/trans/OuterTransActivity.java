/*
 * Receives share intents from other apps, gets storage access, and turns each shared URI into
 * library items that are counted per content type. handleIntent picks a path: with all-files
 * access it posts a DispatchTask after 100 ms; if storage access is granted it keeps the intent
 * for onActivityResult; otherwise it asks DefaultHolder for permissions, and
 * onRequestPermissionsResult passes the results back to it. collectShareItems maps each URI by its
 * form: a file directory becomes an album, a file or media URI becomes a MediaStore id or a path,
 * and other URIs become a data path or the URI string, which is then looked up through the local
 * category.
 */
package com.gallavik.xdrop.trans;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.gallavik.xdrop.ActionHandler;
import com.gallavik.xdrop.AlbumNode;
import com.gallavik.xdrop.AndroidCompat;
import com.gallavik.xdrop.AndroidUtils;
import com.gallavik.xdrop.AppListAdapter;
import com.gallavik.xdrop.AppPermissions;
import com.gallavik.xdrop.BaseActivity;
import com.gallavik.xdrop.ContentException;
import com.gallavik.xdrop.ContentItem2;
import com.gallavik.xdrop.ContentType;
import com.gallavik.xdrop.ContentTypeResolver;
import com.gallavik.xdrop.DateUtils;
import com.gallavik.xdrop.DefaultHolder;
import com.gallavik.xdrop.DelayedTaskUtils;
import com.gallavik.xdrop.DispatchTask;
import com.gallavik.xdrop.ErrorToastCallback;
import com.gallavik.xdrop.MultiReceiver;
import com.gallavik.xdrop.PermissionCallback3;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class OuterTransActivity extends BaseActivity {
	
	public static final String[] dataProjection = new String[] { MediaStore.MediaColumns.DATA };
	public static final String[] idProjection = new String[] { MediaStore.MediaColumns._ID };
	public ArrayList pendingUris = null;
	public final MultiReceiver shareReceiver = new MultiReceiver(8, this);
	public Intent pendingIntent;
	public DispatchTask pendingTask;

	/**
	 * Items that are found are appended to shareItems. shareCounts must already map every possible
	 * type to an Integer, because the count is unboxed and incremented. The method returns with
	 * nothing added if there is no handler or local category, or if uri is null.
	 */
	public static void collectShareItems(Context context, ArrayList shareItems, HashMap shareCounts, String mimeType, Uri uri) {
		String resolvedMimeType = mimeType;
		ActionHandler actionHandler = ActionHandler.getInstance();
		if (actionHandler == null) {
			return;
		}
		AppListAdapter appListAdapter = actionHandler.getLocalCategory();
		if (appListAdapter == null) {
			return;
		}
		if (uri != null) {
			// File URIs that resolve inside this app's private data directory are skipped.
			if (uri.toString().startsWith("file://") && uri.getPath() != null && isInsideAppData(context, uri.getPath())) {
				return;
			}
			if (uri.toString().startsWith("file://") && uri.getPath() != null && new File(uri.getPath()).isDirectory()) {
				// Directories are shared as albums
				AlbumNode album = (AlbumNode) appListAdapter.findAlbum(ContentType.FILE, uri.getPath());
				// An album is loaded only when its root node is non-empty. A failed load is
				// ignored, and the album is still added.
				if (album != null && !album.rootNode.isEmpty()) {
					try {
						appListAdapter.loadAlbum(album);
					} catch (ContentException e) {
					}
				}
				if (album != null) {
					shareItems.add(album);
					ContentType type = album.type;
					shareCounts.put(type, (Integer) shareCounts.get(type) + 1);
				}
			} else {
				ContentType contentType = ContentType.FILE;
				String path;
				if (uri.toString().startsWith("file://")) {
					path = uri.getPath();
					String fileMimeType = ContentTypeResolver.getMimeType(path);
					ContentType mediaType;
					String mediaId;
					// The lowercased MIME prefix picks the MediaStore table. For example,
					// "/sdcard/a.mp4" with a "video/mp4" type is looked up in the video table: if
					// a row's id "42" is found, the key becomes "42" with type VIDEO; otherwise
					// the key stays the path with type FILE.
					if (fileMimeType != null && fileMimeType.toLowerCase(Locale.US).startsWith("video")) {
						mediaType = ContentType.VIDEO;
						mediaId = queryMediaId(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path);
					} else if (fileMimeType != null && fileMimeType.toLowerCase(Locale.US).startsWith("audio")) {
						mediaType = ContentType.MUSIC;
						mediaId = queryMediaId(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, path);
					} else if (fileMimeType != null && fileMimeType.toLowerCase(Locale.US).startsWith("image")) {
						mediaType = ContentType.PHOTO;
						mediaId = queryMediaId(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path);
					} else {
						mediaType = contentType;
						mediaId = path;
					}
					if (mediaId != null) {
						path = mediaId;
						contentType = mediaType;
					}
					// A MIME type passed by the caller wins over the one guessed from the file
					// name.
					resolvedMimeType = mimeType != null ? resolvedMimeType : fileMimeType;
				} else if (uri.toString().startsWith("content://media")) {
					// For media URIs, both the data path and the row id are read from the shared
					// URI itself.
					path = queryColumn(context, uri, dataProjection);
					String mediaId = queryColumn(context, uri, idProjection);
					if (path != null) {
						if (mimeType == null || mimeType.equals("*/*")) {
							resolvedMimeType = ContentTypeResolver.getMimeType(path);
						}
						ContentType mediaType;
						if (resolvedMimeType.toLowerCase(Locale.getDefault()).startsWith("video")) {
							mediaType = ContentType.VIDEO;
						} else if (resolvedMimeType.toLowerCase(Locale.getDefault()).startsWith("audio")) {
							mediaType = ContentType.MUSIC;
						} else if (resolvedMimeType.toLowerCase(Locale.getDefault()).startsWith("image")) {
							mediaType = ContentType.PHOTO;
						} else {
							// A non-media type turns the lookup key back into the data path, with
							// type FILE.
							mediaType = contentType;
							mediaId = path;
						}
						if (mediaId != null) {
							path = mediaId;
							contentType = mediaType;
						}
					} else {
						path = null;
					}
				} else if (uri.toString().startsWith("content://")) {
					// The data path is kept only if it exists and lies outside app data. Otherwise
					// the URI string itself becomes the key.
					path = queryColumn(context, uri, dataProjection);
					if (path == null || !new File(path).exists() || isInsideAppData(context, path)) {
						path = null;
					}
					if (TextUtils.isEmpty(path)) {
						path = uri.toString();
					}
				} else {
					// URIs without a known scheme prefix are treated as raw file paths.
					String uriString = uri.toString();
					if (TextUtils.isEmpty(uriString) ? false : new File(uriString).exists() && !isInsideAppData(context, uriString)) {
						path = uri.toString();
					} else {
						path = null;
					}
				}
				ActionHandler actionHandler2 = ActionHandler.getInstance();
				ContentItem2 item;
				AppListAdapter appListAdapter2;
				if (actionHandler2 != null && (appListAdapter2 = actionHandler2.getLocalCategory()) != null) {
					// An empty key or an exception from findItem both count as not found.
					if (!TextUtils.isEmpty(path)) {
						try {
							item = appListAdapter2.findItem(contentType, path);
						} catch (Exception e) {
							item = null;
						}
					} else {
						item = null;
					}
					if (item == null) {
						// Retry through the MediaStore entry of the data path
						String fallbackPath;
						// Only media URIs get a second try. The data path is queried again and the
						// MIME type is resolved again. If no MediaStore id matches, the lookup
						// falls back to FILE with the data path.
						if (uri.toString().startsWith("content://media")) {
							String dataPath = queryColumn(context, uri, dataProjection);
							if (dataPath != null) {
								if (resolvedMimeType == null || resolvedMimeType.equals("*/*")) {
									resolvedMimeType = ContentTypeResolver.getMimeType(dataPath);
								}
								if (resolvedMimeType.toLowerCase(Locale.getDefault()).startsWith("video")) {
									contentType = ContentType.VIDEO;
									fallbackPath = queryMediaId(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, dataPath);
								} else if (resolvedMimeType.toLowerCase(Locale.getDefault()).startsWith("audio")) {
									contentType = ContentType.MUSIC;
									fallbackPath = queryMediaId(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, dataPath);
								} else if (resolvedMimeType.toLowerCase(Locale.getDefault()).startsWith("image")) {
									contentType = ContentType.PHOTO;
									fallbackPath = queryMediaId(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, dataPath);
								} else {
									contentType = ContentType.FILE;
									fallbackPath = dataPath;
								}
								if (fallbackPath == null) {
									contentType = ContentType.FILE;
									fallbackPath = dataPath;
								}
							} else {
								// A media URI with no data column posts an error toast task, and
								// no item is added.
								DelayedTaskUtils.execute(new ErrorToastCallback(7));
								fallbackPath = null;
							}
						} else {
							fallbackPath = null;
						}
						if (!TextUtils.isEmpty(fallbackPath)) {
							try {
								item = appListAdapter2.findItem(contentType, fallbackPath);
							} catch (Exception e) {
							}
						}
					}
				} else {
					item = null;
				}
				// A URI that matches no item is dropped without notice.
				if (item != null) {
					shareItems.add(item);
					ContentType type = item.type;
					shareCounts.put(type, (Integer) shareCounts.get(type) + 1);
				}
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and symlinks before the comparison. The separator suffix keeps
	 * a sibling such as base "/x/pkg" from matching "/x/pkg2/f". An IOException counts as inside,
	 * so the path is skipped.
	 */
	private static boolean isInsideAppData(Context context, String path) {
		try {
			String base = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	/** Adds one shared URI's items (same as collectShareItems). */
	public static void collectUri(OuterTransActivity activity, ArrayList shareItems, HashMap shareCounts, String mimeType, Uri uri) {
		collectShareItems(activity, shareItems, shareCounts, mimeType, uri);
	}

	/**
	 * Returns the "_id" of the first row whose "_data" equals the given path, as a string. It
	 * returns null if there is no row or if any exception occurs, and the cursor is closed in
	 * every case.
	 */
	public static String queryMediaId(Context context, Uri uri, String str) {
		ContentResolver contentResolver = context.getContentResolver();
		String result = null;
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(uri, new String[] { "_id" }, "_data=?", new String[] { str }, null);
			if (cursor != null && cursor.moveToFirst()) {
				result = cursor.getString(0);
			}
		} catch (Exception e) {
		} finally {
			AndroidUtils.closeCursorQuietly(cursor);
		}
		return result;
	}

	/**
	 * Returns the first projected column of the URI's first row, or null if there is no row or the
	 * query throws.
	 */
	public static String queryColumn(Context context, Uri uri, String[] strArr) {
		ContentResolver contentResolver = context.getContentResolver();
		String result = null;
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(uri, strArr, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				result = cursor.getString(0);
			}
		} catch (Exception e) {
		} finally {
			AndroidUtils.closeCursorQuietly(cursor);
		}
		return result;
	}

	public final void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		// On API 30 and above, all-files access skips the permission flow.
		if (Build.VERSION.SDK_INT >= 30) {
			if (Environment.isExternalStorageManager()) {
				// The task is kept so that onDestroy can cancel it before it runs.
				DelayedTaskUtils.postWithDelay(pendingTask = new DispatchTask(this, intent, 6), 100L);
				return;
			}
			if (DateUtils.isStorageAccessGranted(this)) {
				// The intent is only stored here. It is handled when onActivityResult arrives with
				// request code 1100.
				pendingIntent = intent;
				return;
			}
			String[] storagePermissions = AppPermissions.storagePermissions;
			// The callback carries the intent, so that it can be processed once permission is
			// granted.
			DefaultHolder.DEFAULT_INSTANCE.requestPermissions(this, AppPermissions.storagePermissions, new PermissionCallback3(this, intent, 0));
		} else {
			String[] storagePermissions = AppPermissions.storagePermissions;
			DefaultHolder.DEFAULT_INSTANCE.requestPermissions(this, AppPermissions.storagePermissions, new PermissionCallback3(this, intent, 0));
		}
	}

	@Override
	public final void onActivityResult(int i, int i2, Intent intent) {
		if (i == 1100) {
			// handleIntent returns at once if no intent was stored.
			handleIntent(pendingIntent);
		}
		super.onActivityResult(i, i2, intent);
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The broadcast is sent before this instance registers for the same action, so receivers
		// that are already registered get it.
		Intent intent = new Intent("com.gallavik.xdrop.action.SHARE_ACTIVITY_DESTROYED");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.gallavik.xdrop.action.SHARE_ACTIVITY_DESTROYED");
		// On API 33 and above, registration goes through AndroidCompat.
		if (Build.VERSION.SDK_INT >= 33) {
			AndroidCompat.registerActivityReceiver(this, shareReceiver, intentFilter);
		} else {
			registerReceiver(shareReceiver, intentFilter);
		}
		handleIntent(getIntent());
	}

	@Override
	public final void onDestroy() {
		// This undoes the registration done in onCreate. A pending delayed task is also cancelled,
		// so it cannot run against a destroyed activity.
		unregisterReceiver(shareReceiver);
		if (pendingTask != null) {
			pendingTask.cancel();
		}
		super.onDestroy();
	}

	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused activity handles each new share intent through the same permission flow.
		handleIntent(intent);
	}

	@Override
	public final void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
		String[] storagePermissions = AppPermissions.storagePermissions;
		// Results go to the same DefaultHolder instance that made the request, so its stored
		// callback can run.
		DefaultHolder.DEFAULT_INSTANCE.dispatchResult(strArr, iArr);
	}

}
