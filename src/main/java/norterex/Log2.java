package norterex;

/**
 * Routes the log of the text components to a log sink.
 */
public final class Log2 {
}
