/*
 * Bundles many unrelated callbacks into one class. The int actionType fixed at construction
 * decides what the untyped target field holds, and each method casts target to the type it needs,
 * so a method called on an instance built for another role fails with a ClassCastException. The
 * int constructor picks a default target per type, and getInstance lazily builds a shared type-0
 * instance whose LinkedHashMap target is filled by initCategories. Other roles cover the transfer
 * service's connection changes, block decoding, history-screen row callbacks, file menus, video
 * thumbnail lookups, confirm and switch dialogs, and window insets.
 */
package com.gallavik.xdrop;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.gallavik.trans.line.message.UserMessages;
import com.gallavik.xdrop.content.jio.JioShareActivity;
import com.gallavik.xdrop.history.HistoryManagerActivity;
import com.gallavik.xdrop.invite.InviteHotspotActivity;
import com.gallavik.xdrop.profile.ProfileSettingsActivity;
import com.gallavik.xdrop.service.TranService;
import com.gallavik.xdrop.settings.SettingsActivity;
import com.gallavik.xdrop.widget.dialog.StarDialogFragment;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("all")
public class ActionHandler implements ResourceTranscoder, DropMarker, VideoThumbnailSource, ResourceLoader,
		ItemViewCallback, ActionCallback, DataSource, InsetsListener,
		RequestManager, SwitchListener, ViewModeListener {

	/**
	 * Selects the role of this instance; onConfirm, onSwitchChanged, onCancelled and toString
	 * branch on it directly.
	 */
	public final int actionType;
	/**
	 * The object every method works on; its runtime type depends on actionType and the constructor
	 * used, and it is cast without checks.
	 */
	public Object target;

	/**
	 * Set lazily by getInstance under the class lock.
	 */
	public static ActionHandler instance;

	public ActionHandler(int actionType, Object target) {
		this.actionType = actionType;
		this.target = target;
	}

	/**
	 * Picks a default target from the type: 6 gets an ItemClickListener built from 22 and
	 * GaloisField.DEFAULT, 16 an ItemPool with 500L, 9 the shared MultiTypeHelper.TYPE_0, 7 null,
	 * and any other value an empty LinkedHashMap, which is what initCategories and
	 * getLocalCategory expect for type 0.
	 */
	public ActionHandler(int position) {
		this.actionType = position;
		switch (position) {
			case 6:
				target = new ItemClickListener(22, GaloisField.DEFAULT);
				break;
			case 16:
				target = new ItemPool(500L);
				break;
			case 9:
				target = MultiTypeHelper.TYPE_0; // the shared default instance
				break;
			case 7:
				target = null;
				break;
			default:
				target = new LinkedHashMap<>();
		}
	}

	/**
	 * Type 18 wraps the descriptor in an ItemClickListener, whose value field rewindAndGet later
	 * reads it from.
	 */
	public ActionHandler(ParcelFileDescriptor descriptor) {
		this.actionType = 18;
		this.target = new ItemClickListener(18, descriptor);
	}

	/**
	 * Type 28 holds the service weakly, so this handler does not keep it alive;
	 * onConnectionChanged returns early once it has been collected.
	 */
	public ActionHandler(TranService service) {
		this.actionType = 28;
		this.target = new WeakReference<>(service);
	}

	/**
	 * Forces creation of the shared instance, and with it the category loaders, ahead of first
	 * use.
	 */
	public static synchronized void initialize() {
		// fetch the instance.
		ActionHandler.getInstance();
	}

	/**
	 * Builds the type-0 instance and runs initCategories before returning it, so callers going
	 * through this method get a filled category map.
	 */
	public static synchronized ActionHandler getInstance() {
		if (instance == null) {
			instance = new ActionHandler(0);
			instance.initCategories();
		}
		return instance;
	}

	/**
	 * Only valid when target is a FileListController; forwards the change to its item listener.
	 */
	public void notifyItemChanged(int position, FileItem fileItem) {
		((FileListController) target).itemListener.notifyItem(position, fileItem);
	}

	/**
	 * Returns the entry initCategories stores under "local", or null if it has not run yet.
	 */
	public AppListAdapter getLocalCategory() {
		return ((LinkedHashMap<String, AppListAdapter>) target).get("local");
	}

	/**
	 * In state 2 the network name is taken from the Wi-Fi Direct group or the manager's ssid and
	 * listening starts; in state 1 a PeerRequest to the profile's remoteIp is built and connected.
	 * The disconnected side of each undoes this, and every other state is ignored.
	 */
	public void onConnectionChanged(int newState, boolean connected) {
		TranService service = ((WeakReference<TranService>) target).get();
		if (service == null) {
			return;
		}
		switch (ModeUtils.ordinal(newState)) {
			case 2:
				if (connected) {
					// Wi-Fi Direct being active picks both the name source and the link type:
					// active gives the group's network name and LinkType.WIDI, otherwise the
					// manager's ssid and LinkType.AP.
					boolean wifiDirect = service.connectionManager.isWifiDirectActive();
					String seq = wifiDirect ? service.wifiDirectManager.groupInfo.getNetworkName() :
							service.transService.manager.ssid;
					PresenceState.localUser.networkName = seq;
					// The stored presence message, when present, is updated alongside localUser so
					// both carry the same network name.
					UserMessages.UserPresenceMessage context =
							(UserMessages.UserPresenceMessage) PresenceState.presenceMessages.get("");
					if (context != null) {
						context.networkName = seq;
					}
					service.fileHandler.startListening();
					service.messageRegistry.linkType = wifiDirect ? LinkType.WIDI : LinkType.AP;
				} else {
					// On disconnect the name is cleared in both places, the registry is reset and
					// listening stops before BackgroundTask 3 is queued and the link type falls
					// back to UNKNOWN.
					PresenceState.localUser.networkName = null;
					UserMessages.UserPresenceMessage context =
							(UserMessages.UserPresenceMessage) PresenceState.presenceMessages.get("");
					if (context != null) {
						context.networkName = null;
					}
					service.messageRegistry.reset();
					service.fileHandler.stopListening(false);
					DelayedTaskUtils.submit(new BackgroundTask(3));
					service.messageRegistry.linkType = LinkType.UNKNOWN;
				}
				break;
			case 1:
				if (connected) {
					// The profile's remoteIp is passed twice to PeerRequest and also becomes the
					// current config's ownerId.
					String ssid = service.transService.manager.profile.remoteIp;
					DeviceInfo2 channel = (DeviceInfo2) service.getNotifier().next;
					// The frequency comes from ChannelTable.channels, using the notifier's channel
					// index only when it is not -1 and below 3; a missing notifier entry or any
					// other index uses slot 0. E.g. index 1 picks channels[1], index 5 picks
					// channels[0].
					int freq;
					if (channel == null) {
						freq = ChannelTable.channels[0];
					} else {
						int index = channel.channel;
						freq = ChannelTable.channels[index != -1 && index < 3 ? index : 0];
					}
					service.peerRequest = new PeerRequest(ssid, ssid, freq);
					// the joined group's owner is the gateway the channel goes to (found by host in PeerRegistry)
					if (service.transService.currentConfig != null) service.transService.currentConfig.ownerId = ssid;
					service.fileHandler.startListening();
					service.messageRegistry.connectTo(service.peerRequest, service.getNotifier());
					// Wi-Fi Direct group networks are named "DIRECT-" plus two characters
					service.messageRegistry.linkType =
							service.transService.manager.profile.ssid.matches("^DIRECT-[a-zA-Z0-9]{2}.*") ?
									LinkType.WIDI_CLIENT :
									LinkType.AP;
				} else if (service.messageRegistry.running.get() && service.peerRequest != null) {
					service.fileHandler.stopListening(service.config.mode != 3);
					PeerRequest request = service.peerRequest;
					ConnectionManager registry = service.messageRegistry.connection;
					// The labeled block lets a still-connecting pending connection or an unknown
					// peer skip the presence send, the one-second wait and the network unbind,
					// while the cleanup after the block still runs.
					release: {
						synchronized (registry) {
							// The pending entry is removed first; if it was still connecting,
							// cancelling it is all that is needed.
							Connection pending = (Connection) registry.disconnectTasks.remove(request);
							if (pending != null && pending.connecting) {
								pending.cancel();
								break release;
							}
							ConnectionEntry connection =
									(ConnectionEntry) registry.connections.get(request.id);
							if (connection == null) {
								break release;
							}
							// Sends a false presence to the peer and queues the DisconnectTask on
							// a background thread, both while holding the registry lock.
							registry.sendPresence(connection, false);
							DelayedTaskUtils.runInBackground(new DisconnectTask(registry, connection));
						}
						try {
							synchronized (registry) {
								// Waits up to one second on the registry monitor before unbinding
								// the network; a notify on the registry ends the wait sooner, and
								// an interrupt also ends it and is swallowed.
								registry.wait(1000L);
							}
						} catch (InterruptedException e) {
						}
						ConnectionManager.unbindNetwork();
					}
					// Reached on every path through this branch, so the next state-1 connect
					// builds a fresh request.
					service.peerRequest = null;
					DelayedTaskUtils.submit(new BackgroundTask(4));
					service.messageRegistry.linkType = LinkType.UNKNOWN;
				}
				break;
			// do not handle the others
			default:
				break;
		}

	}

	// mode 0 uses every byte, modes 1 and 2 only the even or the odd ones
	public void processChannel(byte[] channel, int offset, int length, int blocksize, int mode) throws CheckDigitException {
		// Copies the blocksize+length bytes starting at offset into ints 0 to 255, keeping only
		// every other byte in modes 1 and 2. E.g. mode 2 with blocksize 4 and length 2 keeps the
		// bytes at indices 1, 3 and 5 as sequence[0..2].
		int[] sequence = new int[(blocksize + length) / ((mode == 0) ? 1 : 2)];
		for (int i = 0; i < blocksize + length; i++) {
			if (mode == 0 || i % 2 == mode - 1) {
				sequence[i / ((mode == 0) ? 1 : 2)] = (int) channel[i + offset] & 0xff;
			}
		}
		// The sequence is decoded in place, with the second argument being blocksize, halved in
		// modes 1 and 2.
		try {
			((ItemClickListener) target).decode(sequence, blocksize / ((mode == 0) ? 1 : 2));
		} catch (ErrorException e) {
			// Decode failures surface as CheckDigitException. The channel is unchanged at this point
			// because nothing has been written back yet.
			throw CheckDigitException.getInstance();
		}
		// Only the first length positions are written back, so the channel bytes from
		// offset+length onward keep their values.
		for (int i = 0; i < length; i++) {
			if (mode == 0 || i % 2 == mode - 1) {
				channel[i + offset] = (byte) sequence[i / ((mode == 0) ? 1 : 2)];
			}
		}
	}

	/**
	 * Only acts while the manager is scanning: the receiver gets a fresh list copied from the
	 * cached scan results, then Wi-Fi P2P peer discovery starts if a helper and its manager exist.
	 * Any exception from discoverPeers is ignored.
	 */
	public void discoverPeers() {
		if (((WifiHotspotController) target).manager.isScanning()) {
			((WifiHotspotController) target).receiver.onScanResults(
					new ArrayList<>(
							((WifiHotspotController) target).manager.scanCache.results.values()));
			WifiP2pHelper controller = ((WifiHotspotController) target).manager.p2pHelper;
			if (controller != null) {
				WifiP2pManager manager = controller.manager;
				if (manager != null) {
					try {
						manager.discoverPeers(controller.getChannel(), null);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	@Override
	public void insertItem(int n, ContentItem2 c2) {
		if (ModeUtils.ordinal(n) == 4) {
			DelayedTaskUtils.postWithPoolNow(new SearchResultEvent(this, c2));
		}
	}

	@Override
	public void reset() {
	}

	@Override
	public void removeItem(ContentItem2 item) {
	}

	/**
	 * Builds the operation menu for a file item from its resolved ContentType, each Size pairing
	 * an operation id with its label string. Items that are not FileItems give null, and types
	 * without a case give an empty list.
	 */
	@Override
	public List<Size> getItems(ContentItem2 item) {
		List<Size> menuItems = null;
		if (item instanceof FileItem) {
			FileItem fileItem = (FileItem) item;
			ContentType category = ContentTypeResolver.resolve(fileItem);
			menuItems = new ArrayList<>();
			// cases are ordinals of ContentType
			switch (category.ordinal()) {
				// Ordinal 0 adds play and set-as-ringtone to the send, share, Bluetooth and
				// property entries that every case ends with.
				case 0:
					menuItems.add(new Size(11, R.string.common_operate_play));
					menuItems.add(new Size(5, R.string.common_operate_send));
					menuItems.add(new Size(12, R.string.common_operate_share));
					menuItems.add(new Size(14, R.string.music_set_ringtone));
					menuItems.add(new Size(6, R.string.invite_method_android_bluetooth));
					menuItems.add(new Size(3, R.string.common_menu_property));
					break;
				case 1:
					menuItems.add(new Size(11, R.string.common_operate_play));
					menuItems.add(new Size(5, R.string.common_operate_send));
					menuItems.add(new Size(12, R.string.common_operate_share));
					menuItems.add(new Size(6, R.string.invite_method_android_bluetooth));
					menuItems.add(new Size(3, R.string.common_menu_property));
					break;
				case 7:
					menuItems.add(new Size(1, R.string.common_operate_open));
					menuItems.add(new Size(5, R.string.common_operate_send));
					menuItems.add(new Size(12, R.string.common_operate_share));
					menuItems.add(new Size(6, R.string.invite_method_android_bluetooth));
					menuItems.add(new Size(3, R.string.common_menu_property));
					break;
				case 3:
					menuItems.add(new Size(1, R.string.common_operate_open));
					menuItems.add(new Size(5, R.string.common_operate_send));
					menuItems.add(new Size(12, R.string.common_operate_share));
					menuItems.add(new Size(13, R.string.photo_set_as_wallpaper));
					menuItems.add(new Size(6, R.string.invite_method_android_bluetooth));
					menuItems.add(new Size(3, R.string.common_menu_property));
					break;
				// The first entry follows install state: installed with compareVersion returning 2
				// offers upgrade, installed otherwise offers uninstall, and not installed or not
				// an AppInfo offers install.
				case 4: {
					if (fileItem instanceof AppInfo) {
						AppInfo appInfo = (AppInfo) fileItem;
						if (AppUtils2.isPackageInstalled(AppContext.application, appInfo.packageName)) {
							if (AppUtils2.compareVersion(AppContext.application, appInfo.versionCode,
									appInfo.packageName) == 2) {
								menuItems.add(
										new Size(10, R.string.app_manager_apk_upgrade));
							} else {
								menuItems.add(new Size(9, R.string.app_manager_app_uninstall));
							}
						} else {
							menuItems.add(new Size(8, R.string.common_operate_install));
						}
					} else {
						menuItems.add(new Size(8, R.string.common_operate_install));
					}
					menuItems.add(new Size(5, R.string.common_operate_send));
					menuItems.add(new Size(12, R.string.common_operate_share));
					menuItems.add(new Size(6, R.string.invite_method_android_bluetooth));
					menuItems.add(new Size(3, R.string.common_menu_property));
				}
					break;
			}
		}
		return menuItems;
	}

	@Override
	public Cursor query(Uri uri) {
		// Looks up the mini thumbnail for the video whose id is the URI's last path segment,
		// passing the id as a bound argument; target must be a ContentResolver, and its result,
		// which may be null, is returned as is.
		String videoId = uri.getLastPathSegment();
		String[] selectionArgs = {videoId};
		return ((ContentResolver) target).query(
				MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbnailProjection,
				"kind = "+MediaStore.Video.Thumbnails.MINI_KIND+" AND video_id = ?",
				selectionArgs,
				null);
	}

	/**
	 * Only the thumbnail's data column, its file path, is read.
	 */
	public static final String[] thumbnailProjection = {MediaStore.Video.Thumbnails.DATA};

	@Override
	public void onConfirm() {
		// Type 20 starts the profile action, 15 asks MainActivity to pick a document tree with
		// request code 257 and ignores the case where no app handles it, 11 closes the hotspot
		// activity, and every other type treats target as SettingsActivity, refreshing its storage
		// info and posting a StorageSizeTask with arguments 0 and 500.
		switch (actionType) {
			case 20:
				FileUtils.startProfileAction((ProfileSettingsActivity) target);
				break;
			case 15:
				try {
					Intent intent = new Intent(
							Intent.ACTION_OPEN_DOCUMENT_TREE);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					((MainActivity)target).startActivityForResult(intent, 257);
				} catch (ActivityNotFoundException e) {
				}
				break;
			case 11:
				HotspotController.closeActivity(((HotspotController) ((UiTask) target).target).activity);
				break;
			default:
				SettingsActivity activity = (SettingsActivity) target;
				HtmlUtils.refreshStorageInfo(activity);
				DelayedTaskUtils.postWithPool(new StorageSizeTask(activity, 2), 0L, 500L);
		}
	}

	@Override
	public void onSwitchChanged(boolean isChecked) {
		// Types 13 and 14 clear the status text when switched on; when switched off with no
		// hotspot active they post the hotspot invite or Jio connect task and set the method
		// title. Other types store the state on the ScanPresenter and restart it when switched off
		// before it has finished.
		switch (actionType) {
			case 13:
				InviteHotspotActivity activity = (InviteHotspotActivity) target;
				if (isChecked) {
					if (activity.statusView != null) {
						activity.statusView.setText("");
					}
				} else if (!GroupFactory.isHotspotActive(activity)) {
					activity.setMethodTitle(R.string.invite_method_android_hotspot);
					DelayedTaskUtils.postTaskNow(new InviteHotspotTask(activity, 0));
				}
				break;
			case 14:
				JioShareActivity transActivity = (JioShareActivity) target;
				if (isChecked) {
					if (transActivity.statusView != null) {
						transActivity.statusView.setText("");
					}
				} else if (!GroupFactory.isHotspotActive(transActivity)) {
					DelayedTaskUtils.postTaskNow(new JioConnectTask(transActivity, 0));
					transActivity.setMethodTitle(R.string.main_connect_jio_title);
				}
				break;
			default:
				((ScanPresenter)target).checked = isChecked;
				if (!isChecked && !((ScanPresenter)target).finished) {
					((ScanPresenter)target).restart();
				}
		}
	}

	/**
	 * Fills the category map at most once, since a non-empty map means it already ran. A loader
	 * per ContentType is registered in the shared CategoryRegistry.loaders map, all reading
	 * through one DatabaseHolder over a LocalMediaProvider, and that holder is stored under
	 * "local" last, which also marks the map as filled.
	 */
	public void initCategories() {
		LinkedHashMap<String, Object> categories = (LinkedHashMap<String, Object>) target;
		if (categories.size() > 0) return;
		DelayedTaskUtils.submit(new BackgroundTask(1));
		final Application context = AppContext.application;
		LocalMediaProvider mediaProvider = new LocalMediaProvider(context);
		DatabaseHolder lruCache = new DatabaseHolder(mediaProvider);
		final HashMap categoryPagerMap = CategoryRegistry.loaders;
		CategoryProvider provider = new CategoryProvider(context, lruCache, 0);
		// APP and APK share one provider instance; the other categories each get their own.
		categoryPagerMap.put(ContentType.APP, provider);
		categoryPagerMap.put(ContentType.APK, provider);
		categoryPagerMap.put(ContentType.MUSIC, new CategoryProvider(context,
						lruCache,
						1));
		categoryPagerMap.put(ContentType.VIDEO, new CategoryProvider(context,
						lruCache,
						3));
		categoryPagerMap.put(ContentType.MOVIE, new CategoryProvider(context,
						lruCache,
						5));
		categoryPagerMap.put(ContentType.PHOTO, new CategoryProvider(context,
						lruCache,
						2));
		categoryPagerMap.put(ContentType.FILE,new StorageLoader(context,lruCache));
		// Document, ebook and archive loaders differ only in their index, 0 to 2, and the
		// extension list set on each.
		ExtensionLoader documentLoader = new ExtensionLoader(context, lruCache, 0);
		documentLoader.extensions = new String[]{".doc", ".xls", ".ppt", ".docx", ".xlsx", ".pptx", ".wps", ".pdf",
				".rtf"};
		categoryPagerMap.put(ContentType.DOCUMENT, documentLoader);
		ExtensionLoader bookLoader = new ExtensionLoader(context, lruCache, 1);
		bookLoader.extensions = new String[]{".umd", ".txt", ".ebk", ".chm"};
		categoryPagerMap.put(ContentType.EBOOK, bookLoader);
		ExtensionLoader archiveLoader = new ExtensionLoader(context, lruCache, 2);
		archiveLoader.extensions = new String[]{".zip", ".rar", ".iso", ".7z"};
		categoryPagerMap.put(ContentType.ZIP, archiveLoader);
		categoryPagerMap.put(ContentType.NEW, new CategoryProvider(context,
						lruCache,
						6));
		categoryPagerMap.put(ContentType.BIG, new CategoryProvider(context,
						lruCache,
						4));
		categories.put("local", lruCache);
	}

	/**
	 * Target is a View; the soft keyboard is hidden through its window token, and nothing happens
	 * when target is null.
	 */
	public void hideKeyboard() {
		View view = (View) this.target;
		if (null != view) {
			InputMethodManager imm = (InputMethodManager) view.getContext()
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public Resource transcode(Resource resource,
							Options encodeOptions) {
		// A null resource gives null; otherwise it is wrapped in a BitmapResource with the
		// Resources held in target.
		if (resource == null) {
			return null;
		}
		return new BitmapResource((Resources) target, resource);
	}

	@Override
	public Object create() {
		// Builds a PooledJob from the RequestQueue's pending and active fields, which must hold a
		// LazyDiskCacheProvider and an ObjectPool.
		RequestQueue requestQueue = (RequestQueue) target;
		return new PooledJob((LazyDiskCacheProvider) requestQueue.pending, (ObjectPool) requestQueue.active);
	}

	@Override
	public void bindItem(ContentItem2 item, ItemContainer group) {
		// Non-file items are skipped; file items open through HtmlUtils with this handler passed
		// along as the callback.
		if (!(item instanceof FileItem)) {
			return;
		}
		FileItem fileItem = (FileItem) item;
		final HistoryManagerActivity activity = (HistoryManagerActivity) target;
		HtmlUtils.openItem(activity, group, fileItem, this);
	}

	@Override
	public void detachView(View view, boolean ntup, ItemContainer menu) {
		// Both detach and attach just refresh the history screen's selection state.
		HistoryManagerActivity activity = (HistoryManagerActivity) target;
		activity.updateSelectionState();
	}

	@Override
	public void attachView(View view, boolean ntup, ContentItem2 item) {
		HistoryManagerActivity activity = (HistoryManagerActivity) target;
		activity.updateSelectionState();
	}

	public void setRating(int position) {
		StarDialogFragment fragment = ((StarDialogFragment) target);
		// A rating of 0 or less restores the prompt and disables submit. A full rating is marked
		// positive and any other positive one negative, e.g. 3 of 5 stars shows the feedback tip;
		// both enable submit and attach the submit listener.
		if (position > 0) {
			String text = null;
			if (position == fragment.ratingBar.getNumStars()) {
				text = fragment.getResources().getString(R.string.feed_rate_tips_love);
				fragment.submitButton.setEnabled(true);
				fragment.positiveRating = true;

			} else {
				text = fragment.getResources().getString(R.string.feed_rate_tips_feedback);
				fragment.submitButton.setEnabled(true);
				fragment.positiveRating = false;
			}
			fragment.submitButton.setOnClickListener(fragment.submitListener);
			fragment.messageView.setText(text);
		} else {
			String msg = fragment.context.getResources().getString(R.string.feed_rate_msg);
			fragment.messageView.setText(msg);
			fragment.submitButton.setEnabled(false);
			fragment.submitButton.setOnClickListener(null);

		}
	}

	@Override
	public void onCancelled() {
		// Type 15 runs JobRunner 2 on the pool; type 11 dismisses and clears any open dialog, then
		// finishes the activity; other types do nothing.
		switch (actionType) {
			case 15:
				DelayedTaskUtils.postWithPoolNow(new JobRunner(2, this));
				break;
			case 11:
				UiTask task = (UiTask) target;
				if (((HotspotController) task.target).dialog != null) {
					((HotspotController) task.target).dialog.dismissSafely();
					((HotspotController) task.target).dialog = null;
				}
				if (((HotspotController) task.target).activity != null) {
					((HotspotController) task.target).activity.finish();
				}
				break;
		}
	}

	/**
	 * Seeks the descriptor back to offset 0 so every read starts from the beginning, turning an
	 * ErrnoException into an IOException.
	 */
	public ParcelFileDescriptor rewindAndGet() throws IOException {
		ParcelFileDescriptor descriptor = (ParcelFileDescriptor) ((ItemClickListener) target).value;
		try {
			Os.lseek(descriptor.getFileDescriptor(), 0, OsConstants.SEEK_SET);
			return descriptor;
		} catch (ErrnoException ee) {
			throw new IOException(ee);
		}
	}

	/** As a DataSource (the descriptor rewinder): the descriptor, rewound to its start. */
	@Override
	public Object getValue() {
		try {
			// getValue declares no checked exceptions, so a failed rewind leaves as an
			// UncheckedIOException.
			return rewindAndGet();
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** The descriptor belongs to the caller, so nothing is released here. */
	@Override
	public void close() {
	}

	/** As the history screen's operate listener (ViewModeListener): a row was tapped or selected. */
	@Override
	public void onItemClick(View view, boolean selected, ContentItem2 item) {
		attachView(view, selected, item);
	}

	@Override
	public void detach(View view, boolean selected, ItemContainer container) {
		detachView(view, selected, container);
	}

	/** The history screen shows no per-type counts, so a type report changes nothing there. */
	@Override
	public void onContentType(ContentType type, int count) {
	}

	@Override
	public void onSelectionChanged() {
		((HistoryManagerActivity) target).updateSelectionState();
	}

	/**
	 * Switches the history screen into edit mode.
	 */
	public void onEditRequested() {
		HistoryManagerActivity activity = (HistoryManagerActivity) target;
		activity.setEditMode(true);
	}

	@Override
	public String toString() {
		// Types 27 and 21 append the target to the default text; others use the default text
		// alone.
		switch (actionType) {
			case 27:
				return super.toString() +"{fragment=" + target + "}";
			case 21:
				return super.toString() +"{fragment=" + target + "}";
			default:
				return super.toString();
		}
	}

	/** The insets last applied by onApplyWindowInsets, compared against the next ones. */
	private InsetsSnapshot lastInsets;

	@Override
	public InsetsSnapshot onApplyWindowInsets(View view, InsetsSnapshot k) {
		CoordinatorLayout layout = ((CoordinatorLayout)target);
		// Work happens only when the insets differ by equals from the last ones; passing the same
		// insets again skips the draw flag and the layout request. The insets are always returned
		// unchanged.
		if (!Objects.equals(lastInsets, k)) {
			lastInsets = k;
			// A positive top inset means the status bar background is drawn. Without it and
			// without a background the layout skips drawing.
			boolean drawStatusBar = k.getTopInset() > 0;
			layout.setWillNotDraw(!drawStatusBar && layout.getBackground() == null);
			if (!k.isConsumed()) {
				int childCount = layout.getChildCount();
				for (int i = 0; i < childCount; i++) {
					View child = layout.getChildAt(i);
					if (child.getFitsSystemWindows()
							&& ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).getBehavior() != null
							&& k.isConsumed()) {
						break;
					}
				}
			}
			layout.requestLayout();
		}
		return k;
	}


	private final void startMonitor() {
	}

	private final void stopMonitor() {
	}
}
