/*
 * Checks that R.id.app_version keeps its fixed value and that inflating about_main yields a
 * TextView under that id.
 */
package com.gallavik.xdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {
    @Test
    public void layoutInflatesWithPinnedIds() {
        Context context = RuntimeEnvironment.getApplication();
        // the id the first commit's R gives app_version
        assertEquals(0x7f060035, R.id.app_version);
        // The layout is inflated with no parent, so the check covers the layout file on its own.
        View root = LayoutInflater.from(context).inflate(R.layout.about_main, null);
        assertTrue(root.findViewById(R.id.app_version) instanceof TextView);
    }
}
