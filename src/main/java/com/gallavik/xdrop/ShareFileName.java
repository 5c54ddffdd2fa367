/*
 * Parses an encoded share string by fixed positions and underscores. It reads a mode digit, a
 * four-character session id, a sender up to the first underscore and a file name up to the last
 * one. After the last underscore come one-digit category and flags fields, an optional sequence
 * digit and an optional eight-character checksum. For example, "0abcdBob_pic.jpg_31" gives session
 * "abcd", sender "Bob", file "pic.jpg", category 3, flags 1 and sequence 0.
 */
package com.gallavik.xdrop;

public final class ShareFileName {
    public final String checksum;
    public final long createdAt;
    public String displayName;
    /** Set once this session was seen before (see HotspotManager2.merge). */
    public String address;
    public final String fileName;
    public final String sender;
    public final String sessionId;
    public final int category;
    public final int flags;
    public final int sequence;

    public ShareFileName(String str) {
        int i = 0;
        int parseInt = Integer.parseInt(str.substring(0, 1));
        this.sessionId = str.substring(1, 5);
        // Only mode 0 gets a generated display name; other modes leave it null.
        if (parseInt == 0) {
            this.displayName = ModeUtils.concat("AndroidShare_", this.sessionId);
        }

        this.sender = HtmlUtils.decode(str.substring(5, str.indexOf("_")));
        this.fileName = HtmlUtils.decode(str.substring(str.indexOf("_") + 1, str.lastIndexOf("_")));
        this.category = Integer.parseInt(str.substring(str.lastIndexOf("_") + 1, str.lastIndexOf("_") + 2));
        this.flags = Integer.parseInt(str.substring(str.lastIndexOf("_") + 2, str.lastIndexOf("_") + 3));
        // The sequence is 0 when the string ends before its digit, as in the example, where the
        // length is 19 and the last underscore is at 16.
        this.sequence = str.length() < str.lastIndexOf("_") + 4 ? 0 : Integer.parseInt(str.substring(str.lastIndexOf("_") + 3, str.lastIndexOf("_") + 4));
        if (str.length() >= str.lastIndexOf("_") + 12) {
            str = str.substring(str.lastIndexOf("_") + 4, str.lastIndexOf("_") + 12);
            // An eight-zero checksum field means none; a checksum that is absent or all zeros
            // leaves checksum null.
            if (!"00000000".equals(str)) {
                i = 1;
            }

            str = i != 0 ? FileUtils.decodeChecksum(str) : null;
        } else {
            str = null;
        }

        this.checksum = str;
        // Records when this name was parsed, not when the share was made.
        this.createdAt = System.currentTimeMillis();
    }
}
