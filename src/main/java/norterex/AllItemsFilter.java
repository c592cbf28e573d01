/*
 * Status filter that matches every combination of index, worktree and submodule status, nulls
 * included, and never reports itself inverted; FileSelection.getItemFiles uses it to take every
 * item's path.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class AllItemsFilter implements FileStatusFilter{

	final FileSelection selection;

	AllItemsFilter(final FileSelection selection){
		this.selection = selection;
	}

	@Override
	public boolean matches(@Nullable final IndexStatusType change, @Nullable final FileStatusType kind, @Nullable final SubmoduleStatusType status){
		return true;
	}

	@Override
	public boolean isInverted(){
		return false;
	}
}
