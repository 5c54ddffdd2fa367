/*
 * Opens the send picker on a device where fill(false) has installed only the Notes app and given
 * the media provider no rows. It checks that every media tab shows its no-local text, that the
 * archive category counts zero and that the basket button is empty. Being a class of its own, it
 * gets a process the picker has not already loaded content into.
 */
package com.gallavik.xdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The send screen on a device without media, in a process of its own (the picker keeps what it loaded). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendContentEmptyTest {
    /** A device without media: each media tab shows its empty state, and an empty file category lists nothing. */
    @Test
    public void withNothingOnTheDeviceEachCategoryShowsItsEmptyState() throws Exception {
        // With false, the Notes apk is installed, but no media files, no document and no provider
        // rows are created.
        SendContentTest.fill(false);
        Activity trans = SendContentTest.openSend();
        View page = trans.getWindow().getDecorView();
        assertEquals(trans.getString(R.string.common_content_no_local_video_info), SendContentTest.text(page.findViewById(R.id.video_info), R.id.info_text));
        assertEquals(trans.getString(R.string.common_content_no_local_music_info), SendContentTest.text(page.findViewById(R.id.music_info), R.id.info_text));
        assertEquals(trans.getString(R.string.common_content_no_local_photo_info), SendContentTest.text(page.findViewById(R.id.photo_info), R.id.info_text));
        // The category label carries its count, which is zero here.
        assertNotNull(SendContentTest.find(page, "Archives (0)"));
        assertEquals("Share content selected button: 0", SendContentTest.text(trans, R.id.btn_giftbox));
        // With nothing picked, the basket button reads 0 and stays disabled.
        assertTrue(!trans.findViewById(R.id.btn_giftbox).isEnabled());
    }
}
