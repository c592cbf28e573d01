package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.ReflogEntry;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevFlag;
import org.eclipse.jgit.revwalk.RevFlagSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import lombok.SneakyThrows;

/**
 * The commits the journal of one repository shows, walked from the tips of the current branch
 * (BRANCH), its upstream (REMOTE), the auxiliary branch (TAG), the upstream, the push target and,
 * when pushed commits are determined, every remote branch (HEAD), the earlier tips of the branch
 * from its reflog (DETACHED), the stash (STASH) and the bisect refs (BISECT). Each commit knows the kinds of
 * ref it is reached from. The walk stops after as many commits reached from every compared branch
 * as the limit asks for.
 */
public final class TrackingGraph {
    private final BranchName currentBranch;
    @Nullable
    private final BranchName upstreamBranch;
    @Nullable
    private final BranchName pushBranch;
    @Nullable
    private final BranchName remoteBranch;
    private final RefSource refs;
    @Nullable
    private final TextSource2 head;
    private final Map<BranchName, TextSource2> branchTips;
    private final RefSet refKinds;

    /**
     * Every commit walked, children before parents.
     */
    private final List<RowCandidate> candidates;
    private final Map<TextSource2, Integer> positions;
    private final Map<TextSource2, GitCommitInfo> infos;
    private final BisectMarks bisectMarks;
    private final int limit;
    private final int rawCommitCount;

    private TrackingGraph(@NotNull BranchName currentBranch, @Nullable BranchName upstreamBranch, @Nullable BranchName pushBranch, @Nullable BranchName remoteBranch, @NotNull RefSource refs, @Nullable TextSource2 head, @NotNull Map<BranchName, TextSource2> branchTips, @NotNull RefSet refKinds, @NotNull List<RowCandidate> candidates, @NotNull Map<TextSource2, GitCommitInfo> infos, @NotNull BisectMarks bisectMarks, int limit, int rawCommitCount) {
        this.currentBranch = currentBranch;
        this.upstreamBranch = upstreamBranch;
        this.pushBranch = pushBranch;
        this.remoteBranch = remoteBranch;
        this.refs = refs;
        this.head = head;
        this.branchTips = branchTips;
        this.refKinds = refKinds;
        this.candidates = candidates;
        this.infos = infos;
        this.bisectMarks = bisectMarks;
        this.limit = limit;
        this.rawCommitCount = rawCommitCount;
        this.positions = new HashMap<>();
        for (int i = 0; i < candidates.size(); i++) {
            positions.put(candidates.get(i).getCommit(), i);
        }
    }

