/*
 * Equality and hash come only from getSafeStringUrl. So a UrlKey equals any UrlModel with the same
 * safe string URL, whatever headers either holds.
 */
package com.gallavik.xdrop;

public final class UrlKey extends UrlModel {
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof UrlModel) {
            UrlModel urlModel = (UrlModel) obj;
            return getSafeStringUrl().equals(urlModel.getSafeStringUrl());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return getSafeStringUrl().hashCode();
    }

    public UrlKey(String str, UrlHeaders urlHeaders) {
        super(str, urlHeaders);
    }
}
