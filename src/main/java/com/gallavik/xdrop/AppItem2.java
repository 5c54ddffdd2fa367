package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app package (installed app or APK file) offered for sharing: package name, version, SDK
 * levels, whether it is a system app, which Android user it is installed for and where it comes
 * from (location). title is the app's name and version its version name.
 */
public class AppItem2 extends FileItem {
    /** The Android user (profile) an app is installed for; 0 is the device owner. */
    public static final class User {
        public final int id;

        public User(int id) {
            this.id = id;
        }
    }

    public String packageName;
    public int versionCode;
    public String versionName;
    public String version;
    public String title;
    public int minSdkVersion;
    public int targetSdkVersion;
    public boolean isSystem;
    public boolean isEnabled;
    /** Set by loadFrom/readJson, which run inside the super constructor: no initializers here. */
    public User user;
    public AppType location;
    /** PackageType value: 1 system app, 2 installed app, 3 APK file; 0 when unknown. */
    public int appType;
    /** The package files the app is shared as (the item itself). */
    public final List<FileItem> items = new ArrayList<FileItem>();

    public AppItem2(ContentType type, ErrorReporter params) {
        super(type, params);
        items.add(this);
    }

    public AppItem2(ContentType type, JSONObject json) throws JSONException {
        super(type, json);
        items.add(this);
    }

    @Override
    public void loadFrom(ErrorReporter params) {
        super.loadFrom(params);
        HashMap map = (HashMap) params.target;
        this.packageName = params.getString("package_name", id);
        this.versionCode = params.getInt("version_code", 0);
        this.versionName = params.getString("version_name", "");
        this.minSdkVersion = params.getInt("min_sdk_version", 0);
        this.targetSdkVersion = params.getInt("target_sdk_version", 0);
        this.isSystem = params.getBoolean("is_system_app");
        this.isEnabled = map.containsKey("is_enabled") ? params.getBoolean("is_enabled") : true;
        this.user = new User(params.getInt("user_id", 0));
        Object location = map.get("category_location");
        this.location = location instanceof AppType ? (AppType) location : AppType.SYSTEM;
        Object packageType = map.get("category_type");
        this.appType = packageType instanceof PackageType ? ((PackageType) packageType).value : 0;
        this.title = name;
        this.version = versionName;
    }

    @Override
    public void readJson(JSONObject json) throws JSONException {
        super.readJson(json);
        this.packageName = json.optString("packagename", id);
        this.versionCode = json.optInt("versioncode", 0);
        this.versionName = json.optString("versionname", "");
        this.minSdkVersion = json.optInt("minsdkversion", 0);
        this.targetSdkVersion = json.optInt("targetsdkversion", 0);
        this.isSystem = json.optBoolean("issystem", false);
        this.user = new User(json.optInt("userid", 0));
        this.location = AppType.SYSTEM;
        this.title = name;
        this.version = versionName;
    }

    @Override
    public void writeJson(JSONObject json) throws JSONException {
        super.writeJson(json);
        json.put("packagename", packageName);
        json.put("versioncode", versionCode);
        json.put("versionname", versionName);
        json.put("minsdkversion", minSdkVersion);
        json.put("targetsdkversion", targetSdkVersion);
        json.put("issystem", isSystem);
        json.put("userid", user.id);
    }

    /** Stores a status code (such as "received_app_status") as an extra property. */
    public final void update(int value, String key) {
        put(value, key);
    }
}
