package com.gallavik.xdrop;

/**
 * Kind of content a shared item holds. value is the lower-case name used in JSON, intents and
 * request parameters (metadatatype=...).
 */
public enum ContentType {
    // Declared in the order the code's ordinal switches read: 0 music, 1 video, 3 photo, 4 app, 6 apk, 7 file.
    MUSIC("music"),
    VIDEO("video"),
    CONTACT("contact"),
    PHOTO("photo"),
    APP("app"),
    MOVIE("movie"),
    APK("apk"),
    FILE("file"),
    DOCUMENT("doc"),
    EBOOK("ebook"),
    ZIP("zip"),
    GAME("game"),
    NEW("new"),
    BIG("big");

    /** Lower-case wire name; key and typeKey are the same string. */
    public final String value;
    public final String key;
    public final String typeKey;
    /** Capitalised name for display, e.g. "Photo"; label is the same string. */
    public final String displayName;
    public final String label;
    /** Source name reported when content of this type is opened from its category (same as value). */
    public final String objectFrom;

    ContentType(String value) {
        this.value = value;
        this.key = value;
        this.typeKey = value;
        String n = name();
        this.displayName = n.charAt(0) + n.substring(1).toLowerCase(java.util.Locale.US);
        this.label = this.displayName;
        this.objectFrom = value;
    }

    /** The type whose value (or constant name) matches, ignoring case; null when none does. */
    public static ContentType fromName(String name) {
        if (name == null) {
            return null;
        }
        for (ContentType type : values()) {
            if (type.value.equalsIgnoreCase(name) || type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    /** Like fromName, but an unknown or missing name gives FILE. */
    public static ContentType fromString(String name) {
        ContentType type = fromName(name);
        return type != null ? type : FILE;
    }

    @Override
    public String toString() {
        return value;
    }
}
