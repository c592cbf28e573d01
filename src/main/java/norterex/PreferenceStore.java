package norterex;

/**
 * Stores preferences.
 */
public class PreferenceStore {
}
