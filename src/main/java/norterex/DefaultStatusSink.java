package norterex;

/**
 * A default status sink.
 */
public class DefaultStatusSink {
}
