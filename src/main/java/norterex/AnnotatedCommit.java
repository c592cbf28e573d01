/*
 * Commit data for annotation; author, date, summary and file may each be null.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

public interface AnnotatedCommit {

	boolean isPlaceholder();

	Object getId();

	@Nullable
	String getAuthor();

	@Nullable
	Date getDate();

	@Nullable
	String getSummary();

    @Nullable
	UnixPath getFile();
}
