package norterex;

/**
 * GMDOC IgnorePattern.
 */
public class IgnorePattern {
}
