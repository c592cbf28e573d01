package norterex;

/**
 * Progress sink.
 */
public class ProgressSink {
}
