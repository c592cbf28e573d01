package norterex;

/**
 * Ref updates.
 */
public class RefUpdates {
}
