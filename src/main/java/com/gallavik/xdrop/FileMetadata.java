package com.gallavik.xdrop;

/**
 * The request-side header list: addHeader checks the name and value before adding them (callers
 * may check them first too).
 */
public final class FileMetadata extends HeaderChecksBuilder {
    public FileMetadata addHeader(String name, String value) {
        HeaderChecks.checkName(name);
        HeaderChecks.checkValue(value, name);
        addLenient(name, value);
        return this;
    }
}
