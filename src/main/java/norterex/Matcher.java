package norterex;

/**
 * GMDOC Matcher.
 */
public class Matcher {
}
