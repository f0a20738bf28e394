/*
 * Callbacks for typing in, submitting, opening and closing the toolbar search view.
 */
package unnamed;

/** What the toolbar's search view reports. */
public interface SearchQueryListener {

    void onQueryTextChange(String query);

    void onQueryTextSubmit(String query);

    void onSearchViewCollapsed();

    void onSearchViewExpanded();
}
