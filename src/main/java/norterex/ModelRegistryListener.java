/*
 * Forwards model registry events to a RepositoryModelRegistry and shares its pendingModels,
 * processedFiles and update task. A change queues the model and requests a coalesced update. An
 * added model starts refreshing, and a replaced one stops refreshing and drops its admin area's
 * clone, processed-file and problem-watcher state. Refresh, update and reload mark the repository
 * changed, and a reload also schedules root work.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

class ModelRegistryListener implements ModelListener2
{
	final RefreshManager modelSource;
	final SvnCloneManager fileCache;
	final RepositoryProblemManager fileWatcher;
	final RepositoryModelRegistry registry;

	ModelRegistryListener( RepositoryModelRegistry registry, RefreshManager modelSource, SvnCloneManager fileCache, RepositoryProblemManager fileWatcher )
	{
		this.registry = registry;
		this.modelSource = modelSource;
		this.fileCache = fileCache;
		this.fileWatcher = fileWatcher;
	}

	@Override
	public void onChange( @NotNull ModelRegistry2 model )
	{
		synchronized( registry.pendingModels ) {
			// add each model only once
			if( !registry.pendingModels.contains( model ) ) {
				registry.pendingModels.add( model );
			}
		}
		// The request is made after leaving the pendingModels monitor, which ModelUpdateTask.doRun
		// takes to drain the queue.
		registry.updateTask.request();
	}

	@Override
	public void onModelAdded( @NotNull LogModel repository, @NotNull ModelRegistry2 model )
	{
		UiThread.checkSwtThread();

		modelSource.startRefreshing( repository.getGitDirs() );
	}

	@Override
	public void onModelReplaced( @NotNull LogModel repository, @NotNull ModelRegistry2 model )
	{
		UiThread.checkSwtThread();

		modelSource.stopRefreshing( repository.getGitDirs() );
		final File adminArea = repository.getConfig().getDirectory();

		// cleanup
		fileCache.cancelClone( adminArea );
		synchronized( registry.processedFiles ) {
			// Dropping the admin area lets a later reload of a root repository there schedule its
			// root tasks again.
			registry.processedFiles.remove( adminArea );
		}

		fileWatcher.unschedule( adminArea );
	}

	@Override
	public void onModelRefreshed( @NotNull LogModel repository, @NotNull ModelRegistry2 model )
	{
		registry.markRepoChanged( repository, true );
	}

	@Override
	public void onModelUpdated( @NotNull LogModel repository, @NotNull ModelRegistry2 model )
	{
		registry.markRepoChanged( repository, false );
	}

	@Override
	public void onModelReloaded( @NotNull LogModel repository, @NotNull ModelRegistry2 model )
	{
		registry.markRepoChanged( repository, true );

		final RepositoryModel tree = repository.getModel().getIndexModel();
		// Only root repositories that have an index model go further; others stop once the change
		// is marked.
		if( !repository.getRepository().getRef().isRoot() || (tree == null) ) {
			return;
		}

		// handle each admin area only once
		synchronized( registry.processedFiles ) {
			if( !registry.processedFiles.add( repository.getConfig().getDirectory() ) ) {
				return;
			}
		}

		final GitRepoSnapshot scope = tree.getCommit();
		if( scope.hasDirtyEntry() ) {
			fileCache.scheduleClone( tree.getCommit(), UnixPath.ROOT );
		}

		// Root tasks are scheduled whether or not a clone was.
		fileWatcher.scheduleRootTasks( scope, UnixPath.ROOT );
	}
}
