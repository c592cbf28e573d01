package norterex;

/**
 * GMDOC LogPathHandler.
 */
public class LogPathHandler {
}
