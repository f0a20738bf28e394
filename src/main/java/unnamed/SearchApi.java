/*
 * Builds a track-search URL from the client id and paging values, reads the whole JSON array
 * answer, and maps each element to a Track.
 */
package unnamed;

import com.oblania.musicplayer.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/** Tracks from the SoundCloud API. */
public class SearchApi {

    /**
     * The tracks matching the URL-encoded query (all tracks for none), from offset, at most limit;
     * null when the request or its answer fails.
     */
    public static ArrayList<Track> searchTracks(String query, int offset, int limit) {
        // Example: offset 20 with limit 10 asks for the third page of ten.
        String url = String.format("http://api.soundcloud.com/tracks?client_id=%1$s&offset=%2$d&limit=%3$d",
                MainActivity.soundCloudClientId, offset, limit);
        if (!StringUtils.isEmpty(query)) {
            // The query is appended unchanged, so it must already be URL-encoded, e.g. by
            // StringUtils.urlEncode.
            url += "&q=" + query;
        }
        InputStream stream = HttpHelper.openStream(url);
        if (stream == null) {
            return null;
        }
        try (InputStream in = stream) {
            // The \A delimiter makes next() return the whole stream as one string.
            JSONArray items = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            ArrayList<Track> tracks = new ArrayList<Track>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // A null artwork_url becomes a null artwork, not the string "null"; each stream
                // URL gets the client id as its query string.
                tracks.add(new Track(item.getLong("id"), item.getString("title"),
                        item.getJSONObject("user").getString("username"),
                        item.isNull("artwork_url") ? null : item.getString("artwork_url"),
                        item.getString("stream_url") + "?client_id=" + MainActivity.soundCloudClientId,
                        item.getLong("duration"), false));
            }
            return tracks;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
