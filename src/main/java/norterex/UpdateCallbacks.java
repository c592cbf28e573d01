package norterex;

import lombok.SneakyThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The update channel of a running installation: fetches the signed update manifest, checks it
 * against the installed build and the license, downloads the files it lists into the local update
 * repository (through {@link UpdateFetchTask}) and keeps the build that is then ready to install.
 * Outcomes are reported to the {@link UpdateReporter} given with each fetch.
 */
public class UpdateCallbacks
{
	private static final Logger2 log = LoggerFactory.getLogger("q.application.update");

	/**
	 * Lets the same or an older build be fetched and installed again (for testing the updater).
	 */
	static final boolean forceUpdate = SystemProps.getBooleanProperty("autoupdate.forceUpdate", false);

	/**
	 * Delay before a non-interactive fetch starts, in milliseconds.
	 */
	private static final long fetchDelay = SystemProps.getIntProperty("autoupdate.fetchDelaySeconds", 1, 24 * 60 * 60, 60) * 1000L;

	/**
	 * Set once a newer build has been fetched completely and can be installed.
	 */
	static volatile boolean upgradeAvailable;

	private final AppContext buildInfo;
	private final HttpProxySettings connectionConfig;
	final TaskContext taskContext;
	/**
	 * Key the manifest signature is verified with.
	 */
	private final BlockSplit verificationKey;

	private RemoteResource download;
	private UpdateFetchTask runningFetch;
	private DeferredFetchTask deferredFetch;
	/**
	 * Raw manifest of the running fetch; written as control file once all files are there.
	 */
	private byte[] pendingManifest;
	private boolean pendingInstall;
	private boolean interactive;
	/**
	 * Major version and build of the fetched build, or null.
	 */
	private BlockSplit latestBuild;

	public UpdateCallbacks(@NotNull AppContext buildInfo, @NotNull HttpProxySettings connectionConfig, @NotNull TaskContext taskContext, @NotNull BlockSplit verificationKey)
	{
		this.buildInfo = buildInfo;
		this.connectionConfig = connectionConfig;
		this.taskContext = taskContext;
		this.verificationKey = verificationKey;
	}

	/**
	 * Sets where the update manifest is read from.
	 */
	public synchronized void setDownload(@NotNull RemoteResource download)
	{
		this.download = download;
	}

	/**
	 * Fetches the update: an interactive fetch runs now on the calling thread, any other one is
	 * scheduled to run after a delay in the task context.
	 *
	 * @param install whether the fetched build should be installed once it is complete
	 * @return false if an interactive fetch did not start; the reason went to progress
	 */
	@SneakyThrows
	public boolean fetch(boolean interactive, boolean install, @NotNull ProxyCredentials requestOptions, @NotNull UpdateReporter progress, @Nullable DialogParent parent)
	{
		if (interactive)
		{
			return startUpdate(true, install, requestOptions, progress, parent);
		}

		synchronized (this)
		{
			if (deferredFetch != null)
			{
				deferredFetch.cancel();
			}
			deferredFetch = new DeferredFetchTask(this, fetchDelay, false, install, requestOptions, progress, parent);
			deferredFetch.reschedule();
		}
		return true;
	}

	/**
	 * Reads and verifies the manifest, checks whether its build may and should be fetched, then
	 * fetches its files. Every outcome is reported to progress.
	 */
	boolean startUpdate(boolean interactive, boolean install, @NotNull ProxyCredentials requestOptions, @NotNull UpdateReporter progress, @Nullable DialogParent parent)
	{
		RemoteResource resource;
		synchronized (this)
		{
			if (runningFetch != null)
			{
				log.debug("Fetch of " + runningFetch.getTargetDir() + " still running; not starting another one.");
				return false;
			}
			resource = download;
		}

		String currentVersion = buildInfo.getDisplayedVersion();
		if (resource == null)
		{
			progress.notifyUpdateBlocked(UpdateOutcome.FETCH_INITIALIZATION_FAILED, "The update could not be fetched.", "No download location is known for the update.");
			return false;
		}

		UpdateManifest manifest;
		byte[] manifestBytes;
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			UpdateFetchTask.download(resource.getUrl(), out, connectionConfig, requestOptions, resource.getSize(), ProgressMonitor.NO_OP, CancelToken.NEVER, interactive ? parent : null);
			manifestBytes = out.toByteArray();
			manifest = UpdateManifest.parseVerified(new ByteArrayInputStream(manifestBytes), verificationKey);
		}
		catch (IOException | TaskCancelledException e)
		{
			log.warn("Reading update manifest from '" + resource.getUrl() + "' failed: " + e.getMessage());
			progress.notifyUpdateBlocked(UpdateOutcome.FETCH_INITIALIZATION_FAILED, "The update could not be fetched.", String.valueOf(e.getMessage()));
			return false;
		}

		int nextBuild = manifest.getBuild();
		String nextBuildId = String.valueOf(nextBuild);
		Integer currentBuild = buildInfo.getBuildNumber();
		if (!forceUpdate)
		{
			if (currentBuild == null)
			{
				progress.notifyUpdateBlocked(UpdateOutcome.LOCAL_BUILD_NO_BUILDNUM, "The installed version has no build number.", "Version " + currentVersion + " can't be compared with build " + nextBuildId + ".");
				return false;
			}
			if (currentBuild > nextBuild)
			{
				progress.notifyUpdateBlocked(UpdateOutcome.LOCAL_BUILD_MORE_RECENT, "The installed build is more recent.", "Build " + currentBuild + " is installed, the update offers build " + nextBuildId + ".");
				return false;
			}
			if (currentBuild == nextBuild)
			{
				progress.notifyUpdateBlocked(UpdateOutcome.LOCAL_BUILD_IDENTICAL, "The installed build is up-to-date.", "Build " + currentBuild + " is installed already.");
				return false;
			}
			// Builds older than the manifest's minimum can't be updated in place.
			if (currentBuild < manifest.getMinRequiredBuild())
			{
				progress.notifyVersionUpgradeRequired(currentVersion, manifest.getVersionName(), manifest.getMinRequiredBuild());
				return false;
			}
		}

