package norterex;

/**
 * GMDOC ModelListener.
 */
public interface ModelListener {
}
