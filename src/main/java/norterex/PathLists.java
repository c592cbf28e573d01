package norterex;

/**
 * Path lists.
 */
public class PathLists {
}
