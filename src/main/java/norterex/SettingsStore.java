package norterex;

/**
 * Settings store.
 */
public interface SettingsStore {
}
