/*
 * Application subclass that decides once, in attachBaseContext, whether it runs in the main
 * process, and gates later setup on that flag. Before the base context is attached, the main
 * process swaps in a locale-wrapped context. Afterwards it installs secondary dex files when the
 * VM lacks support and applies two reflection tweaks. onCreate then, in the main process only,
 * sets shared globals, posts background tasks, and registers package, media and network receivers
 * plus media observers at most once. Memory callbacks forward to Glide, and activity starts add a
 * flag and swallow failures.
 */
package com.gallavik.xdrop;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.gallavik.xdrop.app.MainReceiver;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShareApp extends Application {
    /**
     * Defaults to true and is overwritten in attachBaseContext, which runs before onCreate and
     * onConfigurationChanged read it.
     */
    public boolean isMainProcess = true;

    @Override
    public final void attachBaseContext(Context context) {
        // Only the process named after the package counts as the main process
        boolean mainProcess;
        try {
            int myPid = android.os.Process.myPid();
            String packageName = context.getPackageName();
            List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService("activity")).getRunningAppProcesses();
            // A null or empty process list, or any exception in the lookup, counts as the main
            // process so setup is not skipped. A non-empty list that lacks this pid leaves the
            // flag false.
            if (processes != null && !processes.isEmpty()) {
                mainProcess = false;
                for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                    if (processInfo.pid == myPid) {
                        mainProcess = processInfo.processName.equals(packageName);
                        break;
                    }
                }
            } else {
                mainProcess = true;
            }
        } catch (Exception e) {
            mainProcess = true;
        }
        this.isMainProcess = mainProcess;
        if (this.isMainProcess) {
            LocaleHelper.defaultLocale = Locale.getDefault();
            // The wrap happens before super.attachBaseContext, so the application's base context
            // is the locale-wrapped one.
            context = LocaleHelper.wrapContext(context);
        }
        super.attachBaseContext(context);
        HashSet<?> installedApks = MultiDexHelper.installedApks;
        Log.i("MultiDex", "Installing application");
        // When the VM flag is set nothing is installed and only a log line is written.
        if (MultiDexHelper.vmSupportsMultiDex) {
            Log.i("MultiDex", "VM has multidex support, MultiDex support library is disabled.");
        } else {
            ApplicationInfo info = null;
            try {
                try {
                    // A RuntimeException here is treated as a test context: info becomes null and
                    // installation is skipped instead of failing.
                    info = context.getApplicationInfo();
                } catch (RuntimeException e) {
                    Log.w("MultiDex", "Failure while trying to obtain ApplicationInfo from Context. Must be running in test mode. Skip patching.", e);
                    info = null;
                }
                if (info == null) {
                    Log.i("MultiDex", "No ApplicationInfo available, i.e. running on a test Context: MultiDex support library is disabled.");
                } else {
                    // Installs from the APK at sourceDir, with the data directory passed
                    // alongside. Any failure is logged and rethrown as a RuntimeException, which
                    // aborts startup.
                    MultiDexHelper.installApk(context, new File(info.sourceDir), new File(info.dataDir));
                }
            } catch (Exception e2) {
                Log.e("MultiDex", "MultiDex installation failure", e2);
                throw new RuntimeException("MultiDex installation failed (" + e2.getMessage() + ").");
            }
            // The install-done log only appears when ApplicationInfo was obtained and installApk
            // returned normally.
            if (info != null) {
                Log.i("MultiDex", "install done");
            }
        }
        // Disable the finalizer watchdog so slow finalizers do not kill the process
        try {
            Class<?> watchdogClass = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            Field mInstanceField = watchdogClass.getDeclaredField("INSTANCE");
            mInstanceField.setAccessible(true);
            Object mInstanceObj = mInstanceField.get(null);
            try {
                // The first attempt clears the thread field on the watchdog instance. If that
                // throws, stop() is invoked instead, and only when both fail is the first error
                // printed.
                Field mThreadField = watchdogClass.getSuperclass().getDeclaredField("thread");
                mThreadField.setAccessible(true);
                mThreadField.set(mInstanceObj, null);
            } catch (Throwable th) {
                try {
                    Method stopMethod = watchdogClass.getSuperclass().getDeclaredMethod("stop", new Class[0]);
                    stopMethod.setAccessible(true);
                    stopMethod.invoke(mInstanceObj, new Object[0]);
                } catch (Throwable th2) {
                    th.printStackTrace();
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // On API 28 and later, sets mHiddenApiWarningShown to true on the object returned by
        // currentActivityThread. Any reflection failure is printed and startup continues.
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                Class cls = Class.forName("android.app.ActivityThread");
                Method currentAT = cls.getDeclaredMethod("currentActivityThread", new Class[0]);
                currentAT.setAccessible(true);
                Object mObject = currentAT.invoke(null, new Object[0]);
                Field field = cls.getDeclaredField("mHiddenApiWarningShown");
                field.setAccessible(true);
                field.setBoolean(mObject, true);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!this.isMainProcess) {
            return;
        }
        // The new locale is recorded on every API level, but only API 25 and below re-apply it to
        // the application here.
        LocaleHelper.defaultLocale = newConfig.locale;
        if (Build.VERSION.SDK_INT <= 25) {
            LocaleHelper.applyLocale(this);
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        if (!this.isMainProcess) {
            return;
        }
        // AppContext must be set first, because the receivers and observers below are registered
        // through AppContext.instance.
        AppContext.set(this);
        ReflectUtils.primaryDispatcher = new TaskDispatcher(13);
        long current = System.currentTimeMillis();
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(current);
        // Truncates now to a whole second, then subtracts calendar fields 11, 12 and 13 weighted
        // by 3600, 60 and 1 seconds. For example, values 2, 30 and 15 remove 9,015,000 ms.
        ReflectUtils.dayStartMillis = (current - (current % 1000)) - (((calendar.get(11) * 60 * 60) + (calendar.get(12) * 60) + calendar.get(13)) * 1000);
        ReflectUtils.classAvailable = true;
        // The flag was set just above, so sdkLevel becomes 2 on every main-process start.
        if (ReflectUtils.classAvailable) {
            ReflectUtils.sdkLevel = 2;
        }
        // Only a device classed as DEVICE_PAD gets a ConnectivityTask posted at startup.
        if (DisplayUtils.getDeviceType(this) == DeviceType.DEVICE_PAD) {
            DelayedTaskUtils.postTaskNow(new ConnectivityTask(this, 1));
        }
        HtmlUtils.context = this;
        ReflectUtils.dispatcher = new TaskDispatcher(27);
        ItemClickListener.helper = new MultiTypeHelper(18);
        ItemClickListener.initialize();
        // API 25 and below apply the stored locale to the application now; newer levels do nothing
        // in this branch.
        if (Build.VERSION.SDK_INT > 25) {
            Locale locale = LocaleHelper.defaultLocale;
        } else {
            LocaleHelper.applyLocale(this);
        }
        DelayedTaskUtils.executeSerial((JobRunner) TaskConstants.defaults.task);
        // compareAndSet lets only the first caller that flips the shared flag register the
        // receivers and observers, so they are set up at most once while it stays true.
        if (((AtomicBoolean) AppGlobals.defaultInstance.registered).compareAndSet(false, true)) {
            MainReceiver dispatcher = new MainReceiver();
            IntentFilter intent = new IntentFilter();
            intent.addAction("android.intent.action.PACKAGE_ADDED");
            intent.addAction("android.intent.action.PACKAGE_REPLACED");
            intent.addAction("android.intent.action.PACKAGE_REMOVED");
            intent.addDataScheme("package");
            intent.addAction("android.intent.action.MEDIA_MOUNTED");
            intent.addAction("android.intent.action.MEDIA_UNMOUNTED");
            intent.addDataScheme("file");
            // Network broadcasts carry no data, so a filter with data schemes would never match
            // them; they get a filter of their own.
            IntentFilter network = new IntentFilter();
            network.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            network.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            network.addAction("android.net.wifi.STATE_CHANGE");
            // API 33 and later go through AndroidCompat.registerMainReceiver; older versions call
            // registerReceiver directly with the same two filters.
            if (Build.VERSION.SDK_INT >= 33) {
                AndroidCompat.registerMainReceiver(AppContext.instance, dispatcher, intent);
                AndroidCompat.registerMainReceiver(AppContext.instance, dispatcher, network);
            } else {
                AppContext.instance.registerReceiver(dispatcher, intent);
                AppContext.instance.registerReceiver(dispatcher, network);
            }
            // Each observer watches its external MediaStore collection including descendants
            // (true) and is tagged with the matching ContentType.
            AppContext.instance.getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, new MediaObserver(ContentType.MUSIC));
            AppContext.instance.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, new MediaObserver(ContentType.PHOTO));
            AppContext.instance.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, new MediaObserver(ContentType.VIDEO));
        }
        // The JobRunner is posted on every main-process start, whether or not the receivers were
        // registered just now.
        DelayedTaskUtils.postTaskNow(new JobRunner(5, this));
    }

    @Override
    public final void onTrimMemory(int p1) {
        try {
            // Errors from Glide are swallowed so the superclass callback still runs.
            com.bumptech.glide.Glide.get(this).trimMemory(p1);
        } catch (Exception e) {
        }
        super.onTrimMemory(p1);
    }

    @Override
    public final void onLowMemory() {
        try {
            com.bumptech.glide.Glide.get(this).clearMemory();
        } catch (Exception e) {
        }
        super.onLowMemory();
    }

    @Override
    public final void startActivity(Intent p1) {
        try {
            // The flag is added to the caller's own Intent object. Any exception from starting,
            // including a missing activity, is swallowed, so the call can fail silently.
            p1.addFlags(268435456);
            super.startActivity(p1);
        } catch (Exception e) {
        }
    }

    @Override
    public final void startActivity(Intent p1, Bundle p2) {
        try {
            // Same as the single-argument form, with the options Bundle passed through.
            p1.addFlags(268435456);
            super.startActivity(p1, p2);
        } catch (Exception e) {
        }
    }
}
