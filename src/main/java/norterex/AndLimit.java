package norterex;

/**
 * Limit reached only when both limits report it.
 */
public class AndLimit implements Limit {
    private final Limit first;
    private final Limit second;

    public AndLimit(final Limit first, final Limit second) {
        this.first = first;
        this.second = second;
    }

    // Both limits are always asked, so each sees every call.
    @Override
    public boolean isLimitReached(final TextSource2 key, final long value) {
        return this.first.isLimitReached(key, value) & this.second.isLimitReached(key, value);
    }
}
