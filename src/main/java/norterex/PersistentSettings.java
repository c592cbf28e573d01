package norterex;

/**
 * Persistent settings.
 */
public class PersistentSettings {
}
