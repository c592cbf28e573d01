package norterex;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * A project node that carries the times of its file: when it was scanned and when it was last
 * modified.
 */
public interface DatedProjectNode {
	/**
	 * The scan timestamp in milliseconds, or -1 when none is kept.
	 */
	long getTimestamp();

	/**
	 * The file's last modification, or null when unknown.
	 */
	@Nullable
	Date getLastModified();
}
