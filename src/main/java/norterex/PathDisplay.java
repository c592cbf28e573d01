package norterex;

/**
 * Path display.
 */
public class PathDisplay {
}
