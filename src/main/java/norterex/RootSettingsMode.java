package norterex;

/**
 * Where the settings of a repository root are stored.
 */
public enum RootSettingsMode {
	SHARED, LOCAL
}
