package norterex;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

/**
 * Opens the repositories of directories for the RepositoryHandles. Each load hands out a
 * repository of its own, as a repository reads its objects through one shared reader that must
 * not be used by two threads at once; the handle gives it back through store when it is closed,
 * and the repository is closed then.
 */
final class ActionRegistryImpl implements FileBackedCache {

	ActionRegistryImpl(@NotNull RepositoryContext3 context) {
	}

	@Override
	@NotNull
	public GitRepository load(@NotNull File file) throws NorteRexException {
		// The git directory is looked up from the work tree, so a ".git" file of a linked work
		// tree or submodule is followed as well.
		FileRepositoryBuilder builder = new FileRepositoryBuilder();
		builder.setFS(FS.DETECTED);
		builder.setWorkTree(file);
		try {
			builder.setup();
		}
		catch (IllegalArgumentException | IOException e) {
			throw new NorteRexException(e);
		}
		return GitRepository.create(file, this, FS.DETECTED, builder.getGitDir(), builder.getWorkTree());
	}

	@Override
	public void store(@NotNull GitRepository repository) {
		// GitRepository.close expects its JGit handle to be closed already.
		repository.getRepository().close();
		repository.close();
	}
}
