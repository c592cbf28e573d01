/*
 * Immutable entry for one revision of a file in an annotate history, holding a list position, the
 * file's path and the branch record that supplies commit id, author, date and summary. Equality
 * and hashing use the position and the commit id together, while getId exposes only the commit id.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

final class FileRevisionEntry implements AnnotatedCommit {
	private final int index;
	private final UnixPath ref;
	private final BranchRef info;

	public FileRevisionEntry(int index, @NotNull UnixPath ref, @NotNull BranchRef info) {
		if (ref == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		} else if (info == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		} else {
			this.index = index;
			this.ref = ref;
			this.info = info;
		}
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof FileRevisionEntry)) {
			return false;
		} else {
			FileRevisionEntry revision = (FileRevisionEntry) other;
			// Two entries with the same commit id at different positions are unequal, so list
			// lookups need the exact position.
			return this.index == revision.index && this.info.getRevision().equals(revision.info.getRevision());
		}
	}

	@Override
	public int hashCode() {
		// Equal entries share index and revision, and therefore hash; for example, index 2 with a
		// revision hash of 5 gives 2 ^ 5 = 7.
		return this.index ^ this.info.getRevision().hashCode();
	}

	@Override
	public String toString() {
		return this.index + " (" + this.info.getRevision().toString() + ")";
	}

	public TextSource2 getObjectId() {
		return this.info.getRevision();
	}

	@Override
	public String getAuthor() {
		return this.info.getAuthorLine();
	}

	@Override
	public Date getDate() {
		return this.info.getDate();
	}

	@Override
	public boolean isPlaceholder() {
		return false;
	}

	@Override
	public String getSummary() {
		return this.info.getSummary();
	}

	@Override
	@NotNull
	public UnixPath getFile() {
		UnixPath ref = this.ref;
		if (ref == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		} else {
			return ref;
		}
	}

	@NotNull
	public TextSource2 requireObjectId() {
		// Same value as getObjectId, but throws IllegalStateException instead of returning null.
		TextSource2 objectId = this.info.getRevision();
		if (objectId == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		} else {
			return objectId;
		}
	}

	@Override
	public Object getId() {
		return this.getObjectId();
	}
}
