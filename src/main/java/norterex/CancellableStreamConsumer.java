package norterex;

/**
 * A cancellable stream consumer.
 */
public interface CancellableStreamConsumer {
}
