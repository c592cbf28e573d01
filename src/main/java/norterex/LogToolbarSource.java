package norterex;

/**
 * GMDOC LogToolbarSource.
 */
public class LogToolbarSource {
}
