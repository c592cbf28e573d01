package norterex;

/**
 * GMDOC MessageSource.
 */
public interface MessageSource {
}
