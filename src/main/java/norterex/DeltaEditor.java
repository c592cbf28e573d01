/*
 * Mirrors SVNKit's editor callbacks with path-typed arguments and adds branch-aware entry points
 * such as addWithCopy, openWithRevision and openRootNode. EditorAdapter exposes any implementation
 * to SVNKit.
 */
package norterex;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

/**
 * Receiver of a series of svn delta commands.
 */
public interface DeltaEditor {

	/**
	 * fromPath may be null; in that case ExternalsEditor records the copy with revision -1.
	 */
	void addWithCopy(@NotNull BranchBinding from, @Nullable String fromPath, long fromRev);
	void openWithRevision(@NotNull BranchBinding from, long fromRev);
	void flush();
	void openRootNode(@NotNull BranchBinding target);
	void targetRevision(long revision);
	void openRoot(long revision);
	void deleteEntry(@NotNull String path, long revision);
	void absentDir(@NotNull String path);
	void absentFile(@NotNull String path);
	void addDir(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision);
	void openDir(@NotNull String path, long revision);
	void changeDirProperty(@NotNull String name, @Nullable SVNPropertyValue value);
	/**
	 * Closing a directory, closing a file and closing the whole edit are the only calls here
	 * declared to throw IssueException.
	 */
	void closeDir() throws IssueException;
	void addFile(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision);
	void openFile(@NotNull String path, long revision);
	void changeFileProperty(@NotNull String path, @NotNull String propertyName, @Nullable SVNPropertyValue value);
	void closeFile(@NotNull String path, @Nullable String textChecksum) throws IssueException;
	/**
	 * Returns the commit info that EditorAdapter hands back to SVNKit.
	 */
	SVNCommitInfo closeEdit() throws IssueException;
	void abortEdit();
	void applyTextDelta(@NotNull String path, @Nullable String baseChecksum);
	OutputStream textDeltaChunk(@NotNull String path, @NotNull SVNDiffWindow diffWindow);
	void textDeltaEnd(@NotNull String path);
	void finishPending();
}
