/*
 * Coordinates peer discovery over Wi-Fi Direct and a hotspot controller, and passes status on to
 * two groups of callbacks. The constructor hooks into a Wi-Fi state monitor, the
 * WifiHotspotController's listeners and the P2pController, then starts in state 1 and mode 1 with
 * a new Timer. startDiscovery moves to state 2, starts P2P discovery and schedules a 60-second
 * task on that timer; onStateChanged, startListening and stopListening replace the timer, which
 * drops the task. stop removes those hooks, closes the P2P channel and releases the Wi-Fi monitor.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class WifiP2pDiscoveryController implements SessionListener {

  public final Context context;
  /**
   * Set true by startDiscovery and startListening, and false by stop and stopListening.
   */
  public boolean running;
  public final AtomicBoolean started;
  public final WifiHotspotController connectionManager;
  /**
   * ResultCallback entries that receive item changes and peer lists, each call made under the
   * Vector's lock.
   */
  public final Vector listeners;
  public int mode;
  public final ServiceHolder p2pListener;
  public final P2pController p2pController;
  public final P2pStateListener stateListener;
  /**
   * Set to 1 by the constructor and to 2 by startDiscovery, which also tells listeners 2.
   */
  public int state;
  /** The state before the last change (WifiHotspotController sets both). */
  public int lastState;

  /**
   * TimeoutTracker entries that receive status codes and device names.
   */
  public final Vector observers;
  public Timer timer;
  public final LocalBroadcastHelper wifiConnection;

  @Override
  public final void onStateChanged(int i, PeerInfo2 peer) {
    // While mode is still 1, state events are ignored; otherwise the incoming code i is discarded
    // and replaced.
    if (this.mode != 1) {
      resetTimer();
      if (PeerRegistry.getPeers().size() == 0) {
        // Example: no registered peers gives mode 8 and one or more gives 7; observers receive it
        // with the flag false after the pending timeout is dropped.
        i = 8;
      } else {
        i = 7;
      }
      this.mode = i;
      notifyObservers(i, false);
    }
  }

  /**
   * A cancelled java.util.Timer cannot schedule again, so a new one replaces it. Pending tasks
   * such as the 60-second ScheduledToggleTask are dropped.
   */
  public final void resetTimer() {
    this.timer.cancel();
    this.timer = new Timer();
  }

  public WifiP2pDiscoveryController(Context context, WifiHotspotController connectionManager, P2pController p2pController) {
    this.started = new AtomicBoolean(false);
    this.stateListener = new P2pStateListener(this);
    this.p2pListener = new ServiceHolder(this);
    this.context = context;
    this.connectionManager = connectionManager;
    this.p2pController = p2pController;
    this.listeners = new Vector();
    this.observers = new Vector();
    // The helper is wired by hand: it points back to this controller, holds a WifiChangeListener
    // and uses a separate monitor, built with 2, as its source.
    LocalBroadcastHelper helper = new LocalBroadcastHelper();
    helper.receiver = this;
    helper.items = new ArrayList();
    WifiChangeListener changeListener = new WifiChangeListener(helper);
    helper.value = changeListener;
    helper.state = new StatusHolder(1);
    LocalBroadcastHelper wifiMonitor = new LocalBroadcastHelper(2);
    helper.source = wifiMonitor;
    // A known SSID goes to observers as the device name with true; otherwise listeners get the
    // helper's current items and observers get a null name with false.
    if (!TextUtils.isEmpty((String) wifiMonitor.value)) {
      notifyDeviceName((String) wifiMonitor.value, true);
    } else {
      notifyPeers(helper.getItems());
      notifyDeviceName(null, false);
    }
    ((CopyOnWriteArrayList) wifiMonitor.items).add(changeListener);
    synchronized (wifiMonitor) {
      // Register the Wi-Fi state receiver only once.
      if (((AtomicBoolean) wifiMonitor.state).compareAndSet(false, true)) {
        wifiMonitor.source = context;
        WifiInfo connectionInfo = ((WifiManager) context.getApplicationContext().getSystemService("wifi"))
            .getConnectionInfo();
        // A network id of -1 means no network is connected, so an SSID is recorded only for a real
        // connection.
        if (connectionInfo != null && connectionInfo.getNetworkId() != -1) {
          wifiMonitor.value = SsidUtils.normalize(connectionInfo.getSSID());
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        if (Build.VERSION.SDK_INT >= 33) {
          ReceiverCompat.register((Context) wifiMonitor.source, (WifiStateReceiver) wifiMonitor.receiver, filter);
        } else {
          ((Context) wifiMonitor.source).registerReceiver((WifiStateReceiver) wifiMonitor.receiver, filter);
        }
      }
    }
    this.wifiConnection = helper;
    connectionManager.firstRun = false;
    CopyOnWriteArrayList managerListeners = connectionManager.listeners;
    // The state listener is added at most once, and when it is added it at once receives a copy of
    // the manager's current callbacks.
    if (!managerListeners.contains(this.stateListener)) {
      managerListeners.add(this.stateListener);
      this.stateListener.onListChanged(new ArrayList(connectionManager.callbacks));
    }
    if (p2pController != null) {
      p2pController.listeners.add(this.p2pListener);
    }
    this.state = 1;
    this.mode = 1;
    this.timer = new Timer();
  }

  /**
   * The timer is cancelled but not replaced here. On the P2P side, all work is stopped, the
   * channel is closed under the controller's lock and its listener list is cleared. The hotspot
   * manager then loses the listener and has its pending value set to 1.
   */
  public final void stop() {
    this.running = false;
    this.timer.cancel();
    if (this.p2pController != null) {
      this.p2pController.listeners.remove(this.p2pListener);
      P2pController controller = this.p2pController;
      controller.stopAll();
      synchronized (controller.lock) {
        controller.closed = true;
        if (controller.channel != null) {
          // WifiP2pManager.Channel.close exists only from API 27; on older versions the reference
          // is simply dropped.
          if (Build.VERSION.SDK_INT >= 27) {
            controller.channel.close();
          }
          controller.channel = null;
        }
      }
      controller.listeners.clear();
    }
    this.connectionManager.listeners.remove(this.stateListener);
    this.connectionManager.setPending(1);
    this.wifiConnection.release();
  }

  /**
   * Iterating under the Vector's lock keeps observers from being added or removed during the loop;
   * an exception from one observer is ignored and the rest are still called.
   */
  public final void notifyObservers(int i, boolean z) {
    synchronized (this.observers) {
      Iterator it = this.observers.iterator();
      while (it.hasNext()) {
        try {
          ((TimeoutTracker) it.next()).onStatus(i, z);
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Same pattern as notifyObservers, sending item change i and flag z to each ResultCallback.
   */
  public final void notifyListeners(int i, boolean z) {
    synchronized (this.listeners) {
      Iterator it = this.listeners.iterator();
      while (it.hasNext()) {
        try {
          ((ResultCallback) it.next()).onItemChanged(i, z);
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * The boolean argument is not passed on; observers receive only the name through onMessage.
   */
  public final void notifyDeviceName(String str, boolean z) {
    synchronized (this.observers) {
      Iterator it = this.observers.iterator();
      while (it.hasNext()) {
        try {
          ((TimeoutTracker) it.next()).onMessage(str);
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Every listener receives the same list instance through onListLoaded.
   */
  public final void notifyPeers(ArrayList arrayList) {
    synchronized (this.listeners) {
      Iterator it = this.listeners.iterator();
      while (it.hasNext()) {
        try {
          ((ResultCallback) it.next()).onListLoaded(arrayList);
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Sets state 2 and starts P2P discovery. Without P2P, pending is set to 4. In both cases a
   * ScheduledToggleTask (mode 1) is scheduled for 60 seconds later.
   */
  public final void startDiscovery() {
    this.running = true;
    this.state = 2;
    notifyListeners(2, false);
    if (isWifiP2pAvailable()) {
      this.connectionManager.setPending(2);
      if (this.p2pController != null) {
        WifiP2pManager.Channel channel = this.p2pController.getChannel();
        // Without a channel, a JobRunner with code 6 is posted to TaskExecutor instead, and no
        // discovery starts during this call.
        if (channel == null) {
          TaskExecutor.postTask(new JobRunner(6, this.p2pController), 1000L, 0L);
        } else {
          WifiManager wifiManager = this.p2pController.wifiManager;
          // When Wi-Fi is off it is switched on and the calling thread then blocks for 3 seconds;
          // an interrupt ends the wait early and is not restored.
          if (!wifiManager.isWifiEnabled()) {
            WifiSwitcher.enable(wifiManager, WifiHelper.isSupported() ? new WifiHelper(wifiManager) : null);
            try {
              Thread.sleep(3000L);
            } catch (InterruptedException e) {
            }
          }
          // The retry counter is reset for each new discovery round.
          this.p2pController.retryCount.set(0);
          WifiP2pManager.Channel currentChannel = this.p2pController.getChannel();
          WifiP2pManager wifiP2pManager = this.p2pController.p2pManager;
          // An existing group is removed and the device name set to Build.DEVICE before any
          // service is advertised.
          if (currentChannel != null) {
            wifiP2pManager.removeGroup(currentChannel, new WifiP2pActionListener(0));
            this.p2pController.setDeviceName(Build.DEVICE);
          }
          // Below API 29 the controller clears and re-adds its local service and discovers peers
          // at once; from API 29 it only requests the P2P state, handing the answer to a
          // P2pStateCallback bound to the controller.
          if (Build.VERSION.SDK_INT < 29) {
            this.p2pController.clearLocalServices();
            this.p2pController.setState(1);
            this.p2pController.addLocalService();
            this.p2pController.discoverPeers();
          } else {
            wifiP2pManager.requestP2pState(channel, new P2pStateCallback(this.p2pController));
          }
        }
      }
    } else {
      this.connectionManager.setPending(4);
    }
    // Scheduling on a cancelled Timer throws IllegalStateException, for example after stop; the
    // catch drops it, so discovery goes on without the 60-second task.
    try {
      this.timer.schedule(new ScheduledToggleTask(this, 1), 60000L);
    } catch (Exception e) {
    }
  }

  /**
   * The Wi-Fi link to the peers is up: a pending connect timeout is dropped and the controller
   * counts as running.
   */
  public final void startListening() {
    this.running = true;
    resetTimer();
  }

  /**
   * The Wi-Fi link to the peers is gone: timers are dropped and the controller stops running.
   * With notify set, observers hear the loss as status 5 (link failed).
   */
  public final void stopListening(boolean notify) {
    this.running = false;
    // Replacing the timer drops the 60-second task from startDiscovery before observers are told.
    resetTimer();
    if (notify) {
      notifyObservers(5, false);
    }
  }

  /**
   * Whether the link runs over this device's own Wi-Fi Direct group rather than a hotspot: the
   * P2P controller is a Wi-Fi Direct host and its group is up.
   */
  public final boolean isWifiDirectActive() {
    return this.p2pController instanceof WifiDirectHost && ((WifiDirectHost) this.p2pController).groupReady;
  }

  public final boolean isWifiP2pAvailable() {
    // Needs both a P2P controller and the ApkStorage P2P setting; without either, startDiscovery
    // skips all P2P work.
    return this.p2pController != null && ApkStorage.isP2pEnabled();
  }

  /**
   * Peer additions are accepted and ignored.
   */
  @Override
  public final void onPeerAdded(int i, PeerInfo2 peer) {
  }
}
