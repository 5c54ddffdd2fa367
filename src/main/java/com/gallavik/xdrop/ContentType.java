package com.gallavik.xdrop;

/**
 * Kind of content a shared item holds. value is the lower-case name used in JSON, intents and
 * request parameters (metadatatype=...).
 */
public enum ContentType {
    APP("app"),
    PHOTO("photo"),
    MUSIC("music"),
    VIDEO("video"),
    FILE("file"),
    CONTACT("contact"),
    MOVIE("movie"),
    DOCUMENT("doc"),
    EBOOK("ebook"),
    ZIP("zip"),
    APK("apk"),
    GAME("game"),
    NEW("new"),
    BIG("big");

    public final String value;

    ContentType(String value) {
        this.value = value;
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
