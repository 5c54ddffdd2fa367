/*
 * Shows each Float speed as a centred white row. The row position is what
 * VideoSpeedItemClickListener passes on as the speed index.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/** Rows of the player's speed list ("1.25X" ...). */
public class VideoSpeedAdapter extends ListBaseAdapter<List<Float>> {

    public VideoSpeedAdapter(Context context, List<Float> speeds) {
        super(context, speeds);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : null;
        if (row == null) {
            row = new TextView(context);
            // Converts 12 dp to pixels by the display density, so a density of 3.0 gives 36 px.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.setGravity(Gravity.CENTER);
            row.setTextColor(Color.WHITE);
        }
        // Appending to a String uses the float's string form, so 1.25f shows "1.25X" and 1.0f
        // shows "1.0X".
        row.setText(getItem(position) + "X");
        return row;
    }
}
