package norterex;

/**
 * Path sink.
 */
public interface PathSink {
}
