/*
 * Orders log rows newest first by negating a nullable comparison of their log entry dates.
 */
package norterex;

import java.util.Comparator;

class ReverseDateComparator implements Comparator
{
	final LogPanel2 logController;

	ReverseDateComparator(LogPanel2 logController)
	{
		this.logController = logController;
	}

	public int compareEntries(GraphRevision a, GraphRevision b)
	{
		// When a's date is earlier, the inner result is negative, and negating it places b first.
		return 0 - Comparisons.compareNullable
			(a.getLogEntry().getDate(), b.getLogEntry().getDate());
	}

	@Override
	public int compare(Object a, Object b)
	{
		return this.compareEntries((GraphRevision) a, (GraphRevision) b);
	}
}
