package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A Mercurial tag as the branch list reads it: its name, the changeset it names, whether it is a
 * local tag, and the changeset's revision number.
 */
public final class TagInfo {

	@NotNull
	private final RefName ref;
	@NotNull
	private final TextSource2 hash;
	private final boolean local;
	private final int revision;

	public TagInfo(@NotNull RefName ref, @NotNull TextSource2 hash, boolean local, int revision) {
		this.ref = ref;
		this.hash = hash;
		this.local = local;
		this.revision = revision;
	}

	@NotNull
	public RefName getRef() {
		return ref;
	}

	/**
	 * The changeset the tag names.
	 */
	@NotNull
	public TextSource2 getTarget() {
		return hash;
	}

	public boolean isLocal() {
		return local;
	}

	/**
	 * The revision number of the changeset the tag names.
	 */
	public int getRevision() {
		return revision;
	}

	@Override
	public String toString() {
		return ref.getName() + " " + revision + ":" + hash.getValue() + (local ? " (local)" : "");
	}
}
