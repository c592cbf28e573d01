package norterex;

/**
 * Three way merge.
 */
public interface ThreeWayMerge {
}
