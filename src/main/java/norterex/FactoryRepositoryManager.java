package norterex;

import java.io.File;

public final class FactoryRepositoryManager extends AbstractRepositoryFactory implements RepositoryManager {

	private final ObjectCreator objectFactory;

	public FactoryRepositoryManager(ObjectCreator objectFactory) {
		this.objectFactory = objectFactory;
	}

	@Override
	protected Repository8 createRepository(File repo) {
		// The object factory must return a File, which is used as the root for the FS.
		return new Repository8(repo, this, GitExecutable.createFs((File) objectFactory.createObject()));
	}

	protected void closeRepository(Repository8 gitDir) {
		gitDir.closeResources();
	}

	@Override
	protected void closeRepository(FileRepository2 repository) {
		// The repository must be a Repository8, or the cast fails.
		closeRepository((Repository8) repository);
	}
}
