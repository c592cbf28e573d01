package norterex;

/**
 * GMDOC LogEntry3.
 */
public class LogEntry3 {
}
