/*
 * Logs the outcome of creating a Wi-Fi Direct group as an SH_CreateWidiGroup event, with device
 * type, SDK level and model added only when creation failed.
 */
package com.gallavik.xdrop;

import android.app.Application;
import android.os.Build;

import java.util.HashMap;
import java.util.LinkedHashMap;

public final class CreateGroupReport extends BaseTask3 {

	public final boolean success;

	public final String failureReason;

	public CreateGroupReport(String failureReason, boolean isGroupReady) {
		super(4);
		success = isGroupReady;
		this.failureReason = failureReason;
	}

	@Override
	public final void reportResult() {
		try {
			Application env = AppContext.application;
			HashMap<String, String> infoMap = new LinkedHashMap<String, String>();
			// E.g. a failure with reason busy is recorded as "failed(busy)".
			infoMap.put("result", success ? "success" : "failed(" + failureReason + ")");
			String device = null;
			String model = null;
			if (!success) {
				device = DisplayUtils.getDeviceType(env).value + "_" + Build.VERSION.SDK_INT;
				model = Build.MODEL;
			}
			// Both device keys are always put, holding null on success, so every event carries the
			// same three keys in the same order.
			infoMap.put("device", device);
			infoMap.put("device_model", model);
			ItemClickListener.logEvent(env, "SH_CreateWidiGroup", infoMap);
		} catch (Exception ignored) {
		}
	}
}
