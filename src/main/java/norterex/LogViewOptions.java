package norterex;

/**
 * GMDOC LogViewOptions.
 */
public class LogViewOptions {
}
