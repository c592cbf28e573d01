/*
 * Keeps at most one about window open at a time: show builds an AboutPanel2 from the stored
 * services plus an update task, and an AboutWindowCloseListener clears openWindow when the panel
 * reports closing, so the next show builds a fresh panel.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class AboutDialogOpener
{
	final private InstallLayout settings;
	final private ReviewLicense productInfo;
	final private TrialState detailsSource;
	final private TaskContext environment;
	final private SubscriptionLicenseUpdater licenseSource;
	final private Restarter licenseStore;
	/**
	 * Holds the owner that was passed to the open window, not the panel itself; package-visible so
	 * AboutWindowCloseListener can reset it to null.
	 */
	DialogParent openWindow;

	public AboutDialogOpener(
		final @NotNull InstallLayout settings,
		final @NotNull ReviewLicense productInfo,
		final @NotNull TrialState detailsSource,
		final @NotNull TaskContext environment,
		final @NotNull SubscriptionLicenseUpdater licenseSource,
		final @NotNull Restarter licenseStore)
	{
		this.settings = settings;
		this.productInfo = productInfo;
		this.detailsSource = detailsSource;
		this.environment = environment;
		this.licenseSource = licenseSource;
		this.licenseStore = licenseStore;
	}

	public void show(final @NotNull DialogParent owner)
	{
		UiThread.checkSwtThread();

		// A second show while a window is open only re-activates the stored owner and builds
		// nothing.
		if (this.openWindow != null)
		{
			DialogStack.activate(this.openWindow);
			return;
		}

		this.openWindow = owner;

		final var updateTask =
			new InstallationUpdater(this.environment).createUpdateTask(BuildInfo5.getInstance(), owner);
		final var panel = new AboutPanel2(
			updateTask,
			this.settings,
			this.productInfo,
			this.detailsSource,
			this.environment,
			this.licenseSource,
			this.licenseStore,
			owner);

		final var listener = new AboutWindowCloseListener(this);
		panel.show(listener);
	}
}
