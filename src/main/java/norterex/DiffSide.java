/*
 * Which side of a two-sided diff is meant: left, right or both.
 */
package norterex;

public enum DiffSide
{
    LEFT,
    RIGHT,
    BOTH
}
