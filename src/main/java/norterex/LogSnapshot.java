package norterex;

/**
 * A snapshot of a log model as it was loaded.
 */
public class LogSnapshot {
}
