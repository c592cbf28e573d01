package norterex;

/**
 * A channel of the log output.
 */
public class LogChannel {
}
