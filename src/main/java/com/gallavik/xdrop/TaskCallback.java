/*
 * One callback object serving several callers: kind plus the target and next fields decide what
 * each interface method acts on, and each method casts them to the types it expects. Methods
 * update a host such as OperatePanel, SourceDataGenerator, TransFragment, SettingsHolder or
 * TranService, or forward the call along a chain of callbacks kept in next. Only propagateState
 * and setHost check kind.
 */
package com.gallavik.xdrop;

import android.graphics.Bitmap;

import com.gallavik.xdrop.service.TranService;
import com.gallavik.xdrop.trans.session.fragment.TransFragment;

import java.io.IOException;
import java.util.HashMap;

public final class TaskCallback implements ResultCallback2, BitmapFrameCallback, Callback, ActionCallback, Callback2 {
	
	public final int kind;
	public final Object target;
	public Object next; 
	
	public TaskCallback(TranService service) {
		this.kind = 3;
		this.target = service;
	}

	public TaskCallback(Object host, Object next, int kind) {
		this.kind = kind;
		this.target = host;
		this.next = next;
	}

	/**
	 * Here host is stored in next and the second argument in target, the reverse of the
	 * three-argument form.
	 */
	public TaskCallback(Object host, Object next, int kind, boolean link) {
		this.kind = kind;
		this.next = host;
		this.target = next;
	}

	/**
	 * Marks the OperatePanel cancelled, then passes the cancel on to the next callback, if any.
	 */
	@Override
	public void onCancel() {
		OperatePanel book = (OperatePanel) target;
		book.cancelled = true;
		Callback2 callback = (Callback2) next;
		if (callback != null) {
			callback.onCancel();
		}
	}

	@Override
	public void recycle() {
		RewindableInputStream stream = (RewindableInputStream) next;
		stream.fixMarkLimit();
	}

	/**
	 * Results from a load that is no longer the generator's current one, compared by identity, are
	 * dropped. Cacheable non-null data is stored and the work rescheduled; anything else goes
	 * straight to onFetchReady.
	 */
	@Override
	public void onSuccess(Object data) {
		SourceDataGenerator generator = (SourceDataGenerator) this.target;
		CacheKeyBundle task = (CacheKeyBundle) next;
		CacheKeyBundle current = generator.loadData;
		if (current != null && current == task) {
			DiskCacheStrategy strategy = generator.helper.cacheStrategy;
			if (data != null && strategy.isDataCacheable(task.factory.getPriority())) {
				generator.dataToCache = data;
				generator.callback.reschedule();
			} else {
				CacheKey2 key = task.key;
				TaskController bundle = task.factory;
				int priority = bundle.getPriority();
				DataCacheKey sourceKey = generator.originalKey;
				generator.callback.onFetchReady(key, data, bundle, priority, sourceKey);
			}
		}
	}

	/**
	 * Reports the failure with the original key, again only for the current load.
	 */
	@Override
	public void onFailure(Exception error) {
		SourceDataGenerator generator = (SourceDataGenerator) this.target;
		CacheKeyBundle task = (CacheKeyBundle) next;
		CacheKeyBundle current = generator.loadData;
		if (current != null && current == task) {
			DataCacheKey key = generator.originalKey;
			TaskController bundle = task.factory;
			int priority = bundle.getPriority();
			generator.callback.onFetchFailed(key, error, bundle, priority);
		}
	}

	@Override
	public void onFrame(Bitmap bitmap, BitmapPool pool) {
		PooledInputStream stream = (PooledInputStream) target;
		IOException error = stream.pendingError;
		if (error != null) {
			if (bitmap != null) {
				pool.put(bitmap);
			}
			// Rethrows the stored IOException without declaring it.
			throw sneakyThrow(error);
		}
	}

	/**
	 * Hands the pending map to TaskRunner as a kind-9 DispatchTask, then clears the map and
	 * dialog.
	 */
	public void onClear() {
		int zero = TransFragment.zero;
		TransFragment bookView = (TransFragment) target;
		TaskRunner.execute(new DispatchTask(bookView, (HashMap) next, 9));
		bookView.pendingMap.clear();
		bookView.confirmDialog = null;
	}

	public void onReset() {
		TransFragment bookView = (TransFragment) target;
		bookView.pendingMap.clear();
		bookView.confirmDialog = null;
	}

	/**
	 * Kind 6 applies the WifiProfile in next when not completed and a session exists, else
	 * completes with false; other kinds forward along next.
	 */
	public void propagateState(boolean completed) {
		switch(kind) {
			case 6: {
				SettingsHolder controller = (SettingsHolder) target;
				if (!completed && controller.session != null) {
					controller.applyProfile((WifiProfile) next);
				} else {
					controller.complete(false);
				}
				return;
			}
			default: {
				TaskCallback result = (TaskCallback) next;
				if (result != null) {
					result.propagateState(completed);
				}
				return;
			}
		}
	}

	/**
	 * Kind 6 sets the holder to state 4; other kinds record the host on their WifiProfile and
	 * forward it.
	 */
	public void setHost(String host) {
		switch(kind) {
			case 6: {
				SettingsHolder controller = (SettingsHolder) target;
				controller.setState(4);
				return;
			}
			default: {
				WifiProfile profile = (WifiProfile) target;
				profile.remoteIp = host;
				TaskCallback callback = (TaskCallback) next;
				if (callback != null) {
					callback.setHost(host);
				}
				return;
			}
		}
	}

	/**
	 * On connect, sets the controller's mode to 6 and notifies its observers.
	 */
	@Override
	public void setConnected(boolean mode) {
		TranService service = (TranService) target;
		WifiP2pDiscoveryController connecting = service.connectionManager;
		if (!mode) {
			connecting.getClass();
		} else {
			connecting.mode = 6;
			connecting.notifyObservers(6, false);
		}
	}

	/**
	 * Locking the observer vector makes check and add one step, so each observer is kept at most
	 * once.
	 */
	public void addListener(ConnectionCallback observer) {
		TranService service = (TranService) target;
		WifiP2pDiscoveryController defaultConnecting = service.connectionManager;
		synchronized (defaultConnecting.observers) {
			if (!defaultConnecting.observers.contains(observer)) {
				defaultConnecting.observers.addElement(observer);
			}
		}
	}

	public void removeListener(ConnectionCallback observer) {
		TranService service = (TranService) target;
		WifiP2pDiscoveryController connecting = service.connectionManager;
		synchronized (connecting.observers) {
			connecting.observers.removeElement(observer);
			return;
		}
	}

	/**
	 * The cast to an erased type is unchecked, so a checked exception escapes without a throws
	 * clause.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
