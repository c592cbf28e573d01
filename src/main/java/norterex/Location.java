package norterex;

/**
 * GMDOC Location.
 */
public class Location<T> {
}
