package norterex;

/**
 * Log sink writing to a stream.
 */
public class StreamLogSink {
}
