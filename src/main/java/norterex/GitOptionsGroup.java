package norterex;

/**
 * GMDOC GitOptionsGroup.
 */
public interface GitOptionsGroup {
}
