package norterex;

/**
 * A cancellable output consumer.
 */
public class CancellableOutputConsumer {
}
