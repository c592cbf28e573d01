package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The services of the application that views and actions are built with.
 */
public interface Services {

	@NotNull
	TaskContext getSubscription();

	@NotNull
	FileBackedCache getActionRegistry();

	@NotNull
	DateFormatSource getAccountStore();

	@NotNull
	WindowStateProvider getWindows();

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

	@NotNull
	RepositoryTracker getRepositoryTracker();

	@NotNull
	SettingsHolder getIconsSettings();

	@NotNull
	PaneHost getProjects();

	@NotNull
	SetupRunner getSetup();
}

