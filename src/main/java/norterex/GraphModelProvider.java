package norterex;

/**
 * GMDOC GraphModelProvider.
 */
public interface GraphModelProvider {
}
