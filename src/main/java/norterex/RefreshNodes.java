/*
 * Holder for one repository's watchers: a required main node, plus auxiliary and common-directory
 * nodes that may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefreshNodes {
	final RefsDirectoryFilter mainNode;
	final RefsDirectoryFilter auxNode;
	final RefsDirectoryFilter commonRootNode;

	public RefreshNodes( @NotNull FileRefreshNode r, @Nullable FileRefreshNode a, @Nullable DeleteMergedBranchAction c) {
		mainNode=r;
		auxNode=a;
		commonRootNode=c;
	}
}
