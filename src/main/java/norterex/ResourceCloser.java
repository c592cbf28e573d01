package norterex;

/**
 * Resource closer.
 */
public class ResourceCloser {
}
