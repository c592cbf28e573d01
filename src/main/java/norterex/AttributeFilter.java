/*
 * Callback that matchRules calls with each newly seen attribute; returning false stops the match.
 */
package norterex;

public interface AttributeFilter {

    boolean accept(Option option);
}
