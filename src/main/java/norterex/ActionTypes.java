/*
 * Shares one default comparator instance and requires each implementation to give a text label.
 */
package norterex;

public interface ActionTypes {
    NullsFirstNameComparator DEFAULT = new NullsFirstNameComparator();

    String label();
}
