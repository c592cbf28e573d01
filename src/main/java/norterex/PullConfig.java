package norterex;

/**
 * Pull config.
 */
public class PullConfig {
}
