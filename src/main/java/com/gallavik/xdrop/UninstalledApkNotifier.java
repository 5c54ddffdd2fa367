/*
 * Runs one of two jobs, chosen by which constructor was used, and pendingCount carries the result
 * from doWork to onFinished. Built from an ErrorReporter, it turns a HotspotSharePage state of 1
 * into 4, applies any changed state to the page, and reports server_failed for 4. Built from a
 * Context, it counts the third list filled by PackageScanner.classifyApps. If any file in that
 * list is newer than both saved times, it posts a notification showing that count.
 */
package com.gallavik.xdrop;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.gallavik.xdrop.content.app.mgr.AppMainActivity;

import java.util.ArrayList;

public final class UninstalledApkNotifier extends BaseTask {
	public final int mode;
	public final Object source;
	public int pendingCount;

	/**
	 * APK 未安装通知构建器
	 */
	public UninstalledApkNotifier(Context context) {
		mode = 1;
		source = context;
		pendingCount = 0;
	}

	public UninstalledApkNotifier(ErrorReporter task) {
		mode = 0;
		source = task;
		pendingCount = ((HotspotSharePage) task.target).state;
	}
	
	@Override
	public final void
	doWork() {
		switch (mode) {
			case 0: {
				ErrorReporter task = (ErrorReporter) source;
				HotspotSharePage host = (HotspotSharePage) task.target;
				if (host.state == 1) {
					pendingCount = 4;
				}
				break;
			}
			default: {
				final ArrayList systemPackages = new ArrayList();
				final ArrayList userPackages = new ArrayList();
				final ArrayList 
				remains = new ArrayList();
				PackageScanner.classifyApps(systemPackages, userPackages, remains);
				final long lastEnterTime = PrefUtils.getLong("KEY_LAST_ENTER_APP_ACTIVITY");
				final long 
				lastNotifyTime = PrefUtils.getLong("KEY_LAST_APK_NOTIFY_SHOW");
				// 只要有一个比上次通知和上次进入都新，就提示全部数量
				for (FileItem fi: (ArrayList<FileItem>) remains) 
				{ if (fi == null) {	 continue; }
				  // Null entries are skipped but still counted by size(). Example: with
				  // lastNotifyTime 1000 and lastEnterTime 2000, a file dated 2500 sets
				  // pendingCount to the whole list size, say 7, while a file dated 1500 is
				  // skipped.
				  final long date = fi.lastModified;
				  if (date <= lastNotifyTime) continue;
				  if (date <= lastEnterTime) continue;
				  pendingCount = remains.size();
				  break;
				}
				break;
			}
		}
	}

	@Override
	public final void 
	onFinished(Exception e) {
		switch (mode) {
			case 0: {
				final ErrorReporter task = (ErrorReporter) source;
				final HotspotSharePage host = (HotspotSharePage) task.target;
				// Nothing happens once the page is closed, and an unchanged state is not set
				// again, so server_failed fires only on a change into state 4.
				if (!host.closed.get()) {
					if (host.state != pendingCount) {
						host.setState(pendingCount);
						if (pendingCount == 4) {
							host.onServerEvent("server_failed");
						}
					}
			   }
			   break;
		   }
		   default: {
			   final int pendingCount = this.pendingCount;
			   if (pendingCount > 0) {
		        /* 让通知栏有提示 */
	            final Context c = (Context) source;
	            // The number 53672841 serves as the channel id text, the notification id and the
	            // argument to both intent helpers. Reusing the same id means a new notice replaces
	            // the old one.
	            final String 
	            CHANNEL_ID = Integer.toString(53672841);
	            NotificationBuilder builder 
	            = AppUtils.createNotificationBuilder(c, CHANNEL_ID);
	            final Notification notification = builder.notification;
	            notification.icon = R.drawable.notification_small_icon;
	            builder.setTitle(c.getString(R.string.app_uninstalled_apk_notify_title
	            , String.valueOf(pendingCount)));
	            builder.setText(c.getString(R.string.app_uninstalled_apk_notify_txt));
	            notification.when = System.currentTimeMillis();
	            builder.setAutoCancel(true);
	            Intent intent = new Intent(c, AppMainActivity.class);
	            intent.putExtra("portal", "app_fm_notify");
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  	        builder.contentIntent 
	  	        = AppUtils.createNotificationClickIntent(c, 53672841
	  	        	, intent.toUri(0));
	  	        notification.deleteIntent 
	  	        = AppUtils.createNotificationDeleteIntent(c, 53672841);
	            NotificationManager manager = (NotificationManager) c.getSystemService(
	            Context.NOTIFICATION_SERVICE);
	  	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	  	            manager.createNotificationChannel(AppUtils
	  	            	.createNotificationChannel(CHANNEL_ID, "notInstallApk"));
	  	        }
	  	        manager.notify(53672841, builder.build());
	  	        // Because the show time is saved here, a later run notifies only when some file
	  	        // was modified after this moment.
	  	        final long now = System.currentTimeMillis();
	  	        new Preferences(AppContext.context).put(
	  	        	"KEY_LAST_APK_NOTIFY_SHOW", Long.toString(now));
			}
			break;
		}
	}
  }
}
