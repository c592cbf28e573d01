package norterex;

/**
 * GMDOC LogActionProvider.
 */
public class LogActionProvider {
}
