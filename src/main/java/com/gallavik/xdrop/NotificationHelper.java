/*
 * Gives notification code one entry point to the system notification service. An instance holds
 * the NotificationManager fetched from the given context, while the static builder, click-intent,
 * delete-intent and channel methods only forward to AppUtils.
 */
package com.gallavik.xdrop;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import java.util.HashSet;

public final class NotificationHelper {
	/**
	 * Fetched once in the constructor. Channels made by createChannel are not registered here; the
	 * caller passes them to this manager.
	 */
	public final NotificationManager notificationManager;

	static {
		new HashSet<>();
	}

	public NotificationHelper(Context context) {
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static NotificationBuilder createBuilder(Context context, String channelId) {
		return AppUtils.createNotificationBuilder(context, channelId);
	}

	public static PendingIntent clickIntent(Context context, int notificationId, String intentUri) {
		return AppUtils.createNotificationClickIntent(context, notificationId, intentUri);
	}

	public static PendingIntent deleteIntent(Context context, int notificationId) {
		return AppUtils.createNotificationDeleteIntent(context, notificationId);
	}

	public static NotificationChannel createChannel(String channelId, String name) {
		return AppUtils.createNotificationChannel(channelId, name);
	}

}
