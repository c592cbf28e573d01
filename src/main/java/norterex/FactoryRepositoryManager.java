/*
 * Creates repository handles, each with a file system built from a File that the object creator
 * supplies anew for every repository; closing a handle releases its resources.
 */
package norterex;

import java.io.File;

public final class FactoryRepositoryManager extends AbstractRepositoryFactory implements RepositoryManager {

	private final ObjectCreator objectFactory;

	public FactoryRepositoryManager(ObjectCreator objectFactory) {
		this.objectFactory = objectFactory;
	}

	@Override
	protected GitRepositoryHandle createRepository(File repo) {
		// createObject is called once per repository, and its result must be a File or the cast
		// throws ClassCastException.
		return new GitRepositoryHandle(repo, this, GitExecutable.createFs((File) objectFactory.createObject()));
	}

	protected void closeRepository(GitRepositoryHandle gitDir) {
		gitDir.closeResources();
	}

	@Override
	protected void closeRepository(FileRepository2 repository) {
		// The repository must be a GitRepositoryHandle, or the cast fails.
		closeRepository((GitRepositoryHandle) repository);
	}
}
