/*
 * Looks up commits through one object reader of a repository and parses them with a reusable
 * walker. The walker is replaced once it holds more than 1000 objects, which bounds what it keeps
 * across many lookups. close releases the reader.
 */
package norterex;

import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

import lombok.SneakyThrows;

public class RepoCommitLookup implements CloseableCommitLookup
{
	private final ObjectReader reader;
	private CachedRevWalker revWalk;

	public RepoCommitLookup(Repository repo)
	{
		reader = repo.newObjectReader();
	}

	@Override
	@SneakyThrows
	public CachedCommit lookupCommit(@NotNull TextSource2 commitId)
	{
		if(revWalk == null || revWalk.size() > 1000)
		{
			// reset RevWalk once it holds too many objects
			revWalk = CachedRevWalker.newWalk(reader);
		}

		RevCommit bla = revWalk.parseCommit(ObjectIds.toObjectId(commitId));

		// The cast relies on the walker producing CachedCommit instances.
		return (CachedCommit)bla;
	}

	@Override
	public void close()
	{
		reader.close();
	}
}