    /**
     * Walks the repository from the tips of every kind of ref.
     *
     * @param current the current branch; HEAD when HEAD is detached, or null when the tracking state
     *               was taken from the history, which stands for HEAD and the branch it is on
     * @param depth how many commits reached from every compared branch the walk takes
     */
    @NotNull
    @SneakyThrows
    public static TrackingGraph build(@Nullable BranchName current, @Nullable BranchName pushBranch, @Nullable BranchName upstreamBranch, @NotNull BranchResolver resolver, boolean determinePushedCommits, int depth, @NotNull CancelToken cancel, @NotNull RemoteInfo remoteInfo, @NotNull RefSource refs, @NotNull GitRepositoryHandle repo, @NotNull GitConfigReader settings) {
        // Without a current branch (tracking state taken from the history) HEAD's own branch stands in, if it is on one.
        final BranchName headRef = current != null ? null : repo.getHeadRef();
        final BranchName local = current != null ? current : headRef != null ? headRef : BranchName.head;
        final Repository repository = repo.getRepository();
        final BranchName auxiliary = resolver.resolveCommit(local, GitFlowConfig.load(repo, settings));
        final TextSource2 head = repo.resolveHead();

        final Map<BranchName, TextSource2> branchTips = new HashMap<>();
        putTip(branchTips, BranchName.head, head);
        putTip(branchTips, local, local.isBranch() ? refs.getCommit(local) : head);
        putTip(branchTips, upstreamBranch, upstreamBranch != null ? refs.getCommit(upstreamBranch) : null);
        putTip(branchTips, pushBranch, pushBranch != null ? refs.getCommit(pushBranch) : null);
        putTip(branchTips, auxiliary, auxiliary != null ? refs.getCommit(auxiliary) : null);

        final Map<RefKind, List<TextSource2>> tips = new EnumMap<>(RefKind.class);
        addTip(tips, RefKind.BRANCH, branchTips.get(local));
        addTip(tips, RefKind.REMOTE, upstreamBranch != null ? branchTips.get(upstreamBranch) : null);
        addTip(tips, RefKind.TAG, auxiliary != null ? branchTips.get(auxiliary) : null);
        // The tracked remote branch and the push target hold the pushed commits.
        addTip(tips, RefKind.HEAD, upstreamBranch != null ? branchTips.get(upstreamBranch) : null);
        addTip(tips, RefKind.HEAD, pushBranch != null ? branchTips.get(pushBranch) : null);
        if (determinePushedCommits) {
            for (BranchName branch : refs.branchNames()) {
                if (branch.isRemoteTracking(false)) {
                    addTip(tips, RefKind.HEAD, refs.getCommit(branch));
                }
            }
        }
        // Earlier tips of the branch: behind commits reached from them were rewritten locally.
        if (local.isBranch()) {
            for (ReflogEntry entry : (List<ReflogEntry>) GitRepository2.reflogEntries(local.refName(), new GitRepository2(repository))) {
                addTip(tips, RefKind.DETACHED, ObjectIds.wrapAnyIdOrNull(entry.getNewId()));
            }
        }
        final Ref stash = repository.exactRef(BranchName.stash.refName());
        addTip(tips, RefKind.STASH, stash != null ? RefSource.resolveCommit(repository, stash) : null);
        for (Ref ref : repository.getRefDatabase().getRefsByPrefix("refs/bisect/")) {
            addTip(tips, RefKind.BISECT, RefSource.resolveCommit(repository, ref));
        }

        final BisectState bisectState = BisectState.load(repo);
        final BisectMarks bisectMarks = bisectState != null ? BisectState.computeMarks(bisectState, GitRepositoryHandle.createContext(repo), repo) : BisectState.emptyMarks();

        final CountingRevWalk walk = new CountingRevWalk(repo);
        try {
            final Map<RevCommit, Set<RefKind>> kinds = new HashMap<>();
            final RevFlagSet compared = new RevFlagSet();
            final List<RevFlag> flags = new ArrayList<>();
            for (Map.Entry<RefKind, List<TextSource2>> entry : tips.entrySet()) {
                final RefKind kind = entry.getKey();
                final RevFlag flag = walk.newFlag(kind.name());
                flags.add(flag);
                if (kind == RefKind.BRANCH || kind == RefKind.REMOTE || kind == RefKind.TAG) {
                    compared.add(flag);
                }
                for (TextSource2 tip : entry.getValue()) {
                    final RevCommit commit = walk.parseCommit(ObjectIds.toObjectId(tip));
                    commit.add(flag);
                    kinds.computeIfAbsent(commit, c -> EnumSet.noneOf(RefKind.class)).add(kind);
                    walk.markStart(commit);
                }
            }
            walk.carry(flags);

            // Commits in walk order; the walk is by date, which a skewed clock can put out of
            // topological order, so sortTopologically below restores that order.
            final List<RevCommit> walked = new ArrayList<>();
            int comparedCount = 0;
            for (RevCommit commit : walk) {
                if (cancel.isCancelled()) {
                    break;
                }
                walked.add(commit);
                if (commit.hasAll(compared) && ++comparedCount >= depth) {
                    break;
                }
            }

            final List<RevCommit> sorted = sortTopologically(walked);
            // Kinds spread from children to parents, so a commit has every kind a child has.
            for (RevCommit commit : sorted) {
                final Set<RefKind> own = kinds.computeIfAbsent(commit, c -> EnumSet.noneOf(RefKind.class));
                for (RevCommit parent : commit.getParents()) {
                    kinds.computeIfAbsent(parent, c -> EnumSet.noneOf(RefKind.class)).addAll(own);
                }
            }

            final Map<RevCommit, RowCandidate> candidateByCommit = new HashMap<>();
            final Map<TextSource2, GitCommitInfo> infos = new HashMap<>();
            final RowCandidate[] candidates = new RowCandidate[sorted.size()];
            // Parents come after their children, so building from the end finds every parent's
            // candidate ready.
            for (int i = sorted.size() - 1; i >= 0; i--) {
                final RevCommit commit = sorted.get(i);
                final List<RowCandidate> parents = new ArrayList<>();
                for (RevCommit parent : commit.getParents()) {
                    final RowCandidate parentCandidate = candidateByCommit.get(parent);
                    if (parentCandidate != null) {
                        parents.add(parentCandidate);
                    }
                }
                final GitCommitInfo info = repo.toCommitInfo(commit);
                final Set<RefKind> commitKinds = kinds.get(commit);
                candidates[i] = new RowCandidate(info.getCommitId(), RefSet.with(RefSet.EMPTY, commitKinds.toArray(new RefKind[0])), parents);
                candidateByCommit.put(commit, candidates[i]);
                infos.put(info.getCommitId(), info);
            }

            final RefSet refKinds = RefSet.with(RefSet.EMPTY, tips.keySet().toArray(new RefKind[0]));
            return new TrackingGraph(local, upstreamBranch, pushBranch, auxiliary, refs, head, branchTips, refKinds, List.of(candidates), infos, bisectMarks, depth, walk.getCreatedCount());
        } finally {
            walk.close();
        }
    }

    private static void putTip(@NotNull Map<BranchName, TextSource2> tips, @Nullable BranchName branch, @Nullable TextSource2 commit) {
        if (branch != null && commit != null) {
            tips.put(branch, commit);
        }
    }

