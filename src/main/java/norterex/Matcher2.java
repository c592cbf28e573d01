package norterex;

/**
 * GMDOC Matcher2.
 */
public interface Matcher2 {
}
