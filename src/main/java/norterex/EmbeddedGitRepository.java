package norterex;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/**
 * The repository a blame session runs on, as the blame window sees it.
 */
public interface EmbeddedGitRepository {
	/** The working tree directory; null when the session has none. */
	@Nullable
	File getDirectory();

	/** Whether the program runs without a registered licence, so reminders are shown. */
	boolean isUnregistered();
}
