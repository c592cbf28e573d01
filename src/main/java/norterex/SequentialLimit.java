/*
 * Reports the limit reached only when both limits do. Because && short-circuits, the second limit
 * is asked only after the first returns true.
 */
package norterex;

public class SequentialLimit implements Limit {
    private final Limit first;
    private final Limit second;

    public SequentialLimit(final Limit first, final Limit second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean isLimitReached(final TextSource2 key, final long value) {
        return this.first.isLimitReached(key, value) && this.second.isLimitReached(key, value);
    }
}
