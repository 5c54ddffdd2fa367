package com.gallavik.xdrop;

/**
 * Two roles under one name. As an exception: why a transfer failed, with a numeric code (for
 * example 7 no space, 8 canceled, 12 can't create the file) and an optional detail. As a record
 * of the transfer history: id, direction, state, bytes moved, the folder tree it carried and the
 * cache folder its parts are written to.
 */
public class Download extends RuntimeException {
    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_INCOMPLETE = 2;
    public static final int ERROR_FILE_NOT_FOUND = 5;
    public static final int ERROR_PEER_LEFT = 6;
    public static final int ERROR_NO_SPACE = 7;
    public static final int ERROR_CANCELED = 8;
    public static final int ERROR_CREATE_FILE = 12;
    public static final int ERROR_SESSION = 13;
    public static final int ERROR_CHECKSUM = 15;

    public final int code;
    public final String detail;

    public String recordId;
    public TransferDirection direction;
    public ItemState state;
    public String cacheFolder;
    public CollectionInfo collection;
    public long bytes;

    public Download(int code, String message) {
        this(code, message, (String) null);
    }

    public Download(int code, String message, String detail) {
        super(message);
        this.code = code;
        this.detail = detail;
    }

    public Download(int code, Throwable cause, String detail) {
        super(detail, cause);
        this.code = code;
        this.detail = detail;
    }

    public Download(int code, Throwable cause) {
        super(cause);
        this.code = code;
        this.detail = cause != null ? cause.getMessage() : null;
    }

    /** A history record, not an error: code stays 0. */
    public Download(String recordId, TransferDirection direction, ItemState state, long bytes) {
        super(recordId);
        this.code = ERROR_UNKNOWN;
        this.detail = null;
        this.recordId = recordId;
        this.direction = direction;
        this.state = state;
        this.bytes = bytes;
    }

    /** Bytes the record moved. */
    public long getBytes() {
        return bytes;
    }

    public CollectionInfo getCollection() {
        return collection;
    }

    /** "code:message", with the detail appended when there is one, for reports. */
    public String getErrorMessage() {
        StringBuilder sb = new StringBuilder().append(code).append(':').append(getMessage());
        if (detail != null && !detail.equals(getMessage())) {
            sb.append(" (").append(detail).append(')');
        }
        return sb.toString();
    }
}
