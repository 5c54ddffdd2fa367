/*
 * Reports one connection attempt to ErrorReporter under the event "SH_ConnectChannel".
 * reportDuration turns the time since startTime into whole seconds and picks a duration bucket
 * from them. It then sends the result, duration, bucket, error message and port as ordered string
 * parameters. Any exception while building or sending the report is swallowed.
 */
package com.gallavik.xdrop;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;

public final class ConnectChannelReport extends BaseTask3 {
    public final Context context;
    public final String errorMessage;
    public final int port;
    public final long startTime;
    public final boolean success;

    public ConnectChannelReport(int port, long startTime, Context context, String errorMessage, boolean success) {
        super(4);
        this.startTime = startTime;
        this.success = success;
        this.errorMessage = errorMessage;
        this.port = port;
        this.context = context;
    }

    @Override
    public final void reportDuration() {
        long diff = System.currentTimeMillis() - this.startTime;
        try {
            // Rounds half up to whole seconds: 1499 ms gives 1 and 1500 ms gives 2.
            int seconds = (int) Math.round(diff / 1000.0d);
            String scope;
            if (seconds == 0) {
                scope = "0s";
            } else if (seconds == 1) {
                scope = "1s";
            } else if (seconds == 2) {
                scope = "2s";
            } else if (seconds == 3) {
                scope = "3s";
            } else if (seconds == 4) {
                scope = "4s";
            } else if (seconds < 10) {
                scope = ">=5s, <10s";
            } else if (seconds < 15) {
                scope = ">=10s, <15s";
            } else if (seconds < 20) {
                scope = ">=15s, <20s";
            } else if (seconds < 30) {
                scope = ">=20s, <30s";
            } else if (seconds < 40) {
                scope = ">=30s, <40s";
            } else if (seconds < 50) {
                scope = ">=40s, <50s";
            } else if (seconds < 60) {
                scope = ">=50s, <60s";
            } else {
                scope = ">=60s";
            }

            // A LinkedHashMap keeps the parameters in the order they are put.
            HashMap<String, String> params = new LinkedHashMap<>();
            // An unsuccessful attempt over 30 seconds counts as "failed", and one of 30 seconds or
            // less as "canceled". For example, 31 s gives failed and 30 s gives canceled.
            params.put("result", success ? "success" : seconds > 30 ? "failed" : "canceled");
            params.put("duration", String.valueOf(seconds));
            params.put("duration_scope", scope);
            params.put("error_message", errorMessage);
            params.put("port", String.valueOf(port));
            ErrorReporter.report(context, "SH_ConnectChannel", params);
        } catch (Exception e) {

        }
    }
}
