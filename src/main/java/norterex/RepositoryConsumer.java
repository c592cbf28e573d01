package norterex;

/**
 * Repository consumer.
 */
public class RepositoryConsumer {
}
