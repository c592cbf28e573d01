/*
 * Every iterator is a new ProgressIterator over the same collection and monitor, so each pass
 * reports progress again from the first item.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public final class ProgressIterable<T> implements Iterable<T> {
	private final Collection<? extends T> items;
	private final ProgressMonitor progress;


	public ProgressIterable( @NotNull Collection<? extends T> items, @NotNull ProgressMonitor progress ){
		this.items = items;
		this.progress = progress;
	}


	@Override
	public Iterator<T> iterator(){
		return new ProgressIterator( items, progress);
	}
}
