/*
 * Counts calls down from the given count; with count 2, the third call is the first to return
 * true.
 */
package norterex;

public class CountLimit implements Limit {
    private int count;

    public CountLimit(final int count) {
        this.count = count;
    }

    @Override
    public boolean isLimitReached(final TextSource2 key, final long value) {
        return --this.count < 0;
    }
}
