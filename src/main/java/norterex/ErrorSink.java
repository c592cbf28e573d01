package norterex;

/**
 * An error sink.
 */
public interface ErrorSink {
}
