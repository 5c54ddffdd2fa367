/*
 * Carries a source and, from the four-argument constructor, an input passed through
 * PrefUtils.checkNotNull with start and end bounds; the other constructor leaves input null and
 * both bounds 0.
 */
package com.gallavik.xdrop;

public final class UpdateInfo {

    public final Object source;

    public CharSequence input;
    public int start;
    public int end;

    public UpdateInfo(UpdateManager source) {
        this.source = source;
    }

    public UpdateInfo(CharSequence input, int start, int end, Object source) {
        PrefUtils.checkNotNull(input, "input");
        this.input = input;
        this.start = start;
        this.end = end;
        this.source = source;
    }

}
