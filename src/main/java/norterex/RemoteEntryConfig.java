package norterex;

/**
 * Remote entry config.
 */
public class RemoteEntryConfig {
}
