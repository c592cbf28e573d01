package norterex;

/**
 * A diff int map.
 */
public class DiffIntMap {
}
