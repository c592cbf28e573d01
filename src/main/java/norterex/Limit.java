/*
 * Answers whether a limit has been reached for a key and value.
 */
package norterex;

public interface Limit {
    boolean isLimitReached(final TextSource2 key, final long value);
}
