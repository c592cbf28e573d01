/*
 * Pushes local Git commits to an SVN branch one at a time and then brings local history in line
 * with what the server recorded. execute calls pushInternal. pushInternal checks the work tree,
 * gathers the commits on ref that are not yet in SVN, binds the SVN session and branches, and
 * passes the queue to sendCommits. Each step returns a new CommitQueue2 instead of changing the
 * old one. When validation is on, new revisions are fetched after each commit and local commits
 * are rebased onto them; in rebase mode that goes through a SelectionModel, and pushedMapping
 * tracks where each queued commit ended up. localBranch, remoteBranch, targetBranch and conflicted
 * are set while commits are collected and changed again by pushRef, so the private steps depend on
 * the order pushInternal runs them in.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Editor extends AbstractCommand {
    private final MergeHandler rebaser;

    private GitRef ref;
    /**
     * SVN session, set by collectCommits either from the fetched commit's remote or from
     * remoteState when nothing was fetched, and read by every push.
     */
    private SvnRemote localBranch;
    /**
     * Branch the commits go to; it stays null when the history has no fetched commit, and it takes
     * the value of targetBranch once pushRef has created that branch.
     */
    private BranchBinding remoteBranch;
    private boolean autoPush;
    private boolean fetched;
    private TransferEventHandler pushHandler;
    /**
     * Branch to create before the queued commits; pushRef clears it after its first run, so only
     * the first SVN commit of a run copies.
     */
    private BranchBinding targetBranch;
    private boolean rebuilt;
    private String message;
    /**
     * True when a separate branch-creation commit must run before the queued commits; prepare and
     * updateBranches only allow it together with a non-null targetBranch.
     */
    private boolean conflicted;
    private boolean replaceExisting;
    private boolean mergeAware;
    private boolean rebaseMode;
    private boolean sendEnabled;
    private VcsType remoteState;
    private boolean fetchDone;
    /**
     * Passed to the ReachableRefTracker that pushAll uses in rebase mode.
     */
    private Collection pending;
    private int batchSize;
    private PropertyProvider filter;
    private boolean strict;
    private IdentityResolver callback;
    private boolean validated;
    private boolean ignoreWhitespace;
    /**
     * Collects commits found to belong to revisions made by others; null turns that tracking and
     * the merge check off.
     */
    private CommitList2 mergeResult;
    private boolean forceFetch;

    /**
     * Rebase mode only: maps each queued commit id to where that commit now lives, starting as
     * itself, updated by mapRefs, or set to the zero revision when its push made no revision.
     */
    private final Map pushedMapping;
    /**
     * Keys of pushedMapping whose commits produced an SVN revision.
     */
    private final Set seen;

    public Editor(@NotNull GitSvnRepository repo, @NotNull MergeHandler rebaser) {
        super(repo);
        this.rebaser = rebaser;
        pushedMapping = new HashMap();
        seen = new HashSet();
    }

    /**
     * The handler is called only if one was set, and it receives the final head and the queue's
     * last revision as a single result; without a handler the push still runs.
     */
    @Override
    public void execute(@NotNull ProgressListener2 listener) {
        CommitQueue2 queue = pushInternal(listener);

        if (pushHandler != null) {
            CommitHash remoteId = CommitHash.fromNullableId(queue.head.getId());

            pushHandler.handle(
                    localBranch.getRemoteId(),
                    ref,
                    remoteId,
                    0,
                    true,
                    remoteBranch,
                    queue.revision,
                    false,
                    false);
        }
    }

    @Override
    protected void prepare() {
        // A ref is always needed and a target branch whenever a copy was requested; batching and
        // merge-aware sending are only allowed in rebase mode.
        Diagnostics.requireNotNull(ref);
        if (conflicted) {
            Diagnostics.requireNotNull(targetBranch);
        }
        Diagnostics.requireNotNull(rebaser);
        if (!rebaseMode) Diagnostics.assertEquals(0, batchSize);
        if (mergeAware) Diagnostics.assertTrue(rebaseMode);
    }

    /**
     * Resets options to defaults; ref, rebaseMode, pending and the SVN session are not touched
     * here, so they keep whatever the caller set.
     */
    @Override
    protected void setup() {
        setAutoPush(true);
        setFetched(false);
        setTargetBranch(null);
        setRebuilt(false);
        setPushHandler(null);
        setConflicted(false);
        setReplaceExisting(false);
        setMergeAware(false);
        setRemoteState(null);
        setFetchDone(false);
        setBatchSize(0);
        setFilter(PropertyProvider.DEFAULT);
        setStrict(true);
        setCallback(IdentityResolver.NULL_RESOLVER);
        setValidated(true);
        setSendEnabled(true);
        setMessage(null);
        setIgnoreWhitespace(true);
        setMergeResult(null);
        setForceFetch(true);
    }

    public void setRef(GitRef ref) {
        this.ref = ref;
    }

    public void setAutoPush(boolean autoPush) {
        this.autoPush = autoPush;
    }

    public void setValidated(boolean validated) {
        this.validated = validated;
    }

    public boolean isValidated() {
        return validated;
    }

    public void setTargetBranch(BranchBinding branch) {
        this.targetBranch = branch;
    }

    public void setFetched(boolean fetched) {
        this.fetched = fetched;
    }

    public void setRebuilt(boolean rebuilt) {
        this.rebuilt = rebuilt;
    }

    public void setPushHandler(TransferEventHandler handler) {
        this.pushHandler = handler;
    }

    public void setConflicted(boolean conflicted) {
        this.conflicted = conflicted;
    }

    public void setReplaceExisting(boolean replaceExisting) {
        this.replaceExisting = replaceExisting;
    }

    public void setRebaseMode(boolean rebaseMode) {
        this.rebaseMode = rebaseMode;
    }

    public void setMergeAware(boolean mergeAware) {
        this.mergeAware = mergeAware;
    }

    public void setRemoteState(VcsType type) {
        this.remoteState = type;
    }

    public void setFetchDone(boolean fetchDone) {
        this.fetchDone = fetchDone;
    }

    public void setPending(Collection pending) {
        this.pending = pending;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public void setCallback(IdentityResolver callback) {
        this.callback = callback;
    }

    public void setFilter(PropertyProvider filter) {
        this.filter = filter;
    }

    public void setSendEnabled(boolean sendEnabled) {
        this.sendEnabled = sendEnabled;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setIgnoreWhitespace(boolean ignoreWhitespace) {
        this.ignoreWhitespace = ignoreWhitespace;
    }

    public void setMergeResult(@Nullable CommitList2 mergeResult) {
        this.mergeResult = mergeResult;
    }

    public void setForceFetch(boolean forceFetch) {
        this.forceFetch = forceFetch;
    }

    @Nullable
    public CommitList2 getMergeResult() {
        return mergeResult;
    }

    public Map getPushedMapping() {
        return pushedMapping;
    }

    public Set getSeen() {
        return seen;
    }

    @SneakyThrows
    @NotNull
    private CommitQueue2 pushInternal(@NotNull ProgressListener2 listener) {
        // HEAD is recorded first so it can be put back after sending, both on success and after a
        // GitException.
        RefOrCommitId oldState = repository.requireRef(GitRef.HEAD);

        // A bare repository has no work tree to check, and a run marked as fetched skips the check
        // too.
        if (!fetched && !repository.isBare()) {
            cleanup();
        }

        CommitQueue2 queue = collectCommits(ref);

        // This runs after collectCommits because it reads the queue, and before any push, so
        // pushedMapping starts with every commit mapped to itself.
        rememberCommits(queue);

        // A remote that has a property value stored for its id is refused before anything is sent.
        if (repository.hasPropertyValue(localBranch.getRemoteId())) {
            throw new GitException("The repository is \"snapshot\", unable to push");
        }

        // Without fetchDone, only the session's UUID is verified; no revisions are fetched at this
        // point.
        if (!fetchDone) {
            fetchRemote();
        }

        CommitQueue2 commitQueue;

        // A CausedException is rethrown without restoring HEAD, while a GitException restores it
        // first.
        try {
            commitQueue = sendCommits(queue, listener);
            applyState(oldState);
        } catch (CausedException e) {
            throw e;
        } catch (GitException e) {
            applyState(oldState);
            throw e;
        }

        return commitQueue;
    }

    /**
     * Restores only when validation is on and HEAD was recorded as a ref; a HEAD recorded as a
     * commit id is left where sending put it.
     */
    private void applyState(RefOrCommitId oldState) throws GitException {
        if (isValidated()) {
            if (oldState.isRef()) applyStateRef(oldState);
        }
    }

    /**
     * Builds the first queue from the commits on ref not yet in SVN, with head and tail both on
     * the last fetched commit and copyRevision -1, meaning no revision has been made yet.
     */
    @NotNull
    private CommitQueue2 collectCommits(@NotNull GitRef ref) {
        BranchBuilder builder = repository.createFetchContextForRef(ref);
        List<RevCommit> commits = new ArrayList<RevCommit>();
        LogEntryCursor iterator = builder.open();

        while (iterator.hasNext()) {
            RevCommit commit = (RevCommit) iterator.next();

            // A null entry ends the scan the same way an exhausted cursor does.
            if (commit == null) {
                break;
            }

            commits.add(commit);
        }

        RevCommit initialHead;
        long rev;

        if (builder.isUnfetched()) {
            // all history consists of local commits
            initialHead = null;
            Diagnostics.requireNotNull(remoteState, "All history consists of local commits, don't know remoteId and branch where to send commits.");
            useLocalHead();
            rev = localBranch.getLatestRevision();
        } else {
            initialHead = builder.getFetchedCommit();
            // Both branches must still be unset, so this path can run only once per instance.
            Diagnostics.requireNull(localBranch);
            Diagnostics.requireNull(remoteBranch);
            // newFolder is true when at least one local commit exists. With none, a differing
            // target turns on the copy: for target branches/x, remote trunk and an empty list,
            // conflicted becomes true.
            updateBranches(builder, commits.size() != 0);
            rev = builder.getRevisionNumber();
        }

        return new CommitQueue2(
                commits, batchSize, initialHead, initialHead, rev, false,
                -1, newListener(), null);
    }

    private void fetchRemote() throws GitException {
        localBranch.verifyUuid();
    }

    /**
     * Checks out the old ref and points HEAD back at it; an IOException from either step is
     * wrapped in a GitException.
     */
    private void applyStateRef(@NotNull RefOrCommitId oldState) throws GitException {
        try {
            // applyMerge() throws IOException without declaring it; this lets the catch below compile
            if (false) {
                throw (IOException) null;
            }
            rebaser.checkoutRef(repository, oldState, true);
            RefUpdater.applyChange(repository, GitRef.HEAD, oldState);
        } catch (IOException e) {
            throw GitException.wrap(e);
        }
    }

    private void cleanup() {
        rebaser.requireCleanWorkTree(repository);
    }

    /**
     * Used when no commit on the ref came from SVN. The session is built from the remote found for
     * remoteState, and there is no source branch, which describe handles by leaving out the source
     * part.
     */
    private void useLocalHead() {
        SvnRemoteConfig config = repository.getRemotes().findRemote(remoteState);

        localBranch = repository.createRemoteSession(config);
        remoteBranch = null;
    }

    /**
     * Binds the session and source branch from the fetched commit, and decides whether a branch
     * copy must come before the commits.
     */
    private void updateBranches(@NotNull BranchBuilder builder, boolean newFolder) {
        SvnRemoteConfig config = builder.requireRemote();

        localBranch = repository.createRemoteSession(config);
        remoteBranch = Diagnostics.requireNotNull(builder.getBranch());
        if (targetBranch != null && !remoteBranch.equals(targetBranch) && !newFolder) {
            conflicted = true;
        } else if (remoteBranch.equals(targetBranch) && !replaceExisting) {
            targetBranch = null;
            conflicted = false;
        }
    }

    @NotNull
    protected CommitQueue2 sendCommits(
            @NotNull CommitQueue2 queue,
            @NotNull ProgressListener2 listener)
            throws GitException {
        // The copy comes first so that the queued commits land on the new branch, which pushRef
        // then makes the remote branch.
        if (hasConflicts() && queue.head != null) {
            queue = createBranch(queue, listener);
        }

        while (queue.hasMore()) {
            queue = processCommit(queue, listener);
        }

        // With validation on, local history is rebased onto the final remote head once more, and
        // the list is read again from ref, so the returned queue holds what is still unsent.
        if (isValidated()) {
            CommitHash remoteId = CommitHash.fromNullableId(
                    queue.head);

            finishRebase(queue.tail, queue.commits, queue.state, remoteId, false);

            List<RevCommit> newFetched = collectCommits(repository, ref);

            queue = new CommitQueue2(
                    newFetched, batchSize, queue.head, queue.tail, queue.revision,
                    false, queue.copyRevision, queue.state, null);
        }

        CommitQueue2 completedQueue = queue;

        return completedQueue;
    }

    @NotNull
    private CommitQueue2 processCommit(
            @NotNull CommitQueue2 queue,
            @NotNull ProgressListener2 listener)
            throws GitException {
        // The listener is signalled before each commit is sent, not after it.
        listener.onFinish();

        RevCommit localCommit = queue.next();
        String summary = commitName(localCommit);
        CommitQueue2 newQueue = pushCommit(queue, localCommit, summary, listener);

        CommitQueue2 result;

        // With validation on, the new revision is fetched back and merged into local history;
        // without it, the SVN metadata is written straight onto the local commit.
        if (isValidated()) {
            result = buildResult(newQueue, true);
        } else {
            // -1 means no revision was made, for example when an empty commit was skipped, so
            // there is nothing to record.
            if (newQueue.copyRevision != -1) {
                CommitHash localId = CommitHash.fromId(localCommit);
                String buildName = remoteBranch.getLocal();
                // The address is the remote's parent URL with the branch's local path appended.
                SvnUrl fullUrl = localBranch.getRemote().getParentUrl().appendPath(
                        buildName, false);

                CommitMeta meta = new CommitMeta(
                        fullUrl,
                        newQueue.copyRevision,
                        localBranch.getUuid());

                repository.getRemoteTracker().storeTree(localId, meta);
                repository.getRemoteTracker().findEntry(
                        localBranch.getUuid(),
                        remoteBranch.getRemoteRef().getName(),
                        newQueue.copyRevision,
                        localId);
                // The session's known revision is raised so that later steps see the revision just
                // made.
                localBranch.ensureRevisionAtLeast(newQueue.copyRevision);
            }

            // The pushed commit becomes both head and tail. The revision moves only when one was
            // made: 100 stays 100 on -1 and becomes 101 when the push returned 101.
            result = new CommitQueue2(
                    newQueue.commits,
                    newQueue.batchSize,
                    localCommit, localCommit,
                    newQueue.copyRevision == -1 ? newQueue.revision : newQueue.copyRevision,
                    false,
                    newQueue.copyRevision,
                    newQueue.state,
                    null);
        }

        CommitQueue2 resultQueue = result;

        return resultQueue;
    }

    /**
     * Sends one commit as the change from the tree of the queue's tail to the commit's own tree.
     * Returns a queue one entry shorter, with the commit as the new tail and the new revision as
     * copyRevision.
     */
    @NotNull
    private CommitQueue2 pushCommit(
            @NotNull CommitQueue2 queue,
            @NotNull RevCommit commit,
            @NotNull String summary,
            @NotNull ProgressListener2 listener)
            throws FlaggedException {
        // A null tail yields a null tree id, which pushRef accepts.
        CommitHash remoteId = treeId(queue.tail);
        CommitHash localId = treeId(commit);

        if (mergeAware && isMergeCommit(commit)) {
            checkMerge(commit);
        }

        CommitMetadata meta = createCommitMeta(commit);
        CommitQueue2 result;

        try {
            if (false) throw (FlaggedException) null;
            long newRevision = pushRef(
                    remoteId, localId, listener, summary,
                    queue.revision, meta);

            // In rebase mode a revision that was made adds the commit's key to seen, while -1 maps
            // the commit to the zero revision.
            if (newRevision != -1) {
                markCommit(queue);
            } else {
                resetCommit(queue);
            }

            // The last list entry is dropped here; markCommit and resetCommit read that same entry
            // as the commit being sent.
            result = new CommitQueue2(
                    queue.commits.subList(0, queue.commits.size() - 1),
                    batchSize,
                    queue.head,
                    commit,
                    queue.revision,
                    meta != null,
                    newRevision,
                    queue.state,
                    null);
        } catch (FlaggedException e) {
            // On failure with validation on, local history is still rebased onto the last known
            // remote head, and the list is read again, before the exception propagates.
            if (isValidated()) {
                CommitHash valRemoteId = CommitHash.fromNullableId(queue.head);

                if (queue.tail != null) {
                    finishRebase(queue.tail, queue.commits, queue.state, valRemoteId, false);
                }
                collectCommits(repository, ref);
            }

            throw e;
        }

        return result;
    }

    /**
     * Refuses to send a merge commit whose history already contains a commit that markNewCommits
     * put into the merge result list; an unset or empty list lets it through.
     */
    @SneakyThrows
    private void checkMerge(@NotNull RevCommit commit) {
        CommitList2 mergeList = getMergeResult();

        if (mergeList == null) {
            return;
        }

        List<RevCommit> commits = mergeList.getCommits();

        if (commits.size() > 0 && isAlreadyFetched(commit, commits)) {
            throw new GitException("Unable to send merge commit " + commit.getName() + " to the SVN repository. " +
                    "While sending we've fetched commits that were done by someone else: " +
                    mergeList + ". " +
                    "Please review fetched changes and retry.");
        }
    }

    /**
     * Walks every ancestor of commit, the commit included, and stops at the first one found in
     * merged. Cost grows with history length, and each List.contains check is linear in merged.
     */
    @SneakyThrows
    private boolean isAlreadyFetched(
            @NotNull RevCommit commit,
            @NotNull List<RevCommit> merged) {
        RevWalk walk = new RevWalk(repository.getRepository());

        try {
            walk.reset();
            walk.markStart(walk.lookupCommit(commit.getId()));
            walk.setRevFilter(RevFilter.ALL);

            for (RevCommit c : walk) {
                if (merged.contains(c)) {
                    return true;
                }
            }

            return false;
        } catch (IOException e) {
            throw GitException.wrap(e);
        } finally {
            // The walk is disposed on every path, including the early true return.
            walk.dispose();
        }
    }

    @Nullable
    private CommitHash treeId(@Nullable RevCommit commit) {
        if (commit != null) {
            return CommitHash.fromNullableId(commit.getTree());
        } else {
            return null;
        }
    }

    @NotNull
    private String commitName(@NotNull RevCommit commit) {
        String s = EolUtils.stripEol(GitUtils.getMessage(commit));
        return s;
    }

    /**
     * Short-circuit evaluation keeps isDifferentTarget from reading targetBranch unless conflicted
     * is set, and conflicted is only set together with a target.
     */
    private boolean hasConflicts() {
        return conflicted && isDifferentTarget();
    }

    /**
     * Returns SVN merge info only in merge-aware mode; a null result also makes pushCommit mark
     * the new queue as carrying no metadata.
     */
    @Nullable
    private CommitMetadata createCommitMeta(@NotNull RevCommit commit) {
        if (!mergeAware) {
            return null;
        }

        MergeInfoCalculator calc = new MergeInfoCalculator(
                repository,
                localBranch,
                remoteBranch,
                CommitHash.fromNullableId(commit));

        // The enabled flag comes from the ignoreWhitespace field.
        calc.setMergeInfoEnabled(ignoreWhitespace);

        return calc.getMergeInfo();
    }

    /**
     * True when the target is another branch, or the same branch with replaceExisting set.
     */
    private boolean isDifferentTarget() {
        return !targetBranch.equals(remoteBranch) || replaceExisting;
    }

    /**
     * Makes a separate SVN commit that copies the source branch to targetBranch, passing the zero
     * revision for both ids, and asserts that a revision was made.
     */
    @NotNull
    private CommitQueue2 createBranch(
            @NotNull CommitQueue2 queue,
            @NotNull ProgressListener2 listener)
            throws GitException {
        listener.onFinish();

        // The message must be built before pushRef because describe reads targetBranch, and
        // pushRef clears it.
        String summary = remoteMessage(queue.revision);
        long newRevision = pushRef(
                CommitHash.zeroRevision(),
                CommitHash.zeroRevision(),
                listener, summary, queue.revision, null);

        Diagnostics.assertTrue(
                newRevision != -1,
                "Unable to create a the branch in separate commit");

        // Head and tail stay on the old head because no local commit was consumed; only
        // copyRevision records the new revision.
        CommitQueue2 result = new CommitQueue2(
                queue.commits,
                batchSize,
                queue.head,
                queue.head,
                queue.revision,
                false,
                newRevision, queue.state, null);

        if (isValidated()) {
            // fetch is false here, so buildResult fetches the new revision but never rebases.
            result = buildResult(result, false);
        } else {
            // Without validation, the session's revision is raised and the new revision is
            // recorded against the commit the remote ref points to; if that ref does not resolve,
            // nothing is recorded.
            localBranch.ensureRevisionAtLeast(result.copyRevision);

            GitRef remoteRef = remoteBranch.getRemoteRef();
            CommitHash commitId = repository.findRefCommit(remoteRef);

            if (commitId != null) {
                repository.getRemoteTracker().findEntry(localBranch.getUuid(), remoteRef.getName(), newRevision, commitId);
            }
        }

        CommitQueue2 newQueue = result;

        return newQueue;
    }

    @NotNull
    private String remoteMessage(long sourceRevision) {
        // A message set by the caller takes priority over a generated one.
        if (message != null) {
            return message;
        } else {
            String pattern = describe(sourceRevision);

            return pattern;
        }
    }

    /**
     * Uses the template from PushOperation2 when one is set, otherwise a fixed sentence. For
     * example, with no template, target branches/x, source trunk and revision 100 give Created
     * branch /branches/x from /trunk:100, and with replaceExisting the sentence starts Created or
     * replaced.
     */
    @NotNull
    private String describe(long sourceRevision) {
        String pattern = PushOperation2.getCurrentRemoteName();

        if (pattern != null) {
            Map map = new HashMap();

            // The template keys always describe a create, even when replaceExisting is set; source
            // and sourceRevision are left out when they are unknown.
            map.put("action", "create");
            map.put("actiond", "created");
            map.put("Action", "Create");
            map.put("Actiond", "Created");
            map.put("target", "/" + targetBranch.getLocal());
            if (remoteBranch != null) {
                map.put("source", "/" + remoteBranch.getLocal());
                if (sourceRevision != -1) {
                    map.put("sourceRevision", String.valueOf(sourceRevision));
                }
            }

            return TemplateExpander.expandTemplate(pattern, map);
        } else {
            StringBuilder message = new StringBuilder();

            if (replaceExisting) {
                message.append("Created or replaced");
            } else {
                message.append("Created");
            }
            message.append(" branch /");
            message.append(targetBranch.getLocal());

            if (remoteBranch != null) {
                message.append(" from /").append(remoteBranch.getLocal());
                if (sourceRevision != -1) {
                    message.append(':').append(sourceRevision);
                }
            }

            return message.toString();
        }
    }

    /**
     * Fetches what SVN now holds and records revisions made by others in the merge list, then
     * decides whether to rebase; fetch false skips the rebase.
     */
    @NotNull
    private CommitQueue2 buildResult(
            @NotNull CommitQueue2 queue,
            boolean fetch)
            throws GitException {
        CommitQueue2 preparedQueue = prepareFetched(queue);

        if (hasMergeResult()) {
            recordMerge(queue, preparedQueue);
        }

        CommitQueue2 result = buildResult(queue, preparedQueue, fetch);

        return result;
    }

    private boolean hasMergeResult() {
        return getMergeResult() != null;
    }

    /**
     * Nothing is recorded when no fetched head exists, or when the fetched head is still the
     * queue's old head, which means nothing new arrived.
     */
    private void recordMerge(
            @NotNull CommitQueue2 queue,
            @NotNull CommitQueue2 preparedQueue) {
        RevCommit head = queue.head;
        RevCommit tail = preparedQueue.head;
        long revision = preparedQueue.copyRevision;

        if (tail == null) {
            return;
        }

        if (head != null && head.getId().equals(tail.getId())) {
            return;
        }

        markNewCommits(head, tail, revision);
    }

    /**
     * Walks back from the fetched head and stops at the old head, or at the start of history when
     * head is null.
     */
    private void markNewCommits(
            @Nullable RevCommit head,
            @NotNull RevCommit tail,
            long revision) {
        RevWalk walk = new RevWalk(repository.getRepository());

        try {
            for (LogEntryCursor i = GitUtils.commitHistory(walk, tail);
                 i.hasNext(); ) {
                RevCommit commit = (RevCommit) i.next();

                if (commit == null || head != null && head.getId().equals(commit.getId())) {
                    break;
                }

                // For example, after pushing r101, a fetched commit stored with r102 is added, one
                // stored with r101 is this push, and a commit with no metadata is skipped.
                CommitMeta meta = repository.getRemoteTracker().findTree(CommitHash.fromId(commit));

                // commits pushed in another revision were fetched from someone else
                if (meta != null && meta.getRevision() != revision) {
                    markMergeResult(commit);
                }
            }
        } finally {
            walk.dispose();
        }
    }

    private void markMergeResult(@NotNull RevCommit commit) {
        CommitList2 mergeList = getMergeResult();

        if (mergeList != null) {
            mergeList.add(commit);
        }
    }

    /**
     * When a rebase is needed and allowed, local history is rebased onto the fetched head and the
     * list is read again from ref with a fresh rebase state; otherwise the fetched queue carries
     * on. Both paths clear hasMetadata for the next round.
     */
    @NotNull
    private CommitQueue2 buildResult(
            @NotNull CommitQueue2 queue,
            CommitQueue2 fetchedQueue,
            boolean fetch) {
        CommitQueue2 result;

        if (needsCommit(queue, fetchedQueue) && fetch) {
            CommitHash commitId = CommitHash.fromId(fetchedQueue.head.getId());

            finishRebase(fetchedQueue.tail, fetchedQueue.commits, fetchedQueue.state, commitId, !fetchedQueue.isDone());

            List<RevCommit> newFetched = collectCommits(repository, ref);

            result = new CommitQueue2(
                    newFetched, batchSize,
                    fetchedQueue.head, fetchedQueue.head, fetchedQueue.revision,
                    false, fetchedQueue.copyRevision, newListener(), null);
        } else {
            result = new CommitQueue2(
                    fetchedQueue.commits, batchSize,
                    fetchedQueue.head, fetchedQueue.tail, fetchedQueue.revision,
                    false, fetchedQueue.copyRevision, fetchedQueue.state, null);
        }

        return result;
    }

    @NotNull
    private MemoryRebaseState newListener() {
        RepositoryRebaseState listener = new RepositoryRebaseState(repository);

        return listener;
    }

    /**
     * Decides whether local history must be rebased onto the fetched head. It always must when the
     * pushed commit carried merge metadata or the fetched queue is not done, and never when both
     * compared commits are roots.
     */
    private boolean needsCommit(
            @NotNull CommitQueue2 queue,
            @NotNull CommitQueue2 preparedQueue) {
        RevCommit[] localParents = getParents(queue.tail);
        ObjectId remoteParentId = findParent(localParents, queue.head);

        if (preparedQueue.hasMetadata) {
            return true;
        }

        if (!preparedQueue.isDone()) {
            return true;
        }

        RevCommit[] remoteParents = getParents(preparedQueue.head);

        if (localParents.length == 0 && remoteParents.length == 0) {
            return false;
        }

        // same single parent and same tree: nothing new to commit unless a merge is pending
        if (localParents.length == 1 && remoteParents.length == 1 && remoteParents[0].equals(remoteParentId)
                && preparedQueue.tail.getTree().equals(preparedQueue.head.getTree())
                && (!preparedQueue.hasMore() || !isMergeCommit(preparedQueue.next()))) {
            // Example: the local tail and the fetched head each have one parent, the fetched
            // commit's parent is the old head, and the trees match; the SVN commit then mirrors
            // the local one, so the rebase is skipped.
            return false;
        }

        return true;
    }

    /**
     * The expected parent is the old head or, when there is none, the local tail's only parent;
     * with several parents and no head it is null, so the single-parent check in needsCommit
     * fails.
     */
    @Nullable
    private ObjectId findParent(
            @NotNull RevCommit[] initialParents,
            RevCommit head) {
        ObjectId parentId;

        {
            if (head != null) {
                parentId = head;
            } else {
                parentId = (initialParents.length == 1) ? initialParents[0] : null;
            }
        }

        return parentId;
    }

    /**
     * Rebases the local commits onto remoteId in the work tree, then moves ref to the result when
     * ref is not HEAD.
     */
    @SneakyThrows
    private void finishRebase(
            @Nullable RevCommit localTail,
            @NotNull CommitHash remoteId) {
        CommitHash localId = localTail == null ? null : CommitHash.fromNullableId(localTail);

        try {
            rebaser.requireCleanWorkTree(repository);

            // ref is checked out first so that the rebase runs on its commits.
            if (ref != GitRef.HEAD) {
                rebaser.checkoutRef(repository, new RefOrCommitId(repository.requireRefCommit(ref)),
                        true);
            }

            // HEAD already points to the remote commit
            if (repository.requireRefCommit(GitRef.HEAD).equals(remoteId)) {
                return;
            }

            rebaser.rebase(repository, null, localId, remoteId);
        } catch (ProcessFailedException e) {
            // A failed rebase is aborted before the exception is rethrown, so the work tree is not
            // left in the middle of a rebase.
            abortRebase();
            throw e;
        } catch (IOException e) {
            throw GitException.wrap(e);
        }

        // Reached only after an actual rebase; the early return above leaves ref alone because it
        // already sits on remoteId.
        if (ref != GitRef.HEAD) {
            RefUpdater.updateRef(repository, ref,
                    repository.requireRefCommit(GitRef.HEAD),
                    false);
        }
    }

    /**
     * A failed abort is only logged, so the caller sees the original rebase exception.
     */
    private void abortRebase() {
        try {
            rebaser.abortRebase(repository);
        } catch (IOException e) {
            Diagnostics.getLogger().error("Unable to abort rebase", e);
        }
    }

    private void finishRebase(
            @NotNull RevCommit localTail,
            List<RevCommit> currentCommits,
            @NotNull SelectionModel state,
            @Nullable CommitHash remoteId,
            boolean conflict) {
        // Nothing happens without a remote id or with sending disabled; rebase mode goes through
        // pushAll, otherwise a plain rebase runs.
        if (remoteId == null || !sendEnabled) return;

        if (rebaseMode) {
            pushAll(remoteId, currentCommits, state);
        } else {
            finishRebase(localTail, remoteId);
        }
    }

    /**
     * Rebase-mode finish: it points the last remaining commit's base at remoteId in the selection
     * state, adds or drops each repository ref, runs CommitOperation2 over the state, and then
     * updates pushedMapping from the result.
     */
    @SneakyThrows
    private void pushAll(
            @NotNull CommitHash remoteId,
            List<RevCommit> currentCommits,
            SelectionModel state) {
        {
            int position = currentCommits.size() - 1;

            if (position >= 0) {
                RevCommit crap = currentCommits.get(position);

                // A root commit is itself moved onto remoteId; otherwise an entry from its first
                // parent to remoteId is inserted. In both cases the old id is then removed from
                // the state.
                if (crap.getParentCount() == 0) {
                    CommitHash commitId = CommitHash.fromId(crap);

                    state.move(commitId, remoteId);
                    state.remove(commitId);
                } else {
                    RevCommit parent = getParents(crap)[0];

                    CommitHash commitId = CommitHash.fromNullableId(parent);

                    state.insert(commitId, remoteId);
                    state.remove(commitId);
                }
            }
        }

        // A ref whose commit has no successor in the state is added to it, and one that already
        // has a successor is removed.
        for (GitRef remRef : repository.listRefs()) {
            CommitHash commitId = repository.requireRefCommit(remRef);

            if (state.getNext(commitId) == null) {
                state.add(commitId);
            } else {
                state.remove(commitId);
            }
        }

        CommitOperation2 commitOperation = new CommitOperation2(repository, state, rebaser);

        commitOperation.setKeepPending(true);
        // Pending references are kept so that the tracker can follow refs reachable from the
        // rewritten commits.
        commitOperation.setState(new ReachableRefTracker(repository, rebaser, pending));
        commitOperation.run(ProgressListener2.NONE);

        if (commitOperation.getResult().hasConflicts()) {
            throw new GitException(
                    "The received commits conflict with local commits, resolve conflicts manually or abort");
        }

        // This must come after the operation, so that pushedMapping values follow the rewritten
        // commits.
        mapRefs(state);

        // With no commits left to rewrite, ref is moved straight to remoteId.
        if (currentCommits.size() == 0) {
            RefUpdater.applyChangeWithHandler(repository, this.ref, new RefOrCommitId(remoteId), rebaser);
        }
    }

    /**
     * Fetches new SVN revisions up to the one just made, then moves the queue head to the remote
     * branch commit.
     */
    @NotNull
    private CommitQueue2 prepareFetched(@NotNull CommitQueue2 queue) throws GitException {
        startRebase(queue.tail, queue.copyRevision);

        CommitQueue2 fetchedQueue = fetchHead(queue);

        return fetchedQueue;
    }

    /**
     * The remote branch ref must point at a commit with SVN metadata. That commit becomes the new
     * head and its revision becomes the queue's revision; the tail is unchanged.
     */
    @NotNull
    private CommitQueue2 fetchHead(@NotNull CommitQueue2 queue) throws GitException {
        GitRef remoteRef = remoteBranch.getRemoteRef();
        CommitHash remoteId = repository.requireRefCommit(remoteRef);
        CommitMeta meta = repository.getRemoteTracker().findTree(remoteId);

        if (meta == null) {
            throw new GitException("Unexpected situation: the commit being fetched (" + remoteId + ", branch: " + remoteRef
                    + ") is without metadata");
        }

        long revision = meta.getRevision();
        RevCommit head = repository.getCommit(remoteId);
        CommitHash tailId = CommitHash.fromId(queue.tail);

        // In rebase mode, a tail that is neither the old head nor already the remote commit is
        // redirected to the remote commit in the state.
        if (!tailId.equals(CommitHash.fromNullableId(queue.head)) && !tailId.equals(remoteId) && rebaseMode) {
            queue.state.insert(tailId, remoteId);
            queue.state.remove(tailId);
        }

        return new CommitQueue2(
                queue.commits, batchSize, head, queue.tail, revision,
                queue.hasMetadata, queue.copyRevision, queue.state, null);
    }

    /**
     * Fetches from the session's remote. When a revision was just made, fetching ends there and is
     * not recursive, and for a merge commit in merge-aware mode it is limited to the extra
     * parents.
     */
    private void startRebase(
            @NotNull RevCommit commit,
            long toRevision) {
        GluedRevisionFetcher builder = new GluedRevisionFetcher(
                repository,
                localBranch.getRemoteId(),
                rebaser);

        builder.setRevision(-1);

        if (toRevision != -1) {
            builder.setEndRevision(toRevision);
            if (mergeAware && isMergeCommit(commit)) {
                builder.setPaths(getExtraParents(commit));
            }
            builder.setRecursive(false);
        }

        builder.setFollowMerges(true);
        builder.setFollowBranches(strict);
        builder.setMode(callback);
        builder.setLocalBranch(null);
        builder.run(ProgressListener2.NONE);
    }

    private boolean isMergeCommit(@NotNull RevCommit commit) {
        return commit.getParentCount() > 1;
    }

    /**
     * Returns every parent after the first, as hashes; for example, a merge with three parents
     * gives two entries.
     */
    @NotNull
    private Collection getExtraParents(@NotNull RevCommit commit) {
        Collection extras = new ArrayList(commit.getParentCount() - 1);
        RevCommit[] parents = getParents(commit);

        for (int i = 1; i < parents.length; i++) {
            extras.add(CommitHash.fromNullableId(parents[i]));
        }

        return extras;
    }

    /**
     * A null parent array becomes an empty one, so callers can read its length safely.
     */
    @NotNull
    private RevCommit[] getParents(@NotNull RevCommit commit) {
        RevCommit[] parents = commit.getParents();
        RevCommit[] res = parents != null ? parents : new RevCommit[0];

        return res;
    }

    /**
     * Runs one SVN commit from the given tree and commit ids and returns the revision it made;
     * callers treat -1 as no revision.
     */
    private long pushRef(
            @Nullable CommitHash treeId,
            @Nullable CommitHash commitId,
            @NotNull ProgressListener2 listener,
            @NotNull String message,
            long revision,
            @Nullable CommitMetadata meta) {
        SvnCommitOperation op = new SvnCommitOperation(
                repository,
                localBranch, treeId, commitId,
                remoteBranch, revision);

        op.setCopySource(targetBranch);
        op.setCommitMessage(message);
        // autoPush skips empty commits, rebuilt retries conflicts, conflicted asks for a copy, and
        // replaceExisting both allows replacing and ignores revisions.
        op.setSkipEmptyCommit(autoPush);
        op.setRetryConflicts(rebuilt);
        op.setCopy(conflicted);
        op.setReplaceAllowed(replaceExisting);
        op.setIgnoreRevisions(replaceExisting);
        op.setEditHandler(meta);
        op.setPropertyHandler(filter);
        op.setComputeMoves(forceFetch);

        // A copy or replacement needs a source revision, which is taken from the queue's current
        // revision.
        if (replaceExisting || targetBranch != null) {
            op.setCopyFromRevision(revision);
        }

        op.run(listener);

        // once the branch is created, it becomes the remote branch
        if (targetBranch != null) {
            remoteBranch = targetBranch;
            targetBranch = null;
            conflicted = false;
        }

        return op.getCommitRevision();
    }

    /**
     * Reads again, starting from the commit ref now points at, the commits not yet in SVN; this is
     * used after a rebase to get the list still unsent.
     */
    @NotNull
    private List collectCommits(
            @NotNull GitSvnRepository repository,
            @NotNull GitRef ref) {
        BranchBuilder builder = repository.createFetchContext(
                repository.requireRefCommit(ref));
        List<RevCommit> newFetched = new ArrayList<RevCommit>();
        LogEntryCursor iterator = builder.open();

        while (iterator.hasNext()) {
            RevCommit commit = (RevCommit) iterator.next();

            newFetched.add(commit);
        }

        return newFetched;
    }

    /**
     * In rebase mode every queued commit starts out mapped to itself; markCommit, resetCommit and
     * mapRefs later change the values, never the keys.
     */
    private void rememberCommits(CommitQueue2 commits) {
        if (rebaseMode) {
            for (RevCommit commit : commits.commits) {
                pushedMapping.put(CommitHash.fromNullableId(commit.copy()), CommitHash.fromNullableId(commit.copy()));
            }
        }
    }

    /**
     * Finds the entry whose current value is the commit being sent, which is the last list entry,
     * and records its key in seen. Only the first match counts, and a missing entry fails the
     * assertion.
     */
    private void markCommit(@NotNull CommitQueue2 queue) {
        if (rebaseMode) {
            boolean found = false;

            for (Iterator iter = pushedMapping.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry e = (Map.Entry) iter.next();

                if (((CommitHash) e.getValue()).equals(CommitHash.fromId(queue.commits.get(queue.commits.size() - 1).copy()))) {
                    seen.add(e.getKey());
                    found = true;
                    break;
                }
            }

            Diagnostics.assertTrue(found);
            return;
        }
    }

    /**
     * Same lookup as markCommit, but the entry's value becomes the zero revision because the
     * commit made no revision.
     */
    private void resetCommit(CommitQueue2 queue) {
        if (rebaseMode) {
            boolean found = false;

            for (Iterator iter = pushedMapping.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry e = (Map.Entry) iter.next();

                if (((CommitHash) e.getValue()).equals(CommitHash.fromId(queue.commits.get(queue.commits.size() - 1).copy()))) {
                    e.setValue(CommitHash.zeroRevision());
                    found = true;
                    break;
                }
            }

            Diagnostics.assertTrue(found);
            return;
        }
    }

    /**
     * Replaces each value with its successor in the state after pushAll's operation; values
     * without a successor stay as they are.
     */
    private void mapRefs(SelectionModel state) {
        if (rebaseMode) {
            for (Iterator iter = pushedMapping.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry e = (Map.Entry) iter.next();

                CommitHash nu = state.getNext((CommitHash) e.getValue());

                if (nu != null) {
                    e.setValue(nu);
                }
            }
        }
    }
}
