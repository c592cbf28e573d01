/*
 * Pushes configured local branches and annotated tags to SVN remotes, building one `Editor` per
 * ref and accumulating what each push touched. `execute` first validates HEAD usage, resolves
 * HEAD's tracking branch and checks that no two local refs share a remote ref. It then fills
 * `remoteTargets`, pushes zero-count branches directly, hands the rest to a `PushScheduler`, and
 * pushes tags last. `create()` reads the option fields and `remoteTargets`, so targets must be
 * resolved before any `Editor` is made. Static helpers walk a ref's history and report commits
 * whose recursive `.gitattributes` or `.gitignore` entries change.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevObject;
import org.eclipse.jgit.revwalk.RevTag;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.io.SVNRepository;

public class PushOperation2 extends AbstractCommand implements EditorFactory {


    /**
     * Stored in a static field, so the value is shared by every `PushOperation2` and read back
     * through `getCurrentRemoteName`.
     */
    public static void setCurrentRemoteName(String value) {
        currentRemoteName = value;
    }

    protected static String getCurrentRemoteName() {
        return currentRemoteName;
    }

    /**
     * Returns false early when the ref's history is unfetched, has no branch binding, is already
     * bound to `remoteRef`, or has no remote config. Otherwise it opens an SVN session at the
     * remote URL and asks for info on the bound path at revision -1, the latest. A non-null answer
     * means the path exists remotely.
     */
    @SneakyThrows
    public static boolean isRemoteBranchPresent(GitSvnRepository repository, GitRef sourceRef, GitRef remoteRef) throws GitException {
        BranchBuilder context = repository.createFetchContextForRef(sourceRef);
        // `countCommits` is called before the context is queried, as in `pushTag` and
        // `resolveHead`. Its count is ignored here.
        context.countCommits();
        if (context.isUnfetched()) {
            return false;
        }

        BranchBinding sourceBinding = context.getBranch();
        if (sourceBinding == null) {
            return false;
        }

        GitRef remoteBranch = remoteRef;
        // A source already bound to exactly `remoteRef` is reported as not present.
        if (sourceBinding.getRemoteRef().equals(remoteBranch)) {
            return false;
        }

        SvnRemoteConfig remoteCfg = context.getRemote();
        if (remoteCfg == null) {
            return false;
        }

        SVNRepository session = repository.createRemoteSession(remoteCfg).getRepository();
        try {
            session.setLocation(remoteCfg.getUrl().getSvnUrl(), false);
            return session.info(sourceBinding.getLocal(), -1) != null;
        } catch (SVNException ex) {
            throw GitException.wrap(ex);
        }
    }

    /**
     * @param repository local repository
     * @param ref source ref
     * @param listener callback
     */
    public static void pushHistory(@NotNull GitSvnRepository repository, @NotNull GitRef ref, @NotNull RecursiveChangePolicy listener) {
        // Nothing is reported unless `PropertiesManager` treats the EOL config as special.
        if (!PropertiesManager.isSpecialProperty(repository.getEolConfig())) {
            return;
        }

        // The cursor's commits are collected first and the fetched commit is appended last. Each
        // adjacent pair (i, i+1) is then diffed with commit i's tree as the new side and commit
        // i+1's tree as the old side, and the change is attributed to commit i. For example,
        // cursor commits [A, B] plus fetched F give the pairs A against B and B against F.
        List<RevCommit> commits = new ArrayList<RevCommit>();
        BranchBuilder context = repository.createFetchContextForRef(ref);
        LogEntryCursor it = context.open();
        while (it.hasNext()) {
            commits.add((RevCommit) it.next());
        }
        commits.add(context.getFetchedCommit());
        // With a single element nothing is compared, since the loop needs at least two commits.
        for (int i = 0; i < commits.size() - 1; ++i) {
            RevCommit prev = commits.get(i);
            RevCommit next = commits.get(i + 1);
            CommitHash tree = CommitHash.fromNullableId(prev.getTree().getId());
            // A null fetched commit makes the old side null, so the last cursor commit is compared
            // with an empty tree and every attribute or ignore entry it has counts as new.
            CommitHash prevTree = next == null ? null : CommitHash.fromNullableId(next.getTree().getId());
            pushCommitPair(repository, prevTree, tree, listener, CommitHash.fromId(prev.getId()));
        }
    }

    /**
     * `changeLog` stays null until `setChangeLog(true)` supplies a list for editors to fill.
     */
    public PushOperation2(GitSvnRepository repository, MergeHandler monitor) {
        super(repository);
        this.monitor = monitor;
        this.branches = new ArrayList();
        this.tags = new ArrayList();
        this.remoteTargets = new HashMap();
        this.forceLevels = new HashMap();
        this.changeLog = null;
        this.pushedRefs = new HashMap();
        this.affectedRefs = new HashSet();
    }

    @Override
    protected void execute(ProgressListener2 listener) {
        // Order matters: `resolveHead` must set `trackedBranch` before `checkTrackingUniqueness`,
        // and that check reads it for HEAD.
        validateNewBranches();
        resolveHead();
        checkTrackingUniqueness();
        runPush(listener);
    }

    private void runPush(ProgressListener2 listener) {
        Map<GitRef, GitException> errors = new HashMap<GitRef, GitException>();
        prepareAndPush(listener, errors);
        pushTags(listener, errors);
        // With `failFast`, failures have already been thrown, so the map is reported only when
        // errors were gathered instead.
        if (!failFast && errors.size() > 0) {
            reportPushErrors(errors);
        }
    }

    /**
     * A single failure is rethrown unchanged. Several failures are merged into one `GitException`
     * with a header line and then one "ref : message" line per failed ref.
     */
    @SneakyThrows
    private void reportPushErrors(Map<GitRef, GitException> errors) {
        if (errors.size() == 1) {
            throw firstError(errors);
        }
        StringBuilder message = new StringBuilder();
        message.append("Unable to push the following references:\n");
        for (Map.Entry<GitRef, GitException> entry : errors.entrySet()) {
            GitRef pushRef = entry.getKey();
            GitException error = entry.getValue();
            message.append(pushRef);
            message.append(" : ");
            message.append(error.getMessage());
            message.append('\n');
        }
        throw new GitException(message.toString());
    }

    /**
     * Callers reach this only with exactly one entry, so the assertion guards an empty map.
     */
    private GitException firstError(Map<GitRef, GitException> errors) {
        Iterator<GitException> it = errors.values().iterator();
        Diagnostics.assertTrue(it.hasNext());
        return it.next();
    }

    /**
     * `resolveBranchTargets` must fill `remoteTargets` before `pushBranches` calls `create()`.
     * `pushBranches` also removes the branches it handled, so `runTransfer` schedules only the
     * rest.
     */
    private void prepareAndPush(ProgressListener2 listener, @Nullable Map<GitRef, GitException> errors) {
        resolveBranchTargets();
        pushBranches(listener);
        runTransfer(listener, errors);
    }

    /**
     * Only `FlaggedException` is caught, and other exceptions leave the loop. With `failFast` the
     * first caught failure propagates; otherwise it is stored in the errors map when one is given,
     * logged, and the remaining tags are still pushed.
     */
    @SneakyThrows
    private void pushTags(ProgressListener2 listener, @Nullable Map<GitRef, GitException> errors) {
        for (GitRef pushRef : tags) {
            try {
                pushTag(pushRef, listener);
            } catch (FlaggedException ex) {
                if (failFast) {
                    throw ex;
                }
                if (errors != null) {
                    errors.put(pushRef, ex);
                }
                Diagnostics.getLogger().warn(
                        "Unable to push tag " + pushRef + ": " + ex.getMessage() + "; continuing with other tags (if any)",
                        ex);
            }
        }
    }

    /**
     * Resolves the tag's SVN destination from the remote's wildcard tags pattern, builds the
     * commit message, and runs a dedicated `Editor` for it.
     */
    private void pushTag(GitRef pushRef, ProgressListener2 listener) throws GitException {
        BranchBuilder context = repository.createFetchContextForRef(pushRef);
        context.countCommits();
        SvnRemoteConfig remoteCfg = context.requireRemote();

        BaseTree remoteLayout = remoteCfg.getBranchSpec();
        BranchBinding tagsBinding = remoteLayout.getTagsPattern();
        // A wildcard tags pattern is required because `resolveRemoteRef` substitutes the tag name
        // into it.
        if (tagsBinding == null) {
            throw new GitException("Tags are not supported by repository layout of remote " + remoteCfg.getName());
        }
        if (!tagsBinding.isWildcard()) {
            throw new GitException("Tags spec " + tagsBinding + " is not a wildcard, check layout of remote " + remoteCfg.getName());
        }

        BranchBinding targetTagRef = resolveRemoteRef(pushRef, tagsBinding);
        if (targetTagRef == null) {
            throw new GitException("Unable to push tag " + pushRef + ": it points to a commit that contradicts the repository layout");
        }

        CommitHash targetHash = repository.peelToObject(pushRef, false);
        if (targetHash == null) {
            throw new GitException("Unable to resolve tag " + pushRef);
        }

        BranchBinding sourceBinding = context.getBranch();
        if (sourceBinding == null) {
            throw new GitException("Unable to push tag " + pushRef + ": it points to no fetched commit");
        }

        String tagMessage = buildTagMessage(pushRef, targetHash, sourceBinding.getLocal(), context.getRevisionNumber());
        // The entry must exist before `create(pushRef)`, which looks the ref up in `remoteTargets`
        // for the destination branch and remote name.
        remoteTargets.put(pushRef, new RefAndSource(targetTagRef, remoteCfg.getName()));
        Editor push = create(pushRef);
        push.setMessage(tagMessage);
        // These settings override what `create()` set from the fields; in particular,
        // `setConflicted(true)` replaces the `force` value for tags.
        push.setSendEnabled(false);
        push.setConflicted(true);
        push.execute(listener);
        // `collectPushedRefs` runs before `mergeRemoteTargets` at every call site, so it
        // translates against mappings from earlier pushes only.
        collectPushedRefs(affectedRefs, push.getSeen());
        mergeRemoteTargets(pushedRefs, push.getPushedMapping());
    }

    /**
     * Uses the annotated tag's full message when there is one. For a tag that peels to a commit it
     * falls back to a generated line, so `localName` "trunk" and `rev` 42 give "Added a tag for
     * /trunk:42". The `RevWalk` is disposed in `finally` on every path.
     */
    @NotNull
    @SneakyThrows
    private String buildTagMessage(GitRef pushRef, CommitHash targetHash, String localName, long rev) {
        RevWalk walk = new RevWalk(repository.getRepository());
        try {
            String tagMessage = getTagMessage(pushRef, targetHash, walk);
            if (tagMessage == null) {
                tagMessage = "Added a tag for /" + localName + ":" + rev + "\n";
            }
            return tagMessage;
        } catch (MissingObjectException ex) {
            throw GitException.wrap(ex);
        } catch (IOException ex) {
            throw GitException.wrap(ex);
        } finally {
            walk.dispose();
        }
    }

    @Nullable
    @SneakyThrows
    private String getTagMessage(GitRef pushRef, CommitHash targetHash, RevWalk walk) throws IOException {
        RevObject tagObject = walk.parseAny(targetHash.getObjectId());
        // Type 1 is JGit's commit type: the ref points straight at a commit, which carries no tag
        // message, so null selects the generated message.
        if (tagObject.getType() == 1) {
            return null;
        }
        if (tagObject.getType() == 4) {
            // `parseBody` loads the tag's body so that `getFullMessage` has text to return.
            walk.parseBody(tagObject);
            Diagnostics.assertTrue(tagObject instanceof RevTag);
            RevTag tag = (RevTag) tagObject;
            return tag.getFullMessage();
        }
        // Trees and blobs end up here.
        throw new GitException(pushRef + " is neither tag or commit");
    }

    /**
     * For HEAD it uses the branch and remote that `resolveHead` found. For any other ref it looks
     * up the mapped remote ref and remote property, then finds the binding in that remote's branch
     * spec, failing when either lookup yields null.
     */
    @SneakyThrows
    private void resolveBranchTargets() {
        for (GitRef pushable : branches) {
            RefStore remotes = repository.getRemotes();
            BranchBinding targetRef;
            VcsType remote;
            if (pushable.equals(GitRef.HEAD)) {
                targetRef = trackedBranch;
                remote = trackedRemote;
            } else {
                GitRef localBinding = repository.findMappedRef(pushable);
                remote = repository.findRefProperty(pushable);
                if (remote == null) {
                    throw new GitException("Can't resolve remote for branch " + pushable);
                }
                targetRef = remotes.findRemote(remote).getBranchSpec().findRefBinding(localBinding);
                if (targetRef == null) {
                    throw new GitException("Bad layout");
                }
            }
            remoteTargets.put(pushable, new RefAndSource(targetRef, remote));
        }
    }

    @Override
    protected void prepare() {
        // `monitor` is handed to every `Editor`, so it must be present before the run.
        Diagnostics.requireNotNull(monitor);
        if (forceUpdate) {
            // `setForceUpdate(true)` also sets `thin`, so this fails only if `thin` was cleared
            // again afterwards.
            Diagnostics.assertTrue(thin);
        }
    }

    /**
     * `ref` must already have an entry in `remoteTargets`; otherwise `target` is null. Each
     * `Editor` gets a snapshot of the option fields at the time of the call.
     */
    @Override
    public Editor create(GitRef ref) {
        RefAndSource target = remoteTargets.get(ref);
        Editor op = new Editor(repository, monitor);
        op.setRef(ref);
        op.setValidated(isPushAll());
        op.setTargetBranch(target.ref);
        op.setConflicted(force);
        op.setReplaceExisting(creatingBranch);
        op.setRemoteState(target.source);
        op.setPending(excludedRefs);
        op.setPushHandler(options);
        op.setFetchDone(delete);
        op.setMergeAware(forceUpdate);
        op.setRebaseMode(thin);
        op.setFilter(updateMode);
        op.setStrict(prune);
        op.setCallback(verifyMode);
        op.setFetched(isRecursive());
        op.setIgnoreWhitespace(keepOld);
        op.setMergeResult(changeLog);
        // This runs after `delete` has been copied into `setFetchDone`, so the first `Editor` gets
        // the earlier value and every later one receives true.
        setDelete(true);
        return op;
    }

    @Override
    public void run(ProgressListener2 listener) {
        super.run(listener);
    }

    /**
     * Default option values. `setForceUpdate(false)` leaves `thin` untouched because it only
     * changes `thin` when enabling.
     */
    @Override
    protected void setup() {
        setRecursive(false);
        setPushAll(true);
        setForce(false);
        setDelete(false);
        setForceUpdate(false);
        setUpdateMode(PropertyProvider.DEFAULT);
        setFailFast(true);
        setPrune(true);
        setVerifyMode(IdentityResolver.NULL_RESOLVER);
        setExcludedRefs(null);
        setAllowLocalCommits(false);
        setKeepOld(true);
    }

    public void setPushAll(boolean value) {
        pushAll = value;
    }

    public void setDelete(boolean value) {
        delete = value;
    }

    public void setForce(boolean value) {
        force = value;
    }

    /**
     * @param value create branch on target
     */
    public void setCreatingBranch(boolean value) {
        creatingBranch = value;
    }

    public void setThin(boolean value) {
        thin = value;
    }

    public void setForceUpdate(boolean value) {
        forceUpdate = value;
        // Enabling force update forces `thin` on, but disabling it does not reset `thin`.
        if (forceUpdate) {
            setThin(value);
        }
    }

    /**
     * @param value stop at first mishap
     */
    public void setFailFast(boolean value) {
        failFast = value;
    }

    public void setUpdateMode(PropertyProvider updateMode) {
        this.updateMode = updateMode;
    }

    public void setPrune(boolean value) {
        prune = value;
    }

    public void setVerifyMode(IdentityResolver value) {
        verifyMode = value;
    }

    /**
     * Null is accepted and passed as-is to each `Editor`'s `setPending`.
     */
    public void setExcludedRefs(@Nullable Collection pushList) {
        excludedRefs = pushList;
    }

    /**
     * @param value allow local commit usage
     */
    public void setAllowLocalCommits(boolean value) {
        allowLocalCommits = value;
    }

    /**
     * @param value collect changelog
     */
    public void setChangeLog(boolean value) {
        // Each call with true starts a fresh `CommitList2`, which every later `Editor` receives
        // through `setMergeResult`.
        changeLog = value ? new CommitList2() : null;
    }

    /**
     * @param ref annotated tag
     * @throws GitException tag points to local commit
     */
    public void addTag(GitRef ref) throws GitException {
        // Unless local commits are allowed, the tag's commit must be known to the remote tracker,
        // so such tags are rejected when added rather than during the push.
        if (!allowLocalCommits) {
            CommitHash tagCommit = repository.requireRefCommit(ref);
            if (repository.getRemoteTracker().findTree(tagCommit) == null) {
                throw new GitException("Cannot push tag " + ref + ": it points to a local commit");

            }
        }
        tags.add(ref);
    }

    /**
     * @param pushRef pushes from
     */
    @SneakyThrows
    public void addBranch(GitRef pushRef) {
        // HEAD skips the mapping check because its tracking branch is resolved later by
        // `resolveHead`. Duplicates are accepted here, but `checkTrackingUniqueness` rejects them
        // since both copies map to the same remote ref.
        if (!pushRef.equals(GitRef.HEAD)) {
            if (!repository.isRefMapped(pushRef)) {
                throw new GitException("Branch '" + pushRef + "' has not been configured yet.");
            }
        }
        branches.add(pushRef);
    }

    /**
     * @param source ref
     * @param forceLevel force level
     */
    public void setForceLevel(GitRef source, int forceLevel) {
        // The levels are handed unchanged to the `PushScheduler` in `runTransfer`.
        forceLevels.put(source, forceLevel);
    }

    public void setRecursive(boolean value) {
        recursive = value;
    }

    public boolean isPushAll() {
        return pushAll;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public void setKeepOld(boolean value) {
        keepOld = value;
    }

    /**
     * Shared across all instances through the static accessors above.
     */
    private static String currentRemoteName = null;

    /**
     * Fills the wildcard of the tags pattern with the tag's name. A null result is reported by
     * `pushTag` as a layout contradiction.
     */
    private BranchBinding resolveRemoteRef(GitRef pushRef, BranchBinding tagsPattern) {
        return tagsPattern.substitute(pushRef.getTagName());
    }

    /**
     * Handles branches whose commit count is zero without the scheduler, and removes each of them
     * from `branches`, whether it was pushed or skipped.
     */
    private void pushBranches(ProgressListener2 listener) {
        Iterator<GitRef> it = branches.iterator();
        while (it.hasNext()) {
            GitRef branch = it.next();
            BranchBuilder context = repository.createFetchContextForRef(branch);
            // A positive count leaves the branch in the list for the scheduler in `runTransfer`.
            if (context.countCommits() > 0) {
                continue;
            }
            // With nothing counted, the branch is pushed when `pushAll` is set or its remote path
            // does not exist yet. When `pushAll` is off and the path exists, it is only dropped.
            if (isPushAll() || !remoteBranchExists(branch)) {
                Editor op = create(branch);
                op.setConflicted(force);
                op.run(listener);
                collectPushedRefs(affectedRefs, op.getSeen());
                mergeRemoteTargets(pushedRefs, op.getPushedMapping());
            }
            // Removing through the iterator keeps the loop valid while shrinking `branches`.
            it.remove();
        }
    }

    /**
     * Resolves the branch's remote and SVN path, then checks the path at the latest revision (-1).
     * A missing path yields `SVNNodeKind.NONE`, which counts as absent.
     */
    @SneakyThrows
    private boolean remoteBranchExists(@NotNull GitRef branch) {
        VcsType vcs = repository.findRefProperty(branch);
        if (vcs == null) {
            throw new GitException("Unable to push " + branch + ": unable to resolve its remote section");
        }
        VcsType remote = vcs;
        SvnRemoteConfig remoteConfig = repository.getRemotes().findRemote(remote);
        SvnRemote session = repository.createRemoteSession(remoteConfig);

        String path = getRemotePath(branch, remoteConfig);
        SVNRepository repo = session.getRepository();
        try {
            SVNNodeKind nodeKind = repo.checkPath(path, -1);
            return nodeKind != null && nodeKind != SVNNodeKind.NONE;
        } catch (SVNException e) {
            throw GitException.wrap(e);
        }
    }

    @NotNull
    private String getRemotePath(@NotNull GitRef local, @NotNull SvnRemoteConfig remoteConfig) throws GitException {
        BaseTree remoteBranch = remoteConfig.getBranchSpec();
        GitRef mappedBranch = repository.findMappedRef(local);
        // The binding is looked up for the mapped remote ref, not the local ref itself.
        BranchBinding ref = remoteBranch.findRefBinding(mappedBranch);
        if (ref == null) {
            throw new GitException("Unable to push " + local + ": its tracked branch " +
                    mappedBranch + " contradicts the layout");
        }
        String path = ref.getLocal();
        return path;
    }

    /**
     * The scheduler sees only branches left by `pushBranches`, plus their force levels. The shared
     * errors map and `failFast` are passed along, and legacy mode follows `allowLocalCommits`.
     */
    private void runTransfer(ProgressListener2 listener, Map<GitRef, GitException> errors) {
        PushScheduler scheduler = new PushScheduler(repository, branches, forceLevels);
        scheduler.setLegacyMode(allowLocalCommits);
        scheduler.push(this, failFast, forceUpdate, listener, errors);
        collectPushedRefs(affectedRefs, scheduler.getTouchedRefs());
        mergeRemoteTargets(pushedRefs, scheduler.getRemoteRefMap());
    }

    @SneakyThrows
    private void validateNewBranches() {
        // `&&` binds tighter than `||`, so this throws only when HEAD is among the branches and
        // either `force` or `creatingBranch` is set.
        if (!force && !creatingBranch || !branches.contains(GitRef.HEAD)) {
            return;
        }
        throw new GitException("Replacing existing commit " +
                "with HEAD or creating branch from HEAD is not allowed");
    }

    /**
     * Sets `trackedRemote` and `trackedBranch` only when HEAD is pushed; both stay null otherwise,
     * and only HEAD handling reads them.
     */
    @SneakyThrows
    private void resolveHead() {
        if (!branches.contains(GitRef.HEAD)) {
            return;
        }
        BranchBuilder context = repository.createFetchContextForRef(GitRef.HEAD);
        context.countCommits();
        SvnRemoteConfig remote = context.getRemote();
        if (context.isUnfetched() || remote == null) {
            throw new GitException("Cannot derive tracking branch for HEAD from the history");
        }
        trackedRemote = remote.getName();
        trackedBranch = context.getBranch();
    }

    @SneakyThrows
    private void checkTrackingUniqueness() {
        // Maps each remote ref to the first local ref pushing to it. For example, if branches a
        // and b both track trunk, processing b finds a already stored and aborts.
        Map<GitRef, GitRef> byRemote = new HashMap<GitRef, GitRef>();
        for (GitRef local : branches) {
            GitRef remote;
            if (local != GitRef.HEAD) {
                remote = repository.findMappedRef(local);
            } else {
                remote = trackedBranch.getRemoteRef();
            }
            if (remote == null) {
                throw new GitException("Cannot push branch " + local + " that doesn't track any remote branch");
            }
            GitRef otherLocal = byRemote.get(remote);
            if (otherLocal != null) {
                throw new GitException("Pushing of two local branches " +
                        local + " and " + otherLocal + " that track the same remote branch " + remote + " is not allowed in a single push operation");
            }
            byRemote.put(remote, local);
        }
    }

    /**
     * Translates each touched item back to its `pushedRefs` key when some value equals it;
     * otherwise the item is added as is. The comparison is `CommitHash.equals` on a plain
     * `Object`.
     */
    private void collectPushedRefs(Set<Object> result, Set source) {
        for (Object remoteRefs : source) {
            boolean found = false;
            for (Map.Entry<Object, CommitHash> entry : pushedRefs.entrySet()) {
                CommitHash target = entry.getValue();
                if (target.equals(remoteRefs)) {
                    result.add(entry.getKey());
                    found = true;
                    break;
                }
            }
            if (!found) {
                result.add(remoteRefs);
            }
        }
    }

    /**
     * First, existing entries whose value is a key of `source` take that key's value. Then
     * `source` keys not already present as values are added. For example, targets {A→x} and source
     * {x→y, z→w} give {A→y, z→w}. `notMapped` is computed before any update.
     */
    private void mergeRemoteTargets(Map<Object, CommitHash> targets, Map<Object, CommitHash> source) {
        Set<Object> notMapped = new HashSet<Object>();
        notMapped.addAll(source.keySet());
        notMapped.removeAll(targets.values());
        for (Map.Entry<Object, CommitHash> entry : targets.entrySet()) {
            Object src = source.get(entry.getValue());
            if (src != null) {
                entry.setValue((CommitHash) src);
            }
        }
        for (Object src : notMapped) {
            targets.put((CommitHash) src, source.get(src));
        }
    }

    /**
     * Comparison is positional, so a reordering counts as a change, and two empty lists are equal.
     */
    private static boolean sameEntries(@NotNull List<IgnoreFileBase> oldEntries, @NotNull List<IgnoreFileBase> newEntries) {
        if (oldEntries.size() != newEntries.size()) {
            return false;
        }
        for (int i = 0, size = oldEntries.size(); i < size; i++) {
            if (!oldEntries.get(i).equalsPattern(newEntries.get(i))) {
                return false;
            }
        }
        return true;
    }

    @NotNull
    private static List<IgnoreFileBase> filterEntries(@NotNull GitFileType fileType, @NotNull List<IgnoreFileBase> entries) {
        List<IgnoreFileBase> result = new ArrayList<IgnoreFileBase>();
        for (IgnoreFileBase ignore : entries) {
            PathPattern2 pattern = ignore.getPattern();
            if (pattern == null) {
                continue;
            }
            boolean skip;
            switch (fileType) {
                case GIT_ATTRIBUTES: {
                    skip = pattern.isWildcardPattern();
                    break;
                }
                case GIT_IGNORE: {
                    skip = pattern.isParentMatchable();
                    break;
                }
                default: {
                    skip = false;
                }
            }
            if (!skip) {
                result.add(ignore);
            }
        }
        return result;
    }

    /**
     * Set by `resolveHead` only when HEAD is pushed.
     */
    private BranchBinding trackedBranch;
    private VcsType trackedRemote;

    private boolean force;
    private boolean creatingBranch;
    private boolean delete;
    private boolean thin;
    private boolean forceUpdate;
    private boolean pushAll;
    private boolean recursive;
    private boolean keepOld;
    private boolean failFast;
    private boolean prune;
    private boolean allowLocalCommits;

    private PropertyProvider updateMode;
    private IdentityResolver verifyMode;
    private TransferEventHandler options;
    private Collection excludedRefs;
    private CommitList2 changeLog;

    /**
     * Shrinks during `pushBranches`; what remains is scheduled by `runTransfer`.
     */
    private final List<GitRef> branches;
    private final List<GitRef> tags;
    /**
     * Filled by `resolveBranchTargets` and `pushTag`, and read by `create()`.
     */
    private final Map<GitRef, RefAndSource> remoteTargets;
    private final Map<GitRef, Integer> forceLevels;
    /**
     * Accumulated across branch, scheduler and tag pushes through `mergeRemoteTargets`.
     */
    private final Map<Object, CommitHash> pushedRefs;
    private final Set<Object> affectedRefs;
    private final MergeHandler monitor;

    /**
     * Diffs two trees: a null tree becomes an empty side, the first tree added is the old side,
     * and the second is the new side. Only renamed or changed entries reach
     * `AttributesChangeWatcher`, which reports them against `commit`. A `CancelledGitException`
     * from the policy ends the walk.
     */
    @SneakyThrows
    private static void pushCommitPair(
            @NotNull GitSvnRepository repo,
            @Nullable CommitHash oldTree,
            @Nullable CommitHash newTree,
            @NotNull RecursiveChangePolicy listener,
            @NotNull CommitHash commit) {
        TreeMerger merger = new TreeMerger();
        merger.addElement(oldTree == null ? Element.NULL_ELEMENT : new TreePropertyCursor(repo, oldTree));
        merger.addElement(newTree == null ? Element.NULL_ELEMENT : new TreePropertyCursor(repo, newTree));
        merger.setResolver(DiffFilter.RENAMED_OR_CHANGED);
        AttributesChangeWatcher listener2 = new AttributesChangeWatcher(repo, listener, commit);
        merger.setListener(listener2);
        try {
            // Java rejects catching a checked exception that the try body cannot throw. These
            // unreachable throws make both catch clauses legal, so any such exception escaping
            // `walk()` is wrapped as a `GitException`.
            if (false) throw (IOException) null;
            if (false) throw (SVNException) null;
            merger.walk();
        } catch (IOException e) {
            throw GitException.wrap(e);
        } catch (SVNException e) {
            throw GitException.wrap(e);
        }
    }

    static void checkRecursiveConfig(@NotNull GitFileType fileType, @Nullable Section oldEntries, @Nullable Section newEntries, @NotNull RecursiveChangePolicy decider, @NotNull CommitHash commit) throws CancelledGitException {
        Diagnostics.requireNotNull(decider);
        // A missing file on either side becomes an empty list. So a new `.gitignore` with one
        // entry that is not parent-matchable gives [] against [e], the sizes differ, and the
        // decider is called.
        List<IgnoreFileBase> oldTrees = oldEntries == null ? Collections.<IgnoreFileBase>emptyList() : (List<IgnoreFileBase>) oldEntries.getEntries();
        List<IgnoreFileBase> newTrees = newEntries == null ? Collections.<IgnoreFileBase>emptyList() : (List<IgnoreFileBase>) newEntries.getEntries();
        List<IgnoreFileBase> oldRecursive = filterEntries(fileType, oldTrees);
        List<IgnoreFileBase> newRecursive = filterEntries(fileType, newTrees);
        // decider is called only when the filtered lists differ; it may throw CancelledGitException
        // to stop the walk.
        if (!sameEntries(oldRecursive, newRecursive)) {
            decider.onRecursiveConfigurationChange(commit, fileType, oldEntries, newEntries, oldRecursive, newRecursive);
        }
    }
}
