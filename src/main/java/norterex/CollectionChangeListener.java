/*
 * Adds callbacks to path-change notification for one changed path and for a collection of changes,
 * each with a depth level and a flag.
 */
package norterex;

import java.util.Collection;

public interface CollectionChangeListener extends PathChangeListener {
	void notifyItemChanged( UnixPath path,
	                    final DepthLevel collectionType,
	                    final boolean action );

	void notifyItemsChanged( Collection changes2,
	                    final DepthLevel collectionType,
	                    final boolean action );
}
