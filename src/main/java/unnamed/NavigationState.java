package unnamed;

/** Where back navigation returns to; the callers pass none, which means the home screen. */
public class NavigationState {
}
