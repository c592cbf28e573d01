package norterex;

/**
 * Ref status.
 */
public class RefStatus {
}
