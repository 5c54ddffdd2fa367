/*
 * Bundles many unrelated callback implementations into one class whose int kind, fixed at
 * construction, selects the behaviour of most methods. handle runs a periodic network and update
 * check for kind 10 and otherwise opens the activity behind a tapped notification. open, close and
 * getDataClass switch between ParcelFileDescriptor for kind 1 and InputStream otherwise, and
 * build, accept, create and the ProfileInstaller log callbacks branch on kind in the same way. The
 * two static helpers move or attach a connection allocator within a pool, and the GIF methods
 * write or copy a drawable's raw bytes.
 */
package com.gallavik.xdrop;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.List;

public final class TaskDispatcher implements ResourceReleaser, ResourceTranscoder, Resolver, ResourceLoader, ThreadService, ReaderFactory, DigestUpdater, ItemFilter, ResourceConfig {
   /**
    * Shared static slot for an instance; nothing in this class assigns it.
    */
   public static TaskDispatcher instance;
   /**
    * Selects the branch taken by each switch below; values that match no case fall to that
    * method's default branch.
    */
   public final int kind;

   public TaskDispatcher(int kind) {
      this.kind = kind;
   }

   // Moves the allocator onto another pooled connection to the same address and returns the socket to close.
   public static Socket findReusableSocket(ConnectionPool pool, ConnectionRequest address, ConnectionAllocator allocator) {
      // Scans the pool in iteration order and stops at the first connection that is eligible for
      // the address, has a non-null http2Connection and is not the allocator's current one; if
      // none qualifies, null is returned and nothing is changed.
      Iterator iterator = pool.connections.iterator();

      Connection connection;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         connection = (Connection)iterator.next();
      } while(!connection.isEligible(address) || connection.http2Connection == null || connection == allocator.getConnection());

