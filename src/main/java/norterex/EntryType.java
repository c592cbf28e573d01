package norterex;

/**
 * Only TREE counts as a tree; files, symlinks, gitlinks and missing entries do not.
 */
public enum EntryType {
	FILE(false), TREE(true), SYMLINK(false), GITLINK(false), MISSING(false);

	private final boolean tree;

	EntryType(boolean tree) {
		this.tree = tree;
	}

	public boolean isTree() {
		return tree;
	}

	public boolean isNotTree() {
		return !tree;
	}

	/**
	 * Whether there is an entry at all: every type but MISSING.
	 */
	public boolean isPresent() {
		return this != MISSING;
	}

	/**
	 * Whether the entry is a file, the only kind whose content the SVN line ending and mime type
	 * properties describe.
	 */
	public boolean isVersioned() {
		return this == FILE;
	}
}
