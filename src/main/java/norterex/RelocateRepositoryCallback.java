/*
 * Finishes a relocation once the chooser returns a directory. Under the manager's write lock it
 * rejects a directory that is already registered, clears the repository from matching
 * missing-repository frames, drops it if hidden and recreates it in its old group at the new
 * location. After unlocking, the new repository is added to the project's missing set and marked.
 */
package norterex;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RelocateRepositoryCallback implements ObjectConsumer {
	final Repository repository;
	final DialogParent parent;
	final RelocateRepositoryAction action;

	RelocateRepositoryCallback(RelocateRepositoryAction action, Repository repository, DialogParent parent) {
		this.action = action;
		this.repository = repository;
		this.parent = parent;
	}

	public void relocateTo(@NotNull File file) {
		// ensure that the newly linked repository does not exist yet at the new wd
		action.repositoryManager.writeLock();
		Repository relocatedRepository;
		try {
			// A directory that already holds a known repository reopens the chooser instead of
			// creating a duplicate; the finally block still releases the lock on this early
			// return.
			if (action.repositoryManager.findRepository(file) != null) {
				action.relocateRepository(repository, parent);
				return;
			}

			RepositoryGroup group = action.repositoryManager.getParentGroup(repository);
			Collection<ContentFrame> projectActions = action.project.getFrameManager().getFrames();
			for (ContentFrame projectAction : projectActions) {
				if (!(projectAction instanceof MissingRepositoryAction)) {
					continue;
				}
				MissingRepositoryAction missingAction = (MissingRepositoryAction) projectAction;
				if (!missingAction.getMissingRepositories().contains(repository)) {
					continue;
				}
				if (missingAction.getIcon() != CommandStatus.OK) {
					// The scan stops at the first matching frame whose icon is not OK, so later
					// frames keep the repository in their missing list.
					break;
				}
				missingAction.removeMissing(Collections.singleton(repository));
			}
			if (!repository.isVisible()) {
				action.repositoryManager.removeRepository(repository);
			}

			relocatedRepository = action.repositoryManager.createRepositoryInGroup(repository.getName(), file, repository.isGit(), group);
		}
		finally {
			action.repositoryManager.writeUnlock();
		}

		Set<Repository> missing = action.project.getMissingRepositories();
		missing.add(relocatedRepository);
		action.project.markMissing(missing, true);
	}

	@Override
	public void consume(@NotNull Object o) {
		// The chooser hands over its result as an Object; a value that is not a File throws
		// ClassCastException here.
		relocateTo((File) o);
	}
}
