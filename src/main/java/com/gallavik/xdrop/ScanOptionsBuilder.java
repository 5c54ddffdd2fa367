package com.gallavik.xdrop;

import java.util.Map;

/**
 * Decode options of a scan controller: the hint map (formats, try harder, character set).
 */
public final class ScanOptionsBuilder {
    public Map hints;

    public ScanOptionsBuilder setHints(Map hints) {
        this.hints = hints;
        return this;
    }
}
