package norterex;

/**
 * Remote config.
 */
public class RemoteConfig {
}
