/*
 * Coalesced task that takes the registry's pending models and dirty flag under the pendingModels
 * monitor and resets both. Outside that monitor it adds itself to pendingChanges if the registry
 * was dirty, and it asks the tree listener to rebuild each model it took.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Repository view repository update task
 */
class ModelUpdateTask extends CoalescingTask {

	final RepositoryModelRegistry registry;

	ModelUpdateTask( RepositoryModelRegistry registry, int delay, boolean once, Disposable task )
	{
		super( delay, once, task );
		this.registry = registry;
	}

	@Override
	protected void doRun()
	{
		final boolean doNotify;

		final List impactedModels;
		synchronized( registry.pendingModels ) {
			doNotify = registry.dirty;
			registry.dirty = false;

			impactedModels = new ArrayList( registry.pendingModels );
			registry.pendingModels.clear();
		}

		if( doNotify ) {
			registry.pendingChanges.add( this );
		}

		// With no tree listener set, the drained models are discarded without a rebuild.
		if( registry.treeListener != null ) {
			for( Iterator it = impactedModels.iterator(); it.hasNext(); ) {
				final ModelRegistry2 model = (ModelRegistry2) it.next();
				registry.treeListener.rebuildPath( model );
			}
		}
	}
}
