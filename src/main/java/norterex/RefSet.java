package norterex;

/**
 * Ref set.
 */
public class RefSet {
}
