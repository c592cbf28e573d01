/*
 * Provides startup helpers for an SWT desktop application. They copy default files into the
 * settings directory, prepare SWT's native library path and the Display, and redirect logging to
 * files in the settings directory. They load themes whose "extends" chains are merged by
 * loadThemeProperties, a step shared by applyTheme and exportThemeTemplate. Other helpers unpack
 * the JNA dispatch library, check the Java runtime, post notifications about settings and license
 * state, start the ThreadWatchdog, and publish license fields as system properties. The
 * constructor sets the SystemProps prefix that the later property lookups read, and
 * buildThreadDump supplies the text ThreadWatchdog logs.
 */
package norterex;

import com.sun.jna.Callback;
import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.management.OperatingSystemMXBean;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AppBootstrap {
	/**
	 * Copies a file from the default to the settings directory (if not already
	 * existing).
	 */
	protected static void copyFromDirs(String name, InstallLayout layout) {
		// Delegates down the chain copyNamedFile, copyIfMissing, copyFile with overwrite false, so
		// a file already present in the settings directory is never replaced.
		copyNamedFile(name, layout.getDefaultDir(), layout.getSettingsDir());
	}

	protected static void copyNamedFile(String name, File sourceDir,
			File targetDir) {
		copyIfMissing(new File(sourceDir, name), new File(targetDir, name));
	}

	protected static void copyIfMissing(@NotNull File source,
			@NotNull File target) {
		copyFile(source, target, false);
	}

	protected static void copyFile(@NotNull File source, @NotNull File target,
			boolean overwrite) {
		// An existing target is kept unless overwrite is set, and a missing or non-regular source
		// is skipped. An IOException from the copy is ignored, so callers get no failure signal.
		if (!overwrite && target.exists()) return;
		if (!source.isFile()) return;

		try {
			FileUtils2.copyFileDispatch(source, target);
		} catch (IOException e) { /* may happen */}
	}

	public static void setupSwtTempPath(InstallLayout layout, Logger2 logger) {
		File tmp = new File(layout.getSettingsDir(), "swt.tmp");

		// A swt.tmp directory left from an earlier run is removed first. A failed delete is only
		// logged, and the directory is then created again regardless.
		if (tmp.isDirectory()) {
			if (!FileUtils2.deleteRecursively(tmp))
				logger.error("Failed to delete directory " + tmp);
		}

		FileUtils2.createDirectoryRecursive(tmp);
		// SWT reads swt.library.path for its native libraries, so this has to run before SWT loads
		// them, which means before createDisplay.
		System.getProperties().put("swt.library.path", tmp.getAbsolutePath());
	}

	public static Display createDisplay(InstallLayout layout,
			@Nullable String handleLogFile, boolean initial) {
		String id = AppLocations.getSecondaryPath();
		// On Windows the data directory is appended so that installations with different data dirs
		// get different ids. For example, secondary path "x" and data dir "D" give "x-D".
		if (Platform2.isWindows()) {
			id = id + '-' + layout.getDataDir();
		}

		// Handle logging defaults to on in debug builds, in verbose mode or for the initial
		// display, and the "handles.log" property overrides that default. When it is off, the file
		// name is dropped so UiThread receives null.
		if (!SystemProps.getBooleanProperty("handles.log", Debug.DEBUG_BUILD
				|| Debug.VERBOSE || initial)) {
			handleLogFile = null;
		}

		Display display = UiThread.createDisplay(id, handleLogFile);

		DisplayHook.install(display);

		return display;
	}

	/**
	 * Sets some UI properties.
	 */
	public static void initLookAndFeel(TaskContext context) {
		LabelFactory.setColonSuffix(true);
		LabelFactory.setRightAligned(true);

		PathCompletion.setExecutor(context);
	}

	public static void redirectLogToFile(InstallLayout layout,
			String logConfigResName, @Nullable File localLogFile) {
		// Only the last path segment becomes the file name, so "cfg/log.properties" gives
		// "log.properties". A name without "/" has pos -1 and is used whole.
		int pos = logConfigResName.lastIndexOf("/");
		String logFileName = pos >= 0 ? logConfigResName.substring(pos + 1)
				: logConfigResName;

		File logFile = new File(layout.getSettingsDir(), logFileName);

		// The log config is copied out of the jar only when absent, so edits in the settings
		// directory survive restarts. checkNotNull fails if the resource is missing from the jar.
		if (!logFile.isFile()) {
			URL stream = Assertions
					.checkNotNull(ClassUtils.getJarResourceUrl(
							AppBootstrap.class, logConfigResName));

			FileUtils2.copyLinesFromUrl(stream, logFile, "ISO-8859-1",
					"ISO-8859-1", LineSeparator.SYSTEM);
		}

		if (localLogFile == null) {
			localLogFile = new File(layout.getSettingsDir(), "logs/log.txt");
		}

		// The log directory is created before the LogFileStream is built on it. The default target
		// is settings/logs/log.txt.
		FileUtils2.createDirectoryRecursive(localLogFile.getParentFile());

		LoggerFactory.setProvider(new LogFileStream(logFile, localLogFile));
		Debug.setLogDir(layout.getSettingsDir());
	}

	public static String applyTheme(Display display, @Nullable String theme,
			@NotNull String lightThemeName, @NotNull String darkThemeName,
			@NotNull String darkDefaultThemeName) {
		SkinManager skinManager = new SkinManager(display);
		AbstractSkin skin = null;
		String editorTheme = null;

		if (theme != null) {
			// The shortcuts "light", "dark" and "darkDefault" map to the caller's theme names. Any
			// other value is passed on unchanged as an absolute file name or a classpath resource
			// name.
			if (theme.equals("light"))
				theme = lightThemeName;
			else if (theme.equals("dark"))
				theme = darkThemeName;
			else if (theme.equals("darkDefault"))
				theme = darkDefaultThemeName;

			Logger2 logger = LoggerFactory.getLogger("theme");
			Set<String> visitedFiles = new HashSet<>();

			Properties properties = loadThemeProperties(theme, logger,
					visitedFiles);

			if (properties != null) {
				// This stays null when the theme defines no preferredEditorTheme, and null is then
				// returned to the caller.
				editorTheme = properties.getProperty("preferredEditorTheme");
				skin = new PropertySkin(properties);
			}
		}

		// Reached when no theme was requested or loading failed. The built-in ThemeSkin is used
		// together with the "light" editor theme.
		if (skin == null) {
			skin = new ThemeSkin();
			editorTheme = "light";
		}

		skinManager.setSkin(skin);
		return editorTheme;
	}

	public static void exportThemeTemplate(String baseTheme, File destFile) {
		Logger2 logger = LoggerFactory.getLogger("theme");
		Set<String> visitedFiles = new HashSet<>();
		Properties properties = loadThemeProperties(baseTheme, logger,
				visitedFiles);
		if (properties == null) {
			System.err.println("Failed to load " + baseTheme);
			return;
		}

		List<String> keys = new ArrayList<>();
		Set<String> values = new HashSet<>();
		// Every key is collected, and every value not starting with "#" goes into values, so
		// literal colors are excluded and the set holds names that other keys refer to. For
		// example, "accent=#336699" and "button.bg=accent" put "accent" into values, which marks
		// that key as a constant.
		for (Enumeration<?> e = properties.propertyNames(); e
				.hasMoreElements();) {
			String key = (String) e.nextElement();
			keys.add(key);

			String value = properties.getProperty(key);
			if (value != null && !value.startsWith("#"))
				values.add(value);
		}

		// SetValuesFirstComparator groups keys that appear as values first; ties fall back to the plain
		// comparator.
		keys.sort(new ChainedComparator(new SetValuesFirstComparator(values),
				Comparisons.comparator));

		// The template is written as UTF-8, and try-with-resources closes the writer even when a
		// write fails.
		try (BufferedWriter out = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(destFile),
						StandardCharsets.UTF_8))) {

			out.write("# This file lists the color values of the default dark theme.");
			out.newLine();

			out.write("# Each line starting with a # is a comment.");
			out.newLine();

			out.write("# To overwrite certain colors remove the leading # and change the color values.");
			out.newLine();
			out.newLine();

			out.write("# The \"extends\" line defines which color definitions to use if none is found here.");
			out.newLine();
			out.write("extends=" + baseTheme);
			out.newLine();
			out.newLine();

			out.write("# The \"preferredEditorTheme\" line determines what editor theme should be used by default ('light' or 'dark').");
			out.newLine();
			// The preferred editor theme is written commented out, falling back to "dark". It is
			// then removed from keys so the loop below does not write it a second time.
			out.write("#preferredEditorTheme="
					+ properties.getProperty("preferredEditorTheme", "dark"));
			out.newLine();
			out.newLine();
			keys.remove("preferredEditorTheme");

			boolean constantsHeaderWritten = false;
			boolean componentsHeaderWritten = false;

			// Constant keys come first after sorting, so the constants header is printed once
			// before them and the components header once at the first non-constant key. Every
			// entry is prefixed with "#", so the template overrides nothing until the user
			// uncomments a line.
			for (String key : keys) {
				if (values.contains(key)) {
					if (!constantsHeaderWritten) {
						out.write("# A few color constants that can be used below (#rrggbb):");
						out.newLine();
						constantsHeaderWritten = true;
					}
				} else if (!componentsHeaderWritten) {
					out.newLine();

					out.write("# These entries define the actual colors, either by using an explicit color (#rrggbb) or a color name.");
					out.newLine();

					out.write("# \"inherit\" means to use the parent control's color, \"default\" to use the component's default color.");
					out.newLine();
					componentsHeaderWritten = true;
				}

				out.write("#" + key + "=" + properties.getProperty(key));
				out.newLine();
			}

		} catch (IOException e) {
			// On a write error the success message is skipped, and the partly written file is left
			// in place.
			System.err.println("Error writing file " + destFile);
			e.printStackTrace(System.err);
			return;
		}

		System.out.println("Successfully written " + destFile);
	}

	protected AppBootstrap(@NotNull String systemPropertyPrefix) {
		// Later SystemProps lookups depend on this prefix, so it is set before any subclass code
		// runs.
		SystemProps.setPrefix(systemPropertyPrefix);
	}

	/**
	 * Extracts the JNA dispatch library of the current platform to a temporary
	 * folder.
	 * 
	 * @param tempLibDir the directory in which the temporary folder is created
	 */
	protected final void extractJnaLibrary(@NotNull File tempLibDir, @NotNull Logger2 logger)
			throws IOException {
		// jna.nounpack stops JNA from unpacking its own copy of the native library. This method
		// extracts it instead and points jna.boot.library.path at the extracted folders.
		System.setProperty("jna.nounpack", "true");

		File dispatchDir = new File(tempLibDir, "jna-tmp");

		// remove stale temporary directory
		FileUtils2.deleteRecursively(dispatchDir);

		// The jar is located through the class location of Callback and opened as a zip. This
		// requires JNA to be loaded from a jar file.
		File jarFile = ClassUtils.getClassLocation(Callback.class);

		StringBuilder libPath = new StringBuilder();

		try (ZipFile file = new ZipFile(jarFile)) {
			Iterator iterator = new EnumerationIterator(file.entries());
			while (iterator.hasNext()) {
				ZipEntry entry = (ZipEntry) iterator.next();
				String name = entry.getName();
				// Only entries containing "jnidispatch" whose parent folder equals
				// Platform2.RESOURCE_PREFIX are extracted, e.g.
				// "com/sun/jna/<prefix>/libjnidispatch.so".
				if (!name.contains("jnidispatch")) continue;

				// skip architectures other than current Java one
				List<String> parts = TextUtils.splitWithDelimiters(name, "/", false);
				// The second-to-last path part is the folder that holds the library. A name
				// without a folder has fewer than two parts and is skipped.
				if (parts.size() < 2 || !parts.get(parts.size() - 2).equals(com.sun.jna.Platform.RESOURCE_PREFIX))
					continue;

				File jnaLib = new File(dispatchDir, name);
				File folder = jnaLib.getParentFile();
				FileUtils2.createDirectoryRecursive(folder);
				// Each matching folder is appended followed by File.pathSeparator, so the result
				// is a separator-joined list ending with a separator.
				libPath.append(folder.getAbsolutePath());
				libPath.append(File.pathSeparator);
				try {
					try (FileOutputStream sink = new FileOutputStream(jnaLib)) {
						FileUtils2.copyStream(file.getInputStream(entry), sink);
					}
				} catch (FileNotFoundException e) {
					// If the target cannot be opened but a file already exists there, that file is
					// kept and used. Otherwise the exception propagates.
					if (!jnaLib.isFile()) {
						throw e;
					}
				}
			}
		}

		// This is set only after extraction so that JNA finds the libraries when native loading
		// starts, which reading Kernel32.INSTANCE below triggers.
		System.setProperty("jna.boot.library.path", libPath.toString());

		if (Platform2.isWindows()) {
			try {
				// Reading INSTANCE forces JNA to load its native code on Windows. A link failure
				// is logged, printed and ends the process with status -1.
				if (Kernel32.INSTANCE == null) // initialize Kernel32 object
					throw new RegistrationException();
			} catch (UnsatisfiedLinkError e) {
				logger.error(e.getMessage(), e);

				System.err.println("JNA could not be initializied.");
				System.exit(-1);
			}
		}
	}

	public final void checkJavaVersion(String minimumVersion) {
		// the management beans are not available on every Java runtime
		try {
			// Each call fails with NoClassDefFoundError when the runtime lacks these bean classes,
			// and the process then exits with status 0.
			ManagementFactory.getGarbageCollectorMXBeans();
			ManagementFactory
					.getPlatformMXBean(OperatingSystemMXBean.class);
			ManagementFactory.getRuntimeMXBean();
			ManagementFactory.getThreadMXBean();
		} catch (NoClassDefFoundError e) {
			System.err.println(
					"Please use a Java Runtime Environment from Oracle, version "
							+ minimumVersion + " or newer.");
			System.exit(0);
		}

		// The version check runs only after the bean check succeeds, and a version that is too old
		// also exits with status 0.
		if (!JavaVersionCheck.isAtLeast(minimumVersion)) {
			System.err.println("A Java version " + minimumVersion
					+ " or newer is required.");
			System.exit(0);
		}
	}

	protected void showSettingsErrors(NotificationManager dialogParent,
			Set<File> invalidFiles) {
		// With no invalid files, the four sample notifications are posted only when
		// debug.dummyNotifications is true. Otherwise nothing is shown.
		if (invalidFiles.isEmpty()) {
			if (SystemProps.getBooleanProperty("debug.dummyNotifications",
					false)) {
				new ErrorDialogSample(this, "error", null,
						"An error occurred js dfjs df jsdfj sdfjs dfsj df sdfsj f sdf lsfj ksdfk",
						Severity2.ERROR, null, true, dialogParent)
								.refreshEnabled();

				new WarningDialogSample(this, "warning", null, "Warning",
						Severity2.WARNING, null, true, dialogParent)
								.refreshEnabled();

				new RemovableErrorSample(this, "info", null, "Information",
						Severity2.INFO, null, true, dialogParent, dialogParent)
								.refreshEnabled();

				AutoCloseInfoDialog autoClose = new AutoCloseInfoDialog(this,
						"auto-closing-info", null, "Auto-closing Info",
						Severity2.INFO, null, true, dialogParent);
				// The auto-closing sample is given a delay of 3 days before refreshEnabled
				// registers its state.
				autoClose.setDelayDays(3);
				autoClose.refreshEnabled();
			}

			return;
		}

		List<String> names = new ArrayList<>(invalidFiles.size());
		for (File file : invalidFiles) {
			names.add(file.getName());
		}
		// File names are sorted so the message lists them alphabetically. The id carries seconds
		// since the epoch, so 5999 ms gives "settings-corrupt-5" and calls made in different
		// seconds create distinct notifications.
		Collections.sort(names);

		new SettingsReadErrorMessage(this, "settings-corrupt-"
				+ System.currentTimeMillis() / 1000, null,
				"Some settings could not be read.", Severity2.WARNING, null,
				true, dialogParent, invalidFiles, names).refreshEnabled();
	}

	protected void showSupportExpiry(License license,
			LicenseRequestFactory licenseMailer,
			NotificationManager dialogParent) {
		// The notice applies only to licenses that are cancelled, not registered, and have an
		// upgrade date.
		if (!license.isCancelled()) return;
		if (license.isRegistered()) return;

		Date expiryDate = license.getUpgradeDate();
		if (expiryDate == null) return;

		long diff = System.currentTimeMillis() - expiryDate.getTime();
		// The threshold is computed as -28*24*3600 = -2,419,200 in int, and the final *1000L makes
		// -2,419,200,000 a long, which avoids int overflow. An expiry more than 28 days ahead
		// shows nothing.
		if (diff <= -28 * 24 * 3600 * 1000L) return; // show only last four weeks

		// At exactly the expiry instant diff is 0, so the notice still reads "will expire".
		boolean expired = diff > 0;

		// The yy-MM-dd key makes the ids depend on the expiry date, so each date gets one "will
		// expire" id and one "expired" id.
		String unique = new SimpleDateFormat("yy-MM-dd").format(expiryDate);

		SimpleDateFormat f = new SimpleDateFormat("yyyy");
		// The year is shown only when the expiry falls in a different year than today. Locale.US
		// keeps the month names in English.
		String formatString = Objects.equals(f.format(expiryDate),
				f.format(new Date())) ? "MMMM d" : "MMMM d yyyy";
		String date = new SimpleDateFormat(formatString, Locale.US)
				.format(expiryDate);

		new PurchaseUpdateMessage(this, expired
				? "support-expired-" + unique : "support-will-expire-" + unique,
				null,
				expired ? "Your support period has expired on " + date + "."
						: "Your support period will expire on " + date + ".",
				Severity2.INFO, null, true, dialogParent, expired,
				licenseMailer).refreshEnabled();
	}

	/**
	 * Shows a notification when the free updates have expired.
	 */
	protected void showFreeUpdatesExpired(@NotNull AppContext context, @NotNull LicenseStatus licenseStatus, @NotNull LicenseRequestFactory licenseMailer, @NotNull NotificationManager dialogParent) {

		// Only the OUTDATED status shows the notice, and its id includes the product id so each
		// product keeps a separate entry.
		if (licenseStatus == LicenseStatus.OUTDATED) {
			new FreeEvaluationMessage(this, "free-updates-expired-"
					+ context.getProductId(), null, "Free Updates Expired",
					Severity2.INFO, null, true, dialogParent, licenseMailer)
							.refreshEnabled();
		}
	}

	protected void startDeadlockDetector(Display display, Logger2 logger) {
		// The watchdog runs only when log.deadLocks is set, and that property defaults to whether
		// the debug menu is enabled.
		if (!SystemProps.getBooleanProperty("log.deadLocks",
				Debug.isDebugMenuEnabled()))
			return;

		// use a thread watch dog to detect deadlocks
		Thread thread = new ThreadWatchdog(this, "deadlock-detector", display,
				logger);
		// Daemon status keeps this endless loop from holding the JVM open at exit.
		thread.setDaemon(true);
		thread.start();
	}

	protected void setSystemProperties(License license,
			@Nullable TrialState trialState) {
		// A null trialState never counts as a commercial demo.
		boolean commercialDemo = trialState != null
				&& TrialState.isCommercialDemo(trialState, license);

		DateParser properties = license.getProperties();

		String prefix = LicenseFields.getLicenseFileName() + '.';

		// supportUntil

		String supportUntilField = LicenseFields.getSupportUntil();
		// nullToEmpty is needed because System.setProperty rejects a null value with
		// NullPointerException.
		System.setProperty(prefix + supportUntilField, TextUtils.nullToEmpty(
				properties.getString(supportUntilField)));

		// Email

		String emailField = LicenseFields.getEmail();
		String email = properties.getString(emailField);
		// A commercial demo without an email gets the evaluation marker in its place.
		if (email == null && commercialDemo)
			email = LicenseFields.getEvalMarker();

		System.setProperty(prefix + emailField, TextUtils.nullToEmpty(email));

		// Count

		String licenseCountField = LicenseFields.getLicenseCount();
		String licenseCount = properties.getString(licenseCountField);
		String maxUsers = properties.getString(LicenseFields.getMaxUsers());
		// maxUsers takes precedence over the license count when both are present.
		System.setProperty(prefix + licenseCountField, maxUsers != null
				? maxUsers : TextUtils.nullToEmpty(licenseCount));

		// Id

		String id = license.getDisplayName();
		// The search for '-' starts at index 24, so the cut keeps at least 24 characters. For
		// example, a '-' at index 30 keeps the first 30 characters. With no such dash, up to 32
		// characters are kept, and "..." is always appended.
		int pos = id.indexOf('-', 24);
		String shortId = pos > 0 ? id.substring(0, pos)
				: TextUtils.safeSubstring(id, 0, 32);
		System.setProperty(prefix + "Id", shortId + "...");
	}

	@Nullable
	private static Properties loadThemeProperties(String name, Logger2 logger,
			Set<String> visitedFiles) {
		Properties properties = new Properties();
		File file = new File(name);

		// An absolute path to an existing file is read from disk and recorded in visitedFiles. Any
		// other name is loaded as a classpath resource with a leading "/" and is not recorded.
		if (file.isAbsolute() && file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				logger.error("Error loading theme file " + file, e);
				return null;
			}

			visitedFiles.add(name);
		} else {
			try (InputStream in = ClassUtils.openResource("/" + name)) {
				properties.load(in);
			} catch (IOException e) {
				logger.error("Error loading theme resource " + name, e);
				return null;
			}
		}

		String extends_ = properties.getProperty("extends");
		// The parent is merged by copying only the keys the child lacks, so child values win. For
		// example, a child with a=1 and a parent with a=2 and b=3 give a=1 and b=3. Removing
		// "extends" keeps the merged result free of that key at every level.
		if (extends_ != null) {
			// A parent already visited is reported and skipped, which ends the recursion without
			// merging its values.
			if (visitedFiles.contains(extends_)) {
				logger.error("Cyclic dependency ignored: " + extends_);
			} else {
				Properties parent = loadThemeProperties(extends_, logger,
						visitedFiles);
				if (parent != null) {
					for (Map.Entry<Object, Object> entry : parent.entrySet()) {
						Object key = entry.getKey();
						if (properties.get(key) == null)
							properties.put(key, entry.getValue());
					}
				}
			}

			properties.remove("extends");
		}

		return properties;
	}

	private static String buildThreadDump() {
		StringBuilder sb = new StringBuilder(10000);
		sb.append("Thread-dump:\n");

		Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();

		// Threads are sorted by name with compareNullable. Threads with an empty stack are
		// skipped, and each remaining thread prints its name followed by tab-indented frames, one
		// per line.
		for (Thread thread : CollectionUtils.sortedCopy(threads.keySet(),
				(t1, t2) -> Comparisons.compareNullable(((Thread) t1).getName(),
						((Thread) t2).getName()))) {
			StackTraceElement[] stackTrace = threads.get(thread);

			if (stackTrace.length == 0) continue;

			sb.append(thread.getName());
			sb.append(":\n");

			appendStackTraces(stackTrace, sb);
		}

		return sb.toString();
	}

	private static void appendStackTraces(StackTraceElement[] e,
			StringBuilder sb) {
		for (StackTraceElement i : e) {
			sb.append("\t");
			sb.append(i.toString());
			sb.append("\n");
		}
	}

	/**
	 * Gives package-level access to the dump, which ThreadWatchdog logs when the UI thread stalls.
	 */
	static String threadDumpText() {
		return buildThreadDump();
	}
}
