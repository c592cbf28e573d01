package norterex;

/**
 * GMDOC LogDropHandler.
 */
public class LogDropHandler {
}
