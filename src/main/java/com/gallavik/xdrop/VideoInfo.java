/*
 * Video file entry adding duration and album fields, read from a key-value reporter or from JSON
 * and written back to JSON. Missing values default to duration 0, albumId -1 and albumName "".
 * writeJson leaves out albumid when it is -1 and albumname when blank, which readJson reads back
 * as the defaults. Reporter keys use underscores (album_id), while JSON keys do not (albumid).
 */
package com.gallavik.xdrop;

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoInfo extends FileItem {
  public long duration;
  public String albumName;
  public int albumId;
  /** Frame size of the video once a player has loaded it (0 before). */
  public int width;
  public int height;
  /** Poster frame shown behind the surface until playback draws; may stay null. */
  public android.graphics.Bitmap bitmap;

  public VideoInfo(ErrorReporter reporter) {
    super(ContentType.VIDEO, reporter);
  }

  @Override
  public final void loadFrom(ErrorReporter reporter) {
    super.loadFrom(reporter);
    this.duration = reporter.getLong("duration", 0L);
    this.albumId = reporter.getInt("album_id", -1);
    this.albumName = reporter.getString("album_name", "");
  }

  @Override
  public final void readJson(JSONObject json) {
    try {
      super.readJson(json);
      // Wrong value types still throw JSONException, which is rethrown unchecked.
      this.duration = json.has("duration") ? json.getLong("duration") : 0L;
      this.albumId = json.has("albumid") ? json.getInt("albumid") : -1;
      this.albumName = json.has("albumname") ? json.getString("albumname") : "";
    } catch (JSONException e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public final void writeJson(JSONObject json) {
    try {
      super.writeJson(json);
      json.put("duration", this.duration);
      int i = this.albumId;
      if (i != -1) {
        json.put("albumid", i);
      }
      String str = this.albumName;
      if (!DisplayUtils.isBlank(str)) {
        json.put("albumname", str);
      }
    } catch (JSONException e) {
      throw sneakyThrow(e);
    }
  }

  public VideoInfo(JSONObject json) throws JSONException {
    super(ContentType.VIDEO, json);
  }

  /* 不声明受检异常而原样抛出 JSONException */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Erasure makes the cast unchecked, so the original JSONException is thrown; the
    // RuntimeException return type lets callers write throw sneakyThrow(e).
    throw (T) thrown;
  }
}
