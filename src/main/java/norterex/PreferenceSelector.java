package norterex;

/**
 * Preference selector.
 */
public class PreferenceSelector {
}
