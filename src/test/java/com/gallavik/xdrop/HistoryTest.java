/*
 * Robolectric tests for the history screens: the device list, the per-type files tab, the file
 * manager's delete and forward actions, one device's session history and clearing it, and the
 * empty states. Each test first drops the shared store and empties the receive folders, then seeds
 * data through helpers. meet inserts a user row, received writes a session and a completed photo
 * item through the store, and put writes a four-byte file into a type's folder. Activities are
 * opened through open, which runs setup and then waits, and confirm taps OK on a dialog found by
 * its tag.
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
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.history.HistoryMainActivity;
import com.gallavik.xdrop.history.HistoryManagerActivity;
import com.gallavik.xdrop.history.session.HistoryTransActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /** The store is a process-wide singleton: each test starts on its own (empty) database. */
    @org.junit.Before
    public void freshStore() {
        // The context is set from this test's application and the cached instance is dropped, so
        // the previous test's store is not reused.
        CacheHolder.context = RuntimeEnvironment.getApplication();
        CacheHolder.instance = null;
        // the receive folders outlive a test: start with them empty
        for (ContentType type : new ContentType[]{ContentType.PHOTO, ContentType.MUSIC, ContentType.APP, ContentType.VIDEO, ContentType.FILE}) {
            // A null name gives the type's folder itself. listFiles returns null when that folder
            // does not exist, hence the check. Only entries directly in the folder are deleted,
            // and a failed delete is ignored.
            File[] left = CacheHelper.getTypeDirectory(type, null).getFile().listFiles();
            if (left != null) for (File f : left) f.delete();
        }
    }

    /**
     * Inserts a row into the "user" table built from a PeerInfo2 with this user id, name and
     * device id. The second argument to buildUserValues is passed as "abcd".
     */
    static void meet(String userId, String name, String deviceId) {
        PeerInfo2 peer = new PeerInfo2(userId);
        peer.name = name;
        peer.deviceId = deviceId;
        CacheHolder.getInstance().getWritableDatabase().insert("user", null, CacheHolder.buildUserValues(peer, "abcd"));
    }

    /** A received photo of a session with deviceId, written through the store as the transfer does. */
    static void received(String sessionId, String deviceId, String recordId, String name) {
        // onSession is called before onItems, so the item is written under a session the store
        // already has. The recordId doubles as the item id, and the size is fixed at 1234.
        CacheHolder store = CacheHolder.getInstance();
        store.onSession(new SessionInfo("receive", sessionId, deviceId, "Alice"));
        ContentItem item = new ContentItem();
        item.recordId = recordId;
        item.id = recordId;
        item.sessionId = sessionId;
        item.deviceId = deviceId;
        item.targetId = deviceId;
        item.direction = TransferDirection.RECEIVE;
        item.state = ItemState.COMPLETED;
        item.type = ContentType.PHOTO;
        item.name = name;
        item.fileName = name;
        item.size = 1234;
        List<ContentItem> items = new ArrayList<>();
        items.add(item);
        store.onItems(items);
    }

    static File put(ContentType type, String name) throws Exception {
        // Unlike the cleanup in freshStore, the file name is passed here. mkdirs does nothing if
        // the folder already exists.
        File dir = CacheHelper.getTypeDirectory(type, name).getFile();
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        return f;
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
        // setup takes the activity through create, start and resume. The settle afterwards lets
        // posted work run before the activity is returned.
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        AppStartTest.settle(1500);
        return a;
    }

    static HistoryMainActivity history(String page) throws Exception {
        AppStartTest.grantAllFilesAccess();
        // enter_page names the tab the history opens on, for example "page_files" or
        // "page_device".
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HistoryMainActivity.class)
                .putExtra("PortalType", "test").putExtra("enter_page", page);
        return open(HistoryMainActivity.class, i);
    }

    static void confirm(FragmentActivity activity, String tag) throws Exception {
        AppStartTest.settle(300);
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, f);
        // A dialog fragment that shows its content in a Dialog may have no fragment view, so the
        // dialog window's decor view is searched for the OK button instead.
        View root = f.getView() != null ? f.getView() : f.getDialog().getWindow().getDecorView();
        root.findViewById(R.id.quit_ok).performClick();
        AppStartTest.settle(1500);
    }

    /** The home badge opens the history; the device met is listed and its row opens its own sessions. */
    @Test
    public void homeBadgeOpensHistoryListingDevices() throws Exception {
        new Preferences(RuntimeEnvironment.getApplication()).putBoolean("KEY_SHOW_AGREEMENT", true);
        new Preferences(RuntimeEnvironment.getApplication()).putBoolean("HAVE_SET_NICKNAME", true);
        Activity home = AppStartTest.launch();
        // The user row is keyed by user-1, and the received session below names the same id as its
        // device, which is what lets the device page list it.
        meet("user-1", "Alice", "dev-1");
        // a transfer names the other phone by its user id (the portal of its messages)
        received("s1", "user-1", "r1", "a.jpg");
        home.findViewById(R.id.history_entry).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(HistoryMainActivity.class.getName(), started.getComponent().getClassName());
        HistoryMainActivity history = open(HistoryMainActivity.class, started);
        // Opened from the home badge, the history starts on tab index 2. The test then switches to
        // tab 0, the device page.
        assertEquals(2, history.viewPager.getCurrentItem());
        history.viewPager.setCurrentItem(0);
        AppStartTest.settle(1500);
        DevicePage page = (DevicePage) history.pageMap.get("page_device");
        // One row is expected, for the single user met, and the empty view is hidden.
        assertEquals(1, page.mAdapter.getCount());
        assertEquals(View.GONE, page.mEmptyView.getVisibility());
        page.mAdapter.getView(0, null, page.listView).performClick();
        Intent device = shadowOf(history).getNextStartedActivity();
        assertEquals(HistoryTransActivity.class.getName(), device.getComponent().getClassName());
        HistoryTransActivity t = open(HistoryTransActivity.class, device);
        // The device's screen shows one group, the session s1 written by received.
        assertEquals(1, t.transFragment.adapter.getGroupCount());
    }

    /** The files tab counts the received files of each type; a type's row opens its manager. */
    @Test
    public void filesTabCountsFilesPerType() throws Exception {
        put(ContentType.PHOTO, "a.jpg");
        put(ContentType.PHOTO, "b.jpg");
        put(ContentType.MUSIC, "c.mp3");
        HistoryMainActivity history = history("page_files");
        HistoryFilesPage page = (HistoryFilesPage) history.pageMap.get("page_files");
        // Each count starts at -1, so a type missing from fileTypes fails its assert instead of
        // reading as zero.
        int photos = -1, music = -1, apps = -1;
        for (HistoryFileEntry e : page.fileTypes) {
            if (e.type == ContentType.PHOTO) photos = e.count;
            if (e.type == ContentType.MUSIC) music = e.count;
            if (e.type == ContentType.APP) apps = e.count;
        }
        assertEquals(2, photos);
        assertEquals(1, music);
        // APP has no files written, so its row must still be present with a count of 0.
        assertEquals(0, apps);
        // row 1 (after the header) is the photos row
        android.widget.ListView list = history.findViewById(R.id.list_view) != null
                ? (android.widget.ListView) page.view.findViewById(R.id.list_view) : null;
        // list may be null when the activity has no list_view; the adapter is then given a null
        // parent.
        page.mAdapter.getView(1, null, list).performClick();
        Intent manager = shadowOf(history).getNextStartedActivity();
        assertEquals(HistoryManagerActivity.class.getName(), manager.getComponent().getClassName());
        // The manager intent carries the type's key string under "type", the same extra that
        // manager() sets when it opens the screen directly.
        assertEquals(ContentType.PHOTO.key, manager.getStringExtra("type"));
    }

    static HistoryManagerActivity manager(ContentType type) throws Exception {
        AppStartTest.grantAllFilesAccess();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HistoryManagerActivity.class)
                .putExtra("type", type.key).putExtra("title", R.string.common_content_photo);
        return open(HistoryManagerActivity.class, i);
    }

    /** Deleting two selected received files (after confirming) removes them from the list and the disk. */
    @Test
    public void managerDeletesTwoSelectedFiles() throws Exception {
        File a = put(ContentType.PHOTO, "a.jpg");
        File b = put(ContentType.PHOTO, "b.jpg");
        File c = put(ContentType.PHOTO, "c.jpg");
        HistoryManagerActivity m = manager(ContentType.PHOTO);
        // All three files put above are listed as selectable.
        List all = m.browseView.getAllSelectable();
        assertEquals(3, all.size());
        // The right button switches the screen into edit mode, which the next line checks.
        m.rightButton.performClick();
        assertTrue(m.editMode);
        int picked = 0;
        for (Object o : all) {
            String p = ((FileItem) o).path;
            // c.jpg is left unselected, so the test can show that an unpicked file survives the
            // delete.
            if (!p.endsWith("c.jpg")) {
                SelectionManager.markSelected((ContentItem2) o, true);
                picked++;
            }
        }
        assertEquals(2, picked);
        // Selection is set through SelectionManager rather than by tapping rows, and then
        // updateSelectionState is called before the delete button is pressed.
        m.updateSelectionState();
        m.deleteButton.performClick();
        confirm(m, "delete_files");
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertTrue(c.exists());
        // After the delete the list is reloaded, and only c.jpg remains selectable.
        assertEquals(1, m.browseView.getAllSelectable().size());
    }

    /** Forwarding one selected received file starts a send with it and hides the spinner. */
    @Test
    public void managerForwardsOneFile() throws Exception {
        put(ContentType.PHOTO, "a.jpg");
        HistoryManagerActivity m = manager(ContentType.PHOTO);
        m.rightButton.performClick();
        Object item = m.browseView.getAllSelectable().get(0);
        SelectionManager.markSelected((ContentItem2) item, true);
        m.updateSelectionState();
        m.sendButton.performClick();
        AppStartTest.settle(1500);
        Intent send = shadowOf(m).getNextStartedActivity();
        // The started activity is looked up on the manager first and then on the application, so
        // the test passes whichever context started it.
        if (send == null) send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(send);
        assertEquals(com.gallavik.xdrop.trans.TransActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("recv_file_forward", send.getStringExtra("portal"));
        String sent = send.getStringExtra("SelectedItems");
        assertNotNull(sent);
        // The string itself is the failure message. The check only needs the serialized selection
        // to contain a count field of 1.
        assertTrue(sent, sent.contains("\"count\":1"));
        // the spinner shown while the items were gathered is gone once the send starts
        android.app.Dialog spinner = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof android.app.ProgressDialog);
        assertFalse("the forward spinner is left showing", spinner.isShowing());
    }

    /** A device's history lists its sessions; clearing it (after confirming) empties it. */
    @Test
    public void deviceHistoryListsSessionsAndClears() throws Exception {
        meet("user-1", "Alice", "dev-1");
        received("s1", "dev-1", "r1", "a.jpg");
        // Session s2 belongs to dev-2, so clearing dev-1's history can be shown to leave another
        // device's items in place.
        received("s2", "dev-2", "r2", "b.jpg");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HistoryTransActivity.class)
                .putExtra("device_id", "dev-1").putExtra("device_name", "Alice");
        HistoryTransActivity t = open(HistoryTransActivity.class, i);
        AppStartTest.settle(1500);
        assertEquals(View.VISIBLE, t.transFragment.listView.getVisibility());
        assertTrue(t.transFragment.adapter.getGroupCount() > 0);
        // the session's photo shows under it
        assertEquals(1, t.transFragment.adapter.getChildrenCount(t.transFragment.adapter.items.list.indexOf(t.transFragment.adapter.items.findSection("dev-1", "s1"))));
        t.onRightTextClick();
        AppStartTest.settle(300);
        confirm(t, "clear_history");
        // Both lookups pass false as the third argument. s1 must now have no items, while s2 under
        // dev-2 keeps its one.
        assertEquals(0, CacheHolder.getInstance().loadTransferItems("s1", "dev-1", false).size());
        assertEquals(1, CacheHolder.getInstance().loadTransferItems("s2", "dev-2", false).size());
        assertEquals(View.VISIBLE, t.transFragment.emptyView.getVisibility());
    }

    /** With no history every tab shows its empty state. */
    @Test
    public void emptyHistoryShowsEmptyStates() throws Exception {
        HistoryMainActivity history = history("page_device");
        DevicePage devices = (DevicePage) history.pageMap.get("page_device");
        assertEquals(View.VISIBLE, devices.mEmptyView.getVisibility());
        // Tab index 2 is the sessions tab. Its fragment is then read as the first fragment in the
        // activity's fragment manager.
        history.viewPager.setCurrentItem(2);
        AppStartTest.settle(3000);
        com.gallavik.xdrop.history.session.HistoryTransFragment sessions =
                (com.gallavik.xdrop.history.session.HistoryTransFragment) history.getSupportFragmentManager().getFragments().get(0);
        assertEquals(View.VISIBLE, sessions.emptyView.getVisibility());
        // Tab index 1 is the files tab, where every type's count must be zero.
        history.viewPager.setCurrentItem(1);
        AppStartTest.settle(1500);
        HistoryFilesPage files = (HistoryFilesPage) history.pageMap.get("page_files");
        for (HistoryFileEntry e : files.fileTypes) {
            assertEquals(0, e.count);
        }
    }

    /** A manager opened without a type has nothing to list and closes at once. */
    @Test
    public void managerWithoutTypeFinishes() throws Exception {
        // Only create is run, with no type extra in the intent. The activity must already be
        // finishing when onCreate returns.
        HistoryManagerActivity m = Robolectric.buildActivity(HistoryManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HistoryManagerActivity.class)).create().get();
        assertTrue(m.isFinishing());
    }
}
