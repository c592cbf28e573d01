package norterex;

/**
 * A command log.
 */
public interface CommandLog {
}
