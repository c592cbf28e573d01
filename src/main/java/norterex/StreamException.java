package norterex;

/**
 * Signals a failure of the stream kind.
 */
public class StreamException extends Exception {
}
