/*
 * Shows search suggestions in one-line rows, taking each row's text from a parallel list by the
 * cursor's position rather than from any cursor column. The cursor must have no more rows than the
 * list has items.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/** The search view's suggestion rows: row i shows suggestions.get(i). */
public class SuggestionAdapter extends CursorAdapter {

    private ArrayList<String> suggestions;

    public SuggestionAdapter(Context context, Cursor cursor, ArrayList<String> suggestions) {
        // false turns off auto-requery; the cursor serves only for its row count and position.
        super(context, cursor, false);
        this.suggestions = suggestions;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The platform's simple_list_item_1 layout is a single TextView, which bindView casts to.
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view).setText(suggestions.get(cursor.getPosition()));
    }
}
