/*
 * Opens the video player, the help list and the back settings screen from explicit intents under
 * Robolectric and checks what each one does. The two player tests share videoIntent. Only the
 * playing test writes the file and registers it with ShadowMediaPlayer, so the other test hands
 * the player a path with nothing behind it. The settings test builds the screen three times to
 * check that switch states carry over to a new instance.
 */
package com.gallavik.xdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ListView;

import com.gallavik.player.video.VideoPlayerActivity;
import com.gallavik.xdrop.help.HelpListActivity;
import com.gallavik.xdrop.settings.BackSettingsActivity;
import com.gallavik.xdrop.widget.SwitchButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/** The screens with no route, opened from an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    private static Intent videoIntent(File file) throws Exception {
        // The path serves as both id and filepath; filesize is 0 when the file does not exist, as
        // in the missing-file test.
        JSONObject json = new JSONObject().put("id", file.getAbsolutePath()).put("name", file.getName())
                .put("filepath", file.getAbsolutePath()).put("filesize", file.length());
        FileItem item = new FileItem(ContentType.VIDEO, json);
        // The item is not put in the intent itself: AppContext.putObject takes it, and the intent
        // carries the return value under "key_selected_item".
        return new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("key_selected_item", AppContext.putObject(item));
    }

    /** A video file on the device plays in the player, and the play button pauses it. */
    @Test
    public void videoPlayerPlaysAndPauses() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The 4096 zero bytes only make the file exist; how it plays comes from the media info
            // registered next.
            out.write(new byte[4096]);
        }
        // Registers the path as a 60000 ms data source with no preparation delay, so the shadow
        // player is ready at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, videoIntent(file)).setup().get();
        AppStartTest.settle(1000);
        assertFalse(player.isFinishing());
        assertTrue(player.playerView.isPlaying());
        // The same control toggles play and pause, so one click while playing should leave the
        // player paused.
        player.playerView.findViewById(R.id.layout_play_container).performClick();
        AppStartTest.settle(200);
        assertEquals(PlayerState.PAUSED, player.playerView.getState());
    }

    /** A missing file is not played here: the screen closes. */
    @Test
    public void videoPlayerClosesOnMissingFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.mp4");
        // No file is written and no media info is registered for this path.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, videoIntent(file)).setup().get();
        AppStartTest.settle(300);
        assertTrue(player.isFinishing());
    }

    /** The help list shows its twelve questions. */
    @Test
    public void helpListShowsItems() throws Exception {
        HelpListActivity help = Robolectric.buildActivity(HelpListActivity.class).setup().get();
        ListView list = help.findViewById(R.id.list);
        // Twelve is the adapter's full count, not only the rows on screen; row 0 is built directly
        // to check that its text holds the crash question.
        assertEquals(12, list.getAdapter().getCount());
        assertTrue(ProfileSettingsTest.texts(list.getAdapter().getView(0, null, list)).contains(help.getString(R.string.qa_crash_question)));
    }

    /** Back settings: a toggled switch is kept and shown on the next open. */
    @Test
    public void backSettingsSwitchesAreKept() throws Exception {
        BackSettingsActivity back = Robolectric.buildActivity(BackSettingsActivity.class).setup().get();
        SwitchButton dbg = back.findViewById(R.id.btn_switch_dbg_log);
        SwitchButton sd = back.findViewById(R.id.btn_switch_sd_logger);
        // The switch starts off, so an on state later can only come from the stored click.
        assertFalse(dbg.isChecked());
        dbg.performClick();
        sd.performClick();
        AppStartTest.settle(100);
        BackSettingsActivity again = Robolectric.buildActivity(BackSettingsActivity.class).setup().get();
        // On failure the message shows the first screen's switch state and everything in the
        // "Settings" preferences.
        assertTrue("first=" + dbg.isChecked() + " raw=" + RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0).getAll(),
                ((SwitchButton) again.findViewById(R.id.btn_switch_dbg_log)).isChecked());
        assertTrue(((SwitchButton) again.findViewById(R.id.btn_switch_sd_logger)).isChecked());
        ((SwitchButton) again.findViewById(R.id.btn_switch_dbg_log)).performClick();
        // A third instance proves that turning the switch off is stored too, not only turning it
        // on.
        BackSettingsActivity third = Robolectric.buildActivity(BackSettingsActivity.class).setup().get();
        assertFalse(((SwitchButton) third.findViewById(R.id.btn_switch_dbg_log)).isChecked());
    }
}
