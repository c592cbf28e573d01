/*
 * Drives a topological commit walk. walk resolves each start id to a cached commit, seeds a
 * TopoQueue with them, and lets the graph walker call process for each history node. process
 * checks the node's parents against the commit's unique parents. It then stores the node's limit
 * as the commit's topo index, resolves the parents, and hands everything to the queue, which emits
 * commits to the handler. A map shared by walk and every process call caches looked-up commits,
 * and each commit is dropped from it once processed.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;

public class TopoWalk implements NodeProcessor
{
	private static final Logger2 LOG = LoggerFactory.getLogger("norterex.topocommit");

	public static void walk(
		Set commits,
		GraphWalker driver,
		CommitLookup commitLookup,
		CommitHandler hnd) throws NorteRexException
	{
		try
		{
			List/*CachedCommit*/ startCommits = new ArrayList();
			Map cache = new HashMap();
			for(Iterator it = commits.iterator(); it.hasNext(); )
			{
				TextSource2 rev = (TextSource2)it.next();
				CachedCommit commit = lookupCommit(rev, commitLookup, cache);
				// A null lookup result means the id is unknown to the lookup.
				if(commit == null)
					throw new NorteRexException("Commit '" + rev + "' not found.");
				// The result must carry exactly the requested key, since the queue tracks its
				// roots and parents by key.
				if(!commit.getKey().equals(rev))
					throw new RegistrationException(rev + " " + commit.getKey());

				startCommits.add(commit);
			}

			TopoQueue topoQueue = new TopoQueue(startCommits);
			// The walker gets the same id set that seeded the queue, so its visits start from the
			// queue's roots.
			driver.visitWithShallow(commits, new TopoWalk(commitLookup, topoQueue, hnd, cache, driver));
		}
		catch(IOException ex)
		{
			throw new NorteRexException(ex);
		}
	}

	private final CommitLookup commitLookup;
	private final TopoQueue queue;
	private final CommitHandler handler;
	private final Map/*<TextSource2,CachedCommit>*/ commitCache;
	private final GraphWalker driver;

	private TopoWalk(
		CommitLookup commitLookup,
		TopoQueue queue,
		CommitHandler handler,
		Map/*<TextSource2,CachedCommit>*/ commitCache,
		GraphWalker driver)
	{
		this.commitLookup = commitLookup;
		this.queue = queue;
		this.handler = handler;
		this.commitCache = commitCache;
		this.driver = driver;
	}

	@Override
	public boolean process(@NotNull HistoryNode node) throws NorteRexException
	{
		try
		{
			CachedCommit commit = lookupCommit(node.getNode(), commitLookup, commitCache);

			// A mismatch means cached commit data and the graph walker disagree. The walk is
			// logged in detail and aborted, and the user is told to restart or clear the git
			// directory.
			if(!isConsistent(commit, node))
			{
				StringBuilder msg = new StringBuilder();
				msg.append("Inconsistency between (cached) commit data detected at commit ");
				msg.append(node.getNode());
				msg.append("\n");
				msg.append("  Node: ");
				msg.append(node.getNode());
				msg.append(" ");
				msg.append(node.getLimit());
				msg.append(" parents: ");
				for(HashedObjectId parent: node.getParents())
				{
					msg.append(" ");
					msg.append(parent);
				}
				msg.append("\n");
				msg.append("  TopoCommit: ");
				msg.append(commit.getId());
				msg.append(" ");
				msg.append(commit.getCachedValue());
				msg.append(" parents: ");
				for(RevCommit parent: commit.getParents())
				{
					msg.append(" ");
					msg.append(ObjectIds.wrapId(parent.getId()));
				}

				LOG.error(msg.toString());

				throw new NorteRexException(
					"Inconsistency between (cached) commit data detected.",
					"Please try to restart NorteRex (Repository|Exit) to see if the problem persists.\n" +
						"\n" +
						"If it persists, shutdown NorteRex, make a backup of '"
						+ driver.getGitDir().getPath() + "' and then delete this directory, finally " +
						"restart NorteRex and try again.\n"
						+ "\n"
						+ "If the problem still persists or returns (i.e. you have to delete the cache directory " +
						"over and over again), please contact our support.");
			}

			// The node's limit becomes the cached value that the queue reads as the topo index. It
			// must be set before processCommit, which requires it to be non-negative and strictly
			// below the previously processed one.
			commit.setCachedValue(node.getLimit());

			// Parents come from the commit, not the node, and go through the cache. The queue
			// compares commits by identity, so the object enqueued as a parent must be the same
			// one passed in when that parent is processed later.
			CachedCommit[] parents = new CachedCommit[commit.getParentCount()];
			for(int i = 0; i < commit.getParentCount(); i++)
			{
				parents[i] = lookupCommit(ObjectIds.wrapId(commit.getParent(i)), commitLookup, commitCache);
			}

			boolean cont = queue.processCommit(commit, parents, handler);

			// Dropping the processed commit keeps the cache from holding the whole walked history.
			commitCache.remove(commit.getKey());

			return cont;
		}
		catch(IOException ex)
		{
			throw new NorteRexException(ex);
		}
	}

	/**
	 * Compares the commit's unique parents with the node's parents pairwise in order; a different
	 * count or any differing id is inconsistent.
	 */
	private static boolean isConsistent(CachedCommit commit, HistoryNode node)
	{
		RevCommit[] parents = TopoCommits.getUniqueParents(commit);
		HashedObjectId[] parents2 = node.getParents();
		if(parents.length != parents2.length)
			return false;
		for(int i = 0; i < parents2.length; i++)
		{
			if(!ObjectId.isEqual(parents[i], parents2[i]))
				return false;
		}
		return true;
	}

	/**
	 * Checks the cache first and falls back to the lookup. A null result is stored too, but the
	 * next call sees null and looks up again.
	 */
	private static CachedCommit lookupCommit(TextSource2 rev, CommitLookup commitLookup, Map commitCache) throws IOException
	{
		CachedCommit commit = (CachedCommit)commitCache.get(rev);
		if(commit == null)
		{
			commit = commitLookup.lookupCommit(rev);
			commitCache.put(rev, commit);
		}
		return commit;
	}
}
