/*
 * Runs one of two service startup jobs, chosen by mode. Mode 0 sets the storage labels and looks
 * for an SD card. When a mounted secondary card is not writable, it rebuilds a document handle
 * from the URI saved in preferences and submits it. Any other mode polls the transfer service
 * every 50 ms until its state is 1, stopping early if NotificationController reports a nonzero
 * active count. If the count is still zero after that, it closes the current CacheHolder instance.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.net.Uri;

import com.gallavik.xdrop.service.TranService;

public final class StorageInitTask extends BaseTask2 {
    public final TranService service;
    public final int mode;


    /**
     * @param mode 0 为 {@link PathUtils#findSdCard(Context)}
     *             其它 {@link TranService#lineManager}
     */
    public StorageInitTask(TranService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void execute() {
        switch (mode) {
            case 0:
                final Context context = service;
                PathUtils.defaultStorageLabel = context.getString(R.string.setting_storage_default);
                PathUtils.sdcardStorageLabel = context.getString(R.string.setting_storage_sdcard);
                StorageInfo sdCardInfo = PathUtils.findSdCard(context.getApplicationContext());

                // A missing card or a primary volume needs no extra handling.
                if (sdCardInfo != null && !sdCardInfo.isPrimary) {
                    // Only a mounted card that cannot be written directly takes the saved-grant
                    // path.
                    if (!sdCardInfo.writable && sdCardInfo.mounted) {
                        PreferenceEditor config = new PreferenceEditor(AppContext.context);
                        String uriString = config.getString("AUTH_EXTRA_SDCARD_URI", "");
                        Uri uri = Uri.parse(uriString);
                        if (uri != null) {
                            BaseTask3 document = BaseTask3.fromUri(context.getApplicationContext(), uri);
                            DocumentFileImpl documentFile = new DocumentFileImpl(document);
                            ReflectUtils.submit(documentFile);
                        }
                    }
                }

                break;
            default:
                int preState = service.transService.getState();
                while (preState != 1) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and stops waiting.
                        Thread.currentThread().interrupt();
                        return;
                    }

                    // A nonzero active count ends the task without closing the cache.
                    if (NotificationController.activeCount.get() != 0) {
                        return;
                    }
                    preState = service.transService.getState();
                }

                // Checked again after the wait, since the count may have changed during the last
                // sleep.
                if (NotificationController.activeCount.get() == 0) {
                    CacheHolder current = CacheHolder.instance;
                    // Checking and closing happen under the class lock.
                    synchronized (CacheHolder.class) {
                        if (CacheHolder.instance != null) {
                            CacheHolder.instance.close();
                        }
                    }
                }
        }

    }

}
