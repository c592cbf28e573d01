package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.Nullable;

/**
 * Passes commits to the handler so that a commit comes before its parents. Maintains a queue of
 * not-yet-emitted commits ordered by commit time plus a queue of processed commits ordered by topo index.
 */
public class TopoQueue
{
	/**
	 * Expensive containment checks run only when this property is on; by default it is on except
	 * in release builds.
	 */
	private static final boolean assertionsEnabled = SystemProps.getBooleanProperty(
		"core.topo.assertions",
		!Debug.isRelease());

	// sort list by commit time (descending)
	private static final Comparator/*<CachedCommit>*/ chronoComparator = new Comparator()
	{
		@Override
		public int compare(Object o1, Object o2)
		{
			CachedCommit c1 = (CachedCommit)o1;
			CachedCommit c2 = (CachedCommit)o2;
			return -Integer.compare(c1.getCommitTime(), c2.getCommitTime());
		}
	};

	// sort list by topoIndex (descending)
	private static final Comparator/*<CachedCommit>*/ topoComparator = new Comparator()
	{
		@Override
		public int compare(Object o1, Object o2)
		{
			CachedCommit c1 = (CachedCommit)o1;
			CachedCommit c2 = (CachedCommit)o2;
			return -Long.compare(c1.getCachedValue(), c2.getCachedValue());
		}
	};

	private static final Logger2 LOG = LoggerFactory.getLogger("norterex.topocommit");

	private final Collection/*<CachedCommit>*/ roots;
	/**
	 * Every commit enqueued but not yet emitted, newest commit time first.
	 */
	private final ArrayList/*<CachedCommit>*/ chronoQueue = new ArrayList();
	/**
	 * Processed but not yet emitted commits, highest topo index first; always a subset of
	 * chronoQueue.
	 */
	private final ArrayList/*<CachedCommit>*/ topoQueue = new ArrayList();
	private final Set/*<TextSource2>*/ processed = new HashSet();
	private final Set/*<TextSource2>*/ enqueued = new HashSet();
	/**
	 * Topo indices must arrive strictly decreasing, so the first commit may have any value below
	 * this.
	 */
	private long lastTopoIndex = Long.MAX_VALUE;
	private int comparisons = 0;

	public TopoQueue(Collection/*<CachedCommit>*/ roots)
	{
		if(LOG.isDebugEnabled())
		{
			LOG.debug("Initializing topo queue");
		}

		this.roots = roots;
		for(Iterator it = roots.iterator(); it.hasNext(); )
		{
			CachedCommit cachedCommit = (CachedCommit)it.next();
			TextSource2 rev = cachedCommit.getKey();
			// Duplicate roots are rejected, because each key may enter the chronological queue
			// only once.
			if(!enqueued.add(rev))
				throw new RegistrationException(rev + ": " + roots);

			if(LOG.isDebugEnabled())
				LOG.debug("  root " + rev);

			CollectionUtils.insertSorted(chronoQueue, cachedCommit, chronoComparator, false);
		}
	}

