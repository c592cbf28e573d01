package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One step of the blame walk in BlameGenerator2: the commit where the file's content was set, with
 * its path and blob there, and the parent it came from, with the path and blob the file had in
 * it. The parent fields are null where the file was created.
 */
public final class BlameStep {
	@NotNull
	final BlameCommit commit;
	@NotNull
	final UnixPath path;
	@NotNull
	final TextSource2 blobId;
	@Nullable
	final BlameCommit parent;
	@Nullable
	final UnixPath parentPath;
	@Nullable
	final TextSource2 parentBlob;

	private BlameStep(@NotNull BlameCommit commit, @NotNull UnixPath path, @NotNull TextSource2 blobId,
	                  @Nullable BlameCommit parent, @Nullable UnixPath parentPath, @Nullable TextSource2 parentBlob) {
		this.commit = commit;
		this.path = path;
		this.blobId = blobId;
		this.parent = parent;
		this.parentPath = parentPath;
		this.parentBlob = parentBlob;
	}

	/**
	 * A step where the file was created, so it has no parent.
	 */
	@NotNull
	public static BlameStep of(@NotNull BlameCommit commit, @NotNull UnixPath path, @NotNull TextSource2 blobId) {
		return new BlameStep(commit, path, blobId, null, null, null);
	}

	/**
	 * A step where the file changed from its content in the parent.
	 */
	@NotNull
	public static BlameStep of(@NotNull BlameCommit commit, @NotNull UnixPath path, @NotNull TextSource2 blobId,
	                           @NotNull BlameCommit parent, @NotNull UnixPath parentPath, @NotNull TextSource2 parentBlob) {
		return new BlameStep(commit, path, blobId, parent, parentPath, parentBlob);
	}
}
