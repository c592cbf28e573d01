package norterex;

/**
 * Object value.
 */
public class ObjectValue {
}
