/*
 * Invite entry screen showing a QR image and a choice of hotspot, bluetooth or "more" sharing.
 * start() launches it with the caller's portal string as the "portal" extra. Each option gets a
 * ClickHandler2 on this activity, told apart by index 0, 1 or 2. The "more" row is shown and
 * clickable only when AppConfig.queryShareApps returns at least one entry; otherwise it is removed
 * from layout.
 */
package com.gallavik.xdrop.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.gallavik.xdrop.AppConfig;
import com.gallavik.xdrop.AppUtils;
import com.gallavik.xdrop.BaseTitleActivity;
import com.gallavik.xdrop.ClickHandler2;
import com.gallavik.xdrop.R;

public class InviteMainActivity extends BaseTitleActivity {
    public static void start(Context context, String portal) {
        Intent intent = new Intent(context, InviteMainActivity.class);
        intent.putExtra("portal", portal);
        context.startActivity(intent);
    }

    public final ClickHandler2 hotspotClick = new ClickHandler2(this, 0);
    public final ClickHandler2 bluetoothClick = new ClickHandler2(this, 1);
    public final ClickHandler2 moreClick = new ClickHandler2(this, 2);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.invite_main);
        setTitleText(R.string.invite_title);
        AppUtils.setImageResourceSafe((ImageView)findViewById(R.id.qrcode), R.drawable.invite_qr_code_gp);

        findViewById(R.id.hotspot).setOnClickListener(hotspotClick);
        findViewById(R.id.bluetooth).setOnClickListener(bluetoothClick);
        View moreView = findViewById(R.id.more);
        // Passing null as the second argument queries without a filter value; an empty result
        // hides the row.
        if (AppConfig.queryShareApps(this, null).size() > 0) {
            moreView.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(moreClick);
        } else {
            moreView.setVisibility(View.GONE);
        }

    }

    @Override
    public final void onReturnClick() {
        // Return closes the screen directly, with no confirmation.
        finish();
    }

}
