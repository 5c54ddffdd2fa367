/*
 * Sends one analytics event about a timed operation through ErrorReporter.reportEvent. Type 0
 * reports an access-point connection as SH_ConnectAp, plus SH_ConnectAP_PwdSrc when the connected
 * device has a password; any other type reports SH_ListenChannel. Both branches round the elapsed
 * seconds since startTime, bucket them, classify the outcome, and send the fields in insertion
 * order. Exceptions thrown while reporting are swallowed.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public final class StatsReportTask extends BaseTask3 {

    public final Context context;
    public final boolean success;
    public final String errorMessage;
    public final long startTime;
    public final int type;

    public StatsReportTask(int type, long startTime, Context context, String errorMessage, boolean success) {
        super(4);
        this.type = type;
        this.startTime = startTime;
        this.success = success;
        this.errorMessage = errorMessage;
        this.context = context;
    }

    @Override
    public final void execute() {
        Context context = this.context;
        String errorMessage = this.errorMessage;
        boolean success = this.success;
        long startTime = this.startTime;
        switch (type) {
            default:
                try {
                    // Rounded half up: 4499 ms gives 4 and 4500 ms gives 5.
                    int total = (int) Math.round((System.currentTimeMillis() - startTime) / 1000.0);
                    String detail;
                    // Exact labels cover 0 to 4 seconds, then ranges: 12 gives ">=10s, <15s" and
                    // 75 gives ">=60s". A negative total lands in ">=5s, <10s".
                    if (total == 0) {
                        detail = "0s";
                    } else if (total == 1) {
                        detail = "1s";
                    } else if (total == 2) {
                        detail = "2s";
                    } else if (total == 3) {
                        detail = "3s";
                    } else if (total == 4) {
                        detail = "4s";
                    } else if (total < 10) {
                        detail = ">=5s, <10s";
                    } else if (total < 15) {
                        detail = ">=10s, <15s";
                    } else if (total < 20) {
                        detail = ">=15s, <20s";
                    } else if (total < 30) {
                        detail = ">=20s, <30s";
                    } else if (total < 40) {
                        detail = ">=30s, <40s";
                    } else if (total < 50) {
                        detail = ">=40s, <50s";
                    } else if (total < 60) {
                        detail = ">=50s, <60s";
                    } else {
                        detail = ">=60s";
                    }
                    Map<String, String> fields = new LinkedHashMap<>();
                    // errorMessage plays no part in this outcome: unsuccessful runs over 30
                    // seconds are failed and the rest canceled, so 31 is failed and 30 is
                    // canceled.
                    fields.put("result", success ? "success" : total > 30 ? "failed" : "canceled");
                    fields.put("duration", String.valueOf(total));
                    fields.put("duration_scope", detail);
                    fields.put("error_message", errorMessage);
                    ErrorReporter.reportEvent(context, "SH_ListenChannel", fields);
                } catch (Exception e) {
                }
                break;
            case 0:
                try {
                    DeviceInfo2 device = MenuHelper.connectDevice;
                    // With no connected device the SSID is empty and fails the DIRECT- test.
                    String ssid = device != null ? device.ssid : "";
                    int state = ActivityHolder.state;
                    // Needs DIRECT-, two letters or digits, then at least one non-space character:
                    // "DIRECT-ab-phone" matches and "DIRECT-ab" does not.
                    boolean isDirect = ssid.matches("^DIRECT-[a-zA-Z0-9]{2}\\S+");
                    boolean isLohs = ActivityHolder.isLocalOnlyHotspot(ssid);
                    int duration = (int) Math.round((System.currentTimeMillis() - startTime) / 1000.0);
                    String durationScope = SizeBuckets.bucketLabel(duration, new float[]{5, 10, 20, 30, 60});
                    String detailedScope = SizeBuckets.bucketLabel(duration,
                            new float[]{0, 1, 2, 3, 4, 10, 15, 20, 30, 40, 50, 60, 90, 120});
                    Map<String, String> fields = new LinkedHashMap<>();
                    String res;
                    // Success wins. A null or empty errorMessage then means canceled plus the
                    // coarse bucket; other text gives failed_ followed by that text.
                    if (success) {
                        res = "success";
                    } else if (TextUtils.isEmpty(errorMessage)) {
                        res = "canceled(" + durationScope + ")";
                    } else {
                        res = "failed_" + errorMessage;
                    }
                    fields.put("result", res);
                    fields.put("duration", String.valueOf(duration));
                    fields.put("duration_scope", detailedScope);
                    // The model is included only after more than 10 seconds; otherwise null is
                    // put.
                    fields.put("device_model", duration > 10 ? Build.MODEL : null);
                    // direct_result and lohs_result repeat the outcome only for an SSID of that
                    // kind, else null.
                    fields.put("direct_result", isDirect ? res : null);
                    fields.put("lohs_result", isLohs ? res : null);
                    fields.put("detail", ToastUtil.autoConnect && ToastUtil.autoConfirmed ? "auto" : null);
                    fields.put("method", TextUtils.isEmpty(MenuHelper.connectMethod) ? null : MenuHelper.connectMethod);
                    ErrorReporter.reportEvent(context, "SH_ConnectAp", fields);
                    DeviceInfo2 mAPEntry = MenuHelper.connectDevice;
                    // The password-source event is sent only for a connected device with a
                    // non-empty password.
                    if (mAPEntry != null && !TextUtils.isEmpty(mAPEntry.password)) {
                        Map<String, String> params1 = new LinkedHashMap<>();
                        params1.put("result", res);
                        params1.put("direct_result", isDirect ? res : null);
                        params1.put("lohs_result", isLohs ? res : null);
                        params1.put("duration_scope", detailedScope);
                        params1.put("src", MenuHelper.connectDevice.passwordSource);
                        ErrorReporter.reportEvent(context, "SH_ConnectAP_PwdSrc", params1);
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

}
