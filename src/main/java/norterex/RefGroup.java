package norterex;

/**
 * Ref group.
 */
public class RefGroup {
}
