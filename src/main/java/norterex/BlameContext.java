package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the blame application hands to a BlameViewPanel: its session, preferences, settings and the
 * shared services the views and updaters are built with.
 */
public interface BlameContext {

	/** The session the blame window runs in; its repository is the one being blamed. */
	@NotNull
	Session getSession();

	@NotNull
	BlamePreferences getPreferences();

	@NotNull
	DateFormatSource getDateFormatSource();

	@NotNull
	NotificationManager getNotificationModel();

	/** The editor settings the panel starts its own copy from. */
	@NotNull
	EditorSettings getEditorSettingsData();

	@NotNull
	FileBackedCache getFileCache();

	@NotNull
	TaskContext getTaskContext();

	@NotNull
	SettingsLookup getTheme();

	@NotNull
	Settings getSettings();

	/** Told when an inline help pane is shown or hidden. */
	@NotNull
	ListenerList getInlineHelp();

	@NotNull
	GravatarCache getAvatarCache();

	@NotNull
	LayoutSettings getLayoutSettings();

	/** The text settings: colours, font and editing behaviour. */
	@NotNull
	SettingsHolder getColorSettingsHolder();

	/** Creates the colour schemes of the compare views and of the blame views. */
	@NotNull
	PaneHost getColorSchemeFactory();

	/**
	 * The session of the blame window.
	 */
	interface Session {
		@NotNull
		EmbeddedGitRepository getRepository();
	}

	/**
	 * The split layout of the blame window, read when the panel is built and written back when its
	 * panes are disposed.
	 */
	interface LayoutSettings {
		/** Whether the origin view stands beside the blame view rather than below it. */
		boolean isHorizontal();

		void setHorizontal(boolean horizontal);

		double getHorizontalRatio();

		void setHorizontalRatio(double ratio);

		double getVerticalRatio();

		void setVerticalRatio(double ratio);
	}
}
