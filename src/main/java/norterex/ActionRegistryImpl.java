package norterex;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

/**
 * Pool of open repositories, one per directory. load hands out the repository of a directory,
 * opening it on first use; every RepositoryHandle gives it back through store when it is closed,
 * and the repository is dropped from the pool once its last user has given it back.
 */
final class ActionRegistryImpl implements FileBackedCache {
	private final Map<File, GitRepository> repositories = new HashMap<>();
	private final Map<GitRepository, Integer> users = new HashMap<>();

	ActionRegistryImpl(@NotNull RepositoryContext3 context) {
	}

	@Override
	@NotNull
	public synchronized GitRepository load(@NotNull File file) throws NorteRexException {
		GitRepository repository = repositories.get(file);
		if (repository == null) {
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
			repository = GitRepository.create(file, this, FS.DETECTED, builder.getGitDir(), builder.getWorkTree());
			repositories.put(file, repository);
		}
		users.merge(repository, 1, Integer::sum);
		return repository;
	}

	@Override
	public synchronized void store(@NotNull GitRepository repository) {
		Integer count = users.get(repository);
		if (count == null) {
			return;
		}
		if (count > 1) {
			users.put(repository, count - 1);
			return;
		}
		users.remove(repository);
		repositories.remove(repository.getDirectory());
		repository.close();
	}
}
