/*
 * Iterates a collection while reporting position as progress. Each next reports the start of its
 * item, and sub-progress set on this object is scaled into that item's share of the whole.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public final class ProgressIterator implements Iterator, ProgressMonitor {
	private final Iterator iterator;
	private final ProgressMonitor progress;
	private final int total;
	/**
	 * Starts at -1, so the first next moves to item 0.
	 */
	private int index = -1;


	public ProgressIterator( @NotNull Collection collection, @NotNull ProgressMonitor progress ){
		iterator = collection.iterator();
		total = collection.size();
		this.progress = progress;
	}


	@Override
	public boolean hasNext(){
		return iterator.hasNext();
	}

	@Override
	public Object next(){
		++index;
		Assertions.check( index < total );
		setProgress( 0, 1 );
		return iterator.next();
	}

	@Override
	public void remove(){
		throw new UnsupportedOperationException();
	}

	@Override
	public void setText( String txt ){
		progress.setText( txt );
	}

	@Override
	public void setProgress( long value, long maxValue ){
		Assertions.check( value >= 0 );
		Assertions.check( maxValue >= 0 );
		Assertions.check( value <= maxValue );

		// Example: with 4 items, setProgress(1, 2) during the second item reports 3 of 8 to the
		// monitor.
		progress.setProgress( index*maxValue + value, total*maxValue );
	}
}
