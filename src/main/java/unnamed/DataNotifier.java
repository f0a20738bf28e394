/*
 * Implemented by screens; notifyData carries no data, so each implementer reloads its own.
 */
package unnamed;

/** A screen that shows its data again when told it changed. */
public interface DataNotifier {

    void notifyData();
}
