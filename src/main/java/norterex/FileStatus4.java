package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Status information about a file, as returned by {@link FileStatusSource}.
 */
public interface FileStatus4
{
	int getAheadCount();

	int getBehindCount();

	boolean isModified();

	boolean isStaged();

	boolean isIgnored();

	/**
	 * @return a message with additional information or <code>null</code>
	 */
	@Nullable
	String getErrorMessage();

	boolean isConflicted();

	/**
	 * The three timestamps are plain long values; this interface fixes no unit for them.
	 */
	long getUpdatedAt();

	long getCheckedAt();

	long getAccessedAt();
}