      // The move is allowed only when the allocator has no codec and its current connection
      // carries exactly one allocation; otherwise an IllegalStateException is thrown before any
      // state changes.
      if (allocator.codec != null || allocator.connection.allocations.size() != 1) {
         throw new IllegalStateException();
      } else {
         // The reference is read before release so the same reference can be added to the new
         // connection.
         // The old connection keeps no allocation; its socket is returned when the pool lets it go.
         Connection old = allocator.connection;
         Reference reference = (Reference)old.allocations.remove(0);
         // Records when the old connection went idle before the pool is told about it.
         old.idleAtNanos = System.nanoTime();
         Socket socket = pool.connectionBecameIdle(old) ? old.socket : null;
         allocator.connection = connection;
         connection.allocations.add(reference);
         return socket;
      }
   }

   /**
    * Unlike findReusableSocket, this neither requires HTTP/2 nor skips the allocator's current
    * connection; if no connection is eligible, nothing happens.
    */
   public static void acquire(ConnectionPool pool, ConnectionRequest address, ConnectionAllocator allocator, ConnectionListener route) {
      for (Connection connection : (ArrayDeque<Connection>)pool.connections) {
         if (!connection.isEligible(address)) {
            continue;
         }

         // Only the first eligible connection is acquired; the break stops the scan there.
         allocator.acquire(connection);
         break;
      }
   }

   private final void ignoreDiagnostic() {
   }

   private final void ignoreResult(int result, Serializable extra) {
   }

   @Override
   public void update(byte[] keyBytes, Object value, MessageDigest digest) {
   }

   @Override
   public void handle(Context context, Intent intent, String event) {
      // Kind 10 is the periodic background check; every other kind treats the intent as a
      // notification action.
      switch (this.kind) {
         case 10: {
            // Either boolean of the pair being true is enough; the config is fetched only if
            // networking is also enabled and the event is EnterMain or NetworkConnected.
            Pair pair = NetworkState.getConnectivity(context);
            if (((Boolean)pair.first || (Boolean)pair.second) && NetworkState.isEnabled()) {
               if (event.equals("EnterMain") || event.equals("NetworkConnected")) {
                  ConfigFetcher.fetch();
               }
            }

            // The update notification and the uninstalled-APK reminder are considered only while
            // the online-user list is empty.
            if (PeerRegistry.getOnlineUsers().isEmpty()) {
               long lastShown = PrefUtils.getLong("last_show_notify_t");
               // 43200000 ms = 12 hours
               if (Math.abs(System.currentTimeMillis() - lastShown) >= 43200000L && Math.abs(System.currentTimeMillis()
                       - PrefUtils.getLong("KEY_PEER_UPDATE_NOTIFY_LAST_CHECK")) > 43200000L) {
                  long now = System.currentTimeMillis();
                  // The check time is saved before checking, so a check that finds no update still
                  // waits another 12 hours.
                  new Preferences(AppContext.context).putString("KEY_PEER_UPDATE_NOTIFY_LAST_CHECK", Long.toString(now));
                  UpdateManager manager = UpdateManager.getInstance();
                  // Supplies the application context as primary only if the manager has none yet.
                  if (manager.primary == null) {
                     manager.primary = AppContext.context;
                  }

                  UpdateInfo update = manager.checkUpdate();
                  if (update != null) {
                     int notifiedVersion = PrefUtils.getInt("KEY_PEER_UPDATE_NOTIFY_VER");
                     int version = update.start;
                     // Each update version is announced once: the stored version is raised before
                     // the notification is built, so a failure below still counts that version as
                     // handled.
                     if (version > notifiedVersion) {
                        PrefUtils.putInt(version, "KEY_PEER_UPDATE_NOTIFY_VER");
                        try {
                           // The same number 53672842 serves as channel id, notification id and
                           // the code for both pending intents, and the click branch below accepts
                           // it.
                           String channelId = Integer.toString(53672842);
                           NotificationBuilder builder = NotificationHelper.createBuilder(context, channelId);
                           int smallIcon = R.drawable.notification_small_icon;
                           Notification notification = builder.notification;
                           notification.icon = smallIcon;
                           builder.setTicker(context.getString(R.string.upgrade_p2p_notification_title));
                           builder.setTitle(context.getString(R.string.upgrade_p2p_notification_title));
                           builder.setText(context.getString(R.string.upgrade_p2p_notification_msg));
                           boolean forced;
                           // A nonzero update.end acts as an upper bound: installed version code
                           // 118 with end 120 gives forced, 125 does not, and a failed package
                           // lookup yields 0, which never forces.
                           if (update.end != 0) {
                              int versionCode;
                              try {
                                 versionCode = ((Context)((UpdateManager)update.source).primary).getPackageManager()
                                         .getPackageInfo(context.getPackageName(), 0).versionCode;
                              } catch (PackageManager.NameNotFoundException e) {
                                 versionCode = 0;
                              }

                              forced = versionCode > 0 && versionCode <= update.end;
                           } else {
                              forced = false;
                           }

                           // A forced notification stays after being tapped; any other one is
                           // dismissed on click.
                           builder.setAutoCancel(!forced);
                           Intent installIntent = new Intent("android.intent.action.VIEW");
                           installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                           installIntent.setDataAndType(FileUtils.toContentUri(context, new File(update.input.toString())),
                                   "application/vnd.android.package-archive");
                           // The install intent is flattened with toUri(0) so it can travel as a
                           // string inside the click intent.
                           builder.contentIntent = NotificationHelper.clickIntent(context, 53672842, installIntent.toUri(0));
                           notification.deleteIntent = NotificationHelper.deleteIntent(context, 53672842);
                           NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                           // Notification channels exist only from API 26, so older releases skip
                           // creating one.
                           if (Build.VERSION.SDK_INT >= 26) {
                              notificationManager.createNotificationChannel(NotificationHelper.createChannel(channelId, "peerUpdate"));
                           }

                           notificationManager.notify(53672842, builder.build());
                        } catch (Exception e) {
                           // Showing the notification is best effort.
                        }

                        // The shown time is recorded even if building or posting the notification
                        // threw.
                        long shownAt = System.currentTimeMillis();
                        new Preferences(AppContext.context).putString("last_show_notify_t", Long.toString(shownAt));
                     }
                  }
               }

               // This reminder step runs whenever no peers are online, whether or not an update
               // notification was shown above.
               long lastApkNotify = PrefUtils.getLong("KEY_LAST_APK_NOTIFY_SHOW");
               long firstStartup = PrefUtils.getLong("FIRST_STARTUP_TIME");
               long now = System.currentTimeMillis();
               // The first run of this job records the first startup time.
               if (firstStartup == 0L) {
                  firstStartup = now;
                  new Preferences(AppContext.context).putString("FIRST_STARTUP_TIME", Long.toString(now));
               }
               // Both gaps must exceed 12 hours; on the very first run now equals firstStartup, so
               // the reminder cannot fire then. This method never writes KEY_LAST_APK_NOTIFY_SHOW
               // itself.
               if (Math.abs(now - firstStartup) > 43200000L && Math.abs(now - lastApkNotify) > 43200000L) {
                  TaskRunner.execute(new UninstalledApkNotifier(context));
               }
            }

            return;
         }
         default: {
            // The extras carry the action, notification id and target URI; a missing id reads as 0
            // and is ignored.
            String action = intent.getStringExtra("key_extra_noti_action");
            if (!TextUtils.isEmpty(action)) {
               int notificationId = intent.getIntExtra("key_extra_noti_id", 0);
               if (notificationId != 0 && action.equals("noti_click")) {
                  String uri = intent.getStringExtra("key_extra_intent_uri");
                  // Only ids 53672841 and 53672842 are honoured; the latter is the id the update
                  // notification above posts with.
                  if (!TextUtils.isEmpty(uri) && (notificationId == 53672841 || notificationId == 53672842)) {
                     try {
                        // Parsed with its grant flags, which a plain parse drops. Clearing the
                        // selector and the other URI-grant flags stops the parsed URI from changing
                        // how the intent resolves or from carrying wider grants. The read grant
                        // stays, so the installer can read the update's APK.
                        Intent target = Intent.parseUri(uri, Intent.URI_ALLOW_UNSAFE);
                        target.setSelector(null);
                        target.removeFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                        // NEW_TASK is added because startActivity is called on a plain Context,
                        // which need not be an activity.
                        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ActivityInfo info = target.resolveActivityInfo(context.getPackageManager(), 0);
                        // Only an activity that resolves and is exported or this app's own is
                        // started. Parse and start failures are ignored.
                        if (info != null && (info.exported || context.getPackageName().equals(info.packageName))) {
                           context.startActivity(target);
                        }
                     } catch (Exception e) {
                     }
                  }
               }
            }

            return;
         }
      }
   }

   @Override
   public Reader select(int index, boolean flag) {
      // Returns the shared EmptyState whatever index and flag are given.
      return EmptyState.INSTANCE;
   }

   @Override
   public boolean writeToFile(Object data, File file, Options options) {
      // Writes the drawable's raw data buffer as stored, through a read-only view, rather than
      // encoding its frames; an IOException is logged at WARN when that level is loggable and
      // reported as false.
      GifDrawableHolder drawable = (GifDrawableHolder)((Resource)data).get();
      boolean success;
      try {
         ByteBufferUtils.writeBuffer(drawable.state.frameLoader.gifState.rawData.asReadOnlyBuffer(), file);
         success = true;
      } catch (IOException e) {
         if (Log.isLoggable("GifEncoder", Log.WARN)) {
            Log.w("GifEncoder", "Failed to encode GIF drawable data", e);
         }

         success = false;
      }

      return success;
   }

   public PhotoComponent build(com.bumptech.glide.Glide glide, ResultListener listener, RequestManager manager, Context context) {
      // Kind 4 produces the Drawable-typed builder; any other kind produces the plain component.
      switch (this.kind) {
         case 4:
            return new DrawableRequestBuilder(glide, listener, manager, context);
         default:
            return new PhotoComponent(glide, listener, manager, context);
      }
   }

   public void close(Object data) throws IOException {
      // Must receive what open returned for the same kind, a ParcelFileDescriptor for kind 1 or an
      // InputStream otherwise, or the cast throws ClassCastException.
      switch (this.kind) {
         case 1:
            ((ParcelFileDescriptor)data).close();
            return;
         default:
            ((InputStream)data).close();
            return;
      }
   }

   /**
    * Empties the caller's list in place rather than replacing it.
    */
   @Override
   public void release(Object list) {
      ((List)list).clear();
   }

   @Override
   public void onResultReceived(int result, Serializable extra) {
      // Kind 22 ignores install results; other kinds log them under the ProfileInstaller tag.
      switch (this.kind) {
         case 22:
            break;
         default: {
            String message;
            // Result 9 and any other unlisted code map to an empty message.
            switch (result) {
               case 1:
                  message = "RESULT_INSTALL_SUCCESS";
                  break;
               case 2:
                  message = "RESULT_ALREADY_INSTALLED";
                  break;
               case 3:
                  message = "RESULT_UNSUPPORTED_ART_VERSION";
                  break;
               case 4:
                  message = "RESULT_NOT_WRITABLE";
                  break;
               case 5:
                  message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                  break;
               case 6:
                  message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                  break;
               case 7:
                  message = "RESULT_IO_EXCEPTION";
                  break;
               case 8:
                  message = "RESULT_PARSE_EXCEPTION";
                  break;
               case 10:
                  message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                  break;
               case 11:
                  message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                  break;
               default:
                  message = "";
                  break;
            }

            // Results 6, 7 and 8 are failures that carry a throwable.
            if (result != 6 && result != 7 && result != 8) {
               Log.d("ProfileInstaller", message);
               break;
            }

            // extra is cast to Throwable here, so these three results must pass a Throwable or
            // null.
            Log.e("ProfileInstaller", message, (Throwable)extra);
            break;
         }
      }
   }

   @Override
   public void onDiagnosticReceived() {
      // Kind 22 stays silent; other kinds log the compressed-profile diagnostic.
      switch (this.kind) {
         case 22:
            break;
         default: {
            Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
            break;
         }
      }
   }

   @Override
   public boolean accept(StorageFile entry) {
      switch (this.kind) {
         case 21:
            // Kind 21 accepts paths with an apk extension in any case whose parsed major version
            // is above 0, so an .APK parsing to 3 passes and one parsing to 0 fails; other kinds
            // accept any entry that is not a directory.
            return "apk".equalsIgnoreCase(FileUtils.getExtension(entry.getPath())) && UpdateManager.parseMajorVersion(entry.getPath()) > 0;
         default:
            return !entry.isDirectory();
      }
   }

   @Override
   public int resolve(Options options) {
      // The options argument plays no part; the answer is fixed.
      return 1;
   }

   @Override
   public Resource transcode(Resource resource, Options options) {
      ByteBuffer buffer = ((GifDrawableHolder)resource.get()).state.frameLoader.gifState.rawData.asReadOnlyBuffer();
      int bufferSize = ByteBufferUtils.BUFFER_SIZE;
      ByteBufferCursor cursor;
      if (!buffer.isReadOnly() && buffer.hasArray()) {
         cursor = new ByteBufferCursor(null, buffer.array(), buffer.arrayOffset(), buffer.limit());
      } else {
         cursor = null;
      }

      byte[] bytes;
      if (cursor != null && cursor.offset == 0 && cursor.length == cursor.bytes.length) {
         // The backing array covers the whole buffer, so it can be used directly.
         bytes = buffer.array();
      } else {
         // Copies limit bytes starting at index 0 of a fresh view, so the source buffer's position
         // is untouched; a 4096-byte limit gives a 4096-byte array.
         ByteBuffer copy = buffer.asReadOnlyBuffer();
         bytes = new byte[copy.limit()];
         ((Buffer)copy).position(0);
         copy.get(bytes);
      }

      return new BytesResource(bytes);
   }

   /**
    * Names the type that open returns and close expects for this kind.
    */
   public Class getDataClass() {
      switch (this.kind) {
         case 1:
            return ParcelFileDescriptor.class;
         default:
            return InputStream.class;
      }
   }

   public Object open(File file) throws FileNotFoundException {
      switch (this.kind) {
         case 1:
            // Kind 1 opens the file read-only as a descriptor, other kinds as a stream; both throw
            // FileNotFoundException when the file cannot be opened.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
         default:
            return new FileInputStream(file);
      }
   }

   @Override
   public Object create() {
      // Kind 12 yields a new PooledObject; other kinds get a SHA-256 digest wrapper, and since
      // every Java platform must provide SHA-256, the RuntimeException path only reports a broken
      // runtime.
      switch (this.kind) {
         case 12:
            return new PooledObject();
         default:
            try {
               return new DigestSink(MessageDigest.getInstance("SHA-256"));
            } catch (NoSuchAlgorithmException e) {
               throw new RuntimeException(e);
            }
      }
   }
}
