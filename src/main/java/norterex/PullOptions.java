package norterex;

/**
 * Pull options.
 */
public class PullOptions {
}
