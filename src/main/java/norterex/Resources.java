package norterex;

/**
 * Resources.
 */
public class Resources {
}
