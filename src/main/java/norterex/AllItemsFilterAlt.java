/*
 * Status filter that accepts every status combination, nulls included, and is never inverted;
 * FileSelection.getAllFiles uses it to collect all item paths without a further copy.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class AllItemsFilterAlt implements FileStatusFilter{

	final FileSelection selection;

	AllItemsFilterAlt(final FileSelection selection){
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
