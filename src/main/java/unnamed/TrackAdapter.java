/*
 * Binds each Track into the title, subtitle and image views that HeaderAdapter passes to bind, and
 * forwards row clicks and menu clicks to a single OnTrackListener. Local tracks load their art by
 * Uri and others by remote path, and both fall back to the same default drawable. The listener has
 * to be set before any click arrives, because onItemClick and onMenuClick call it directly.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblania.musicplayer.R;

import java.util.ArrayList;

/** Track rows: title, artist and art. */
public class TrackAdapter extends HeaderAdapter<Track> {

    public interface OnTrackListener {
        void onTrackClick(Track track);

        void onTrackMenuClick(View view, Track track);
    }

    private OnTrackListener listener;

    public TrackAdapter(Context context, ArrayList<Track> tracks, Typeface titleTypeface, Typeface subtitleTypeface) {
        this(context, tracks, titleTypeface, subtitleTypeface, null);
    }

    /**
     * The header is handed to HeaderAdapter unchanged, and it may be null, as the four-argument
     * constructor passes.
     */
    public TrackAdapter(Context context, ArrayList<Track> tracks, Typeface titleTypeface, Typeface subtitleTypeface, View header) {
        super(context, tracks, titleTypeface, subtitleTypeface, header);
    }

    public void setOnTrackListener(OnTrackListener listener) {
        this.listener = listener;
    }

    /** The track's artist; the unknown title for none, which MediaStore gives as "<unknown>". */
    public static String artistName(Context context, Track track) {
        String artist = track.getArtist();
        // The compare ignores case, so "<UNKNOWN>" also shows the unknown title. Any other
        // non-empty artist is returned unchanged.
        return StringUtils.isEmpty(artist) || artist.equalsIgnoreCase("<unknown>") ? context.getString(R.string.title_unknown) : artist;
    }

    @Override
    void bind(Track track, TextView title, TextView subtitle, ImageView image) {
        title.setText(track.getTitle());
        subtitle.setText(artistName(context, track));
        if (track.isLocal()) {
            // Local art is read as a content Uri, and Host's media provider answers every such
            // file request.
            ImageLoader.displayImageUri(context, image, track.getArtworkUri(), R.drawable.ic_rect_music_default);
        } else {
            ImageLoader.displayImage(context, image, track.getArtworkPath(), R.drawable.ic_rect_music_default);
        }
    }

    @Override
    void onItemClick(Track track) {
        listener.onTrackClick(track);
    }

    @Override
    void onMenuClick(View view, Track track) {
        listener.onTrackMenuClick(view, track);
    }
}
