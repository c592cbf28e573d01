package norterex;

/**
 * A consumer.
 */
public interface Consumer2 {
}
