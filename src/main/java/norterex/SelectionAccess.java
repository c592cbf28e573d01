package norterex;

/**
 * Selection access.
 */
public interface SelectionAccess {
}
