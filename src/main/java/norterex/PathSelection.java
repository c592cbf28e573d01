package norterex;

/**
 * Path selection.
 */
public class PathSelection {
}
