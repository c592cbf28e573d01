package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where an installation keeps its files: the application root with the program's data (libraries,
 * dictionaries, licence text), the defaults copied into new settings, the user's settings
 * directory, and on macOS the application bundle.
 */
public final class InstallLayout {

	/**
	 * Name of the default settings directory below the application root.
	 */
	private static final String DEFAULT_DIR_NAME = "default";

	@NotNull
	private final File applicationDir;

	@NotNull
	private final File dataDir;

	@NotNull
	private final File defaultDir;

	@NotNull
	private final File settingsDir;

	/**
	 * Creates the layout of the running installation. The settings live in {@code name} below
	 * {@code baseDir}, unless the settings system property names a directory.
	 */
	@NotNull
	public static InstallLayout create(@NotNull String name, @NotNull File baseDir) {
		final File dataDir = Bootloader.getAppRoot();
		final String explicitSettings = SystemProps.getSystemProperty(settingsPropertyName());
		final File settingsDir = explicitSettings != null ? new File(explicitSettings) : new File(baseDir, name);
		return new InstallLayout(Bootloader.getInstallationRoot(), dataDir, new File(dataDir, DEFAULT_DIR_NAME), settingsDir);
	}

	/**
	 * Creates the layout of an installation other than the running one, e.g. of the updater.
	 */
	@NotNull
	public static InstallLayout forInstallation(@NotNull File applicationDir, @NotNull File dataDir, @NotNull File settingsDir) {
		return new InstallLayout(applicationDir, dataDir, new File(dataDir, DEFAULT_DIR_NAME), settingsDir);
	}

	/**
	 * The system property that overrides the settings directory.
	 */
	@NotNull
	public static String settingsPropertyName() {
		return SystemProps.prefixed("settings");
	}

	/**
	 * The directory below which the user's settings of all versions are kept: the configuration
	 * directory that the updater looks in too ({@link Bootloader#getConfigDir}).
	 */
	@NotNull
	public static File getUserDir() {
		// A home without the configuration base gets it, as JGit makes it later in the run anyway:
		// the settings then stay where a second start and the updater look for them.
		if (!Platform2.isWindows() && !Platform2.isMac() && System.getenv("XDG_CONFIG_HOME") == null) {
			new File(SystemProps.userHome, ".config").mkdirs();
		}
		return Bootloader.getConfigDir(AppLocations.getPrimaryPath(), AppLocations.getQuinaryPath());
	}

	private InstallLayout(@NotNull File applicationDir, @NotNull File dataDir, @NotNull File defaultDir, @NotNull File settingsDir) {
		this.applicationDir = applicationDir;
		this.dataDir = dataDir;
		this.defaultDir = defaultDir;
		this.settingsDir = settingsDir;
	}

	/**
	 * The root directory of the installation.
	 */
	@NotNull
	public File getApplicationDir() {
		return applicationDir;
	}

	/**
	 * The application root, which holds the program's data.
	 */
	@NotNull
	public File getDataDir() {
		return dataDir;
	}

	/**
	 * The defaults that new settings start from.
	 */
	@NotNull
	public File getDefaultDir() {
		return defaultDir;
	}

	@NotNull
	public File getSettingsDir() {
		return settingsDir;
	}

	/**
	 * The .app bundle on macOS; null on other platforms.
	 */
	@Nullable
	public File getAppBundleDir() {
		return Platform2.isMac() ? applicationDir : null;
	}

	/**
	 * Whether the settings are kept within the installation, as with a portable installation.
	 */
	public boolean isPortable() {
		return PathUtils2.relativize(applicationDir, settingsDir.getAbsoluteFile()) != null;
	}
}
