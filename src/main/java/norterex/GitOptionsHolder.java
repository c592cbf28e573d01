package norterex;

/**
 * GMDOC GitOptionsHolder.
 */
public interface GitOptionsHolder {
}
