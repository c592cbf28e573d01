package norterex;

/**
 * GMDOC KeyFileFactory.
 */
public class KeyFileFactory {
}
