package norterex;

/**
 * Maps the lines of one version of a file to the lines of another.
 */
public class LineMapping {
}
