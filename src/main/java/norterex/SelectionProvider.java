/*
 * Supplies the log table's current branch selection; getObject and getSelection return the same
 * value, read again on each call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SelectionProvider implements ObjectSupplier
{
	final LogView2 owner;

	SelectionProvider(LogView2 owner)
	{
		this.owner = owner;
	}

	@NotNull
	public BranchSelectionState getSelection()
	{
		return this.owner.logTable.getBranchSelection();
	}

	@Override
	@NotNull
	public Object getObject()
	{
		return this.getSelection();
	}
}
