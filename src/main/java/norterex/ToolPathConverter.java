/*
 * Adapts RepoProvider objects to FileResolver. Each Object-typed override casts its argument to
 * RepoProvider and delegates to the typed method, so any other argument type throws
 * ClassCastException. The file is the context directory. The name is a ProjectNode2's own name, or
 * else that directory's name.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ToolPathConverter implements FileResolver {
	@NotNull
	public String getName(@NotNull RepoProvider actionToken) {
		return actionToken instanceof ProjectNode2 ? ((ProjectNode2) actionToken).getName() : actionToken.getContext().getDirectory().getName();
	}

	@NotNull
	public Changeset getIcon(@NotNull RepoProvider actionToken) {
		return new RepoPath(actionToken.getContext(), actionToken.getRepoDirectory());
	}

	@Nullable
	public File getFile(@NotNull RepoProvider actionToken) {
		return actionToken.getContext().getDirectory();
	}

	@Nullable
	@Override
	public File getFile(@NotNull Object image) {
		return getFile((RepoProvider) image);
	}

	@NotNull
	@Override
	public Changeset resolveItem(@NotNull Object item) {
		return getIcon((RepoProvider) item);
	}

	@NotNull
	@Override
	public String getDisplayName(@NotNull Object item) {
		return getName((RepoProvider) item);
	}
}
