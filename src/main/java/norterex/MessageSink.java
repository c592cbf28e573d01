package norterex;

/**
 * GMDOC MessageSink.
 */
public interface MessageSink {
}
