package norterex;

/**
 * GMDOC HandleProvider.
 */
public interface HandleProvider {
}
