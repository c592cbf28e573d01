package norterex;

/**
 * Tells which parents a log graph may follow.
 */
public interface LogGraphOptions {
}
