package norterex;

import java.io.File;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the script runners that hook a helper program (SSH client, askpass, credential helper)
 * into a Git call: before the call it puts the environment the helper needs, and afterwards it
 * learns how the call ended. Each instance has its own id, which the helper passes back to the
 * application so that the request reaches this instance.
 */
public abstract class AbstractInjector implements ScriptRunner {

	/**
	 * Whether the helper programs write a log file to the settings directory; the system property
	 * "norterex.injector.log" turns it on.
	 */
	public static final boolean logInjector = SystemProps.getBooleanProperty("norterex.injector.log", false);

	private static final String LOG_DIR_VARIABLE = "norterex_intern_logDir";
	private static final AtomicLong lastInstanceId = new AtomicLong();

	private final long instanceId = lastInstanceId.incrementAndGet();

	/**
	 * The name of the helper script with the given base name, as the Git call is to run it.
	 */
	@NotNull
	public static String scriptName(@NotNull String name) {
		return name + (Platform2.isWindows() ? ".cmd" : ".sh");
	}

	/**
	 * Tells the helper programs where to write their log, or that they write none.
	 */
	public static void setupErrorFile(@NotNull InstallLayout layout, @NotNull Map environment) {
		environment.put(LOG_DIR_VARIABLE, logInjector ? layout.getSettingsDir().getAbsolutePath() : "");
	}

	/**
	 * The absolute path of the helper script with the given name, in the installation's "bin"
	 * directory.
	 */
	@NotNull
	public static String resolvePath(@NotNull String scriptName, @NotNull InstallLayout layout) {
		return new File(new File(layout.getApplicationDir(), "bin"), scriptName).getAbsolutePath();
	}

	/**
	 * Tells a helper script how to start the helper's Java main class and how to reach the
	 * running application: the Java executable of this process, the class path, the main class,
	 * the installation directory and the port the application listens on.
	 */
	public static void setupEnvironment(@NotNull Class<?> mainClass, int port, @NotNull InstallLayout layout, @NotNull Map environment) {
		final StringBuilder java = new StringBuilder();
		java.append(System.getProperty("java.home")).append(File.separatorChar).append("bin").append(File.separatorChar).append("java");
		if (Platform2.isWindows()) {
			java.append(".exe");
		}
		environment.put("norterex_intern_java", java.toString());
		environment.put("norterex_intern_classpath", buildClasspath(mainClass));
		environment.put("norterex_intern_mainClass", mainClass.getName());
		environment.put("norterex_intern_appDir", layout.getApplicationDir().getAbsolutePath());
		environment.put("norterex_intern_port", String.valueOf(port));
	}

	/**
	 * The class path for starting a helper's main class in a new Java process: the class path of
	 * this process, or where the given class was loaded from when that is unknown. The entries are
	 * made absolute, as the helper runs in the repository's directory.
	 */
	@NotNull
	public static String buildClasspath(@NotNull Class<?> mainClass) {
		final String classPath = System.getProperty("java.class.path");
		if (classPath != null && !classPath.isEmpty()) {
			final StringBuilder absolute = new StringBuilder();
			for (String entry : classPath.split(File.pathSeparator)) {
				if (absolute.length() > 0) {
					absolute.append(File.pathSeparator);
				}
				absolute.append(new File(entry).getAbsolutePath());
			}
			return absolute.toString();
		}
		final CodeSource source = mainClass.getProtectionDomain().getCodeSource();
		if (source == null || source.getLocation() == null) {
			throw new IllegalStateException("No class path known for " + mainClass.getName());
		}
		try {
			return new File(source.getLocation().toURI()).getAbsolutePath();
		}
		catch (URISyntaxException | IllegalArgumentException ex) {
			throw new IllegalStateException("No class path known for " + mainClass.getName(), ex);
		}
	}

	/** This instance's id, which the helper sends back with its requests. */
	protected final long getInstanceId() {
		return instanceId;
	}

	/**
	 * Puts the environment variables the helper needs.
	 *
	 * @param instanceId the id the helper has to send back
	 */
	protected abstract void configureEnv(@NotNull String instanceId, @NotNull Map<String, String> environment);

	/**
	 * Learns how the Git call ended, for example to accept or reject the credentials it used.
	 */
	protected abstract void execute(@NotNull ScriptStatus status) throws NorteRexException;

	@Override
	public final void addVariables(@NotNull Map environment) {
		configureEnv(String.valueOf(instanceId), environment);
	}

	@Override
	public void addDefaults(@NotNull Map configuration) {
		// No Git configuration of its own; subclasses that need some override this.
	}

	@Override
	public final void finish(@NotNull ScriptStatus status) throws NorteRexException {
		try {
			execute(status);
		}
		catch (NorteRexException ex) {
			throw new NorteRexException(ex.getMessage(), ex);
		}
	}

	@Override
	public void execute(@NotNull List command, @Nullable File workingDir, @NotNull ProcessKiller processKiller) {
		// The Git call is started by its caller; the injector only prepares its environment.
	}

	@Override
	public void finish() {
		// Nothing to release; the outcome arrives through finish(ScriptStatus).
	}
}