	/**
	 * @return whether the queue may be continued
	 */
	public boolean processCommit(
		CachedCommit commit,
		CachedCommit[] parents,
		CommitHandler handler)
	{
		if(LOG.isDebugEnabled())
			LOG.debug("  processing " + commit.getKey());

		// An empty queue means a commit arrived after everything enqueued was already emitted.
		if(chronoQueue.isEmpty())
		{
			final StringBuilder b = new StringBuilder();
			for(Iterator it = roots.iterator(); it.hasNext(); )
			{
				b.append(((CachedCommit)it.next()).getKey().getValue());
				b.append("\n");
			}
			throw new RegistrationException(b.toString());
		}

		if(!enqueued.contains(commit.getKey()))
			throw new RegistrationException("prepared commit " + commit.getKey() + " missing");

		Assertions.checkMessage(processed.add(commit.getKey()), "processed");

		Assertions.checkMessage(commit.getCachedValue() >= 0, "topoIndex");
		Assertions.checkMessage(!assertionsEnabled || chronoQueue.contains(commit), "chronoQueueContains1");

		long topoIndex = commit.getCachedValue();
		Assertions.checkMessage(lastTopoIndex > topoIndex, "lastTopoIndex");

		lastTopoIndex = topoIndex;

		boolean cont = true;
		boolean emitted = false;

		// is commit at the head of the chronological queue?
		if(
			commit == chronoQueue.get(0)
				&& (topoQueue.isEmpty() || topoIndex > ((CachedCommit)topoQueue.get(0)).getCachedValue()))
		{
			chronoQueue.remove(commit); // just remove in this case
			topoQueue.remove(commit);

			// just emit without enqueuing as it is expected to be emitted anyway
			emitted = true;
			if(!emit(commit, handler))
				cont = false;
		}

		// enqueue parents in chronological order
		for(int i = 0; i < parents.length; i++)
		{
			CachedCommit parent = parents[i];
			if(LOG.isDebugEnabled())
				LOG.debug("    parent " + parent.getKey());

			// Parents are added to the chronological queue only once, even when reached through
			// several children.
			if(enqueued.add(parent.getKey()))
			{
				Assertions.checkMessage(
					TopoCommits.getUniqueParents(parent) != null,
					"duplicateParents");

				Assertions.checkMessage(!assertionsEnabled || !chronoQueue.contains(parent), "chronoQueueContains2");

				CollectionUtils.insertSorted(chronoQueue, parent, chronoComparator, false);
			}
		}

		// Otherwise the commit waits in the topo queue, and commits are drained from the head of
		// the chronological queue for as long as that head has already been processed.
		if(!emitted)
		{
			Assertions.checkMessage(!assertionsEnabled || chronoQueue.contains(commit), "chronoQueueContains3");
			Assertions.checkMessage(!assertionsEnabled || !topoQueue.contains(commit), "topoQueueContains1");
			CollectionUtils.insertSorted(topoQueue, commit, topoComparator, false);

			while(cont)
			{
				CachedCommit head = (CachedCommit)chronoQueue.get(0);
				if(processed.contains(ObjectIds.wrapId(head)))
				{
					Assertions.checkMessage(topoQueue.contains(head), "topoQueueContains2");
					// find queued descendants of head
					List/*<CachedCommit>*/ pending = findPendingAncestors(head);

					// Pending descendants of the head are emitted before the head itself, so that
					// children still come before their parents.
					if(pending != null)
					{
						// ok, now emit them in chrono order
						for(Iterator it = pending.iterator(); it.hasNext(); )
						{
							CachedCommit c = (CachedCommit)it.next();
							// The handler's result is ignored here; only the head's result can
							// stop the walk.
							emit(c, handler);
						}

						// and remove them from the queues
						chronoQueue.removeAll(pending);
						topoQueue.removeAll(pending);
					}

					// emit head
					chronoQueue.remove(head);
					topoQueue.remove(head);

					if(!emit(head, handler))
						cont = false;

					if(chronoQueue.isEmpty())
						break;
				}
				else
					break;
			}
		}

		checkInvariants();

		return cont;
	}

	private boolean emit(CachedCommit commit, CommitHandler handler)
	{
		Assertions.check(commit.getCachedValue() >= 0);
		return handler.handle(commit);
	}

	/**
	 * Each topo queue entry must appear in the chronological queue exactly once.
	 */
	private void checkInvariants()
	{
		if(!assertionsEnabled)
			return;

		Set/*<TextSource2>*/ all = new HashSet();
		for(int i = 0; i < chronoQueue.size(); ++i)
		{
			CachedCommit cc = (CachedCommit)chronoQueue.get(i);
			Assertions.check(all.add(cc.getKey()));
		}
		for(int i = 0; i < topoQueue.size(); ++i)
		{
			CachedCommit cc = (CachedCommit)topoQueue.get(i);
			Assertions.check(all.remove(cc.getKey()));
		}
	}

	/**
	 * Returns lists of descendants that are in the queue already.
	 * The list is ordered by time (latest first)
	 */
	@Nullable
	private List findPendingAncestors(CachedCommit commit)
	{
		// Only entries before the head in the topo queue have higher topo indices, so only they
		// can be descendants of it.
		int headIndex = topoQueue.indexOf(commit);
		Set/*<TextSource2>*/ pending = new HashSet();
		pending.add(commit.getKey());
		List/*<CachedCommit>*/ list = null;

		for(int j = headIndex - 1; j >= 0; j--)
		{
			++comparisons;
			CachedCommit next = (CachedCommit)topoQueue.get(j);
			if(hasParentIn(next, pending))
			{
				pending.add(next.getKey());
				if(list == null)
					list = new ArrayList();

				int index = 0;
				while(index < list.size())
				{
					CachedCommit other = (CachedCommit)list.get(index);

					// we can assume that the list is ordered by CachedCommit.getCommitTime
					if(next.getCommitTime() >= other.getCommitTime()
						|| hasParentIn(next, Collections.singleton(other.getKey())))
						break;

					++index;
					++comparisons;
				}
				list.add(index, next);
			}
		}
		return list;
	}

	private static boolean hasParentIn(CachedCommit child, Set/*<TextSource2>*/ parents)
	{
		RevCommit[] childParents = TopoCommits.getUniqueParents(child);
		for(int i = 0; i < childParents.length; i++)
		{
			RevCommit parent = childParents[i];
			if(parents.contains(((CachedCommit)parent).getKey()))
				return true;
		}
		return false;
	}
}
