package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class LocalRepositoryManager implements RepositoryManager {

	private final File rootDir;

	public LocalRepositoryManager(File rootDir) {
		this.rootDir = rootDir;
	}

	@NotNull
	public GitRepositoryHandle createRepository(@NotNull File directory) {
		// Every call builds a new GitRepositoryHandle and caches nothing, so each one must be passed back
		// to release.
		return new GitRepositoryHandle(directory, this, GitExecutable.createFs(rootDir));
	}

	public void release(@NotNull GitRepositoryHandle gitDir) {
		gitDir.closeResources();
	}

	@Override
	public void release(@NotNull FileRepository2 repository) {
		// This only works for repositories created by this manager, since any other type fails the
		// cast.
		release((GitRepositoryHandle) repository);
	}

	@Override
	@NotNull
	public FileRepository2 open(@NotNull File workingPath) {
		return createRepository(workingPath);
	}
}
