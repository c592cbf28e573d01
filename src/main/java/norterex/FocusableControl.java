/*
 * Declares one query, isAvailable, through which implementors report whether they can be used.
 */
package norterex;

public interface FocusableControl {
    public boolean isAvailable();
}
