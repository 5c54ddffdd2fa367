/*
 * Builds one permission checklist row in code and fills it from a PermissionState. newRow makes a
 * full-width TextView with equal padding, and setTag writes the event's label, a dash and a status
 * word, using labelOf to turn the event into a string resource. A tag that is not a
 * PermissionState empties the text, so a reused row never shows a stale line.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One row of the permission checklist: what must change (the PermissionState's event) and where
 * it stands (its code). sending tells whether the list prepares a send or a receive.
 */
public final class PermissionItemHolder extends BaseViewHolder {
    public final boolean sending;
    public final TextView textView;

    public PermissionItemHolder(ViewGroup parent, boolean sending) {
        // The TextView is made here because the super call must come before the fields are set;
        // the cast of itemView below relies on it being this same view.
        super(newRow(parent.getContext()));
        this.sending = sending;
        this.textView = (TextView) itemView;
    }

    private static TextView newRow(Context context) {
        TextView view = new TextView(context);
        // 12 dp converted to pixels for this screen, e.g. 24 px on each side at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    public static int labelOf(ProcessEvent event) {
        switch (event) {
            case VPN:
                return R.string.permission_event_vpn;
            case LOCATION_APP:
                return R.string.permission_event_location_app;
            case LOCATION_SYSTEM:
                return R.string.permission_event_location_system;
            case NEARBY_DEVICES:
                return R.string.permission_event_nearby_devices;
            case OPEN_WIFI:
                return R.string.permission_event_open_wifi;
            case CLOSE_WIFI:
                return R.string.permission_event_close_wifi;
            case CLOSE_HOTSPOT:
                return R.string.permission_event_close_hotspot;
            case OPEN_BT:
                return R.string.permission_event_open_bt;
            case WRITE_SETTINGS:
                return R.string.permission_event_write_settings;
            // Every event not listed above gets the overlay label.
            default:
                return R.string.permission_event_overlay;
        }
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        if (!(tag instanceof PermissionState)) {
            textView.setText(null);
            return;
        }
        PermissionState state = (PermissionState) tag;
        Resources res = textView.getResources();
        // A state with no event keeps only its status after the dash.
        String label = state.event == null ? "" : res.getString(labelOf(state.event));
        int statusRes;
        switch (state.code) {
            case 3:
                statusRes = R.string.permission_state_waiting;
                break;
            case 4:
                statusRes = R.string.permission_state_switching;
                break;
            case 5:
                statusRes = R.string.permission_state_done;
                break;
            // Codes 1, 2 and any unknown value all read as needed, matching
            // PermissionState.needsAction for 1 and 2.
            default:
                statusRes = R.string.permission_state_needed;
                break;
        }
        textView.setText(label + " — " + res.getString(statusRes));
    }
}
