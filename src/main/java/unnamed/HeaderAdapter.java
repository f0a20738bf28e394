/*
 * Base adapter for lists whose rows share one item layout, with subclasses filling each row and
 * handling taps. When a header view is given it takes position 0 and view type 0, and item i moves
 * to position i+1. onBindViewHolder styles the two labels with the given typefaces, calls bind,
 * then wires the row and its menu button to onItemClick and onMenuClick.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblania.musicplayer.R;

import java.util.ArrayList;

/** Rows of an image, a title, a subtitle and a menu button, below an optional header row. */
public abstract class HeaderAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    private ArrayList<T> items;
    private Typeface titleTypeface;
    private Typeface subtitleTypeface;
    /**
     * Null means no header row at all.
     */
    private View header;

    HeaderAdapter(Context context, ArrayList<T> items, Typeface titleTypeface, Typeface subtitleTypeface, View header) {
        this.context = context;
        this.items = items;
        this.titleTypeface = titleTypeface;
        this.subtitleTypeface = subtitleTypeface;
        this.header = header;
    }

    abstract void bind(T item, TextView title, TextView subtitle, ImageView image);

    abstract void onItemClick(T item);

    abstract void onMenuClick(View view, T item);

    @Override
    public int getItemCount() {
        // Example: 3 items with a header give 4 positions.
        return items.size() + (header != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Without a header every position is type 1, so none maps to the header.
        return header != null && position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header view is used as given, not inflated, so it keeps its own click listener.
        View view = viewType == 0 ? header : LayoutInflater.from(context).inflate(R.layout.item_track, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            // The header is left as its owner set it up; nothing is bound here.
            return;
        }
        // Subtracting one undoes the header shift: position 1 is item 0.
        final T item = items.get(header != null ? position - 1 : position);
        TextView title = (TextView) holder.itemView.findViewById(R.id.tv_title);
        TextView subtitle = (TextView) holder.itemView.findViewById(R.id.tv_subtitle);
        title.setTypeface(titleTypeface);
        subtitle.setTypeface(subtitleTypeface);
        bind(item, title, subtitle, (ImageView) holder.itemView.findViewById(R.id.img_track));
        // Listeners are set on every bind, so a recycled row always reports its current item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(item);
            }
        });
        holder.itemView.findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuClick(view, item);
            }
        });
    }
}
