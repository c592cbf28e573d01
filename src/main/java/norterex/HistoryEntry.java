/*
 * Base for history items that wrap a non-null value and an optional child list. startsNewGroup and
 * endsGroup read neighboring items from a DiffDocument whose line objects must be HistoryEntry
 * instances. They treat consecutive entries that share the same value object as one group.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class HistoryEntry
{

	private Object value;
	private List children;

	protected HistoryEntry(@NotNull Object value)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		return String.valueOf(value);
	}

	/**
	 * Returns null when no list was set; otherwise it returns a read-only view over the stored
	 * list, so later changes to the list passed to setChildren still show through.
	 */
	@Nullable
	public List getChildren()
	{
		if (children == null)
		{
			return null;
		}

		return Collections.unmodifiableList(children);
	}

	public void setChildren(@Nullable List list)
	{
		children = list;
	}

	@NotNull
	public Object getValue()
	{
		return value;
	}

	public void setValue(@NotNull Object value)
	{
		this.value = value;
	}

	public boolean startsNewGroup(DiffDocument diffDocument, int i)
	{
		if (i == 0)
		{
			return true;
		}

		// The neighbor must be non-null; Assertions.checkNotNull runs before the cast.
		HistoryEntry previous = (HistoryEntry) Assertions.checkNotNull(diffDocument.getLineObject(i - 1));
		// Compares by reference, not equals, so two entries with equal but distinct value objects
		// start separate groups.
		boolean startsNew = previous.getValue() != value;
		return startsNew;
	}

	public boolean endsGroup(DiffDocument diffDocument, int i)
	{
		int size = diffDocument.getLineCount() - 1;
		// The last index always ends a group; for example, with 5 lines, index 4 returns true
		// without reading index 5.
		if (i == size)
		{
			return true;
		}

		HistoryEntry next = (HistoryEntry) Assertions.checkNotNull(diffDocument.getLineObject(i + 1));
		boolean endsGroup = next.getValue() != value;
		return endsGroup;
	}

}
