/*
 * Measures how long a start took, in whole seconds, and sorts it into buckets. It then sends an
 * "SH_StartAp" event through ErrorReporter with the result, the duration, the buckets, device
 * details and the failure reason. The map keeps insertion order, so the keys are sent in the order
 * they are put. Any exception thrown while building or sending the event is swallowed, so execute
 * never fails.
 */
package com.gallavik.xdrop;

import android.os.Build;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

public final class ApStartReportTask extends BaseTask3 {
    public final int resultCode;
    public final long startTime;
    public final String failedReason;

    public ApStartReportTask(long startTime, int resultCode, String failedReason) {
        super(4);
        this.startTime = startTime;
        this.resultCode = resultCode;
        this.failedReason = failedReason;
    }

    @Override
    public final void execute() {
        try {
            String scope;
            float[] thresholds = new float[]{5.0f, 10.0f, 20.0f, 30.0f, 60.0f};
            // Elapsed milliseconds are rounded to the nearest second: 20499 ms gives 20 and 20500
            // ms gives 21, which is then over the device-detail cutoff of 20.
            int duration = (int) Math.round(((double) (System.currentTimeMillis() - this.startTime)) / 1000.0d);
            int code = this.resultCode;
            // The coarse scope label is computed only for codes below 1, that is failed or
            // canceled; every other code gets an empty scope.
            if (code < 1) {
                scope = SizeBuckets.bucketLabel(duration, thresholds);
            } else {
                scope = "";
            }
            String durationScope = SizeBuckets.bucketLabel(duration, new float[]{0.0f, 1.0f, 2.0f, 3.0f, 4.0f, 10.0f, 15.0f, 20.0f, 30.0f, 40.0f, 50.0f, 60.0f, 90.0f, 120.0f});
            HashMap linkedHashMap = new LinkedHashMap();
            String result;
            Locale locale;
            // -1 reports failed, 0 canceled and 1 success; any other value reports unknown, and
            // its scope is empty because codes above 1 skip the bucket.
            if (code == -1) {
                locale = Locale.US;
                result = "failed(" + scope + ")";
            } else if (code == 0) {
                locale = Locale.US;
                result = "canceled(" + scope + ")";
            } else if (code != 1) {
                locale = Locale.US;
                result = "unknown(" + scope + ")";
            } else {
                result = "success";
            }
            linkedHashMap.put("result", result);
            linkedHashMap.put("duration", String.valueOf(duration));
            linkedHashMap.put("duration_scope", durationScope);
            String deviceModel = null;
            // device details are only reported for slow or failed starts
            String device = (duration > 20 || code == -1) ? AndroidUtils.getDeviceType(AppContext.context).type + "_" + Build.VERSION.SDK_INT : null;
            linkedHashMap.put("device", device);
            // Same condition as the device entry, so device and device_model are both filled or
            // both null.
            if (duration > 20 || code == -1) {
                deviceModel = Build.MODEL;
            }
            linkedHashMap.put("device_model", deviceModel);
            // Sends "true" on API level 26 and above, otherwise "false".
            linkedHashMap.put("LOHS", String.valueOf(Build.VERSION.SDK_INT >= 26));
            linkedHashMap.put("failed_reason", this.failedReason);
            ErrorReporter.reportEvent(AppContext.context, "SH_StartAp", linkedHashMap);
        } catch (Exception ignored) {
        }
    }
}
