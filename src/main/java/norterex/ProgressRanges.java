package norterex;

/**
 * Progress ranges.
 */
public class ProgressRanges {
}
