package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class LocalRepositoryManager implements RepositoryManager {

	private final File rootDir;

	public LocalRepositoryManager(File rootDir) {
		this.rootDir = rootDir;
	}

	@NotNull
	public Repository8 createRepository(@NotNull File directory) {
		// Every call builds a new Repository8 and caches nothing, so each one must be passed back
		// to release.
		return new Repository8(directory, this, GitExecutable.createFs(rootDir));
	}

	public void release(@NotNull Repository8 gitDir) {
		gitDir.closeResources();
	}

	@Override
	public void release(@NotNull FileRepository2 repository) {
		// This only works for repositories created by this manager, since any other type fails the
		// cast.
		release((Repository8) repository);
	}

	@Override
	@NotNull
	public FileRepository2 open(@NotNull File workingPath) {
		return createRepository(workingPath);
	}
}
