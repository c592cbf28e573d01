/*
 * Holds one path's change between a parent revision and a tree revision: status, entry kind, the
 * path both parsed and as raw bytes, and an optional rename or copy entry. The tree diff walker
 * builds these. Parent is null when there is nothing to compare against, as in a parentless walk
 * or when a renamed path's mode change is reported as an addition.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DiffEntry2
{
	private final RevisionSpec parent;
	private final RevisionSpec tree;
	private final UnixPath path;
	/**
	 * The raw path bytes from the tree walk, stored as given.
	 */
	private final byte[] rawPath;
	private final EntryKind mode;
	private final DiffChangeType status;
	private final RenameCopyEntry rename;

	public DiffEntry2(
		@Nullable RevisionSpec parent,
		@NotNull RevisionSpec tree,
		@NotNull UnixPath path,
		@NotNull byte[] rawPath,
		EntryKind mode,
		@NotNull DiffChangeType status,
		@Nullable RenameCopyEntry rename)
	{
		this.parent = parent;
		this.tree = tree;
		this.path = path;
		this.rawPath = rawPath;
		this.mode = mode;
		this.status = status;
		this.rename = rename;
	}

	/**
	 * Debug form that joins path, status, parent and tree, each separated by a space and a quote.
	 */
	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder();
		b.append(path);
		b.append(" '");
		b.append(status);
		b.append(" '");
		b.append(parent);
		b.append(" '");
		b.append(tree);
		return b.toString();
	}

	@NotNull
	public DiffChangeType getStatus()
	{
		return status;
	}

	@NotNull
	public UnixPath getPath()
	{
		return path;
	}

	@NotNull
	public EntryKind getMode()
	{
		return mode;
	}

	@Nullable
	public RevisionSpec getParent()
	{
		return parent;
	}

	@NotNull
	public RevisionSpec getTree()
	{
		return tree;
	}

	@Nullable
	public RenameCopyEntry getRename()
	{
		return rename;
	}
}
