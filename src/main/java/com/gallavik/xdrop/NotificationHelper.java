package com.gallavik.xdrop;

import android.app.NotificationManager;
import android.content.Context;

import java.util.HashSet;

/**
 * Holds the system NotificationManager obtained from the given context.
 */
public final class NotificationHelper {
	public final NotificationManager notificationManager;

	static {
		new HashSet<>();
	}

	public NotificationHelper(Context context) {
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

}
