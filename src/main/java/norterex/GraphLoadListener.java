/*
 * Handles graph-loading callbacks for a BlameComputation and updates the owner's graph cache and
 * shelve sink. The first onShelvesLoaded for a root key builds a GraphLoader, caches it and
 * preloads commit details for its leading nodes; later calls for that key do nothing.
 * onShelveAdded aborts through the cancel token before touching the cache, then forwards the
 * change with the owner's generation.
 */
package norterex;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

class GraphLoadListener implements ShelveSink {
	final CancelToken loadHistory;
	final BlameComputation owner;

	GraphLoadListener( BlameComputation root, CancelToken cancelToken ) {
		this.owner = root;
		this.loadHistory = cancelToken;
	}

	@Override
	@SneakyThrows
	public void onShelvesLoaded( CommitGraphCache shleves, TextSource2 localChanges, Map nodeMap, @NotNull RepositoryHandle repository ) {
		final DirectoryRepository root = this.owner.root.getKey();
		final GraphLoader graphLoader = this.owner.graphCache.getByKey( root );
		if ( graphLoader != null ) {
			/* we have already a loader */
			return;
		}
		final GraphLoader graphLoader2 = GraphLoader.load( shleves, localChanges, this.owner.root, nodeMap, repository );
		this.owner.graphCache.putByKey( root, graphLoader2 );
		
		// details only for the first 1000 commits
		final RevWalk revWalk = repository.getRepository().getRepository().newRevWalk();
		// At most 1000 nodes are parsed, because the counter drops after each load and the loop
		// stops at zero. The walk is disposed even when parsing throws, and @SneakyThrows lets
		// such checked exceptions escape undeclared.
		try {
			int cnt = 1000;
			for ( final DetailsNode commitNode : (List<DetailsNode>) graphLoader2.getNodes() ) {
				RevCommit commit = revWalk.parseCommit( ObjectIds.toObjectId( commitNode.getComparator() ) );
				commitNode.load( CommitInfos.toCommitInfo( commit ) );
				if ( --cnt <= 0 ) {
					break;
				}
			}
		} finally {
			revWalk.dispose();
		}
	}

	@Override
	public void onShelveAdded( Node2 deleted, CommitGraph removeWIP, int nofCommits, int nofShelves ) {
		TaskCancelledException.throwIfCancelled( this.loadHistory );
		
		/* remove from cache */
		this.owner.graphCache.putEntry( deleted, removeWIP );
		
		this.owner.shelveSink.update( deleted, removeWIP, nofCommits, nofShelves, this.owner.generation, true );
	}
	
	@Override
	public void onShelveSelected( String refName ) {
		this.owner.shelveSink.showMessage( refName );
	}
	
}
