package norterex;

/**
 * Receives messages, e.g. of a running command.
 */
public interface MessageSink {
}
