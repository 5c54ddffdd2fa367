/*
 * Static pass-throughs to NotificationManager for the enabled state and importance level.
 */
package com.gallavik.xdrop;

import android.app.NotificationManager;

public abstract class NotificationUtils {
  public static boolean isNotificationEnabled(NotificationManager manager) {
    return manager.areNotificationsEnabled();
  }
  
  public static int getImportanceLevel(NotificationManager manager) {
    return manager.getImportance();
  }
}
