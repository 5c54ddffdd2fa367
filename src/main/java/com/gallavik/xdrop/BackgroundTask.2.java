package com.gallavik.xdrop;

import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.gallavik.trans.line.message.UserMessages;
import com.gallavik.xdrop.service.TranService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The work depends on kind: 0 loads an image thumbnail, 1 refreshes Wi-Fi presence and users, and
 * any other value retries group creation.
 */
public final class BackgroundTask extends BaseTask3
{

    public final Object payload;
    public final int kind;
    public final int code;

    public BackgroundTask(int code, int kind, Object obj)
    {
        super(4);
        this.kind = kind;
        payload = obj;
        this.code = code;
    }

    @Override
    public final void execute()
    {
        int i = code;
        Object obj = payload;
        switch(kind)
        {
            case 0:
            {
                // RGB_565 uses 2 bytes per pixel, half of ARGB_8888.
                android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
                android.graphics.Bitmap.Config config = android.graphics.Bitmap.Config.RGB_565;
                options.inPreferredConfig = config;
                int j = code;
                // Here code is the image id and the third argument 1 is MINI_KIND; the returned
                // bitmap is not kept.
                MediaStore.Images.Thumbnails.getThumbnail((ContentResolver)obj, j, 1, options);
                return;
            }

            case 1:
            {
                int flags = TranService.NO_FLAGS;
                Context context = (TranService) obj;
                WifiInfo connectionInfo =
                        ((WifiManager) context.getApplicationContext().getSystemService("wifi")).getConnectionInfo();
                NamedFlag flag = null;
                if(connectionInfo != null)
                {
                    String netName = connectionInfo.getSSID();
                    if(!TextUtils.isEmpty(netName))
                    {
                        // A network id of -1 means no configured network is joined; flag then
                        // stays null and clears the presence's Wi-Fi info.
                        if(connectionInfo.getNetworkId() != -1)
                        {
                            flag = new NamedFlag();
                            flag.name = netName;
                            Context appContext = AppGlobals.context;
                            // Without the global context, Wi-Fi Direct support is reported as
                            // false.
                            flag.flag = appContext == null ? false : appContext.getPackageManager().hasSystemFeature("android.hardware.wifi.direct");
                        }
                    }
                }
                UserMessages.UserPresenceMessage local = (UserMessages.UserPresenceMessage) UserManager.presences.get("");
                // If there is no presence entry, nothing is updated here, but users are still
                // reloaded below.
                if(local != null)
                    local.wifiNetwork = flag;
                int notifyState = code;
                if(notifyState == 9)
                {
                    String avatarBase64 = AvatarUtils.readAvatarBase64(context.getApplicationContext());
                    UserManager.notifyChange(notifyState, avatarBase64);
                }
                Iterator<UserRequest> iterator = ((ArrayList<UserRequest>) CacheHolder.getInstance().getUsers(false)).iterator();
                do
                {
                    if(!iterator.hasNext())
                        break;
                    UserRequest entry = iterator.next();
                    // Users are keyed by entry.key, so a later entry with the same key replaces an
                    // earlier one.
                    UserManager.users.put(entry.key, entry);
                } while(true);
                return;
            }

            default:
            {
                GroupCallback callback = (GroupCallback) obj;
                GroupCreator counterOwner = ((GroupCreator) (callback.owner));
                // The retry count lives on the owner and is shared across attempts; the first two
                // failures retry and the third gives up.
                int attempts = counterOwner.retryCount.incrementAndGet();
                GroupCreator creator = ((GroupCreator) (callback.owner));
                if(attempts >= 3)
                {
                    creator.setActive(false);
                    final String errorCode;
                    // The report string is the code followed by a reason, for example 2 gives
                    // "2/BUSY" and 7 gives "7/UNKNOWN".
                    switch(i)
                    {
                        case 0:
                            errorCode = (new StringBuilder()).append(i).append("/ERROR").toString();
                            LazyTasks.submitToFixedPool(new CreateGroupReport(errorCode, false));
                            break;

                        case 1:
                            errorCode = (new StringBuilder()).append(i).append("/P2P_UNSUPPORTED").toString();
                            LazyTasks.submitToFixedPool(new CreateGroupReport(errorCode, false));
                            break;

                        case 2:
                            errorCode = (new StringBuilder()).append(i).append("/BUSY").toString();
                            LazyTasks.submitToFixedPool(new CreateGroupReport(errorCode, false));
                            break;

                        default:
                            errorCode = (new StringBuilder()).append(i).append("/UNKNOWN").toString();
                            LazyTasks.submitToFixedPool(new CreateGroupReport(errorCode, false));
                            break;
                    }
                    GroupCreator resetTarget = ((GroupCreator) (callback.owner));
                    AtomicInteger atomicInteger = resetTarget.retryCount;
                    // Reset so the next run of group creation starts counting again from zero.
                    atomicInteger.set(0);
                    return;
                }
                creator.setState(0);
                try
                {
                    // Waits one second before retrying; an interrupt ends the wait early and the
                    // retry still happens.
                    long mills = 1000L;
                    Thread.sleep(mills);
                }
                catch(InterruptedException e)
                {
                }
                creator.createGroup();
                return;
            }
        }
    }
}
