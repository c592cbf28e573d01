/*
 * Rebuilds an in-progress git bisect from the repository's BISECT_START and BISECT_LOG files and
 * derives a mark for each commit. load parses the start reference and the good and bad log lines
 * into lists of canonical commit ids, and flags any other line as unsupported. computeMarks then
 * walks the commit graph inside a single walker query. It records the explicit marks and spreads
 * them onto unmarked first-parent commits lying between them. Once an unsupported line has been
 * seen, both canMark checks refuse every commit.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BisectState {
    private static final Logger2 LOG = LoggerFactory.getLogger("norterex.core.bisect");
    /**
     * Either a canonical commit id, when BISECT_START holds a SHA, or a branch name.
     */
    private final Pathed start;
    /**
     * Canonical commit ids in the order their lines appear in the log; badCommits follows the same
     * rule.
     */
    private final List goodCommits;
    private final List badCommits;
    /**
     * Set when any log line could not be parsed; it blocks canMarkGood and canMarkBad.
     */
    private final boolean hasUnsupportedLines;

    /**
     * Returns null when the repository is not bisecting, when readText yields null for either
     * file, or when a NorteRexException is caught and logged.
     */
    @Nullable
    public static BisectState load(GitRepositoryHandle repo) {
        try {
            if (false) throw (NorteRexException) null;
            Repository r = repo.getRepository();
            if (r.getRepositoryState() != RepositoryState.BISECTING) {
                return null;
            }
            String startStr = TextFiles.readText(new File(r.getDirectory(), "BISECT_START"));
            if (startStr == null) {
                return null;
            }
            // A SHA is resolved to its canonical commit id; any other text, such as "main",
            // becomes a BranchName.
            Pathed start = ObjectIds.isValidSha(startStr) ? new LabeledValue(GitRepositoryHandle.canonicalCommitId(ObjectIds.fromSha(startStr), r)) : BranchName.of(startStr);
            File logFile = new File(r.getDirectory(), "BISECT_LOG");
            String log = TextFiles.readText(logFile);
            if (log == null) {
                return null;
            }
            List good = new ArrayList();
            List bad = new ArrayList();
            boolean unsupported = false;
            for (String line : (List<String>) TextUtils.splitLines(log, false)) {
                // Comment lines and the start command carry no mark and are skipped.
                if (line.startsWith("#") || line.equals("git bisect start")) {
                    continue;
                }

                // A good line whose argument parseShaOrNull rejects, such as "git bisect good
                // v1.0", falls through the bad check to the unsupported branch.
                if (line.startsWith("git bisect good ")) {
                    TextSource2 ref = ObjectIds.parseShaOrNull(line.substring("git bisect good ".length()));
                    if (ref != null) {
                        good.add(GitRepositoryHandle.canonicalCommitId(ref, r));
                        continue;
                    }
                }

                if (line.startsWith("git bisect bad ")) {
                    TextSource2 ref = ObjectIds.parseShaOrNull(line.substring("git bisect bad ".length()));
                    if (ref != null) {
                        bad.add(GitRepositoryHandle.canonicalCommitId(ref, r));
                        continue;
                    }
                }

                // Reached by any line not consumed above, for example a skip command; a single
                // such line makes the whole state unsupported.
                LOG.warn("Unsupported line: " + line + " in " + logFile.getAbsolutePath());
                unsupported = true;
            }

            return new BisectState(start, good, bad, unsupported);
        } catch (NorteRexException e) {
            LOG.error(e.getMessage());
            return null;
        }
    }

    /**
     * Runs entirely inside walker.runQuery. Explicit marks are stored first; bad is put after
     * good, so a commit listed in both ends up bad. minLimit becomes the smallest getLimit among
     * all marked commits and bounds the first-parent walk that follows.
     */
    public static BisectMarks computeMarks(@NotNull BisectState state, @NotNull GraphWalker walker, @NotNull GitRepositoryHandle repo) {
        Map<TextSource2, BisectMark> marks = new HashMap();
        // A one-element array so the lambda can lower it. It starts at Long.MAX_VALUE, the same
        // sentinel emptyMarks uses.
        long[] minLimit = new long[]{9223372036854775807L};
        walker.runQuery((graph) -> {
            state.goodCommits.forEach((Consumer<TextSource2>) (c) -> {
                BisectMark previous = marks.put(c, BisectMark.good);
            });
            state.badCommits.forEach((Consumer<TextSource2>) (c) -> {
                BisectMark previous = marks.put(c, BisectMark.bad);
            });

            for (TextSource2 c : (List<TextSource2>) CollectionUtils.concat(new List[]{state.goodCommits, state.badCommits})) {
                HistoryNode node = graph.find(ObjectIds.toObjectId(c));
                if (node == null) {
                    LOG.warn("No node found for commit " + c);
                    // A missing node ends the query early, keeping only the explicit marks;
                    // minLimit keeps whatever minimum was reached before the miss.
                    return;
                }
                minLimit[0] = Long.min(minLimit[0], node.getLimit());
            }

            TextSource2 lastGood = null;
            TextSource2 firstGood = null;
            TextSource2 lastBad = null;
            TextSource2 firstBad = null;
            List<TextSource2> marked = new ArrayList();
            List<TextSource2> toMark = new ArrayList();

            // follow the first-parent chain from the bisect start down to the oldest marked commit
            TextSource2 commit = repo.resolve(state.start);
            while (commit != null) {
                HistoryNode node = graph.find(ObjectIds.toObjectId(commit));
                // Stops once the walk passes below the lowest limit of any marked commit, so
                // nothing older than them is visited.
                if (node.getLimit() < minLimit[0]) {
                    break;
                }

                BisectMark mark = null;
                if (state.goodCommits.contains(commit)) {
                    mark = BisectMark.good;
                    firstGood = firstGood == null ? commit : firstGood;
                    lastGood = commit;
                } else if (state.badCommits.contains(commit)) {
                    mark = BisectMark.bad;
                    firstBad = firstBad == null ? commit : firstBad;
                    lastBad = commit;
                } else {
                    // Unmarked commits are buffered and moved into marked only when an older
                    // marked commit is reached. Commits past the oldest marked commit therefore
                    // never receive a propagated mark.
                    toMark.add(commit);
                }

                if (mark != null) {
                    marks.put(commit, mark);
                    marked.addAll(toMark);
                    toMark.clear();
                    marked.add(commit);
                }

                // Only the first parent is followed; the parent's graph entry supplies the next
                // commit through getNode.
                commit = node.getParents().length > 0 ? graph.find(ObjectIds.toObjectId(node.getParents()[0])).getNode() : null;
            }

            // marked is in walk order, newest first. Example: B1 bad, U1, U2, B2 bad, U3, G1 good.
            // Here firstBad is B1, lastBad is B2, and firstGood and lastGood are both G1. At B1,
            // mark becomes bad; U1 and U2 are set bad; at B2, mark resets to null; U3 stays
            // unmarked; G1 resets it again.
            BisectMark mark = null;
            for (TextSource2 markedCommit : marked) {
                BisectMark previous = marks.get(markedCommit);
                if (!Objects.equals(markedCommit, lastGood) && !Objects.equals(markedCommit, lastBad)) {
                    // Propagation starts at the first commit of a kind only when a later commit of
                    // the same kind exists to close the range.
                    if (Objects.equals(markedCommit, firstGood) && !Objects.equals(markedCommit, lastGood) || Objects.equals(markedCommit, firstBad) && !Objects.equals(markedCommit, lastBad)) {
                        mark = previous;
                    }

                    // Only commits without a mark are filled, so explicit marks are never
                    // overwritten.
                    if (previous == null && mark != null) {
                        marks.put(markedCommit, mark);
                    }
                } else {
                    mark = null;
                }
            }

        });
        // The generation is the smallest limit, or Long.MAX_VALUE if there were no marked commits
        // or the first lookup failed.
        return new BisectMarks(marks, minLimit[0]);
    }

    /**
     * Marks for when no bisect applies: an empty, immutable map and the Long.MAX_VALUE sentinel.
     */
    public static BisectMarks emptyMarks() {
        return new BisectMarks(Collections.emptyMap(), 9223372036854775807L);
    }

    public BisectState(@NotNull Pathed startCommit, List goodCommits, List badCommits, boolean hasUnsupportedLines) {
        this.start = startCommit;
        this.goodCommits = goodCommits;
        this.badCommits = badCommits;
        this.hasUnsupportedLines = hasUnsupportedLines;
    }

    @NotNull
    public Pathed getStart() {
        return this.start;
    }

    public boolean hasGoodAndBad() {
        return this.goodCommits.size() > 0 && this.badCommits.size() > 0;
    }

    /**
     * Allowed only if the log was fully parsed and the commit is null (meaning the checked-out
     * commit) or is not yet in either list.
     */
    public boolean canMarkGood(@Nullable TextSource2 c) {
        if (!this.hasUnsupportedLines && (c == null || !this.goodCommits.contains(c) && !this.badCommits.contains(c))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies exactly the same test as canMarkGood.
     */
    public boolean canMarkBad(@Nullable TextSource2 c) {
        if (!this.hasUnsupportedLines && (c == null || !this.goodCommits.contains(c) && !this.badCommits.contains(c))) {
            return true;
        } else {
            return false;
        }
    }

}
