/*
 * Turns commit comment notices into two structures: lists of comment items grouped per repository,
 * and a PullRequestIndex keyed by commit and then by revision or path. createIndex handles
 * StandardCommit and BasicCommit notices in memory. createPullRequestIndex indexes signed commits
 * at once and parks unsigned ones in a CommentStore. It then opens prioritized client environments
 * and reads each parked commit's diff against its first parent. The diff goes through a patch
 * parser whose listener shares the store and the index, and whatever the store still lists for
 * that commit is added under its paths.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GithubCommentCollector extends AbstractPullRequestModel {
    private static final Logger2 LOG = LoggerFactory.getLogger("norterex.github.log.refresh");

    public GithubCommentCollector(@NotNull GitHubConfiguration fetcher, @NotNull GitRepoSnapshot repository, @NotNull LinkResolver linkResolver) {
        super(fetcher, repository, linkResolver);
    }

    /**
     * Keeps only StandardCommit and BasicCommit notices, groups them per commit id and re-sorts
     * each group after every insert, so each list stays ordered by ItemComparators.INSTANCE.
     */
    @Override
    @Nullable
    protected Map createIndex(@NotNull Collection notices, Map pullRequestMap, @NotNull LinkResolver linkResolver) {
        // Lists are keyed by getRepository() of each notice and created lazily, so a repository
        // with no qualifying notice gets no entry.
        Map result = new HashMap();
        for (TimedCommit notice : (Collection<TimedCommit>) notices) {
            if (!(notice instanceof StandardCommit) && !(notice instanceof BasicCommit)) {
                continue;
            }
            List<LogEntry2> collector = (List) result.computeIfAbsent(notice.getRepository(), k -> new ArrayList<LogEntry2>());
            Object key = notice.getRepositoryId();
            // pullRequestMap maps a notice's repository id to an account string.
            String user = (String) pullRequestMap.get(key);
            RepositoryId repositoryId = (RepositoryId) key;

            // A missing account aborts the whole index rather than skipping the one notice; the
            // log line includes the full map to show which ids were present.
            if (user == null) {
                LOG.error("No repository account found for comment #" + notice.getNumber() + " (" + repositoryId + "), repositoryToAccount=" + pullRequestMap);
                throw new AssertFailedException("No repository account found for " + notice.getClass());
            }
            collector.add(new ReviewComment3(notice, (String) Assertions.checkNotNull((Object) user), linkResolver));
            // Sorting after every add keeps the list ordered at each step, so the list is in
            // ItemComparators order however the notices arrived.
            collector.sort(ItemComparators.INSTANCE);

        }
        // An empty map, not null, comes back when no notice qualifies.
        return result;
    }

    @Override
    @Nullable
    protected PullRequestIndex createPullRequestIndex(@NotNull Collection bucket, Map pullRequestMap, @NotNull RepositoryRoot repository, @NotNull PrioritizedEnvironmentFactory prioritized, @NotNull LinkResolver linkResolver) throws NorteRexException {
        PullRequestIndex map2 = new PullRequestIndex();

        // The store holds unsigned commits, keyed by commit and revision, until their diffs have
        // been read.
        CommentStore store = new CommentStore(null);
        for (TimedCommit timedCommit : (Collection<TimedCommit>) bucket) {
            // Only SignedCommit notices are used here; every other kind is ignored.
            if (timedCommit instanceof SignedCommit) {
                SignedCommit commit = (SignedCommit) timedCommit;
                TextSource2 commitId = commit.getRepository();
                VersionRef version = commit.getVersionRef();

                // Signed commits need no diff and are indexed directly under their revision;
                // checkNotNull fails if their repository id has no account.
                if (commit.isSigned()) {
                    map2.addItem(commitId, version.getRevision(), new ProviderBackedComment(commit, (String) Assertions.checkNotNull(pullRequestMap.get(timedCommit.getRepositoryId())), linkResolver));
                    continue;
                }

                store.add(commitId, version.getRevision(), commit);
            }
        }
        // The pending set starts as a copy of the store's keys. Each hash is removed once visited,
        // and the outer loop ends when none remain.
        final Set<TextSource2> pendingHashes = new HashSet<>(store.keys());
        while (pendingHashes.size() > 0) {
            // Each round opens its own environment with priority 2, and try-with-resources closes
            // it even when a pause ends the round early.
            try (ClientEnvironment env = prioritized.createPrioritizedEnvironment(repository, 2)) {

                GitRepositoryHandle repo = env.getGitRepo();
                GitStatusCommand status = env.getGitStatusCommand();

                // Iterating a snapshot lets hashes be removed from pendingHashes inside the loop.
                for (TextSource2 hash : new HashSet<>(pendingHashes)) {
                    // The hash is removed before its info is fetched, so a commit that fails below
                    // is dropped for good instead of being retried.
                    pendingHashes.remove(hash);

                    GitCommitInfo commitInfo;
                    try {
                        if (false) throw (NorteRexException) null;
                        commitInfo = repo.getCommitInfo(hash);
                    } catch (NorteRexException e) {
                        // A commit whose info cannot be read is skipped entirely, so none of its
                        // stored comments reach the index.
                        LOG.debug("Commit comments for " + hash + " could not be processed: " + e.getMessage());
                        continue;
                    }
                    List<TextSource2> parents = commitInfo.getParents();
                    // The diff is taken against the first parent. For a merge with parents [A, B]
                    // that is A, and a root commit with no parents passes null.
                    byte[] includeUntracked = status.getDiff(hash, parents.size() > 0 ? parents.get(0) : null);

                    // The listener receives this model, the store, the hash, the index and the
                    // account map, so it can place comments while the patch is parsed.
                    PatchParser2 parser = new PatchParser2(new GithubCommentPatchListener(this, store, hash, map2, pullRequestMap, linkResolver));

                    parser.parse(new ByteArrayInputStream(includeUntracked));

                    // add all remaining comments for that commit
                    for (UnixPath changePath : (Set<UnixPath>) store.keysFor(hash)) {
                        Set<SignedCommit> set = store.collectAll(hash, changePath);
                        for (SignedCommit highlighter : set) {
                            // checkNotNull fails here too when a comment's repository id has no
                            // account.
                            String highlighter1 = (String) Assertions.checkNotNull(pullRequestMap.get(highlighter.getRepositoryId()));
                            map2.addItem(hash, changePath, new UnindexedCommentItem(this, highlighter, highlighter1, linkResolver));
                        }
                    }

                    // The pause check runs after each commit. On a pause, break ends this round
                    // and the environment closes; the while loop then opens a new environment for
                    // the hashes still pending.
                    final String string = PauseDetector.pauseReason(env.getGitRepo());
                    if (string != null) {
                        LOG.debug("GitHub comment collection paused by" + string);

                        break;
                    }
                }
            } catch (IOException e) {
                // An IOException from opening, using or closing the environment is rethrown
                // wrapped, which ends the whole collection.
                throw new NorteRexException(e);
            }
        }
        return map2;
    }
}
