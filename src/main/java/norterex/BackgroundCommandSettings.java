package norterex;

/**
 * Whether the open repositories are polled for remote changes and fetched in the background, as
 * set in the preferences.
 */
public interface BackgroundCommandSettings {

	/** Whether the remotes are polled for new commits. */
	boolean isPollEnabled();

	/** Whether new commits are fetched, not only detected. */
	boolean isFetchEnabled();
}
