package norterex;

import java.io.File;

import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the submodule scans read of a repository: its work tree, file system, config and index.
 */
public class SubmoduleScanContext {

	@NotNull
	private final File workTree;
	@NotNull
	private final FS fs;
	@Nullable
	private final Config config;
	@Nullable
	private final DirCacheIndex index;

	/**
	 * A null config is read from the repository on demand; a null index means the repository has
	 * none (bare) or it was not loaded.
	 */
	public SubmoduleScanContext(@NotNull File workTree, @NotNull FS fs, @Nullable Config config, @Nullable DirCacheIndex index) {
		this.workTree = workTree;
		this.fs = fs;
		this.config = config;
		this.index = index;
	}

	@NotNull
	public static SubmoduleScanContext ofRepository(@NotNull GitRepositoryHandle repository) {
		IndexCache index = repository.getIndex(false);
		return new SubmoduleScanContext(repository.getWorkTree(), repository.getFs(), repository.getConfig(), index != null ? index.getIndex() : null);
	}

	@NotNull
	public File getWorkTree() {
		return workTree;
	}

	@NotNull
	public FS getFs() {
		return fs;
	}

	@NotNull
	public Config getConfig() {
		return config != null ? config : GitRepositoryHandle.getRepositoryConfig(workTree, fs);
	}

	@Nullable
	public DirCacheIndex getIndex() {
		return index;
	}
}
