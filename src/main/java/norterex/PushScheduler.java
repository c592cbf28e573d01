/*
 * Plans and runs the push of a set of Git refs. buildSchedule loads each ref's pushable commits
 * and rejects refs whose commits overlap. It then splits each ref into slices, either one per ref
 * or one per merge boundary when transactions are allowed, and works out the dependencies between
 * slices. It fails if other repository refs contain the dependency roots; otherwise it links the
 * slices into a deduplicated PushSchedule. executeSchedule pushes the entries in order through
 * editors and folds each editor's results into two pieces of shared state, the touched hashes and
 * the hash mapping, which keep growing across calls.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PushScheduler {
    private final GitSvnRepository repository;
    /**
     * Refs to push; they are also removed from the repository's ref list when looking for
     * conflicting refs.
     */
    private final Collection refs;
    private final Map refOptions;
    /**
     * Switches the loader to CommitSorter and forces dependency computation, so it must be set
     * before a schedule is built.
     */
    private boolean legacyMode;
    /**
     * Maps hashes from the editors' pushed mappings to their latest mapped hash, chained across
     * pushes by remapValues.
     */
    private final Map remoteRefMap;
    /**
     * Hashes seen by the editors, replaced by their remoteRefMap key where one maps to them.
     */
    private final Set touchedRefs;

    public PushScheduler(GitSvnRepository repository, Collection refs) {
        this(repository, refs, Collections.emptyMap());
    }

    public PushScheduler(GitSvnRepository repository, Collection refs, Map refOptions) {
        this.repository = repository;
        this.refs = refs;
        this.refOptions = refOptions;
        legacyMode = false;
        remoteRefMap = new HashMap<>();
        touchedRefs = new HashSet<>();
    }

    public void setLegacyMode(boolean legacyMode) {
        this.legacyMode = legacyMode;
    }

    /**
     * Processes entries in list order, so a failed dependency is only noticed if it came earlier
     * in the list. With stopOnFirstError, the first ProcessFailedException ends the run. Otherwise
     * the failed entry is recorded, its error goes into pushErrorsByRefs when that map is
     * non-null, and later entries that depend on it are skipped, each with its own GitException.
     */
    public void executeSchedule(PushSchedule schedule, EditorFactory editorFactory,
                                boolean stopOnFirstError, ProgressListener2 progressListener,
                                @Nullable Map pushErrorsByRefs) {
        try {
            List entries = schedule.getEntries();
            Set failedRefs = new HashSet<>();
            for (Object refWithSkip1 : entries) {
                RefWithSkip pushItem = (RefWithSkip) refWithSkip1;
                RefWithSkip failedDependency = null;
                // The dependency checks run only when the loop continues after errors, since with
                // stopOnFirstError no earlier entry can have failed.
                if (!stopOnFirstError) {
                    // Check if depends on failed ref
                    Collection dependencies = schedule.getDependencies(pushItem);
                    for (Object dependency : dependencies) {
                        RefWithSkip dependency1 = (RefWithSkip) dependency;
                        if (failedRefs.contains(dependency1)) {
                            failedDependency = dependency1;
                            break;
                        }
                    }
                    if (failedDependency == null) {
                        // Check if depends on earlier failed slice
                        for (Object failedRef : failedRefs) {
                            RefWithSkip rws = (RefWithSkip) failedRef;
                            if (rws.getRef().equals(pushItem.getRef()) && rws.getSkip() >= pushItem.getSkip()) {
                                failedDependency = rws;
                                break;
                            }
                        }
                    }

                    if (failedDependency != null) {
                        // The skipped entry counts as failed, so entries that depend on it are
                        // skipped in turn.
                        failedRefs.add(pushItem);
                        if (pushErrorsByRefs != null) {
                            pushErrorsByRefs.put(pushItem.getRef(), new GitException("Pushing " + pushItem.getRef()
                                    + " depends on pushing " + failedDependency.getRef()));
                        }
                        // Skip this item
                        continue;
                    }
                }

                try {
                    pushRef(pushItem, editorFactory, progressListener);
                } catch (ProcessFailedException e) {
                    if (stopOnFirstError) {
                        throw e;
                    }

                    failedRefs.add(pushItem);
                    if (pushErrorsByRefs != null) {
                        pushErrorsByRefs.put(pushItem.getRef(), e);
                    }
                    Diagnostics.getLogger().warn("Failed to push " + pushItem.getRef() + " wiith skip="
                            + pushItem.getSkip() + "; continuing with other refs (if any)", e);
                }
            }
        } catch (Throwable t) {
            // Rethrows the throwable unchanged, so checked exceptions escape even though the
            // method declares none.
            throw sneakyThrow(t);
        }
    }

    /**
     * failOnError becomes stopOnFirstError, and the schedule is rebuilt on each call from the
     * constructor's refs and options.
     */
    public void push(EditorFactory editorFactory,
                     boolean failOnError, boolean allowTranscation,
                     ProgressListener2 progressListener, Map pushErrorsByRefs) {
        PushSchedule schedule = buildSchedule(allowTranscation);
        executeSchedule(schedule, editorFactory, failOnError, progressListener, pushErrorsByRefs);
    }

    /**
     * Runs the same analysis as buildSchedule, but with caller-given options and no overlap check.
     * It returns the conflicting refs instead of throwing. No dependency graph is built unless
     * transactions are allowed or legacy mode is on.
     */
    public Collection computeBlockedRefs(Map refOptions, boolean allowTranscation) {
        BranchCommitMap commits = loadCommits(refs, refOptions);
        RevisionSet slices = detectSlices(commits, allowTranscation);
        DependencyGraph roots = computeDependencies(slices, commits, allowTranscation);
        Collection res = roots.getRoots();
        if (res.size() > 0) {
            Collection other = difference(repository.listRefs(), refs);
            BranchCommitMap otherCommits = loadCommits(other, Collections.emptyMap());
            return findConflicting(otherCommits, res);
        }

        return Collections.emptySet();
    }

    public PushSchedule buildSchedule(boolean allowTranscation) {
        try {
            BranchCommitMap commits = loadCommits(refs, refOptions);
            // Fails with a GitException when two of the refs being pushed share any commit.
            checkNoOverlap(commits);
            Diagnostics.getLogger().debug("Pushable commits loaded");

            RevisionSet slices = detectSlices(commits, allowTranscation);
            Diagnostics.getLogger().debug("Push slices detected");

            DependencyGraph roots = computeDependencies(slices, commits, allowTranscation);
            Diagnostics.getLogger().debug("Push dependencies calculated");

            Collection res = roots.getRoots();
            // If dependency roots are reached by repository refs that are not being pushed, the
            // build fails with a MergeDependencyException listing those refs.
            if (res.size() > 0) {
                Collection other = difference(repository.listRefs(), refs);
                BranchCommitMap otherCommits = loadCommits(other, Collections.emptyMap());
                res = findConflicting(otherCommits, res);
                if (res.size() > 0) {
                    throw new MergeDependencyException(res);
                }
            }

            RevisionLinks realDependencies = RevisionLinks.build(slices, commits, roots);
            Diagnostics.getLogger().debug("Push slices dependencies calculated");

            PushSchedule schedule = PushSchedule.create(slices, realDependencies);
            Diagnostics.getLogger().debug("Push schedule created");

            schedule = schedule.deduplicated();
            Diagnostics.getLogger().debug("Push schedule optimized");

            return schedule;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private BranchCommitMap loadCommits(Collection refs, Map refOptions) {
        return createSliceDetector().create(refs, refOptions);
    }

    private CommitMapFactory createSliceDetector() {
        if (this.legacyMode) {
            return new CommitSorter(this.repository);
        }
        return new DefaultCommitMapFactory(this.repository);
    }

    private void configurePush(Editor push, RefWithSkip refToPush) {
        push.setRef(refToPush.getRef());
        push.setBatchSize(refToPush.getSkip());
    }

    private Editor openPush(RefWithSkip refToPush, EditorFactory editorFactory) {
        Editor push = editorFactory.create(refToPush.getRef());
        configurePush(push, refToPush);
        return push;
    }

    /**
     * State is updated only after execute returns; a ProcessFailedException leaves touchedRefs and
     * remoteRefMap as they were. mergeRefs runs before remapValues, so seen hashes are looked up
     * in the mapping as it stood before this push.
     */
    private void pushRef(RefWithSkip refToPush, EditorFactory editorFactory, ProgressListener2 progressListener)
            throws ProcessFailedException {
        Editor push = openPush(refToPush, editorFactory);
        push.execute(progressListener);
        mergeRefs(this.touchedRefs, push.getSeen());
        remapValues(this.remoteRefMap, push.getPushedMapping());
    }

    /**
     * For each seen hash, adds the key whose remoteRefMap value equals it, or the hash itself when
     * no value matches. For example, with A mapped to B, seeing B adds A and seeing C adds C. Only
     * the first matching key found is added.
     */
    private void mergeRefs(Set touchedRefs, Set output) {
        for (Iterator iterator = output.iterator(); iterator.hasNext();) {
            CommitHash outputRef = (CommitHash) iterator.next();
            boolean replaced = false;
            for (Iterator iterator1 = this.remoteRefMap.entrySet().iterator(); iterator1.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator1.next();
                if (entry.getValue().equals(outputRef)) {
                    touchedRefs.add(entry.getKey());
                    replaced = true;
                    break;
                }
            }
            if (!replaced) {
                touchedRefs.add(outputRef);
            }
        }
    }

    /**
     * Chains the editor's mapping onto the existing one: existing values that are output keys are
     * replaced, and output keys not already present as values become new entries. For example, map
     * {A→B} with output {B→C, D→E} gives {A→C, D→E}. B is not added because newEntries is computed
     * from the old values before they are replaced.
     */
    private void remapValues(Map remoteRefMap, Map output) {
        Set newEntries = new HashSet();
        newEntries.addAll(output.keySet());
        newEntries.removeAll(remoteRefMap.values());
        for (Iterator iterator = remoteRefMap.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            CommitHash newValue = (CommitHash) output.get((CommitHash) entry.getValue());
            if (newValue != null) {
                entry.setValue(newValue);
            }
        }
        for (Iterator iterator = newEntries.iterator(); iterator.hasNext();) {
            CommitHash key = (CommitHash) iterator.next();
            remoteRefMap.put(key, output.get(key));
        }
    }

    @NotNull
    private DependencyGraph computeDependencies(@NotNull RevisionSet slices, @NotNull BranchCommitMap commits, boolean allowTranscation) {
        if (allowTranscation || this.legacyMode) {
            return DependencyGraph.build(this.repository, slices, commits);
        }
        else {
            DependencyGraph roots = DependencyGraph.EMPTY;
            return roots;
        }
    }

    /**
     * Compares every ref with every other ref, so each pair is checked once from each side; the
     * first shared commit ends the check.
     */
    private void checkNoOverlap(@NotNull BranchCommitMap refsToPush) {
        Set branches = refsToPush.branches();
        for (Object head : branches) {
            GitRef headRef = (GitRef) head;
            Collection other = excluding(branches, headRef);
            checkIntersections(headRef, refsToPush.commits(headRef), other, refsToPush);
        }
    }

    @NotNull
    private Collection findConflicting(@NotNull BranchCommitMap otherCommits, @NotNull Collection roots) {
        Set res = new HashSet();
        Set set = otherCommits.branches();
        for (Object branch : set) {
            GitRef curRef = (GitRef) branch;
            List commitList = otherCommits.commits(curRef);
            for (Object commit : commitList) {
                CommitNode node = (CommitNode) commit;
                for (Object root : roots) {
                    CommitNode commitNode = (CommitNode) root;
                    if (node.equals(commitNode)) {
                        res.add(new RefWithSkip(curRef, 0));
                    }
                }
            }
        }
        return res;
    }

    @NotNull
    private Collection difference(@NotNull Collection a, @NotNull Collection b) {
        Set res = new HashSet();
        res.addAll(a);
        res.removeAll(b);
        return res;
    }

    @NotNull
    private RevisionSet detectSlices(@NotNull BranchCommitMap refs, boolean allowTranscation) {
        RevisionSet slices = new RevisionSet();
        Set set = refs.branches();
        for (Object ref : set) {
            GitRef curRef = (GitRef) ref;
            if (allowTranscation) {
                int[] slicesArray = slicePositions(curRef, refs);
                int indexN = slicesArray.length;
                for (int i = 0; i < indexN; i++) {
                    int slice = slicesArray[i];
                    slices.add(new RefWithSkip(curRef, slice));
                }
            }
            else {
                int offset = refs.getOffset(curRef);
                slices.add(new RefWithSkip(curRef, offset));
            }
        }
        return slices;
    }

    @NotNull
    private int[] slicePositions(@NotNull GitRef ref, @NotNull BranchCommitMap commits) {
        ArrayList res = new ArrayList();
        List nodes = commits.commits(ref);
        int offset = commits.getOffset(ref);
        int base = 0;
        int index = 0;
        for (Object obj : nodes) {
            CommitNode commit = (CommitNode) obj;
            if (base == index) {
                res.add(Integer.valueOf(base + offset));
            }
            if (commit.getParentCount() > 1) {
                base = index + 1;
            }
            index++;
        }

        int[] arr = toIntArray(res);
        return arr;
    }

    @NotNull
    private int[] toIntArray(@NotNull ArrayList list) {
        int[] arr = new int[list.size()];
        for (int i = 0; i < list.size(); ++i) {
            arr[i] = ((Integer) list.get(i)).intValue();
        }
        return arr;
    }

    /**
     * Throws on the first origin commit found in any target's list; contains relies on CommitNode
     * equality.
     */
    private void checkIntersections(@NotNull GitRef origin, @NotNull List originCommits, @NotNull Collection targets, @NotNull BranchCommitMap allRefs) {
        try {
            for (Object target : targets) {
                GitRef curRef = (GitRef) target;
                List otherCommits = allRefs.commits(curRef);
                for (Object originCommit : originCommits) {
                    CommitNode node = (CommitNode) originCommit;
                    if (otherCommits.contains(node)) {
                        throw new GitException("Cannot push a " + origin + " and " + curRef + " at the same time: their commits intersect (e.g. " + node.getId() + ")");
                    }
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @NotNull
    private Collection excluding(@NotNull Collection set, @NotNull GitRef ref) {
        Set res = new HashSet();
        res.addAll(set);
        res.remove(ref);
        return res;
    }

    /**
     * Returns the field itself, which reflects every push run so far by this scheduler.
     */
    public Map getRemoteRefMap() {
        return remoteRefMap;
    }

    public Set getTouchedRefs() {
        return touchedRefs;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
