package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Source for one path of a scanner, returning that scanner's target as the repository.
 */
public final class NodeViewRef extends FileEntry2 implements KeyedSource {
	public NodeViewRef(@NotNull RepoScanner2 scanner, @NotNull UnixPath path) {
		super(scanner, path);
	}

	@NotNull
	@Override
	public GitRepoSnapshot getSource() {
		// The superclass target is cast to GitRepoSnapshot, so it must be of that type.
		GitRepoSnapshot target = (GitRepoSnapshot) super.getTarget();
		if (target == null) {
			 {
				 throw new IllegalStateException(String.format("@%s method must not return null", new Object[]{"NotNull"}));
			}
		} else {
			return target;
		}
	}
}
