package com.gallavik.xdrop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A song: its album and artist (ids as in the media store, -1 when unknown; album and
 * albumName, artist and artistName are the same strings), the album art URL and a detail line
 * "artist - album" for the list.
 */
public class MusicItem extends FileItem {
    public int albumId;
    public int artistId;
    public String albumName;
    public String album;
    public String artistName;
    public String artist;
    public String thumbUrl;
    public String detail;

    public MusicItem(ContentType type, ErrorReporter params) {
        super(type, params);
    }

    public MusicItem(ContentType type, JSONObject json) throws JSONException {
        super(type, json);
    }

    @Override
    public void loadFrom(ErrorReporter params) {
        super.loadFrom(params);
        this.albumId = params.getInt("album_id", -1);
        this.artistId = params.getInt("artist_id", -1);
        setAlbum(params.getString("album_name", ""));
        setArtist(params.getString("artist_name", ""));
        this.thumbUrl = params.getString("thumbnail_url", null);
    }

    @Override
    public void readJson(JSONObject json) throws JSONException {
        super.readJson(json);
        this.albumId = json.optInt("albumid", -1);
        this.artistId = json.optInt("artistid", -1);
        setAlbum(json.optString("albumname", ""));
        setArtist(json.optString("artistname", ""));
        this.thumbUrl = json.has("thumburl") ? json.getString("thumburl") : null;
    }

    @Override
    public void writeJson(JSONObject json) throws JSONException {
        super.writeJson(json);
        if (albumId != -1) {
            json.put("albumid", albumId);
        }
        if (artistId != -1) {
            json.put("artistid", artistId);
        }
        json.put("albumname", albumName);
        json.put("artistname", artistName);
        if (thumbUrl != null) {
            json.put("thumburl", thumbUrl);
        }
    }

    public final void setAlbum(String album) {
        this.albumName = album;
        this.album = album;
        updateDetail();
    }

    public final void setArtist(String artist) {
        this.artistName = artist;
        this.artist = artist;
        updateDetail();
    }

    private void updateDetail() {
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasAlbum = album != null && album.length() > 0;
        this.detail = hasArtist && hasAlbum ? artist + " - " + album : hasArtist ? artist : hasAlbum ? album : "";
    }

    /** Index letter of the song's name: "A".."Z" for a name starting with a Latin letter, else "#". */
    public String getSortKey() {
        String trimmed = name != null ? name.trim() : "";
        if (trimmed.length() > 0) {
            char c = Character.toUpperCase(trimmed.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }

    /** The section header the song is listed under; the same as getSortKey(). */
    public String getSection() {
        return getSortKey();
    }
}
