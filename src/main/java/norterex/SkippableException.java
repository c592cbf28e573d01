/*
 * The counter is decremented before the test, so hasAttemptsLeft returns true once and false on
 * every later call.
 */
package norterex;

/** @see ValueCollector */
class SkippableException extends DataException {
    private int remainingAttempts = 2;

    public SkippableException() {
        super("");
    }

    public boolean hasAttemptsLeft() {
        remainingAttempts--;
        return remainingAttempts > 0;
    }
}
