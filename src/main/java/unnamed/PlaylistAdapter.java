/*
 * Binds playlists into HeaderAdapter rows, showing the name, a song count and a fixed image, and
 * forwards row and menu taps to a single OnPlaylistListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblania.musicplayer.R;

import java.util.ArrayList;

/** The header row, then a row a playlist: its name and how many songs it holds. */
public class PlaylistAdapter extends HeaderAdapter<PlaylistObject> {

    public interface OnPlaylistListener {
        void onPlaylistClick(PlaylistObject playlist);

        void onPlaylistMenuClick(View view, PlaylistObject playlist);
    }

    private OnPlaylistListener listener;

    public PlaylistAdapter(Context context, ArrayList<PlaylistObject> playlists, Typeface titleTypeface, Typeface subtitleTypeface, View header) {
        super(context, playlists, titleTypeface, subtitleTypeface, header);
    }

    public void setOnPlaylistListener(OnPlaylistListener listener) {
        this.listener = listener;
    }

    @Override
    void bind(PlaylistObject playlist, TextView title, TextView subtitle, ImageView image) {
        title.setText(playlist.getName());
        // The track count fills format_songs, e.g. 12 for a playlist of 12 tracks.
        subtitle.setText(context.getString(R.string.format_songs, playlist.getTracks().size()));
        image.setImageResource(R.drawable.ic_rect_music_default);
    }

    @Override
    void onItemClick(PlaylistObject playlist) {
        // A listener must be set before the first tap; none is set by default.
        listener.onPlaylistClick(playlist);
    }

    @Override
    void onMenuClick(View view, PlaylistObject playlist) {
        listener.onPlaylistMenuClick(view, playlist);
    }
}
