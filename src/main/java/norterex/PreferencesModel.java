package norterex;

/**
 * Model of preferences.
 */
public interface PreferencesModel {
}
