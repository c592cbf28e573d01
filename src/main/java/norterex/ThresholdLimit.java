/*
 * Reports the limit reached when the value is at or below the threshold; with threshold 100, a
 * value of 100 returns true.
 */
package norterex;

public class ThresholdLimit implements Limit {
    private final long threshold;

    public ThresholdLimit(final long threshold) {
        this.threshold = threshold;
    }

    @Override
    public boolean isLimitReached(final TextSource2 key, final long value) {
        return value <= this.threshold;
    }
}
