/*
 * The two marks a commit can receive during a bisect session.
 */
package norterex;

public enum BisectMark {
    good,
    bad;

}
