/*
 * Carries optional track tags (artist, year, album, track name and album art URL) and converts
 * them to and from JSON using the same keys in both directions. toJSON omits empty strings and a
 * zero year, so after a round trip those fields stay at their defaults.
 */
package com.ixvara.tumblelog.api.objects;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioPostContentTags {
    public String _artist;
    public int _year;
    public String _album;
    public String _trackName;
    public String _albumArtURL;

    public static AudioPostContentTags createFromJSON(JSONObject obj) throws JSONException {
        AudioPostContentTags c = new AudioPostContentTags();
        c.fromJSON(obj);
        return c;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        putNotEmpty(obj, "artist", _artist);
        // Zero marks an unknown year and is not written.
        if( _year != 0 ) {
            obj.put("year", _year);
        }
        putNotEmpty(obj, "album", _album);
        putNotEmpty(obj, "track_name", _trackName);
        putNotEmpty(obj, "album_art", _albumArtURL);
        return obj;
    }

    /**
     * Only keys present in the object overwrite fields; absent keys leave existing values in
     * place. A non-numeric "year" makes getInt throw JSONException.
     */
    public void fromJSON(JSONObject obj) throws JSONException {
        if( obj.has("artist")){
            _artist = obj.getString("artist");
        }

        if( obj.has("album")){
            _album = obj.getString("album");
        }

        if( obj.has("track_name")){
            _trackName = obj.getString("track_name");
        }

        if( obj.has("album_art")){
            _albumArtURL = obj.getString("album_art");
        }

        if( obj.has("year")){
            _year = obj.getInt("year");
        }
    }

    private void putNotEmpty(JSONObject object, String key, String value) throws JSONException {
        if (!TextUtils.isEmpty(value)){
            object.put(key, value);
        }
    }

    /**
     * True only when both the album art URL and the track name are non-empty; artist, album and
     * year are not checked.
     */
    public boolean isHaveData() {
        return !TextUtils.isEmpty(_albumArtURL) && !TextUtils.isEmpty(_trackName);
    }
}
