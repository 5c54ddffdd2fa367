/*
 * Runs one of several deferred jobs, chosen by the type given at construction, against a data
 * object whose class depends on that type. execute casts data to the class that type expects, so a
 * mismatched pair fails with a ClassCastException. Types 0 through 5 each return from inside the
 * switch. Any other type falls through to the P2pController call at the end.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.content.Intent;

import com.gallavik.xdrop.app.MainService;
import com.gallavik.xdrop.profile.ProfileSettingsActivity;

public final class JobRunner extends BaseTask2 {
    public final int type;
    public final Object data;

    public JobRunner(int type, Object data) {
        super();
        this.type = type;
        this.data = data;
    }

    @Override
    public final void execute() throws ContentException {
        Object data = this.data;
        int type = this.type;

        switch(type) {
            case 0:
                HotspotManager2 handler = (HotspotManager2)data;
                // Stop is issued only when the hotspot is in state 2; any other state leaves it
                // alone.
                if (handler.state != 2) {
                    return;
                }

                handler.stop();
                return;
            case 1:
                ContentType currentType = ContentState.type;
                ConfirmListener controller = (ConfirmListener)data;
                AppListAdapter category = ActionHandler.getInstance().getLocalCategory();

                boolean appSelected = false;
                boolean photoSelected = false;
                boolean musicSelected = false;
                boolean videoSelected = false;

                // At most one of these flags can be true, because each compares the same current
                // type. Only the branch for that type runs. It refreshes that type's views in the
                // category from ActionHandler and, except for photo, resets one view afterwards.
                appSelected = (currentType != ContentType.APP) ? false : true;
                photoSelected = (currentType != ContentType.PHOTO) ? false : true;
                musicSelected = (currentType != ContentType.MUSIC) ? false : true;
                videoSelected = (currentType != ContentType.VIDEO) ? false : true;

                if (appSelected) {
                    ConfirmListener.refreshCategory(category, ContentType.APP, "app/items");
                    ConfirmListener.refreshCategory(category, ContentType.APP, "app");
                    ConfirmListener.resetCategory(category, ContentType.APP, "app");
                }

                if (photoSelected) {
                    ConfirmListener.refreshCategory(category, ContentType.PHOTO, "items");
                    ConfirmListener.refreshCategory(category, ContentType.PHOTO, "date/albums");
                    ConfirmListener.refreshCategory(category, ContentType.PHOTO, "albums");
                }

                if (videoSelected) {
                    ConfirmListener.refreshCategory(category, ContentType.VIDEO, "albums");
                    ConfirmListener.refreshCategory(category, ContentType.VIDEO, "items");
                    ConfirmListener.resetCategory(category, ContentType.VIDEO, "albums");
                }

                if (musicSelected) {
                    ConfirmListener.refreshCategory(category, ContentType.MUSIC, "items");
                    ConfirmListener.refreshCategory(category, ContentType.MUSIC, "folders");
                    ConfirmListener.refreshCategory(category, ContentType.MUSIC, "albums");
                    ConfirmListener.refreshCategory(category, ContentType.MUSIC, "artists");
                    ConfirmListener.resetCategory(category, ContentType.MUSIC, "items");
                }
                return;
            case 2:
                ActionHandler handler2 = (ActionHandler)data;
                // The handler's target must be the MainActivity whose storage settings get reset.
                MainActivity ctrl2 = (MainActivity)handler2.target;
                MainActivity.resetStorageSettings(ctrl2);
                return;
            case 3:
                MainActivity activity = (MainActivity)data;
                Preferences user = new Preferences(AppContext.context);
                // The nickname flow runs once. When HAVE_SET_NICKNAME is unset, a generated name
                // is saved as USER_NAME, and the profile screen opens with first_enter set and
                // request code 258.
                boolean hasSetName = user.getBoolean("HAVE_SET_NICKNAME", false);

                if (!hasSetName) {
                    DeviceInfo.deviceName = DeviceInfo.generateName();
                    new Preferences(AppContext.context).putString("USER_NAME", DeviceInfo.deviceName);

                    Intent intent = new Intent((Context)activity, ProfileSettingsActivity.class);
                    intent.putExtra("first_enter", true);
                    activity.startActivityForResult(intent, 258);

                    // The flag is written right after the screen is launched, not when its result
                    // comes back, so the flow will not repeat even if the user leaves without
                    // picking a name.
                    new Preferences(AppContext.context).putBoolean("HAVE_SET_NICKNAME", true);
                }

                return;
            case 4:
                ContentHolder holder = (ContentHolder)data;
                Object target = holder.target;
                return;
            case 5:
                ShareApp controller2 = (ShareApp)data;
                // Glide.get builds the Glide singleton on first use, so the image library is set
                // up before job 3 starts the main service with the EnterMain tag.
                com.bumptech.glide.Glide.get(controller2.getApplicationContext());
                MainService.startJob(controller2, 3, "EnterMain");
                return;
        }

        // Reached for every type outside 0 to 5, which runs the controller's job with false.
        P2pController ctrl0 = (P2pController)data;
        ctrl0.executeJob(false);
    }
}
