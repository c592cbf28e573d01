package norterex;

/**
 * Range diff entry.
 */
public class RangeDiffEntry {
}
