package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the global application settings dialog.
 */
public final class SettingsPageLauncher implements ActionHandler {

	/**
	 * A one-element array shared with SettingsTask; its content tells the task which category to
	 * open. It keeps the last value when a later category matches none of the listed ones.
	 */
	private final String[] categoryLabel = new String[1];
	final com.miratra.norterex.UpdateManager application;
	Runnable onFinished;
	/**
	 * Non-null while the settings dialog is open; SettingsCompletionAction clears it again.
	 */
	DialogParent activeContext;

	/**
	 * Creates an instance.
	 *
	 * @param application the application.
	 */
	public SettingsPageLauncher(@NotNull com.miratra.norterex.UpdateManager application) {
		this.application = application;
	}

	/**
	 * Opens the settings, or activates them if they are already open.
	 *
	 * @param category a hint to the SettingTask which category to select or null
	 * @param context the context
	 */
	@Override
	public void execute(@Nullable PreferenceCategory category, @NotNull DialogParent context) {
		// Must run on the SWT UI thread; the open-dialog check relies on that.
		UiThread.checkSwtThread();

		// A second request only brings the open dialog to the front and ignores the category.
		if (activeContext != null) {
			DialogStack.activate(activeContext);
			return;
		}

		if (category == PreferenceCategory.EXECUTABLE) {
			categoryLabel[0] = "Executables";
		}
		else if (category == PreferenceCategory.HOSTING_PROVIDERS) {
			categoryLabel[0] = "Hosting Providers";
		}
		else if (category == PreferenceCategory.USER_INTERFACE) {
			categoryLabel[0] = "User Interface";
		}

		activeContext = context;

		com.miratra.norterex.AppSettings2 h = application.getAppContext();
		HostingProviders providers = h.getHostingProviders();
		RangeLookup statusSink = h.getUiSettings().getStatusSource();
		PreferencesPage z = new PreferencesPage(h.getCredentials(), h.getPasswords(), providers,
				application.getExtraArgs(), application.getTaskContext(), application.getBranches().getLicense(), application.getInstallLayout(),
				categoryLabel, statusSink, context);
		z.attach(h.getSettings(), providers, h.getToolRegistry());
		z.show(new SettingsCompletionAction(this, z, h));
	}

	@Override
	public void schedule(Runnable onFinished) {
		// Only one completion callback may be scheduled at a time.
		Assertions.check(this.onFinished == null);
		this.onFinished = onFinished;
	}
}
