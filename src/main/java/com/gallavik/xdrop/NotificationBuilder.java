package com.gallavik.xdrop;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Collects the parts of one notification and builds it with the platform builder. Callers set the
 * small icon, time and delete intent directly on {@link #notification} (also reachable as {@link #m})
 * and the click intent through {@link #contentIntent} (or {@link #g}).
 */
public final class NotificationBuilder {
    /** Longest text kept for any notification field. */
    private static final int MAX_CHARS = 5120;

    public final Context context;
    /** Channel id; null below Android O. */
    public final String channelId;
    /** The base notification that build() starts from. */
    public final Notification notification;

    public CharSequence title;
    public CharSequence text;
    public CharSequence ticker;
    public CharSequence subText;
    public PendingIntent contentIntent;
    /** Click intent, used when {@link #contentIntent} is not set. */
    public PendingIntent clickIntent;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        Notification base = new Notification();
        base.when = System.currentTimeMillis();
        base.audioStreamType = -1;
        this.notification = base;
    }

    /** Cuts text to at most 5120 characters; null stays null. */
    public static CharSequence limitCharSequenceLength(CharSequence value) {
        if (value != null && value.length() > MAX_CHARS) {
            return value.subSequence(0, MAX_CHARS);
        }
        return value;
    }

    public NotificationBuilder setTitle(CharSequence value) {
        this.title = limitCharSequenceLength(value);
        return this;
    }

    public NotificationBuilder setContentTitle(CharSequence value) {
        return setTitle(value);
    }

    public NotificationBuilder setText(CharSequence value) {
        this.text = limitCharSequenceLength(value);
        return this;
    }

    public NotificationBuilder setContentText(CharSequence value) {
        return setText(value);
    }

    public NotificationBuilder setTicker(CharSequence value) {
        this.ticker = limitCharSequenceLength(value);
        return this;
    }

    public NotificationBuilder setSubText(CharSequence value) {
        this.subText = limitCharSequenceLength(value);
        return this;
    }

    public NotificationBuilder setAutoCancel(boolean autoCancel) {
        if (autoCancel) {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        } else {
            notification.flags &= ~Notification.FLAG_AUTO_CANCEL;
        }
        return this;
    }

    @SuppressWarnings("deprecation")
    public Notification build() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channelId != null
                ? new Notification.Builder(context, channelId)
                : new Notification.Builder(context);
        Notification base = notification;
        builder.setWhen(base.when)
                .setShowWhen(true)
                .setSmallIcon(base.icon)
                .setContentTitle(title)
                .setContentText(text)
                .setSubText(subText)
                .setTicker(ticker)
                .setContentIntent(contentIntent != null ? contentIntent : clickIntent)
                .setDeleteIntent(base.deleteIntent)
                .setAutoCancel((base.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setOngoing((base.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((base.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
        if (base.largeIcon != null) {
            builder.setLargeIcon(base.largeIcon);
        }
        return builder.build();
    }
}
