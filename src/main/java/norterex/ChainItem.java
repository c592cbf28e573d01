/*
 * Wraps an Undoable in a node of a ChainList; its neighbours come from asking the parent list, so
 * a detached node reports none.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ChainItem
{
	@Nullable
	private ChainList parent;
	private final Undoable item;

	protected ChainItem( @NotNull ChainList parent, @NotNull Undoable item )
	{
		this.parent = parent;
		this.item = item;
		// Appends itself to the end of the parent during construction; attaching the same node
		// twice fails the parent's assertion.
		parent.attach( this );
	}

	@Override
	@NotNull
	public final String toString()
	{
		return item.toString();
	}

	@Nullable
	public final ChainList getParent()
	{
		return parent;
	}

	public final void detach()
	{
		parent = null;
	}

	@NotNull
	public final Undoable getItem()
	{
		return item;
	}

	@Nullable
	public final ChainItem getPrevious()
	{
		return parent == null ? null : parent.previousOf( this );
	}

	@Nullable
	public final ChainItem getNext()
	{
		return parent == null ? null : parent.nextOf( this );
	}
}
