/*
 * Extends the file status queries and listener registration with operations that change a file's
 * state; every file argument must be non-null.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Operations on files, in addition to the status information.
 */
public interface FileActions extends FileStatusSource
{
	/**
	 * insertedContent is the only nullable argument among these operations.
	 */
	void stagePatch( @NotNull File file, int startOffset, int endOffset, @Nullable String insertedContent );

	void commitChanges( @NotNull File message, boolean stage, @NotNull String committerDate, boolean stage1 );

	void stage( @NotNull File file, boolean doStage );

	void unstage( @NotNull File file, boolean doUnstage );

	void discard( @NotNull File file, boolean stage );

	void track( @NotNull File file );

	void untrack( @NotNull File file );

	void revert( @NotNull File file );
}