		// The license must cover the date of the offered major version.
		if (!progress.isCheckedSince(manifest.getVersionName(), manifest.getMajorDate()))
		{
			progress.notifyUpdateBlocked(UpdateOutcome.UPDATE_NOT_COVERED_BY_LICENSE, "The update is not covered by your license.", "Version " + manifest.getVersionName() + " was released after your license's update period.");
			return false;
		}

		if (!interactive && !progress.isUpdateAvailable())
		{
			progress.notifyUpdateBlocked(UpdateOutcome.FETCH_DELAYED, "The update will be fetched later.", "Version " + manifest.getVersionName() + " (build " + nextBuildId + ")");
			return false;
		}

		File targetDir = Bootloader.getUpdatesFile(AppLocations.getPrimaryPath(), AppLocations.getQuinaryPath(), manifest.getMajorName());
		File downloadDir = Bootloader.getRepoDir(AppLocations.getPrimaryPath(), AppLocations.getQuinaryPath());
		UpdateFetchTask task;
		try
		{
			FileUtils2.ensureDirectory(targetDir);
			FileUtils2.ensureDirectory(downloadDir);
		}
		catch (IOException e)
		{
			log.error(e.getMessage(), e);
			progress.notifyUpdateBlocked(UpdateOutcome.FETCH_INITIALIZATION_FAILED, "The update could not be fetched.", String.valueOf(e.getMessage()));
			return false;
		}
		synchronized (this)
		{
			if (runningFetch != null)
			{
				return false;
			}
			task = new UpdateFetchTask(targetDir, downloadDir, manifest, this, progress, connectionConfig, requestOptions);
			runningFetch = task;
			pendingManifest = manifestBytes;
			pendingInstall = install;
			this.interactive = interactive;
		}
		// Reports the outcome through the onFetch* methods.
		task.run();
		return true;
	}

	/**
	 * Writes the manifest as control file of its build, so the installer finds it, and reports
	 * the build as ready.
	 */
	void onFetchSucceeded(@NotNull File targetDir, @NotNull UpdateManifest manifest, @NotNull UpdateReporter progress)
	{
		byte[] manifestBytes;
		boolean install;
		synchronized (this)
		{
			manifestBytes = pendingManifest;
			install = pendingInstall;
		}
		File controlFile = Bootloader.getControlFileByIndex(targetDir, manifest.getBuild());
		try (OutputStream out = new FileOutputStream(controlFile))
		{
			out.write(manifestBytes);
		}
		catch (IOException e)
		{
			log.error(e.getMessage(), e);
			FileUtils2.deleteRecursively(controlFile);
			progress.notifyUpdateBlocked(UpdateOutcome.INSTALLATION_COULD_NOT_BE_UPDATED, "The update could not be stored.", String.valueOf(e.getMessage()));
			return;
		}

		synchronized (this)
		{
			latestBuild = new BlockSplit(manifest.getMajorName(), manifest.getBuild());
		}
		upgradeAvailable = true;
		log.info("Build " + manifest.getBuild() + " fetched to " + targetDir);
		progress.notifyVersionUpgrade(manifest.getVersionName(), manifest.getMajorName(), manifest.getBuild(), install);
	}

	/**
	 * Some files could not be fetched or had a wrong checksum; they are fetched again later.
	 */
	void onFetchFailed(@NotNull File targetDir, @NotNull UpdateManifest manifest, @NotNull String message, @NotNull UpdateReporter progress)
	{
		log.warn("Fetching build " + manifest.getBuild() + " to " + targetDir + " failed.");
		progress.notifyUpdateBlocked(UpdateOutcome.FETCH_DELAYED, "Version " + manifest.getVersionName() + " (build " + manifest.getBuild() + ")", message);
	}

	void onFetchAborted(@NotNull File targetDir, @NotNull UpdateReporter progress)
	{
		log.warn("Fetching to " + targetDir + " aborted.");
		progress.notifyUpdateBlocked(UpdateOutcome.FETCH_ABORTED, "The update could not be fetched.", "Fetching to " + targetDir.getAbsolutePath() + " was aborted.");
	}

	void onFetchFinished(@NotNull UpdateFetchTask task)
	{
		synchronized (this)
		{
			if (runningFetch == task)
			{
				runningFetch = null;
				pendingManifest = null;
			}
		}
	}

	/**
	 * Returns the major version and build of the fetched build, or null if none is ready.
	 */
	@Nullable
	public synchronized BlockSplit getLatestBuild()
	{
		return latestBuild;
	}

	/**
	 * Hands the fetched build to the handler.
	 *
	 * @return false if no build is ready to install
	 */
	public boolean requestUpdate(@NotNull UpdateRequestHandler handler)
	{
		BlockSplit build;
		boolean interactive;
		synchronized (this)
		{
			build = latestBuild;
			interactive = this.interactive;
		}
		if (build == null)
		{
			return false;
		}
		handler.update(interactive, (String)build.getFirst(), (Integer)build.getSecond());
		return true;
	}

	/**
	 * Forgets the fetched build and stops what is still pending, so a later fetch starts anew.
	 */
	public void reset()
	{
		synchronized (this)
		{
			latestBuild = null;
			if (runningFetch != null)
			{
				runningFetch.cancel();
			}
			if (deferredFetch != null)
			{
				deferredFetch.cancel();
				deferredFetch = null;
			}
		}
		upgradeAvailable = false;
	}
}
