/*
 * Immutable base for repository entries of file or submodule kind, exposed through CommitContext.
 * The constructor checks the kind and stores the repository root, path, change type and optional
 * rename/copy entry. It also stores a second path, derived by PathUtils2.sanitize, which getTags
 * returns; every getter is final.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class AbstractRepoNode implements CommitContext {
	private final RepositoryRoot source;
	private final UnixPath path;
	private final UnixPath parentPath;
	private final EntryKind kind;
	private final RenameCopyEntry parent;
	private final DiffChangeType context;

	protected AbstractRepoNode( @NotNull RepositoryRoot r, @NotNull UnixPath path, @NotNull EntryKind t, @NotNull DiffChangeType i, @Nullable RenameCopyEntry p) {
		// Any kind other than FILE or SUBMODULE fails here, before any field is set.
		Assertions.check(t==EntryKind.FILE||t==EntryKind.SUBMODULE);
		this.parent=p;
		this.kind=t;
		this.context=i;
		this.source=r;
		this.path=path;
		this.parentPath=PathUtils2.sanitize(path);
	}

	@Override
	public final String toString(){
		return path.toString()+Debug.identityTag(this);
	}

	@Override
	@NotNull
	public final RepositoryRoot getContext(){
		return source;
	}

	@Override
	@NotNull
	public final UnixPath getRefs(){
		return path;
	}

	@Override
	@NotNull
	public final UnixPath getTags(){
		return parentPath;
	}


	@NotNull
	public final EntryKind getKind(){
		return kind;
	}

	@Override
	@Nullable
	public final RenameCopyEntry getSelection(){
		return parent;
	}

	public final DiffChangeType getFileStatus(){
		return context;
	}

}
