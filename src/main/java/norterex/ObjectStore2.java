package norterex;

/**
 * Stores objects.
 */
public class ObjectStore2 {
}
