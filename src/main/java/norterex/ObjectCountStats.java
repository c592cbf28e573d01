package norterex;

/**
 * Object count stats.
 */
public class ObjectCountStats {
}
