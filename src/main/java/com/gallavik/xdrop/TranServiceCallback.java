/*
 * Receives presence and enabled events for a weakly held TranService: on a presence change it
 * selects the matching channel index in the service's managers and cached presence message, then
 * publishes the enabled state through service.started and wakes its waiters.
 */
package com.gallavik.xdrop;

import com.gallavik.trans.line.message.UserMessages;
import com.gallavik.xdrop.service.TranService;

import java.lang.ref.WeakReference;

public final class TranServiceCallback implements Callback {
    /**
     * Weak, so this callback does not keep the service alive; once the service is collected,
     * events are ignored.
     */
    public WeakReference<TranService> serviceRef;

    @Override
    public final void onEnabledChanged(boolean enabled) {
    }

    public final void onPresenceChanged(int channelCode, boolean enabled) {
        TranService service = serviceRef.get();
        if (service != null) {
            int flags = TranService.NO_FLAGS;
            if (enabled) {
                // channelCode is looked up among the first three entries of ChannelTable.channels;
                // a code not found there falls back to index 0.
                int index = 0;
                while (index < 3 && channelCode != ChannelTable.channels[index]) {
                    index++;
                }
                if (index >= 3) {
                    index = 0;
                }
                WifiDirectManager manager = service.wifiDirectManager;
                if (manager != null) {
                    manager.channelConfig.setChannel(index);
                }
                service.transService.channelConfig.setChannel(index);
                UserMessages.UserPresenceMessage message = (UserMessages.UserPresenceMessage) UserManager.presenceMessages.get("");
                if (message != null) {
                    message.channel = index;
                }
            }
            // The flag is set and notifyAll called while holding the started object's monitor,
            // which waiting threads must also hold; this runs whether enabled is true or false.
            synchronized (service.started) {
                service.started.set(enabled);
                service.started.notifyAll();
            }
        }
    }
}
