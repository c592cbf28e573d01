package norterex;

/**
 * Range.
 */
public class Range<T> {
}
