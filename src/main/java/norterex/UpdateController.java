package norterex;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks for and downloads updates: the scheduled check, whose results the reporter shows as
 * notifications, the manual check for a new version, which shows dialogs, and the check for the
 * latest build, which fetches that build's manifest directly.
 */
public class UpdateController {
	/**
	 * Whether this installation offers update checks at all; the same setting shows or hides the
	 * update check in the preferences.
	 */
	public static final boolean enabled = SystemProps.getBooleanProperty("preferences.updateCheck.visible", true);

	/**
	 * Base URL that replaces the server of every update URL, to test the updater against another
	 * server, as for the downloaded files; null if not set.
	 */
	@Nullable
	private static final String urlOverride = TextUtils.trimToNull(SystemProps.getStringProperty("updateCheck.repositoryBaseUrl", ""));

	final UpdateDialogListener reporter;
	private final UpdateInfo2 info;
	/**
	 * Start date of the license, or null without one; named in the hint for an update the license
	 * does not cover.
	 */
	@Nullable
	final Date hintSettings;
	final TaskContext taskContext;
	/**
	 * Manifest of the latest build.
	 */
	final URL baseUrl;
	final UpdateCallbacks downloader;
	/**
	 * Whether the scheduled check acts on what it finds; see UpdateManager.scheduleUpdateCheck.
	 */
	private volatile boolean resultsEnabled;

	public UpdateController(@NotNull UpdateDialogListener reporter, @NotNull UpdateInfo2 info, @Nullable Date licenseStart, @NotNull SurveyContext surveyContext, @NotNull TaskContext taskContext, @NotNull String latestBuildUrl) {
		this.reporter = reporter;
		this.info = info;
		this.hintSettings = licenseStart;
		this.taskContext = taskContext;
		try {
			this.baseUrl = new URL(latestBuildUrl);
		} catch (MalformedURLException e) {
			throw new RegistrationException(e);
		}
		this.downloader = new UpdateCallbacks(surveyContext.getConfig(), surveyContext.getStore(), taskContext, info.getContext());
	}

	/**
	 * Returns the given URL with its part before the last '/' replaced by the base URL, if one is
	 * set; for a null URL the base URL itself, or null.
	 */
	public static String resolveUrl(@Nullable String url) {
		if (urlOverride == null || url == null) {
			return urlOverride != null ? urlOverride : url;
		}
		return urlOverride + url.substring(url.lastIndexOf('/'));
	}

	/**
	 * Turns on or off acting on what the scheduled check finds.
	 */
	public void setEnabled(boolean enabled) {
		this.resultsEnabled = enabled;
	}

	/**
	 * Runs a check in the executor, sending the defines along; what it finds is shown as
	 * notifications, or ignored while the results are turned off.
	 */
	public void schedule(@NotNull TaskContext executor, @NotNull ProxyCredentials credentials, @NotNull Map<String, String> defines) {
		UpdateCheckListener listener = resultsEnabled ? new UpdateEventHandler(this, executor, info.getPolicy(), credentials) : new NoOpUpdateListener(this);
		executor.execute(UpdateCheck.createCheck(false, ProxyConnections.DEFAULT_CONNECTION_TIMEOUTS, credentials, defines, listener, info, null));
	}

	/**
	 * Checks for a new version on the user's request and shows what was found in dialogs.
	 */
	public void checkManually(@NotNull ProxyCredentials credentials, @NotNull DialogParent parent) {
		UpdateCheckCallback listener = new UpdateCheckCallback(this, info.getPolicy(), parent, credentials);
		taskContext.execute(UpdateCheck.createCheck(true, ProxyConnections.DEFAULT_CONNECTION_TIMEOUTS, credentials, Collections.emptyMap(), listener, info, parent));
	}

	/**
	 * Fetches the latest build, newer or not.
	 */
	public void checkNow(@NotNull ProxyCredentials credentials, @NotNull DialogParent parent) {
		taskContext.execute(new CheckNewerBuildTask(this, info.getPolicy(), credentials, parent));
	}

	@NotNull
	static String titleOf(@NotNull UpdateInfo info) {
		return AppLocations.getSecondaryPath() + " " + info.getVersion() + " is available.";
	}

	@Nullable
	String descriptionOf(@NotNull UpdateInfo info) {
		return info.getMessage();
	}

	@Nullable
	String getLicenseLabel(@Nullable URL url) {
		return url != null ? url.toExternalForm() : null;
	}

	/**
	 * The resource the newer version can be downloaded from, or null if it must be installed by
	 * hand.
	 */
	@Nullable
	RemoteResource resolveRelease(@NotNull UpdateInfo info) {
		return info.getLicense();
	}

	/**
	 * An update item can be downloaded here if it offers a download and the license covers it.
	 */
	boolean isResolvableUpdate(@NotNull UpdateDetails item) {
		return item.getLicense() != null && reporter.isCheckedSince(item.getVersion(), item.getDate());
	}

	/**
	 * Detail for an update item that cannot be downloaded here: says that the license does not
	 * cover it, or is null when the item offers no download anyway.
	 */
	@Nullable
	static String resolveHint(@Nullable Date licenseStart, @NotNull UpdateDetails item, @NotNull UpdateReporter reporter) {
		if (item.getLicense() == null || reporter.isCheckedSince(item.getVersion(), item.getDate())) {
			return null;
		}
		return "This version is not covered by your license"
				+ (licenseStart != null ? " (valid since " + DateFormat.getDateInstance().format(licenseStart) + ")." : ".");
	}
}