    private static void addTip(@NotNull Map<RefKind, List<TextSource2>> tips, @NotNull RefKind kind, @Nullable TextSource2 commit) {
        if (commit != null) {
            tips.computeIfAbsent(kind, k -> new ArrayList<>()).add(commit);
        }
    }

    /**
     * Orders the commits so that each comes after all of its children among them, keeping the walk
     * order wherever it already is.
     */
    private static List<RevCommit> sortTopologically(@NotNull List<RevCommit> walked) {
        final Map<RevCommit, Integer> indexOf = new HashMap<>();
        for (int i = 0; i < walked.size(); i++) {
            indexOf.put(walked.get(i), i);
        }
        final int[] childCount = new int[walked.size()];
        for (RevCommit commit : walked) {
            for (RevCommit parent : commit.getParents()) {
                final Integer index = indexOf.get(parent);
                if (index != null) {
                    childCount[index]++;
                }
            }
        }
        final PriorityQueue<Integer> ready = new PriorityQueue<>();
        for (int i = 0; i < walked.size(); i++) {
            if (childCount[i] == 0) {
                ready.add(i);
            }
        }
        final List<RevCommit> sorted = new ArrayList<>(walked.size());
        while (!ready.isEmpty()) {
            final RevCommit commit = walked.get(ready.poll());
            sorted.add(commit);
            for (RevCommit parent : commit.getParents()) {
                final Integer index = indexOf.get(parent);
                if (index != null && --childCount[index] == 0) {
                    ready.add(index);
                }
            }
        }
        return sorted;
    }

    /**
     * The commits reached from a ref of one of the given kinds that the filter accepts, children
     * before parents. The filter sees the commits in that order.
     */
    @NotNull
    public List<TextSource2> select(@NotNull Collection<RefKind> kinds, @NotNull CandidateFilter filter) {
        final List<TextSource2> result = new ArrayList<>();
        for (RowCandidate candidate : candidates) {
            boolean reached = false;
            for (RefKind kind : kinds) {
                reached |= candidate.getRefs().contains(kind);
            }
            if (reached && filter.accept(candidate)) {
                result.add(candidate.getCommit());
            }
        }
        return result;
    }

    /**
     * The ancestors of the commit, the commit first, in graph order up to and including the first
     * one of the targets; null when none of them is reached.
     */
    @Nullable
    public List<TextSource2> searchFrom(@NotNull TextSource2 commit, @NotNull Set<TextSource2> targets) {
        final Integer start = positions.get(commit);
        if (start == null) {
            return null;
        }
        final Set<TextSource2> reached = new HashSet<>();
        reached.add(commit);
        final List<TextSource2> result = new ArrayList<>();
        for (int i = start; i < candidates.size(); i++) {
            final RowCandidate candidate = candidates.get(i);
            if (reached.contains(candidate.getCommit())) {
                result.add(candidate.getCommit());
                if (targets.contains(candidate.getCommit())) {
                    return result;
                }
                for (RowCandidate parent : candidate.getParents()) {
                    reached.add(parent.getCommit());
                }
            }
        }
        return null;
    }

    @NotNull
    public GitCommitInfo commitInfo(@NotNull TextSource2 commit) {
        return Assertions.checkNotNull(infos.get(commit));
    }

    /**
     * The position of the commit in graph order.
     */
    public int generationOf(@NotNull TextSource2 commit) {
        return Assertions.checkNotNull(positions.get(commit));
    }

    /**
     * The commit the branch points at, for HEAD and the branches the graph was built for.
     */
    @Nullable
    public TextSource2 findNode(@Nullable BranchName branch) {
        return branchTips.get(branch);
    }

    @Nullable
    public TextSource2 head() {
        return head;
    }

    /**
     * The kinds of ref that have a tip in the repository.
     */
    @NotNull
    public RefSet refKinds() {
        return refKinds;
    }

    /**
     * The branch the graph was built for; HEAD when HEAD is detached.
     */
    @NotNull
    public BranchName currentBranch() {
        return currentBranch;
    }

    /**
     * The current branch, or null when HEAD is detached.
     */
    @Nullable
    public BranchName headBranch() {
        return currentBranch.isBranch() ? currentBranch : null;
    }

    @Nullable
    public BranchName upstreamBranch() {
        return upstreamBranch;
    }

    @Nullable
    public BranchName pushBranch() {
        return pushBranch;
    }

    /**
     * The auxiliary branch the resolver picked, or null for none.
     */
    @Nullable
    public BranchName remoteBranch() {
        return remoteBranch;
    }

    /**
     * All branches of the repository.
     */
    @NotNull
    public Set<BranchName> getBranches() {
        return refs.branchNames();
    }

    @NotNull
    public BisectMarks bisectMarks() {
        return bisectMarks;
    }

    /**
     * How many commits reached from every compared branch the walk took.
     */
    public int limit() {
        return limit;
    }

    /**
     * How many commits the walk created.
     */
    public int getRawCommitCount() {
        return rawCommitCount;
    }
}
