package norterex;

/**
 * Tells the log window of the work that its client environments start and finish.
 */
public class LogClientListener {
}
