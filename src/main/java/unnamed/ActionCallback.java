/*
 * Implemented by the dialog's caller; onAction takes and returns nothing.
 */
package unnamed;

/** Runs when the user confirms a dialog. */
public interface ActionCallback {

    void onAction();
}
