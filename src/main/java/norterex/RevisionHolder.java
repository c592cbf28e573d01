/*
 * Pairs a required SourcedPath with an optional parent RepoNode and starts an empty, untyped child
 * list. The constructor leaves current and currentParent null.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RevisionHolder
{

	public RevisionHolder(@NotNull final SourcedPath repo, @Nullable final RepoNode parent)
	{
		if (repo == null) throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
		this.repo = repo;
		this.parent = parent;
		children = new ArrayList();
	}

	final SourcedPath repo;
	final RepoNode parent;
	/**
	 * A raw List, created empty in the constructor; the field is final, but the list's contents
	 * are not.
	 */
	final List children;
	SourcedPath current;
	RepoNode currentParent;
}
