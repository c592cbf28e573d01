/*
 * Works out, for one remote and a list of branches, whether pushing needs force and may overwrite
 * unseen remote commits. It also sets a recursive flag from a reverse reachability test, and
 * collects the branches that must be pushed along and any source/pattern pair that causes
 * recursive property changes. create builds the checker and immediately hands check to the
 * TaskContext. check publishes a PushCheckResult under lock and calls notifyAll. requestResult,
 * called on the SWT thread, returns that result at once if it is ready, or else shows a progress
 * dialog whose task waits on the same lock.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.ReflogEntry;
import org.jetbrains.annotations.NotNull;

final class PushConditionChecker
{
	private static final Logger2 log;
	private final List refs;
	private final boolean allRefs;
	private final TaskContext progress;
	/**
	 * Monitor guarding result. check publishes under it, and notifyAll wakes the progress task
	 * waiting in requestResult.
	 */
	private final Object lock;
	/**
	 * Null until check's finally block runs, and never reset afterwards, so non-null means the
	 * check has finished.
	 */
	private PushCheckResult result;
	
	/**
	 * Validates the arguments and starts the check right away, so the work may already be done
	 * when requestResult is called. remote and ef are used only by check and are not stored.
	 */
	public static PushConditionChecker create(@NotNull final List refs, final boolean allRefs, @NotNull final GitRepoSnapshot remote, @NotNull final EnvironmentFactory ef, @NotNull final TaskContext progress) {
        if (refs == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
        }
        if (remote == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
        }
        if (ef == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
        }
        if (progress == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));
        }
        final PushConditionChecker checker = new PushConditionChecker(refs, allRefs, progress);
        checker.check(remote, ef, progress);
        return checker;
    }
	
	private PushConditionChecker(@NotNull final List refs, final boolean allRefs, final TaskContext progress) {
        if (refs == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
        }
        this.lock = new Object();
        this.refs = refs;
        this.allRefs = allRefs;
        this.progress = progress;
    }
	
	public void requestResult(final DialogParent parent, final ObjectConsumer consumer) {
        UiThread.checkSwtThread();
        // Fast path: once the result is published, consumer is called synchronously on the
        // caller's thread with no dialog.
        synchronized (this.lock) {
            if (this.result != null) {
                consumer.consume(this.result);
                return;
            }
        }
        // Otherwise the progress task blocks on lock until check publishes, and the returned
        // callback then passes the result to consumer. Since check always publishes in finally,
        // this wait also ends when the check failed.
        ProgressDialog.showTask((w, token) -> {
            w.setText(DialogStrings.appendEllipsis("Checking whether 'force' is required"));
            synchronized (PushConditionChecker.this.lock) {
                // The loop guards against waking up before result is set.
                while (PushConditionChecker.this.result == null) {
                    ThreadUtils.waitFor(PushConditionChecker.this.lock);
                }
            }
            return o -> {
                synchronized (PushConditionChecker.this.lock) {
                    consumer.consume(PushConditionChecker.this.result);
                }
            };
        }, this.progress, "Checking push conditions", false, true, parent);
    }
	
	/**
	 * All work runs inside the TaskContext. The flags accumulate over every branch and remote
	 * spec. Any non-fast-forward spec sets forceRequired, overwriting ORs in that spec's
	 * possibleOverwriting, and recursiveNeeded ORs the reverse reachability test over all specs
	 * and tips.
	 */
	private void check(final GitRepoSnapshot remote, final EnvironmentFactory ef, final TaskContext progress) {
        progress.execute(() -> {
            boolean forceRequired = false;
            boolean overwriting = false;
            boolean recursiveNeeded = false;
            // Holders are used because the pushHistory lambda must assign them, which Java does
            // not allow for captured local variables.
            final ValueHolder2 sourceBranch = new ValueHolder2();
            final ValueHolder2 targetPattern = new ValueHolder2();
            final HashSet blockedBranches = new HashSet();
            // The environment is closed by try-with-resources before the finally block publishes
            // the result.
            try (final ClientEnvironment env = ef.createClientEnvironment(remote)) {
                for (final BranchName branch0 : (List<BranchName>)this.refs) {
                    BranchName branch = branch0;
                    final GitRepositoryHandle repo = env.getGitRepo();
                    // A HEAD entry is replaced by the ref HEAD points at. When the repository
                    // gives none, the entry is skipped and contributes nothing.
                    if (branch.isHead()) {
                        branch = repo.getHeadRef();
                        if (branch == null) {
                            continue;
                        }
                    }
                    final RemoteInfo ri = RemoteInfo.fromHandle(repo, env.getCredentialsProvider());
                    // Targets come from resolvePush when it returns a split, otherwise from the
                    // tracking entry's target ref. With neither, remoteSpecs stays empty and this
                    // branch adds no flags.
                    final BlockSplit splitSpecs = ri.resolvePush(branch, null, true, false);
                    final List remoteSpecs = new ArrayList();
                    if (splitSpecs != null) {
                        remoteSpecs.addAll((Collection)splitSpecs.getFirst());
                    }
                    else {
                        final TrackingEntry trackingEntry = ri.findTrackedBranch(branch);
                        final BranchName remoteBranch = (trackingEntry != null) ? trackingEntry.getTargetRef() : null;
                        if (remoteBranch != null) {
                            remoteSpecs.add(remoteBranch);
                        }
                    }
                    final List<TextSource2> remoteTips = new ArrayList<>();
                    // Tips compared against each target: every ref object when allRefs is set and
                    // the repository supports it, otherwise only the branch's own resolved tip.
                    if (this.allRefs && repo.supportsAllRefs()) {
                        remoteTips.addAll(repo.getAllRefObjects(true));
                    }
                    else {
                        remoteTips.add(repo.resolve(branch));
                    }
                    for (final BranchName remoteSpec : (List<BranchName>)remoteSpecs) {
                        // True when RemoteInfo knows both the branch and its target as local
                        // branches. It enables the isRemoteBranchPresent probe and the blocked-ref
                        // and property scan below.
                        final boolean remoteIsLocal = ri.hasLocalBranch(branch) && (remoteSpec == null || ri.hasLocalBranch(remoteSpec));
                        final GitSvnRepository svnRepo = env.getSvnRepository();
                        if (remoteSpec != null) {
                            boolean fastForward = false;
                            boolean possibleOverwriting = false;
                            // Once any tip passes isAncestor, fastForward stays true, except for
                            // local targets, where it becomes the negation of
                            // isRemoteBranchPresent. possibleOverwriting is reassigned for every
                            // tip, so the last tip examined decides it.
                            for (final TextSource2 remoteTip : remoteTips) {
                                if (CommitReachability2.isAncestor(new LabeledValue(remoteTip), remoteSpec, repo, CancelToken.NEVER)) {
                                    fastForward = true;
                                    if (remoteIsLocal) {
                                        possibleOverwriting = PushOperation2.isRemoteBranchPresent(svnRepo, BranchNameConverter.toRef(branch), BranchNameConverter.toRef(remoteSpec));
                                        fastForward = !possibleOverwriting;
                                    }
                                }
                                else {
                                    // When the test fails, overwriting is suspected if the
                                    // target's current id is neither old nor new id of any HEAD
                                    // reflog entry. Example: one tip, the test fails and the
                                    // reflog lacks the id; then fastForward stays false and
                                    // possibleOverwriting is true, so forceRequired and
                                    // overwriting both become true.
                                    final TextSource2 remoteTipOld = repo.resolve(remoteSpec);
                                    possibleOverwriting = !hasReflogEntry(repo, BranchName.head, remoteTipOld);
                                }
                                // Same reachability test with the arguments swapped. Any true
                                // result across all specs and tips sets recursiveNeeded.
                                recursiveNeeded |= CommitReachability2.isAncestor(remoteSpec, new LabeledValue(remoteTip), repo, CancelToken.NEVER);
                            }
                            if (!fastForward) {
                                forceRequired = true;
                                overwriting |= possibleOverwriting;
                            }
                        }
                        if (remoteIsLocal) {
                            final GitRef ref = BranchNameConverter.toRef(branch);
                            final PushScheduler scheduler = new PushScheduler(svnRepo, Collections.singleton(ref));
                            final Map cache = new HashMap();
                            // Refs the scheduler reports as blocked become the branches
                            // PushController asks to push as well. The cache is fresh for each
                            // branch.
                            for (final RefWithSkip refWithSkip : (Collection<RefWithSkip>)scheduler.computeBlockedRefs(cache, true)) {
                                blockedBranches.add(BranchNameConverter.toRefHandle(refWithSkip.getRef()));
                            }
                            PushOperation2.pushHistory(svnRepo, ref, (s, type, newConfig, oldConfig, props, globalConfig) -> {
                                // Only the first callback with a non-empty globalConfig sets the
                                // pair. It prefers newConfig's name over oldConfig's, and uses the
                                // text of the first globalConfig entry as the pattern, so
                                // askRecursiveProperty can rely on both being set together.
                                if (sourceBranch.getValue() == null && globalConfig.size() != 0) {
                                    if (newConfig != null) {
                                        sourceBranch.setValue(newConfig.getName());
                                    }
                                    else if (oldConfig != null) {
                                        sourceBranch.setValue(oldConfig.getName());
                                    }
                                    else {
                                        // Leaves both holders empty, so a later callback can still
                                        // fill them.
                                        PushConditionChecker.log.warn("Neither old nor new config.");
                                        return;
                                    }
                                    targetPattern.setValue(((ConfigEntry)globalConfig.get(0)).getText());
                                }
                            });
                        }
                    }
                }
            }
            catch (final NorteRexException | GitException e) {
                // Failures are only logged; the flags gathered up to that point still go into the
                // result.
                PushConditionChecker.log.warn(e.getMessage(), e);
            }
            finally {
                // Runs after success and after any exception, so waiters in requestResult are
                // always released.
                synchronized (this.lock) {
                    this.result = new PushCheckResult(forceRequired, overwriting, recursiveNeeded, blockedBranches, (String)sourceBranch.getValue(), (String)targetPattern.getValue());
                    this.lock.notifyAll();
                }
            }
        });
    }
	
	@SneakyThrows
	private static boolean hasReflogEntry(final GitRepositoryHandle repo, final BranchName name, final TextSource2 id) {
        try {
            final List entries = GitRepository2.reflogEntries(name.refName(), new GitRepository2(repo.getRepository()));
            for (final ReflogEntry entry : (List<ReflogEntry>)entries) {
                if (Objects.equals(ObjectIds.wrapIdOrNull(entry.getOldId()), id) || Objects.equals(ObjectIds.wrapIdOrNull(entry.getNewId()), id)) {
                    return true;
                }
            }
            return false;
        }
        catch (IllegalArgumentException e) {
            throw new NorteRexException(e);
        }
    }
	
	static {
        log = LoggerFactory.getLogger("norterex.push");
    }
}
