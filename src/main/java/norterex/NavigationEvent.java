package norterex;

/**
 * A move to the previous or the next change, handed to each {@link NavigationHandler} in turn; a
 * handler that deals with it consumes it, so later handlers leave it alone.
 */
public final class NavigationEvent {
    private boolean consumed;

    public void consume() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }
}
