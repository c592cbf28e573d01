package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where an SVN submodule comes from: its path, the SVN location of its commit and the branch layout
 * it follows.
 */
public final class SubmoduleLocation {

	@NotNull
	private final UnixPath path;
	@NotNull
	private final SvnLocation commit;
	@NotNull
	private final BaseTree head;

	public SubmoduleLocation(@NotNull UnixPath path, @NotNull SvnLocation commit, @NotNull BaseTree head) {
		this.path = path;
		this.commit = commit;
		this.head = head;
	}

	@NotNull
	public UnixPath getPath() {
		return path;
	}

	@NotNull
	public SvnLocation getCommit() {
		return commit;
	}

	@NotNull
	public BaseTree getHead() {
		return head;
	}
}
