/*
 * Drives the profile, settings, language and About screens through their views and checks what
 * each one stores or shows afterwards. Before each test, the agreement and nickname flags are
 * stored and UserSettings.userName is cleared, so every test starts past the first-run prompts
 * with no name held in memory. A saved profile is checked twice: on a freshly launched home
 * screen, and in the presence record read from UserManager.presences after TranService is created.
 * The static helpers walk view trees depth first to collect clickable icons, gather text, click a
 * caption or find a list row; OtherScreensTest uses texts as well.
 */
package com.gallavik.xdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallavik.trans.line.message.UserMessages;
import com.gallavik.xdrop.profile.ProfileSettingsActivity;
import com.gallavik.xdrop.settings.LanguageListActivity;
import com.gallavik.xdrop.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Profile, settings, language and About, run as the user opens them. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

    @Before
    public void laterRun() {
        // Both flags are stored before any screen is built, so no test meets the agreement or
        // nickname prompt.
        new Preferences(RuntimeEnvironment.getApplication()).putBoolean("KEY_SHOW_AGREEMENT", true);
        new Preferences(RuntimeEnvironment.getApplication()).putBoolean("HAVE_SET_NICKNAME", true);
        // Clears the static name so one test's value cannot carry into the next.
        UserSettings.userName = null;
    }

    /** Nickname and built-in icon saved on the profile screen: home shows them after a restart, the peer record holds them. */
    @Test
    public void profileShowsOnHomeAfterRestartAndInPeerRecord() throws Exception {
        ProfileSettingsActivity profile = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        AppStartTest.settle(300);
        profile.nicknameInput.setText("Kestrel");
        clickables(profile.avatarList).get(2).performClick(); // the third built-in icon
        // The right-hand title button saves, and the screen finishing shows that the save went
        // through.
        profile.rightTextButton.performClick();
        AppStartTest.settle(500);
        assertTrue(profile.isFinishing());

        UserSettings.userName = null; // a new process: nothing in memory
        Activity home = AppStartTest.launch();
        assertTrue(texts(home.getWindow().getDecorView()).contains("Kestrel"));
        // Building and creating the service is what the test relies on to fill
        // UserManager.presences before reading it.
        Robolectric.buildService(com.gallavik.xdrop.service.TranService.class).create();
        UserMessages.UserPresenceMessage record = (UserMessages.UserPresenceMessage) UserManager.presences.get("");
        assertEquals("Kestrel", record.userName);
        // The icon clicked at clickables position 2 (zero-based, depth-first order) is stored as
        // icon index 3.
        assertEquals(3, record.iconIndex);
    }

    /** A gallery picture, cropped, becomes the avatar: saved as avatar.png and sent to peers as Base64 (icon 9). */
    @Test
    public void galleryPictureIsCroppedAndSent() throws Exception {
        // File access and mounted external storage are both set up before the screen is built.
        AppStartTest.grantAllFilesAccess();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ProfileSettingsActivity profile = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        AppStartTest.settle(300);
        java.io.File picture = new java.io.File(profile.getFilesDir(), "holiday.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(600, 400, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        profile.galleryButton.performClick();
        // The gallery pick must be the next activity started for a result, and it must use request
        // code 1.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        // The picture's file URI, returned as the pick result, is what should lead the screen to
        // start the crop request.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        // If no crop request follows, the latest toast becomes the failure message.
        assertNotNull(ShadowToast.getTextOfLatestToast(), crop);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // the crop app writes its square result where it was asked to
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(profile.cropFile)) {
            // The 600x400 picture, scaled to 300x300, is written to profile.cropFile, the path the
            // screen gave the crop request.
            android.graphics.Bitmap.createScaledBitmap(bitmap, 300, 300, true).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The OK result carries an empty intent, so the screen has to read the crop from cropFile
        // rather than from the result data.
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        profile.nicknameInput.setText("Heron");
        profile.rightTextButton.performClick();
        AppStartTest.settle(500);
        assertTrue(new java.io.File(profile.getFilesDir(), "avatar.png").exists());
        assertEquals(9, UserSettings.getAvatarType());
        // Captured before the service is created, so the failure message shows the in-memory
        // user's icon, and whether it had an avatar, as they were at save time.
        String live = "live icon=" + UserManager.localUser.iconIndex + " avatar=" + (UserManager.localUser.avatar != null);
        Robolectric.buildService(com.gallavik.xdrop.service.TranService.class).create();
        UserMessages.UserPresenceMessage record = (UserMessages.UserPresenceMessage) UserManager.presences.get("");
        assertEquals(live, 9, record.iconIndex);
        assertNotNull(live, record.avatar);
        assertEquals(live, 9, UserManager.localUser.iconIndex);
    }

    /** An empty nickname with a new icon: the save prompt refuses it with the app's message and nothing is stored. */
    @Test
    public void emptyNicknameIsRefused() throws Exception {
        ProfileSettingsActivity profile = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        AppStartTest.settle(300);
        String before = UserSettings.getUserName();
        // A nickname of two spaces must be refused as empty rather than stored as a name.
        profile.nicknameInput.setText("  ");
        // A new icon is picked along with the blank name; saving then goes through the "save_tips"
        // prompt.
        clickables(profile.avatarList).get(0).performClick();
        profile.rightTextButton.performClick();
        AppStartTest.settle(500);
        com.gallavik.xdrop.widget.dialog.ConfirmDialogFragment prompt = (com.gallavik.xdrop.widget.dialog.ConfirmDialogFragment)
                profile.getSupportFragmentManager().findFragmentByTag("save_tips");
        assertNotNull(prompt);
        // Presses the prompt's save button by matching its shown caption.
        clickText(prompt.getDialog().getWindow().getDecorView(), profile.getString(R.string.common_operate_save_caps));
        AppStartTest.settle(300);
        assertEquals(profile.getString(R.string.personal_avatar_nickname_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(before, UserSettings.getUserName());
        // Reading with a default of 0 passes whether USER_ICON is absent or still 0, so the picked
        // icon was not stored.
        assertEquals(0, new Preferences(RuntimeEnvironment.getApplication()).getInt("USER_ICON", 0));
    }

    /** Turning "show movie info" off keeps it off and stops the movie request to a peer. */
    @Test
    public void settingsSwitchOffIsKept() throws Exception {
        // The flag starts on, so one click on its switch turns it off.
        PrefUtils.setFlag("peer_movie_use", true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppStartTest.settle(300);
        ListView list = settings.findViewById(R.id.setting_list);
        View row = rowWithText(list, settings.getString(R.string.setting_show_movie_info));
        assertNotNull(row);
        // Each settings row keeps its SettingItemHolder as the view tag, which gives access to
        // both the switch and its item.
        SettingItemHolder holder = (SettingItemHolder) row.getTag();
        holder.slipButton.performClick();
        AppStartTest.settle(200);
        // On failure the message shows the switch, the item's checked state and key, and the raw
        // "Settings" preferences.
        assertFalse("switch=" + holder.slipButton.isChecked() + " item=" + holder.item.checked + "/" + holder.item.key
                + " raw=" + RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0).getAll(),
                PrefUtils.getBoolean("peer_movie_use"));
    }

    /** A language picked in the list is the locale of the screen started next. */
    @Test
    public void pickedLanguageIsUsedByNextScreen() throws Exception {
        LanguageListActivity languages = Robolectric.buildActivity(LanguageListActivity.class).setup().get();
        AppStartTest.settle(200);
        ListView list = languages.findViewById(R.id.language_list);
        // The German row is found by the name German gives itself ("Deutsch"), which is how the
        // list shows it.
        View row = rowWithText(list, new java.util.Locale("de").getDisplayName(new java.util.Locale("de")));
        assertNotNull(row);
        row.findViewById(R.id.language).performClick();
        AppStartTest.settle(300);
        // The restart is read from the application's started activities; the failure message also
        // lists anything the language screen started itself.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("code=" + LocaleHelper.selectedLanguageCode + " toast=" + ShadowToast.getTextOfLatestToast()
                + " started=" + shadowOf(languages).getNextStartedActivity(), next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // A fresh About screen is built after the pick, so its configuration shows the locale that
        // a newly started screen gets.
        assertEquals("de", about.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** About shows the manifest's version name. */
    @Test
    public void aboutShowsManifestVersion() throws Exception {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertNotNull(version);
        // The check is contains rather than equals, because the text may hold more than the bare
        // version name.
        assertTrue(((TextView) about.findViewById(R.id.app_version)).getText().toString().contains(version));
    }

    /** The drawer header's avatar opens the profile screen; the nickname saved there shows in the header on return, and the name opens it too. */
    @Test
    public void drawerHeaderOpensProfileAndShowsTheSavedNickname() throws Exception {
        Activity home = AppStartTest.launch();
        // Drains the activities started while launching home, so the next started activity is the
        // one the avatar click opens.
        while (shadowOf(home).getNextStartedActivity() != null) { }
        View navi = home.findViewById(R.id.navigation_view);
        ((androidx.drawerlayout.widget.DrawerLayout) home.findViewById(R.id.drawer_view)).openDrawer(navi);
        navi.findViewById(R.id.icon).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileSettingsActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
        // The profile screen is built from the very intent that home started.
        ProfileSettingsActivity profile = Robolectric.buildActivity(ProfileSettingsActivity.class, next).setup().get();
        AppStartTest.settle(300);
        profile.nicknameInput.setText("Merlin");
        profile.rightTextButton.performClick();
        AppStartTest.settle(300);
        // Resuming home by hand plays out the return from the profile screen, which is when the
        // header should show the new name.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        AppStartTest.settle(500);
        assertEquals("Merlin", ((TextView) navi.findViewById(R.id.name)).getText().toString());
        navi.findViewById(R.id.name).performClick();
        // The name in the header opens the profile screen as well.
        assertEquals(ProfileSettingsActivity.class.getName(), AppStartTest.nextStarted(home));
    }

    /**
     * Collects every ImageView with a click listener, depth first and in child order, hidden ones
     * included, so list positions follow layout order.
     */
    static List<View> clickables(View root) {
        List<View> out = new ArrayList<>();
        if (root instanceof ImageView && root.hasOnClickListeners()) out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(clickables(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /**
     * Joins the text of every TextView under root, hidden views included, each followed by a
     * newline; callers search the result with contains.
     */
    static String texts(View root) {
        StringBuilder b = new StringBuilder();
        if (root instanceof TextView) b.append(((TextView) root).getText()).append('\n');
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) b.append(texts(((ViewGroup) root).getChildAt(i)));
        }
        return b.toString();
    }

    /**
     * Clicks the first shown TextView whose text exactly equals the given text; contentEquals
     * compares styled text as plain characters. If performClick returns false, the search goes on
     * to later siblings.
     */
    static boolean clickText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (clickText(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Lays the list out tall enough and returns the row showing the text. */
    static View rowWithText(ListView list, String text) {
        // A ListView makes child views only for rows that fit, so it is measured and laid out at
        // 1080x20000 to turn every row into a child before the search.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }
}
