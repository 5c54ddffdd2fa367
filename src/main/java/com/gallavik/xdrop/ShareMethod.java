/*
 * Describes one entry in a share menu: a title string, an icon, a click listener and whether that
 * channel can be used on this device. The type constructor picks all four per channel. For most
 * channels, availability is found by asking the PackageManager which apps accept a plain-text
 * ACTION_SEND and checking for the channel's package. The static helpers perform that lookup and
 * launch a text share aimed at one package.
 */
package com.gallavik.xdrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Iterator;

public final class ShareMethod {
    public final Context context ;
    public View.OnClickListener clickListener ;
    public AppQuery cache ;
    public final int iconRes ;
    public boolean installed ;
    public final int titleRes ;

    /**
     * Sets only title, icon and context; name is not stored, clickListener stays null and
     * installed stays false.
     */
    public ShareMethod(int titleRes, int iconRes, Context context, String name) {
        this.context = context;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }
    
    /**
     * Maps each package that handles a plain-text ACTION_SEND to its first matching activity
     * class; later activities from the same package and entries with a null name are skipped. The
     * PackageManager is queried again on every call, including once per channel built by the type
     * constructor.
     */
    public static HashMap findShareActivities(Context context) {
        HashMap shareActivities = new HashMap();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        Iterator it = packageManager.queryIntentActivities(intent, 0).iterator();
        while (it.hasNext()) {
            ActivityInfo activityInfo = ((ResolveInfo) it.next()).activityInfo;
            String packageName = activityInfo.packageName;
            String name = activityInfo.name;
            if (name != null && !shareActivities.containsKey(packageName)) {
                shareActivities.put(packageName, name);
            }
        }
        return shareActivities;
    }
    
    /**
     * Starts a plain-text share aimed at packageName with request code 1, so context must be an
     * Activity. Any exception, including a non-Activity context or no matching activity, is
     * swallowed and nothing is shared.
     */
    public static void shareText(Context context, String packageName, String text, boolean newTask) {
        String className = "";
        Intent intent = new Intent("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", text);
        intent.setType("text/plain");
        try {
            intent.setClassName(packageName, TextUtils.isEmpty("") ? (String) findShareActivities(context).get(packageName) : className);
            // newTask adds the new-task launch flag to the intent.
            if (newTask) {
                intent.addFlags(268435456);
            }
            ((Activity) context).startActivityForResult(intent, 1);
        } catch (Exception e) {
        }
    }
    
    /**
     * Types 1 to 8 pick fixed channels and any other value the email channel. Each case sets title
     * and icon resources, a listener tagged with a dispatch code, and installed. The listener is a
     * ClickDispatcher with codes 23 to 29, except types 7 and 8, which use SwitchClickListener 0
     * and 1.
     */
    public ShareMethod(Context context, int type) {
        switch (type) {
            case 1:
                this.titleRes = R.string.socialshare_method_facebook;
                this.iconRes = R.drawable.invite_icon_facebook;
                this.context = context;
                this.clickListener = new ClickDispatcher(24, this);

                // installed is true when the channel's package offers a plain-text share activity;
                // types 2, 3, 4, 5, 7 and 8 follow the same rule with their own package.
                this.installed = findShareActivities(context).containsKey("com.facebook.katana");
                return;
            case 2:
                this.titleRes = R.string.socialshare_method_fb_lite;
                this.iconRes = R.drawable.invite_icon_lite;
                this.context = context;
                this.clickListener = new ClickDispatcher(25, this);

                this.installed = findShareActivities(context).containsKey("com.facebook.lite");
                return;
            case 3:
                this.titleRes = R.string.socialshare_method_instagram;
                this.iconRes = R.drawable.invite_icon_instagram;
                this.context = context;
                this.clickListener = new ClickDispatcher(26, this);

                this.installed = findShareActivities(context).containsKey("com.instagram.android");
                return;
            case 4:
                this.titleRes = R.string.socialshare_method_messenger_lite;
                this.iconRes = R.drawable.invite_icon_mlite;
                this.context = context;
                this.clickListener = new ClickDispatcher(27, this);

                this.installed = findShareActivities(context).containsKey("com.facebook.mlite");
                return;
            case 5:
                this.titleRes = R.string.socialshare_method_messenger;
                this.iconRes = R.drawable.invite_icon_messenger;
                this.context = context;
                this.clickListener = new ClickDispatcher(28, this);

                this.installed = findShareActivities(context).containsKey("com.facebook.orca");
                return;
            case 6:
                this.titleRes = R.string.socialshare_method_mms;
                this.iconRes = R.drawable.invite_icon_mms;
                this.context = context;
                this.clickListener = new ClickDispatcher(29, this);

                // This channel needs no package; it is usable when DisplayUtils.isFirstVersion
                // returns true or the SIM reports SIM_STATE_READY.
                this.installed = DisplayUtils.isFirstVersion(context) || ((TelephonyManager) context.getApplicationContext().getSystemService("phone")).getSimState() == TelephonyManager.SIM_STATE_READY;
                return;
            case 7:
                this.titleRes = R.string.socialshare_method_twitter;
                this.iconRes = R.drawable.invite_icon_twitter;
                this.context = context;
                this.clickListener = new SwitchClickListener(0, this);

                this.installed = findShareActivities(context).containsKey("com.twitter.android");
                return;
            case 8:
                this.titleRes = R.string.socialshare_method_whatsapp;
                this.iconRes = R.drawable.invite_icon_whatsapp;
                this.context = context;
                this.clickListener = new SwitchClickListener(1, this);

                this.installed = findShareActivities(context).containsKey("com.whatsapp");
                return;
            default:
                this.titleRes = R.string.socialshare_method_email;
                this.iconRes = R.drawable.invite_icon_email;
                this.context = context;
                this.clickListener = new ClickDispatcher(23, this);

                // The email channel is usable when GroupFactory finds a mail activity.
                this.installed = GroupFactory.findMailActivity(context) != null;
        }
    }
}
