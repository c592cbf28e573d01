package norterex;

/**
 * Ref list.
 */
public class RefList {
}
