/*
 * Keeps an ordered list of commits, each mapped to its AnnotateLines, whose lines link to matching
 * lines of neighbouring commits through previous and next. The graph is filled with addNode, then
 * validate freezes it, reverses the order when not ascending, and checks the links and offsets.
 * buildLabels, findColumn, findCandidate and ownerOf all assert the freeze. findCandidate walks
 * the links to map a line onto another commit, and findColumn turns that line into an index. The
 * static helpers read a line sequence and diff two of them into slid blocks.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitGraph2 implements TimeRange {
    /**
     * Commits in insertion order until validate, which reverses them when ascending is false;
     * positions in this list decide findCandidate's walking direction.
     */
    private final List items;
    /**
     * Maps each commit to its AnnotateLines; keys match items one to one because addNode rejects
     * duplicates.
     */
    private final Map nodes;
    private final boolean ascending;
    /**
     * Two independent counters, handed out by getStart and getEnd.
     */
    private long indexCounter;
    private long sequenceCounter;
    /**
     * Set once by validate; addNode requires it false, and the lookups require it true.
     */
    private boolean frozen;

    public static LineSequence readSequence(InputStream input) throws IOException {
        return LineSequenceComparator.read(input, new byte[0]);
    }

    public static List layout(LineSequence a, LineSequence b) {
        // The dummy checker is passed, yet any DiffCancelledException is still wrapped in
        // RegistrationException.
        CancelChecker cancel = CancelChecker.DUMMY;
        LineSequenceComparator reader = new LineSequenceComparator(a, b);
        DiffSequence seq;
        try {
            seq = new DiffSequence(reader, cancel);
        } catch (DiffCancelledException ex) {
            throw new RegistrationException(ex);
        }

        DiffOptions options = new DiffOptions(true);
        DiffEngine diffEngine = new DiffEngine(seq, new SequenceHasher(seq), options, cancel);
        DiffComputer computer = new DiffComputer(diffEngine, diffEngine);
        try {
            List blocks = computer.compute();
            // The computed blocks are slid with the JOIN_DOWNMOST preference before they are
            // returned.
            DiffSlider slider = new DiffSlider(reader, SlidePreference.JOIN_DOWNMOST);
            return slider.slide(blocks);
        } catch (DiffCancelledException ex) {
            throw new RegistrationException(ex);
        }
    }

    public CommitGraph2(boolean ascending) {
        this.ascending = ascending;
        items = new ArrayList();
        nodes = new HashMap();
    }

    @Override
    public long getStart() {
        // Each call returns the current value and then advances it, so successive calls yield 0,
        // 1, 2; getEnd does the same on its own counter.
        return indexCounter++;
    }

    @Override
    public long getEnd() {
        return sequenceCounter++;
    }

    public List getItems() {
        return Collections.unmodifiableList(items);
    }

    public AnnotateLines getNode(AnnotatedCommit hash) {
        return (AnnotateLines)nodes.get(hash);
    }

    public AnnotateLines addNode(AnnotatedCommit hash) {
        // A duplicate commit, or an addition after validate, fails these assertions.
        Assertions.check(!items.contains(hash));
        Assertions.check(!frozen);
        items.add(hash);
        AnnotateLines node = new AnnotateLines(hash, this, ascending);
        nodes.put(hash, node);
        return node;
    }

    public AnnotateModel buildLabels(AnnotatedCommit hash, DateFormat format, String filename) {
        Assertions.check(frozen);
        AnnotateLines node = (AnnotateLines)Assertions.checkNotNull(nodes.get(hash));
        // One label per line of this commit, in line order, each formatted with the file name.
        int count = node.getLineCount();
        List list = new ArrayList();

        for(int i = 0; i < count; ++i) {
            AnnotateLine line = node.getLine(i);
            list.add(line.formatWith(filename));
        }

        return new AnnotateModel(list, format);
    }

    @Nullable
    public Integer findColumn(int row, AnnotatedCommit source, AnnotatedCommit dest) {
        Assertions.check(frozen);
        AnnotateLines node = this.getNode(source);
        // row is a line index within the source commit; the result is the candidate's index in
        // dest's lines, or null when no candidate is found.
        AnnotateLine l = node.getLine(row);
        l = this.findCandidate(l, dest);
        if (l == null) {
            return null;
        } else {
            node = this.getNode(dest);
            int index = node.indexOfLine(l);
            Assertions.check(index >= 0);
            return index;
        }
    }

    @Nullable
    public AnnotateLine findCandidate(AnnotateLine a, AnnotatedCommit hash) {
        Assertions.check(frozen);
        AnnotatedCommit cur = this.ownerOf(a);
        if (cur == null) {
            return null;
        } else {
            // Direction in which the line history has to be walked to reach the target commit.
            boolean forward = Comparisons.compareInts(this.indexOf(hash), this.indexOf(cur)) < 0;

            // When the target is earlier, the walk follows previous links until the owner is at or
            // before the target; otherwise it follows next while the next line's owner is at or
            // before the target. With items c0, c1, c2, a line of c2 and target c0, it steps back
            // to a line owned by c0, or returns null if the chain ends first.
            while(a != null) {
                cur = this.ownerOf(a);
                if (cur == null) {
                    // A line with no owner is returned as it is.
                    return a;
                }

                if (forward) {
                    if (Comparisons.compareInts(this.indexOf(cur), this.indexOf(hash)) > 0) {
                        a = a.getPrevious();
                        continue;
                    }
                } else if (Comparisons.compareInts(this.indexOf(cur), this.indexOf(hash)) < 0) {
                    AnnotateLine next = a.getNext();
                    if (next != null) {
                        cur = this.ownerOf(next);
                        if (cur != null && Comparisons.compareInts(this.indexOf(cur), this.indexOf(hash)) <= 0) {
                            a = next;
                            continue;
                        }
                    }
                }
                break;
            }

            return a;
        }
    }

    public boolean validate() {
        Assertions.check(!frozen);
        frozen = true;
        // The graph is frozen even when empty; an empty graph returns false without any checks.
        if (items.isEmpty()) {
            return false;
        } else {
            if (!ascending) {
                Collections.reverse(items);
            }

            // A commit with no lines anywhere relaxes the link checks below.
            boolean hasEmpty = false;
            for (Object item : items) {
                AnnotatedCommit hash = (AnnotatedCommit) item;
                AnnotateLines node = (AnnotateLines) nodes.get(hash);
                hasEmpty |= node.getLineCount() == 0;
            }

            // Lines of the first and last commit, taken after any reversal; they may lack previous
            // or next links.
            Set startRoots = new HashSet(((AnnotateLines)this.nodes.get(this.items.get(0))).getLines());
            Set endRoots = new HashSet(((AnnotateLines)this.nodes.get(this.items.get(this.items.size() - 1))).getLines());

            for(int i = 0; i < this.items.size(); ++i) {
                AnnotatedCommit hash = (AnnotatedCommit)this.items.get(i);
                AnnotateLines node = (AnnotateLines)this.nodes.get(hash);

                for(int j = 0; j < node.getLineCount(); ++j) {
                    AnnotateLine line = node.getLine(j);
                    Assertions.check(line.getEndOffset() >= 0L);
                    // A line past the first commit must have a previous link unless it is one of
                    // the first commit's lines; a line before the last commit needs a next link
                    // unless it is one of the last commit's lines.
                    if (i > 0) {
                        Assertions.check(line.getPrevious() != null || startRoots.contains(line) || hasEmpty);
                    }

                    if (i < this.items.size() - 1) {
                        Assertions.check(line.getNext() != null || endRoots.contains(line) || hasEmpty);
                    }

                    AnnotateLine prev = line.getPrevious();
                    AnnotateLine next = line.getNext();
                    // In ascending order, previous must start before this line and next must end
                    // after it, else it throws; the descending branch asserts the mirrored
                    // relation on end and start offsets.
                    if (this.ascending) {
                        if (prev != null && prev.getStartOffset() >= line.getStartOffset()) {
                            throw new RegistrationException(prev + "\n" + line);
                        }

                        if (next != null && next.getEndOffset() <= line.getEndOffset()) {
                            throw new RegistrationException(next + "\n" + line);
                        }
                    } else {
                        Assertions.check(prev == null || prev.getEndOffset() > line.getEndOffset());
                        Assertions.check(next == null || next.getStartOffset() < line.getStartOffset());
                    }
                }
            }

            return true;
        }
    }

    @Nullable
    public AnnotatedCommit ownerOf(AnnotateLine line) {
        Assertions.check(this.frozen);
        AnnotatedCommit hash = line.getCommit();
        // A line credited through a merge holds a commit of the merged side's graph; here it
        // belongs to the commit it was merged through.
        if (hash == null || !this.items.contains(hash)) {
            hash = line.getFallbackCommit();
        }

        // Null when neither commit is set; a fallback commit outside the list throws with the
        // commit and the list.
        if (hash == null) {
            return null;
        } else if (!this.items.contains(hash)) {
            throw new RegistrationException(hash + "\n " + this.items);
        } else {
            return hash;
        }
    }

    public boolean isFrozen() {
        return this.frozen;
    }

    /**
     * Asserts that the commit is in the list, so callers always get a valid position.
     */
    private int indexOf(@NotNull AnnotatedCommit hash) {
        int index = this.items.indexOf(hash);
        Assertions.check(index >= 0);
        return index;
    }
}
