package norterex;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

/**
 * A cursor over log entries that are already in memory.
 */
public final class IteratorLogEntryCursor implements LogEntryCursor {

	@NotNull
	private final Iterator iterator;

	public IteratorLogEntryCursor(@NotNull Iterator iterator) {
		this.iterator = iterator;
	}

	@Override
	public boolean hasNext() {
		return iterator.hasNext();
	}

	@Override
	public Object next() {
		return iterator.next();
	}
}
