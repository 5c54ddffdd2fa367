/*
 * Handles clicks in the star rating dialog in two modes. Mode 0 dismisses the dialog and, when a
 * callback exists, does one of two things. On a positive rating it opens the store listing for the
 * activity's package and raises the CLICK_RATE_CARD_COUNT preference. Otherwise it builds a
 * feedback email with device details and sends it through AppUtils.sendEmail. Any other mode
 * dismisses the dialog and calls notifyCancel.
 */
package com.gallavik.xdrop;

import android.content.res.Resources;
import android.os.Build;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.widget.dialog.StarDialogFragment;

import java.util.Locale;

public final class StarDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final StarDialogFragment dialog;
    public StarDialogClickListener(StarDialogFragment fragment, int mode) {
        this.mode = mode;

        this.dialog = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                StarDialogFragment p = this.dialog;
                p.dismissDialog();
                boolean e = p.positiveRating;
                TaskCallback callback = p.callback;
                if (callback != null) {
                    int ver = 0;
                    // callback.next must be a FragmentActivity, and on the positive path
                    // callback.target must be a String, or the casts throw ClassCastException.
                    FragmentActivity act = (FragmentActivity) callback.next;
                    if (e) {
                        StoreLauncher.openInMarket(act, act.getPackageName(), "ShareMi", (String) callback.target, true);
                        Preferences preferences = new Preferences(AppContext.context);
                        // Reads the stored count, defaulting to 0, and writes it back one higher,
                        // so a stored 4 becomes 5. putInt takes the value first and the key
                        // second.
                        int count = preferences.getInt("CLICK_RATE_CARD_COUNT", 0);
                        preferences.putInt(++count, "CLICK_RATE_CARD_COUNT");
                        break;
                    } else {
                        String title = act.getResources().getString(R.string.common_feedback_five_star_title);
                        // The body opens with the attachment hint and divider message. A block of
                        // App, App Version, Brand, Model, Region, Language, OS Type and OS Version
                        // lines follows, closed by a dashed rule.
                        StringBuilder body = new StringBuilder()
                                .append(act.getString(R.string.common_send_email_attachment_hint)).append("\n\n")
                                .append(act.getString(R.string.common_send_email_divider_message))
                                .append("\n----------------------------------\n");
                        MenuHelper.prepare(act);
                        Resources res = act.getResources();
                        SizeFormatter.measure(act);
                        try {
                            // If the package lookup throws, the exception is swallowed, ver stays
                            // 0 and the email is still sent.
                            ver = act.getPackageManager().getPackageInfo(act.getPackageName(), 16384).versionCode;
                        } catch (Exception ignored) {
                        }
                        int sdk = Build.VERSION.SDK_INT;
                        AndroidUtils.getAndroidVersionName(sdk);
                        int width = res.getDisplayMetrics().widthPixels;
                        int height = res.getDisplayMetrics().heightPixels;
                        String model = Build.MODEL;
                        SizeFormatter.getModelName();
                        // Region and Language come from the current configuration locale. For
                        // example, a US English locale gives US and en.
                        String language = res.getConfiguration().locale.getLanguage();
                        String country = res.getConfiguration().locale.getCountry();
                        String manufacturer = Build.MANUFACTURER;
                        int dpi = res.getDisplayMetrics().densityDpi;
                        String str2 = StringUtils.prefixInt(ver, "App Version: ");
                        String str3 = StringUtils.join("Brand: ", manufacturer);
                        String str4 = StringUtils.join("Model: ", model);
                        String str5 = StringUtils.join("Region: ", country);
                        String str6 = StringUtils.join("Language: ", language);
                        String str7 = StringUtils.prefixInt(sdk, "OS Version: ");
                        Locale def = Locale.US;
                        AppUtils.sendEmail(act, title,
                                body.append("App: ShareMi\n" + str2 + "\n" + str3 + "\n" + str4 + "\n" + str5 + "\n"
                                        + str6 + "\nOS Type: android\n" + str7)
                                        .append("\n------------------------------------\n\n").toString(),
                                "feedback@mail.example");
                        break;
                    }
                }
                break;
            }
            default: {
                StarDialogFragment r = this.dialog;
                r.dismissDialog();
                // Dismissal happens first, then notifyCancel reports the cancel.
                r.notifyCancel();
                break;
            }
        }

    }
}
