package norterex;

/**
 * A file consumer.
 */
public interface FileConsumer {
}
