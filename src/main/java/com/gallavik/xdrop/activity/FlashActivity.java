/*
 * Splash screen that works out which entry point opened the app, starts an init task on a worker
 * thread and then moves on to the main screen through delayed messages on its own handler. The
 * static helpers are how outside listener, task and callback classes call back into the activity.
 * The move to the main screen happens in checkPermissions once storage write access is held.
 * Otherwise it asks for the permissions and leaves the next step to the callback.
 */
package com.gallavik.xdrop.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.gallavik.xdrop.PermissionManager;
import com.gallavik.xdrop.BaseActivity;
import com.gallavik.xdrop.FlashInitTask;
import com.gallavik.xdrop.FlashButtonListener;
import com.gallavik.xdrop.FlashFirstLinkListener;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.ThreadUtils;
import com.gallavik.xdrop.FlashSecondLinkListener;
import com.gallavik.xdrop.FlashPermissionCallback;
import com.gallavik.xdrop.FlashHandler;

public class FlashActivity extends BaseActivity {
    public FlashHandler flashHandler;

    public boolean useDelay = true;
    public String portalFrom;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(2131361893);

        Intent intent = getIntent();
        if (intent != null) {
            // An explicit PortalFrom extra wins over the action. SHOW_FLASH leaves portalFrom null
            // but turns off the delay, and a null or empty action leaves both fields at their
            // defaults.
            if (intent.hasExtra("PortalFrom")) {
                portalFrom = intent.getStringExtra("PortalFrom");
            } else {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    if ("android.intent.action.MAIN".equalsIgnoreCase(action)) {
                        portalFrom = "fm_launcher";
                    } else if ("com.gallavik.xdrop.action.SHARE_SHORTCUT".equalsIgnoreCase(action)) {
                        portalFrom = "fm_shortcut";
                    } else if ("com.gallavik.xdrop.action.SHOW_FLASH".equalsIgnoreCase(action)) {
                        useDelay = false;
                    } else {
                        portalFrom = "unknown_portal";
                    }
                }
            }
        }

        // delayedJump and scheduleJump use flashHandler without a null check, so it is assigned
        // before the init task is started.
        flashHandler = new FlashHandler(this);
        ThreadUtils.execute(new FlashInitTask(this));
    }

    @Override
    public void onDestroy() {
        if (flashHandler != null) {
            // A null token removes every pending message and callback, so no queued jump fires
            // after the activity is gone.
            flashHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1000 re-runs the whole permission check whatever the result code, so returning
        // from that screen leads either to the main screen or to a new request.
        if (requestCode == 1000) {
            checkPermissions();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The request code is ignored, and every result goes to PermissionManager, which owns the
        // pending request.
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    @Override
    public boolean needsDefaultSetup() {
        return false;
    }

    public final void checkPermissions() {
        PermissionManager.getInstance().hasPermission(this, "android.permission.ACCESS_FINE_LOCATION");
        // When storage write access is held, the main screen is started at once. A jump message is
        // then queued for 300 + 1 = 301 ms later.
        if (PermissionManager.getInstance().hasPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE")) {
            launchMainActivity(this);
            scheduleJump(300L);
            return;
        }
        PermissionManager.getInstance().requestPermissions(this, PermissionManager.PERMISSIONS_READ_WRITE_EXTERNAL_STORAGE,
                new FlashPermissionCallback(this));
    }

    public static void checkPermissionsFrom(FlashActivity activity) {
        activity.checkPermissions();
    }

    public static void launchMainActivity(FlashActivity activity) {
        try {
            // The implicit intent is limited to this package and carries the custom MAIN action.
            // If starting it throws, the catch below falls back to an explicit intent for
            // MainActivity.
            Intent intent = new Intent();
            intent.setPackage(activity.getPackageName());
            intent.setAction("com.gallavik.xdrop.action.MAIN");
            // PortalFrom is forwarded only when non-empty, and MainActivity then records
            // "unknown_portal" instead.
            if (!TextUtils.isEmpty(activity.portalFrom)) {
                intent.putExtra("PortalFrom", activity.portalFrom);
            }
            activity.startActivity(intent);

        } catch (Exception e) {
            Intent intent = new Intent(activity, MainActivity.class);
            if (!TextUtils.isEmpty(activity.portalFrom)) {
                intent.putExtra("PortalFrom", activity.portalFrom);
            }
            activity.startActivity(intent);
        }
        // The transition is applied after whichever start succeeded.
        activity.overridePendingTransition(2130771997, 2130771998);
    }

    public static void delayedJump(FlashActivity activity, long delayTime) {
        // When useDelay is false (SHOW_FLASH launch), the requested delay is ignored and the jump
        // message is queued at 301 ms instead.
        if (!activity.useDelay) {
            activity.scheduleJump(300L);
        } else {
            // Removing first keeps at most one message of this code pending, so a repeated call
            // restarts the wait rather than adding a second one.
            activity.flashHandler.removeMessages(4096);
            activity.flashHandler.sendEmptyMessageDelayed(4096, delayTime);
        }
    }

    public final void scheduleJump(long delayTime) {
        flashHandler.removeMessages(4097);
        // One millisecond is added to every delay, so a request of 0 still posts at 1 ms.
        flashHandler.sendEmptyMessageDelayed(4097, delayTime + 1);
    }

    public static void scheduleJumpFrom(FlashActivity activity, long delayTime) {
        activity.scheduleJump(delayTime);
    }

    public static void showFlashViews(FlashActivity activity) {
        ((ViewStub) activity.findViewById(R.id.view_stub_id)).inflate();
        activity.findViewById(R.id.ll_guide).setVisibility(View.VISIBLE);

        Button btn = (Button) activity.findViewById(R.id.btn_start);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new FlashButtonListener(activity));
        TextView textView = (TextView) activity.findViewById(R.id.tv_privacy);
        // setFlags replaces all paint flags with the underline flag, which is why anti-aliasing is
        // turned back on afterwards.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);
        textView.setOnClickListener(new FlashFirstLinkListener(activity));
        textView = (TextView) activity.findViewById(R.id.tv_agreement);
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);
        textView.setOnClickListener(new FlashSecondLinkListener(activity));
    }
}
