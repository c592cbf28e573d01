package norterex;

/**
 * Settings manager.
 */
public interface SettingsManager {
}
