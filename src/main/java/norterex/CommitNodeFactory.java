/*
 * Hands out CommitNode objects and keeps one per id in a map, so repeated requests for a commit
 * return the same node. Nodes come from a parsed RevCommit, from a bare hash, or from a ref
 * resolved through the repository, with tags followed down to their commit. Lazily built nodes
 * call back into getParents, which goes through getById and so through the same cache.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevObject;
import org.eclipse.jgit.revwalk.RevTag;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.Nullable;

public class CommitNodeFactory {

	private final GitSvnRepository repository;
	/**
	 * Maps each node's id to the node; it is filled only through store.
	 */
	private final Map cache;

	public CommitNodeFactory(GitSvnRepository repository) {
		this.repository = repository;
		this.cache = new HashMap();
	}

	public CommitNode getForCommit(RevCommit commit) {
		CommitNode node = lookup(CommitHash.fromId(commit.copy()));
		if (node != null) {
			return node;
		}
		return store(new CommitNode(this, commit));
	}

	private CommitNode store(CommitNode node) {
		cacheNode(node);
		return node;
	}

	@Nullable
	@SneakyThrows
	public CommitNode getForRef(GitRef ref) {
		CommitHash id = repository.findRefCommit(ref);
		RevWalk walk = new RevWalk(repository.getRepository());
		try {
			// parseAny reads whatever object sits at the ref's hash; tags are followed, commits
			// become nodes, and any other object type resolves to null.
			return resolveObject(walk, walk.parseAny(id.getObjectId()));
		} catch (MissingObjectException e) {
			throw GitException.wrap(e);
		} catch (IOException e) {
			throw GitException.wrap(e);
		} finally {
			// The walk is closed on every path, including after a wrapped failure.
			ResourceUtil.close(walk);
		}
	}

	// Follows tags down to the commit they point at.
	@Nullable
	private CommitNode resolveObject(RevWalk walk, RevObject object) throws IOException {
		switch (object.getType()) {
			case Constants.OBJ_TAG:
				walk.parseBody(object);
				return resolveObject(walk, ((RevTag)object).getObject());
			case Constants.OBJ_COMMIT:
				walk.parseBody(object);
				return getForCommit((RevCommit)object);
			default:
				return null;
		}
	}

	public CommitNode getById(CommitHash id) {
		CommitNode node = lookup(id);
		if (node != null) {
			return node;
		}
		return store(new CommitNode(this, id));
	}

	private CommitNode lookup(CommitHash id) {
		return (CommitNode)cache.get(id);
	}

	private void cacheNode(CommitNode node) {
		cache.put(node.getId(), node);
	}

	public List getParents(CommitHash commitHash) {
		RevCommit commit = repository.getCommit(commitHash);
		if (commit.getParentCount() == 0) {
			// Root commits get an empty list; other commits get an unmodifiable list of cached
			// nodes, in the commit's own parent order.
			return Collections.emptyList();
		} else {
			List parents = new ArrayList(commit.getParentCount());
			RevCommit[] parentCommits = commit.getParents();
			for (RevCommit parentCommit : parentCommits) {
				parents.add(getById(CommitHash.fromId(parentCommit.copy())));
			}
			return Collections.unmodifiableList(parents);
		}
	}

}
