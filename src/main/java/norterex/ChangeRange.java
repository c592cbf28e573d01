package norterex;

/**
 * A change range.
 */
public class ChangeRange {
}
