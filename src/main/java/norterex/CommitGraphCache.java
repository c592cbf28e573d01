package norterex;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

import lombok.SneakyThrows;

/**
 * The node cache of one git directory: the commits with their parents and topological index, read
 * from the repository as they are asked for and kept in the cache file between sessions.
 */
public class CommitGraphCache implements QueryRunner {

    private final File file;
    private NodeCache3 store;

    public CommitGraphCache(@NotNull File file) {
        this.file = file;
    }

    @NotNull
    public File getFile() {
        return file;
    }

    /**
     * Adds the commits and all their ancestors that the cache lacks.
     */
    public void visitCollection(@NotNull Collection ids, @NotNull RepositoryProvider provider, @NotNull ProgressListener5 listener) {
        visitCollectionWithRange(ids, provider, new CancelCallback(), listener);
    }

    /**
     * Adds the commits and all their ancestors that the cache lacks, parents before children. A
     * parent missing from the repository, as at the border of a shallow clone, is added as an
     * unlimited node, and shallowFound is set.
     */
    @SneakyThrows
    public synchronized void visitCollectionWithRange(@NotNull Collection ids, @NotNull RepositoryProvider provider,
            @NotNull CancelCallback shallowFound, @NotNull ProgressListener5 listener) {
        NodeCache3 nodes = getStore();
        Deque<HashedObjectId> todo = new ArrayDeque<>();
        for (Object id : ids) {
            HashedObjectId key = ObjectIds.wrapAnyId(ObjectIds.toObjectId((TextSource2) id));
            if (nodes.getNode(key) == null) {
                todo.push(key);
            }
        }
        if (todo.isEmpty()) {
            return;
        }

        try (RevWalk walk = provider.getRepository().newRevWalk()) {
            walk.setRetainBody(false);
            while (!todo.isEmpty()) {
                HashedObjectId id = todo.peek();
                if (nodes.getNode(id) != null) {
                    todo.pop();
                    continue;
                }
                RevCommit commit = walk.parseCommit(id);
                HashedObjectId[] parents = new HashedObjectId[commit.getParentCount()];
                boolean parentsPresent = true;
                for (int i = 0; i < parents.length; i++) {
                    parents[i] = ObjectIds.wrapAnyId(commit.getParent(i));
                    HistoryNode parent = nodes.getNode(parents[i]);
                    if (parent == null) {
                        try {
                            walk.parseHeaders(commit.getParent(i));
                            todo.push(parents[i]);
                            parentsPresent = false;
                            continue;
                        } catch (MissingObjectException e) {
                            parent = HistoryNode.create(parents[i], new HashedObjectId[0], -1, true);
                            nodes.addNode(parent);
                            shallowFound.set(true);
                        }
                    }
                }
                if (parentsPresent) {
                    todo.pop();
                    // Each new node gets the next topological index, above every node cached
                    // before it and so above its parents.
                    nodes.addNode(HistoryNode.create(id, parents, nodes.getMaxTopoIndex() + 1, false));
                }
            }
        }
        nodes.save();
    }

    /**
     * Runs the query on the cache, with the cache locked.
     */
    @Override
    @SneakyThrows
    public synchronized void runQuery(@NotNull QueryTask task) {
        task.run(new NodeCache2(getStore()));
    }

    /**
     * Hands the cached commits reachable from the given ones to the processor, each once and every
     * child before its parents, until the processor returns false; the parents of a shallow commit
     * are not visited at all.
     */
    @SneakyThrows
    public synchronized void visitWithShallow(@NotNull Collection ids, @NotNull NodeProcessor processor,
            @NotNull ShallowCommitSet shallowCommits) {
        NodeCache3 nodes = getStore();
        PriorityQueue<HistoryNode> queue = new PriorityQueue<>(Comparator.comparingLong(HistoryNode::getLimit).reversed());
        Set<HashedObjectId> queued = new HashSet<>();
        for (Object id : ids) {
            HashedObjectId key = ObjectIds.wrapAnyId(ObjectIds.toObjectId((TextSource2) id));
            HistoryNode node = nodes.getNode(key);
            if (node != null && queued.add(key)) {
                queue.add(node);
            }
        }
        while (!queue.isEmpty()) {
            HistoryNode node = shallowCommits.withoutParents(queue.poll());
            if (!processor.process(node)) {
                return;
            }
            for (HashedObjectId parentId : node.getParents()) {
                HistoryNode parent = nodes.getNode(parentId);
                if (parent != null && queued.add(parentId)) {
                    queue.add(parent);
                }
            }
        }
    }

    /**
     * Reads the cache file anew, dropping what was read before.
     */
    public synchronized void refresh() throws NorteRexException {
        store = null;
        getStore();
    }

    /**
     * Checks that every parent of a cached commit is cached too, with a lower topological index.
     */
    public synchronized void checkConsistency() {
        NodeCache3 nodes = getStore();
        List<HashedObjectId> ids = new ArrayList<>((Set<HashedObjectId>) nodes.getAllIds());
        for (HashedObjectId id : ids) {
            HistoryNode node = nodes.getNode(id);
            for (HashedObjectId parentId : node.getParents()) {
                HistoryNode parent = nodes.getNode(parentId);
                Assertions.check(parent != null && parent.getLimit() < node.getLimit());
            }
        }
    }

    private NodeCache3 getStore() {
        if (store == null) {
            NodeCache3 nodes = new NodeCache3(file);
            nodes.load();
            store = nodes;
        }
        return store;
    }
}
