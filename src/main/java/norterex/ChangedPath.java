/*
 * Holds one immutable record of a changed path: the path, its change type, an optional parent and
 * a required target text source, raw bytes, an entry kind and an optional rename or copy entry.
 * Values are set once in the constructor and read through getters. The @NotNull getters check for
 * null when they are read, not when the object is built.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChangedPath {

	@Nullable
	private final TextSource2 parent;
	@NotNull
	private final TextSource2 target;
	@NotNull
	private final UnixPath ref;
	private final byte[] data;
	private final EntryKind source;
	@NotNull
	private final DiffChangeType repo;
	@Nullable
	private final RenameCopyEntry extra;

	/**
	 * Stores the arguments without checking them. A null passed for ref, repo or target only
	 * surfaces as an IllegalStateException when the matching getter is called.
	 */
	public ChangedPath(@Nullable TextSource2 parent, @NotNull TextSource2 target, @NotNull UnixPath ref, @NotNull byte[] data, EntryKind source, @NotNull DiffChangeType repo, @Nullable RenameCopyEntry extra) {
		this.parent = parent;
		this.target = target;
		this.ref = ref;
		this.data = data;
		this.source = source;
		this.repo = repo;
		this.extra = extra;
	}

	@Override
	public String toString() {
		// Joins the path, change type, parent and target with the separator " '" and no closing
		// quote. A missing parent prints as the text null, giving the shape "path ' type ' null '
		// target".
		StringBuilder sb = new StringBuilder();
		sb.append(this.ref);
		sb.append(" '");
		sb.append(this.repo);
		sb.append(" '");
		sb.append(this.parent);
		sb.append(" '");
		sb.append(this.target);
		return sb.toString();
	}

	@NotNull
	public DiffChangeType getRepo() {
		DiffChangeType repo = this.repo;
		if (repo == null) {
			 {
				 throw new IllegalStateException(String.format("@%s method must not return null", new Object[]{"NotNull"}));
			}
		} else {
			return repo;
		}
	}

	@NotNull
	public UnixPath getRef() {
		UnixPath ref = this.ref;
		if (ref == null) {
			 {
				 throw new IllegalStateException(String.format("@%s method must not return null", new Object[]{"NotNull"}));
			}
		} else {
			return ref;
		}
	}

	@Nullable
	public TextSource2 getParent() {
		return this.parent;
	}

	@NotNull
	public TextSource2 getTarget() {
		TextSource2 target = this.target;
		if (target == null) {
			 {
				 throw new IllegalStateException(String.format("@%s method must not return null", new Object[]{"NotNull"}));
			}
		} else {
			return target;
		}
	}

	@Nullable
	public RenameCopyEntry getExtra() {
		return this.extra;
	}
}
