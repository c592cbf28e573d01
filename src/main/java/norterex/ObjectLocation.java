package norterex;

/**
 * Object location.
 */
public class ObjectLocation {
}
