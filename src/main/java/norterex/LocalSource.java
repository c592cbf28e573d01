package norterex;

/**
 * GMDOC LocalSource.
 */
public class LocalSource {
}
