package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The services of the application that views and actions are built with. The blame panel asks for
 * them by names of its own, declared after the first ones; each names the same service.
 */
public interface Services {

	@NotNull
	TaskContext getSubscription();

	@NotNull
	FileBackedCache getActionRegistry();

	@NotNull
	DateFormatSource getAccountStore();

	/** The window states and the column settings. */
	@NotNull
	RangeLookup getWindows();

	@NotNull
	BlamePreferences getHistory();

	@NotNull
	LayoutPreferences getCredentials();

	@NotNull
	Settings getThemes();

	@NotNull
	NotificationManager getRecentFiles();

	@NotNull
	GravatarCache getIcons();

	@NotNull
	ListenerList getNotifications();

	/** The editor settings of the text views. */
	@NotNull
	EditorSettings getRepositoryTracker();

	@NotNull
	SettingsHolder getIconsSettings();

	@NotNull
	PaneHost getProjects();

	@NotNull
	SetupRunner getSetup();

	@NotNull
	TaskContext getTaskContext();

	@NotNull
	FileBackedCache getFileCache();

	@NotNull
	DateFormatSource getDateFormatSource();

	@NotNull
	SettingsLookup getTheme();

	@NotNull
	BlamePreferences getPreferences();

	@NotNull
	LayoutPreferences getLayoutSettings();

	@NotNull
	Settings getSettings();

	@NotNull
	NotificationManager getNotificationModel();

	@NotNull
	GravatarCache getAvatarCache();

	/** Told when an inline help pane is shown or hidden. */
	@NotNull
	ListenerList getInlineHelp();

	@NotNull
	EditorSettings getEditorSettingsData();

	@NotNull
	SettingsHolder getColorSettingsHolder();

	@NotNull
	PaneHost getColorSchemeFactory();

	/** The text settings, as the blame views' font holder reads them. */
	@NotNull
	SettingsHolder getFontSettings();
}
