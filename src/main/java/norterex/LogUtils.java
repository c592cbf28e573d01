package norterex;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

/**
 * Writes what is known about the system and this process to a log, at a given level: a header
 * with operating system and Java, system properties, environment variables, class path and JVM
 * arguments.
 */
public final class LogUtils {

	private static final String SEPARATOR = "----------------------------------------------------------------";

	private LogUtils() {
	}

	/**
	 * Lines naming the operating system, the Java runtime and the user.
	 */
	@NotNull
	public static List<String> getInfoLines() {
		final List<String> lines = new ArrayList<>();
		lines.add("OS: " + SystemProps.osName + " " + SystemProps.osVersion + " (" + System.getProperty("os.arch") + ")");
		lines.add("Java: " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ", " + System.getProperty("java.home") + ")");
		lines.add("User: " + SystemProps.userName + ", home " + SystemProps.userHome);
		lines.add("Working directory: " + SystemProps.userDir);
		return lines;
	}

	public static void logHeader(@NotNull Logger2 logger, @NotNull LogLevel level) {
		level.logTo(logger, SEPARATOR);
		for (String line : getInfoLines()) {
			level.logTo(logger, line);
		}
	}

	public static void logFooter(@NotNull Logger2 logger, @NotNull LogLevel level) {
		level.logTo(logger, SEPARATOR);
	}

	/**
	 * One line per system property, sorted by key.
	 */
	public static void logSystemProperties(@NotNull Logger2 logger, @NotNull LogLevel level) {
		final Properties properties = System.getProperties();
		final Map<String, String> sorted = new TreeMap<>();
		for (String key : properties.stringPropertyNames()) {
			sorted.put(key, properties.getProperty(key));
		}
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			level.logTo(logger, "  " + entry.getKey() + "=" + entry.getValue());
		}
	}

	/**
	 * One line per environment variable, sorted by name.
	 */
	public static void logEnvironmentVariables(@NotNull Logger2 logger, @NotNull LogLevel level) {
		for (Map.Entry<String, String> entry : new TreeMap<>(System.getenv()).entrySet()) {
			level.logTo(logger, "  " + entry.getKey() + "=" + entry.getValue());
		}
	}

	/**
	 * One line per class path entry: those of the loader when it tells them, else those of
	 * java.class.path.
	 */
	public static void logClassPath(@NotNull ClassLoader loader, @NotNull Logger2 logger, @NotNull LogLevel level) {
		level.logTo(logger, "Class path:");
		if (loader instanceof URLClassLoader) {
			for (URL url : ((URLClassLoader) loader).getURLs()) {
				level.logTo(logger, "  " + url);
			}
			return;
		}
		final String classPath = System.getProperty("java.class.path", "");
		for (String entry : classPath.split(File.pathSeparator)) {
			if (!entry.isEmpty()) {
				level.logTo(logger, "  " + entry);
			}
		}
	}

	/**
	 * The JVM's name, version and start arguments.
	 */
	public static void logJvmInfo(@NotNull Logger2 logger, @NotNull LogLevel level) {
		final RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
		level.logTo(logger, "JVM: " + runtime.getVmName() + " " + runtime.getVmVersion() + " (" + runtime.getVmVendor() + ")");
		level.logTo(logger, "JVM arguments: " + runtime.getInputArguments());
	}
}
