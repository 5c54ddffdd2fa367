/*
 * Drives the app under Robolectric the way a launcher would, then checks which screens each step
 * starts. launch resolves the single launcher activity, grants all-files access, and hands the
 * intent to follow. follow builds each activity in turn, taps the agreement's start button
 * whenever it is shown, and chases the next started intent until MainActivity appears or six hops
 * pass. settle pumps the main looper in 10 ms slices with real sleeps, so worker threads can post
 * back. Tests seed Preferences flags before launching, then read started activities off the
 * shadow's queue; write saves what home renders and its visible text.
 */
package com.gallavik.xdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as a launcher would: the manifest's launcher activity, then every activity it
 * starts, until the home screen; what the home screen shows is written under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** First run: the agreement's start button, the storage gate, home, then the profile screen (request 258). */
    @Test
    public void firstRunShowsAgreementThenHomeThenProfile() throws Exception {
        // With no flags stored, this takes the first-run path, where follow taps start_btn on the
        // agreement screen.
        Activity home = launch();
        assertTrue(home instanceof MainActivity);
        write(home, "home");
        // startedForResult pops queued starts until it finds request 258, so any earlier starts,
        // such as the storage gate's, are consumed here.
        org.robolectric.shadows.ShadowActivity.IntentForResult profile = startedForResult(home, 258);
        assertNotNull(profile);
        assertEquals(258, profile.requestCode);
        assertEquals(com.gallavik.xdrop.profile.ProfileSettingsActivity.class.getName(), profile.intent.getComponent().getClassName());
    }

    /** A later run goes straight to home: no agreement to tap and no profile screen. */
    @Test
    public void laterRunGoesStraightHome() throws Exception {
        new Preferences(RuntimeEnvironment.getApplication()).putBoolean("KEY_SHOW_AGREEMENT", true);
        new Preferences(RuntimeEnvironment.getApplication()).putBoolean("HAVE_SET_NICKNAME", true);
        Activity home = launch();
        assertTrue(String.valueOf(home), home instanceof MainActivity);
        // Null means the queue ran dry without any start carrying request code 258.
        assertEquals(null, startedForResult(home, 258));
    }

    /** Each drawer item and each home tile starts its screen (remove-ads shows its dialog instead). */
    @Test
    public void drawerItemsAndTilesStartTheirScreens() throws Exception {
        new Preferences(RuntimeEnvironment.getApplication()).putBoolean("KEY_SHOW_AGREEMENT", true);
        new Preferences(RuntimeEnvironment.getApplication()).putBoolean("HAVE_SET_NICKNAME", true);
        Activity home = launch();
        // The empty loop drains every start made during launch, so each nextStarted below sees
        // only what its click caused.
        while (shadowOf(home).getNextStartedActivity() != null) { }
        android.widget.ListView drawer = home.findViewById(R.id.navi_list);
        String[] screens = {"content.webtrans.WebTransWelcomeActivity", "invite.InviteMainActivity", "content.jio.JioShareActivity",
                "content.app.mgr.AppMainActivity", "settings.SettingsActivity", "AboutActivity"};
        for (int i = 0; i < screens.length; i++) {
            // getChildAt(i) needs the rows to be laid out already, which the settle(2000) in
            // follow allows time for.
            drawer.performItemClick(drawer.getChildAt(i), i, drawer.getItemIdAtPosition(i));
            // Lets the work posted by the click handler run before the started queue is read.
            settle(100);
            assertEquals("com.gallavik.xdrop." + screens[i], nextStarted(home));
        }
        String[] tiles = {"content.app.mgr.AppMainActivity", "history.HistoryMainActivity", "content.webtrans.WebTransWelcomeActivity"};
        // Parallel to tiles: ids[i] is the view whose click must start tiles[i].
        int[] ids = {R.id.feature_item1, R.id.feature_item2, R.id.feature_item3};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(ids[i]).performClick();
            settle(100);
            assertEquals("com.gallavik.xdrop." + tiles[i], nextStarted(home));
        }
    }

    /** The home key (the system's CLOSE_SYSTEM_DIALOGS, reason homekey) and 31 minutes away bring the splash back once. */
    @Test
    @org.robolectric.annotation.Config(instrumentedPackages = "com.gallavik.xdrop.HostActivity") // its clock is Robolectric's
    public void homeKeyAndThirtyMinutesAwayShowTheSplash() throws Exception {
        new Preferences(RuntimeEnvironment.getApplication()).putBoolean("KEY_SHOW_AGREEMENT", true);
        new Preferences(RuntimeEnvironment.getApplication()).putBoolean("HAVE_SET_NICKNAME", true);
        Activity home = launch();
        Robolectric.buildService(com.gallavik.xdrop.service.TranService.class).create();
        while (shadowOf(home).getNextStartedActivity() != null) { }
        android.app.Instrumentation instr = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // Pausing first mirrors leaving the app; the broadcast and the clock jump both happen
        // while home is paused.
        instr.callActivityOnPause(home);
        home.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        settle(100);
        // This advances Robolectric's clock, which the Config above makes HostActivity read; 31
        // minutes is just past the half hour the test name refers to.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(31));
        instr.callActivityOnResume(home);
        Intent splash = shadowOf(home).getNextStartedActivity();
        assertEquals("com.gallavik.xdrop.action.SHOW_SPLASH", splash == null ? null : splash.getAction());
        // The second away period has no home-key broadcast, so a second splash must not appear
        // even after another 31 minutes.
        instr.callActivityOnPause(home);
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(31));
        instr.callActivityOnResume(home);
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    /** Home with a saved SD-card tree it can't write shows the "auth" prompt; its OK button picks a tree (request 257). */
    @Test
    public void sdCardPromptOkPicksADocumentTree() throws Exception {
        new Preferences(RuntimeEnvironment.getApplication()).putBoolean("KEY_SHOW_AGREEMENT", true);
        new Preferences(RuntimeEnvironment.getApplication()).putBoolean("HAVE_SET_NICKNAME", true);
        // A saved tree URI that the app cannot write is what makes home show the auth dialog.
        new Preferences(RuntimeEnvironment.getApplication()).putString("storage_path_setting", "content://com.android.externalstorage.documents/tree/1234-5678%3A");
        Activity home = launch();
        com.gallavik.xdrop.widget.dialog.AuthDialogFragment auth = (com.gallavik.xdrop.widget.dialog.AuthDialogFragment)
                ((MainActivity) home).getSupportFragmentManager().findFragmentByTag("auth");
        assertNotNull(auth);
        auth.positiveButton.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = startedForResult(home, 257);
        assertNotNull(pick);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
    }

    /**
     * Returns null both when nothing started and when the intent has no component, so an implicit
     * start fails the comparisons exactly as no start would.
     */
    static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** Starts the manifest's launcher activity as the launcher does and follows it to the home screen. */
    static Activity launch() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one launcher activity is required; with several, choosing found.get(0) would be
        // arbitrary.
        assertEquals(1, found.size());
        // Granted before following, so the storage gate finds access already allowed and the chain
        // can go on to home.
        grantAllFilesAccess();
        // Setting the class name makes the intent explicit, which follow needs for Class.forName;
        // six hops bound the chain.
        return follow(launch.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name), 6);
    }

    /**
     * Each call consumes queue entries: with queued codes 257 then 258 and a request for 258, the
     * 257 entry is discarded and 258 is returned; when the queue empties, it returns null.
     */
    static org.robolectric.shadows.ShadowActivity.IntentForResult startedForResult(Activity activity, int requestCode) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started != null && started.requestCode != requestCode);
        return started;
    }

    /** Runs the activity the intent names and follows the activities it starts. */
    static Activity follow(Intent intent, int hops) throws Exception {
        Activity current = null;
        // Stops when the hops are spent or nothing more started, returning the last activity
        // built, which need not be MainActivity.
        for (int i = 0; i < hops && intent != null; i++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives the activity through create, start and resume, as a real launch would.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            current = controller.get();
            if (current instanceof MainActivity) {
                // Two seconds give home's startup work, including worker threads, time to finish
                // before tests inspect it.
                settle(2000);
                return current;
            }
            Intent next = null;
            // Up to 200 rounds of about 50 ms each, roughly ten seconds, waiting for the current
            // screen to start another.
            for (int t = 0; t < 200 && next == null; t++) {
                settle(50);
                // the first run's agreement: the user taps start
                View start = current.findViewById(R.id.start_btn);
                // isShown checks this view and all its ancestors; the click repeats every round
                // until something starts.
                if (start != null && start.isShown()) {
                    start.performClick();
                }
                next = shadowOf(current).getNextStartedActivity();
            }
            if (next != null && next.getComponent() == null) {
                // The implicit intent is resolved to its first matching activity; r.get(0) throws
                // if nothing matches.
                List<ResolveInfo> r = current.getPackageManager().queryIntentActivities(next, 0);
                next.setClassName(current, r.get(0).activityInfo.name);
            }
            intent = next;
        }
        return current;
    }

    /** Lets the main looper and the app's worker threads run for about the given time. */
    static void settle(long millis) throws InterruptedException {
        // Wall-clock time is used rather than Robolectric's clock, because the app's worker
        // threads run in real time.
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        // A last idle runs anything posted during the final sleep.
        ShadowLooper.idleMainLooper();
    }

    /** The phone has shared storage, and the user grants all-files access in the system settings the app opens. */
    static void grantAllFilesAccess() {
        // Registers an external directory so the app finds shared storage present.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("storage");
        android.app.AppOpsManager ops = RuntimeEnvironment.getApplication().getSystemService(android.app.AppOpsManager.class);
        // Allowing this app op for our uid and package is what an all-files-access check reads as
        // granted.
        ops.setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
    }

    static void write(Activity activity, String name) throws Exception {
        File dir = new File("target/start");
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        int w = 1080, h = 1920;
        // EXACTLY specs at 1080x1920 give the drawing a fixed phone-sized layout, whatever size
        // the window was given.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
            texts(root, out);
        }
    }

    private static void texts(View view, PrintWriter out) {
        // Skips INVISIBLE and GONE views together with their whole subtrees.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Non-empty text is written depth-first, with each parent before its children, so the file
        // follows the view tree's order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
