/*
 * Keeps the registered model registries and the active one, and exposes the active registry's
 * graph, refs and status model through the FilterableItem getters. Registering a model attaches
 * one shared ModelRegistryListener and registers its directory with the idle scheduler. Change
 * events fill pendingModels and set dirty, and ModelUpdateTask drains both after coalescing. lock
 * guards models and activeModel, while pendingModels and processedFiles are guarded by their own
 * monitors. Registration, removal, refresh and tree-listener changes check that they run on the
 * SWT thread.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RepositoryModelRegistry implements FilterableItem
{
	private static final Logger2 LOG = LoggerFactory.getLogger( "norterex.log.model" );

	private final Object lock = new Object();

	private final IdleTaskScheduler modelEvents;
	private final LogView4 updater;
	private final RepositoryProblemManager fileWatcher;
	/**
	 * Guarded by lock; while it is null the FilterableItem getters return null.
	 */
	private ModelRegistry2 activeModel;

	private final List models = new ArrayList();

	private final WtIndexSettings repoSource;
	private final ModelListener2 listener;

	/**
	 * Holds listeners posted through postChange, and the update task itself after any run that
	 * found the registry dirty.
	 */
	final ListenerList pendingChanges;

	final CoalescingTask updateTask;
	/**
	 * Models waiting for a tree rebuild; the listener fills it and ModelUpdateTask drains it under
	 * this set's own monitor.
	 */
	final CommitSet pendingModels = new CommitSet();
	/**
	 * Admin directories whose root reload has already scheduled work; an entry is removed when its
	 * model is replaced.
	 */
	final Set<File> processedFiles = new HashSet<File>();

	/**
	 * Set by markRepoChanged for the active repository and cleared by each update task run.
	 */
	boolean dirty;
	TreeListener treeListener;

	public RepositoryModelRegistry( @NotNull WtIndexSettings repoSource, @NotNull RefreshManager refreshManager, @NotNull IdleTaskScheduler workScheduler,
			@NotNull LogView4 updater, @NotNull SvnCloneManager fileCache, @NotNull RepositoryProblemManager fileWatcher )
	{
		this.repoSource = repoSource;
		this.modelEvents = workScheduler;
		this.updater = updater;
		this.fileWatcher = fileWatcher;

		this.listener = new ModelRegistryListener( this, refreshManager, fileCache, fileWatcher );
		this.pendingChanges = new ListenerList();
		this.updateTask = new ModelUpdateTask( this, 300, false, updater );
	}

	@Override
	@Nullable
	public GraphLogModel getNodeCache()
	{
		synchronized( lock ) {
			final LogModel model = (this.activeModel != null) ? this.activeModel.getActiveModel() : null;
			return (model != null) ? model.getGraph() : null;
		}
	}

	@Override
	@Nullable
	public LogRefs getLogRefs()
	{
		synchronized( lock ) {
			final LogModel model = (this.activeModel != null) ? this.activeModel.getActiveModel() : null;
			return (model != null) ? model.getGraphState() : null;
		}
	}

	@Override
	@Nullable
	public StatusModel resolveRefOrNull()
	{
		synchronized( lock ) {
			final LogModel model = (this.activeModel != null) ? this.activeModel.getActiveModel() : null;
			return (model != null) ? model.getModel() : null;
		}
	}

	@Override
	@NotNull
	public WtIndexSettings resolveRefTarget()
	{
		return repoSource;
	}

	@Override
	public boolean isMultiSelect()
	{
		return true;
	}

	public void setTreeListener( @Nullable TreeListener treeListener )
	{
		UiThread.checkSwtThread();
		this.treeListener = treeListener;
	}

	public List getModels()
	{
		synchronized( lock ) {
			return new ArrayList( models );
		}
	}

	@Nullable
	public ModelRegistry2 findModel( File dir )
	{
		synchronized( lock ) {
			for( Iterator it = models.iterator(); it.hasNext(); ) {
				final ModelRegistry2 model = (ModelRegistry2) it.next();
				// Returns the first registry, in registration order, for which relativizing dir
				// against its directory gives a non-null result.
				if( PathUtils2.relativize( model.getDirectory(), dir ) != null ) {
					return model;
				}
			}

			return null;
		}
	}

	@Nullable
	public LogModel findRepository( File dir )
	{
		synchronized( lock ) {
			LogModel result = null;

			for( Iterator it = models.iterator(); it.hasNext(); ) {
				final ModelRegistry2 availableRepos = (ModelRegistry2) it.next();
				if( PathUtils2.relativize( availableRepos.getDirectory(), dir ) != null ) {
					final LogModel candidate = availableRepos.findModel( dir );
					if( candidate != null ) {
						// When more than one registry matches, the first match is kept and each
						// further one only logs a warning.
						if( result != null ) {
							LOG.warn( "Multiple repo models found for " + dir );
						}
						else {
							result = candidate;
						}
					}
				}
			}

			return result;
		}
	}

	@Nullable
	public ModelRegistry2 getActiveModel()
	{
		synchronized( lock ) {
			return activeModel;
		}
	}

	@Nullable
	public LogModel getActiveRepository()
	{
		synchronized( lock ) {
			return (activeModel != null) ? activeModel.getActiveModel() : null;
		}
	}

	public void setActiveModel( @Nullable ModelRegistry2 model )
	{
		synchronized( lock ) {
			// Activating the registry that is already active does nothing, so no change is marked.
			if( this.activeModel == model ) {
				return;
			}
			this.activeModel = model;
		}

		LOG.debug( "Activating repository " + ((model != null) ? model.getDirectory() : "<null>") );

		final LogModel forceRepo = (model != null) ? model.getActiveModel() : null;
		// This is now the active repository, so markRepoChanged passes its check, sets dirty and,
		// with reload true, calls runAsync.
		if( forceRepo != null ) {
			markRepoChanged( forceRepo, true );
		}
	}

	public void registerModel( @NotNull ModelRegistry2 model )
	{
		LOG.debug( "Registering model " + model.getDirectory() );

		// Both assertions run before the SWT check: the model must be new and must hold no model
		// keys yet.
		Assertions.check( !models.contains( model ) );
		Assertions.check( model.getModelKeys().isEmpty() );

		UiThread.checkSwtThread();

		synchronized( lock ) {
			// no other registered model may have the same directory
			for( Iterator it = models.iterator(); it.hasNext(); ) {
				final ModelRegistry2 registeredModel = (ModelRegistry2) it.next();
				Assertions.check( !registeredModel.getDirectory().equals( model.getDirectory() ) );
			}

			models.add( model );
			model.addListener( listener );
		}

		modelEvents.register( model.getDirectory(), updater );
	}

	public void unregisterModel( @NotNull ModelRegistry2 model )
	{
		LOG.debug( "Unregistering model " + model.getDirectory() );

		UiThread.checkSwtThread();

		// An unknown model is only logged; it is not cleared and no views refresh.
		if( !models.contains( model ) ) {
			LOG.warn( "Trying to unregister unknown (or not yet known?) tree model '" + model.getDirectory() + "'" );
			return;
		}

		model.clear();

		final boolean update;
		synchronized( lock ) {
			models.remove( model );
			model.removeListener( listener );

			// activeModel is not reset when the active registry is removed; the views are
			// refreshed instead.
			update = (model == activeModel);
		}

		modelEvents.unregister( model.getDirectory(), updater );
		if( update ) {
			updater.refreshViews();
		}
	}

	public void refreshAll()
	{
		UiThread.checkSwtThread();

		final List modelList;
		synchronized( lock ) {
			// clone to not modify iterated collection
			modelList = new ArrayList( models );
		}

		for( Iterator it = modelList.iterator(); it.hasNext(); ) {
			final ModelRegistry2 model = (ModelRegistry2) it.next();
			// Each repository of every registry goes through applyChange, which removes its models
			// and closes root repositories in the tree.
			for( LogModel repo : model.getModels() ) {
				applyChange( repo.getRepository() );
			}
		}

		fileWatcher.unscheduleAll();
		updater.refreshViews();
	}

	public void applyChange( @NotNull ModelKey key )
	{
		UiThread.checkSwtThread();

		final ModelRegistry2 model;
		synchronized( lock ) {
			// findModel takes lock itself, which works because Java monitors are reentrant.
			model = findModel( key.getDirectory() );
		}
		if( model == null ) {
			return;
		}

		// remove repository from tree?
		if( key.getRef().isRoot() ) {
			final Set<Repository> impacted = new HashSet<Repository>();
			// treeListener is used without a null check, so it must be set whenever a root key
			// arrives; only the first matching open repository is closed.
			for( Repository handled : new ArrayList<Repository>( treeListener.getOpenRepositories() ) ) {
				if( handled.getAbsoluteDirectory().equals( model.getDirectory() ) ) {
					impacted.add( handled );
					break;
				}
			}

			if( impacted.size() > 0 ) {
				treeListener.closeRepositories( impacted );
			}
		}

		// remove model from project
		model.removeModels( key );

		final boolean update;
		synchronized( lock ) {
			// Views refresh only if the affected registry is active and has no active repository
			// left after the removal.
			update = ((activeModel == model) && (activeModel.getActiveModel() == null));
		}
		if( update ) {
			updater.refreshViews();
		}
	}

	public void postChange( DateChangeListener listener )
	{
		UiThread.checkSwtThread();
		pendingChanges.add( listener );
	}

	final void markRepoChanged( @NotNull LogModel repo, boolean reload )
	{
		synchronized( lock ) {
			// Changes to any repository other than the active registry's active one are ignored.
			if( (activeModel == null) || (activeModel.getActiveModel() != repo) ) {
				return;
			}

			dirty = true;
		}

		if( reload ) {
			// A reload calls runAsync; a plain update uses request, the same call
			// ModelRegistryListener.onChange makes.
			updateTask.runAsync();
		}
		else {
			updateTask.request();
		}
	}


}
