package norterex;

/**
 * A file line.
 */
public class FileLine {
}
