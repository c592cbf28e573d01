package norterex;

/**
 * Moves the settings of a repository root between shared and local storage.
 */
public class RootSettingsConverter {
}
