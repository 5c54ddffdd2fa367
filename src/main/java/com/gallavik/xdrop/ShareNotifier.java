/*
 * Posts the share progress notification. Every post uses the same notification id and channel, so
 * each one replaces the last. The static channelId field is used as a stage marker: it is set to 2
 * by the waiting and start notices and to 3 by the progress notice. The start and progress methods
 * return without posting when ModeUtils.ordinal of that marker is above 1 and 2 respectively.
 * Tapping any of these notices reopens TransActivity as single-top.
 */
package com.gallavik.xdrop;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.gallavik.xdrop.trans.TransActivity;

public abstract class ShareNotifier {

    /**
     * The same number also serves as the notification id and the PendingIntent request code, so
     * all three notices share one slot and one intent.
     */
    public static final String CHANNEL_ID = Integer.toString(53672839);

    /**
     * Despite its name, this int is only a stage marker. The local String variables named
     * channelId in the methods below shadow it, and they hold CHANNEL_ID.
     */
    public static int channelId = 1;

    public static Notification showWaitingNotification(Context context) {
        // This notice sets the stage with no check. It also returns the built Notification to the
        // caller.
        channelId = 2;
        String channelId = CHANNEL_ID;
        NotificationBuilder builder = AppUtils.createNotificationBuilder(context, channelId);
        builder.notification.icon = R.drawable.notification_small_icon;
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setTicker(context.getString(R.string.app_name));
        builder.setContentText(context.getString(R.string.share_notification_wait_transmission));
        builder.notification.when = System.currentTimeMillis();
        builder.setAutoCancel(true);
        Intent intent = new Intent(context, TransActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Android 12 (S) and later require an explicit mutability flag. FLAG_UPDATE_CURRENT
        // refreshes the existing intent that shares this request code.
        builder.clickIntent = PendingIntent.getActivity(context, 53672839, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8 (O), so the channel is registered before
        // posting there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(AppUtils.createNotificationChannel(channelId, "ShareActivity"));
        }
        notificationManager.notify(53672839, notification);
        return notification;
    }

    public static void showStartNotification(Context context) {
        if (context == null) {
            return;
        }
        // Skips posting once the stage's ordinal is above 1; the progress notice sets the stage to
        // 3.
        if ((ModeUtils.ordinal(channelId) > 1)) {
            return;
        }
        channelId = 2;
        String channelId = CHANNEL_ID;
        NotificationBuilder builder = AppUtils.createNotificationBuilder(context, channelId);
        builder.notification.icon = R.drawable.notification_small_icon;
        builder.setContentTitle(context.getString(R.string.share_notification_title_common));
        builder.setTicker(context.getString(R.string.share_notification_title_common));
        builder.setContentText(context.getString(R.string.share_notification_wait_transmission));
        builder.notification.when = System.currentTimeMillis();
        builder.setAutoCancel(true);
        Intent intent = new Intent(context, TransActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        builder.clickIntent = PendingIntent.getActivity(context, 53672839, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(AppUtils.createNotificationChannel(channelId, "ShareActivity"));
        }
        notificationManager.notify(53672839, notification);
    }

    public static void showProgressNotification(Context context, long fileSize, long progress) {
        if (context == null) {
            return;
        }
        // Skips once the stage's ordinal is above 2.
        if ((ModeUtils.ordinal(channelId) > 2)) {
            return;
        }
        // A zero size posts nothing and leaves the stage unchanged, which also keeps the
        // percentage below from dividing by zero.
        if (fileSize != 0) {
            channelId = 3;
            String channelId = CHANNEL_ID;
            NotificationBuilder builder = AppUtils.createNotificationBuilder(context, channelId);
            builder.notification.icon = R.drawable.notification_small_icon;
            builder.setContentTitle(context.getString(R.string.share_notification_title_common));
            builder.setTicker(context.getString(R.string.share_notification_title_common));
            String fileSizeText = SizeFormatter.formatFileSize(fileSize);
            builder.setContentText(context.getString(R.string.share_notification_transmission_progress, fileSizeText));
            // The product is computed in long before the cast: 512 bytes of 2048 gives 25%.
            int percent = (int) (progress * 100 / fileSize);
            builder.subText = NotificationBuilder.limitCharSequenceLength(percent + "%");
            builder.notification.when = System.currentTimeMillis();
            builder.setAutoCancel(true);
            Intent intent = new Intent(context, TransActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            builder.clickIntent = PendingIntent.getActivity(context, 53672839, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(AppUtils.createNotificationChannel(channelId, "ShareActivity"));
            }
            notificationManager.notify(53672839, notification);
        }
    }
}
