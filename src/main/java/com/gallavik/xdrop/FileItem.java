package com.gallavik.xdrop;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One piece of content backed by a file (a photo, a song, a video, an app package, a file).
 * path and filePath name the same file; size and fileSize the same length; modifiedTime,
 * dateModified, lastModified and time the same modification time (ms). localPath is where a
 * received copy was saved.
 */
public class FileItem extends ContentItem2 {
    public String filePath;
    public String localPath;
    public String thumbPath;
    public String mediaId;
    public String groupId;
    public long size;
    public long fileSize;
    public long modifiedTime;
    public long dateModified;
    public long lastModified;
    public long time;
    public boolean loaded;

    public FileItem(ContentType type, ErrorReporter params) {
        super(type, params);
    }

    public FileItem(ContentType type, JSONObject json) throws JSONException {
        super(type, json);
    }

    @Override
    public void loadFrom(ErrorReporter params) {
        super.loadFrom(params);
        setPath(params.getString("file_path", ""));
        setSize(params.getLong("file_size", 0L));
        setModifiedTime(params.getLong("date_modified", 0L));
        this.thumbPath = params.getString("thumbnail_path", null);
        this.mediaId = params.getString("media_id", null);
        this.groupId = params.getString("group_id", null);
        this.localPath = params.getString("local_path", null);
    }

    @Override
    public void readJson(JSONObject json) throws JSONException {
        super.readJson(json);
        setPath(json.optString("filepath", ""));
        setSize(json.optLong("filesize", 0L));
        setModifiedTime(json.optLong("datemodified", 0L));
        this.thumbPath = json.has("thumbpath") ? json.getString("thumbpath") : null;
        this.mediaId = json.has("mediaid") ? json.getString("mediaid") : null;
        this.groupId = json.has("groupid") ? json.getString("groupid") : null;
        this.localPath = json.has("localpath") ? json.getString("localpath") : null;
    }

    @Override
    public void writeJson(JSONObject json) throws JSONException {
        super.writeJson(json);
        json.put("filepath", path);
        json.put("filesize", size);
        json.put("datemodified", modifiedTime);
        if (thumbPath != null) {
            json.put("thumbpath", thumbPath);
        }
        if (mediaId != null) {
            json.put("mediaid", mediaId);
        }
        if (groupId != null) {
            json.put("groupid", groupId);
        }
        if (localPath != null) {
            json.put("localpath", localPath);
        }
    }

    public final void setPath(String path) {
        this.path = path;
        this.filePath = path;
    }

    public final void setSize(long size) {
        this.size = size;
        this.fileSize = size;
    }

    public final void setModifiedTime(long time) {
        this.modifiedTime = time;
        this.dateModified = time;
        this.lastModified = time;
        this.time = time;
    }

    public final String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public final String getGroupId() {
        return groupId;
    }

    /** True when the file the item names still exists. */
    public boolean isValid() {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /** Re-reads length and modification time from the file; a missing file leaves them as they are. */
    public void refresh() {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            setSize(file.length());
            setModifiedTime(file.lastModified());
        }
    }

    /** Orders by modification time, then by size: positive when this item is newer. */
    public int compareWith(FileItem other) {
        int c = Long.compare(modifiedTime, other.modifiedTime);
        return c != 0 ? c : Long.compare(size, other.size);
    }

    /** Same as compareWith. */
    public int compare(FileItem other) {
        return compareWith(other);
    }

    public final int getDateKey() {
        return toDateKey(modifiedTime);
    }

    /** The local calendar day of a time in ms as yyyyMMdd, e.g. 20240131. */
    public static int toDateKey(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /** The words a search matches this item by, lowercased: its name, and for music its artist and album. */
    public java.util.List<String> getKeywords() {
        java.util.ArrayList<String> words = new java.util.ArrayList<String>();
        if (name != null) {
            words.add(name.toLowerCase(java.util.Locale.US));
        }
        if (this instanceof MusicItem) {
            MusicItem music = (MusicItem) this;
            if (music.artist != null) {
                words.add(music.artist.toLowerCase(java.util.Locale.US));
            }
            if (music.album != null) {
                words.add(music.album.toLowerCase(java.util.Locale.US));
            }
        }
        return words;
    }
}
