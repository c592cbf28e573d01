package norterex;

/**
 * Helpers for object id.
 */
public class ObjectIdUtil {
}
