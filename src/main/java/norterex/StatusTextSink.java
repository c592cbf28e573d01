package norterex;

/**
 * Status text sink.
 */
public interface StatusTextSink {
}
