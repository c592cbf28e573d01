/*
 * Indexes a TextEditorPane's lines by the chain items they belong to. rebuild scans the pane's
 * line objects and records each item's range from its first line to one past its last. It also
 * records each history line's start and end as absolute character offsets. setSource must be
 * called before rebuild reads the pane. Lookups give null for unknown keys, or Integer.MIN_VALUE
 * in the int variants. setLength shifts the ranges of every later indexed item in the chain after
 * an item changes size.
 */
package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PositionIndex {
    /**
     * Integer.MIN_VALUE marks a missing position in the int lookups.
     */
    public static boolean isValid(int position) {
        return position != -2147483648;
    }

    private final Map startByEntry = new HashMap();
    private final Map endByEntry = new HashMap();
    private final Map entryStartOffsets = new HashMap();
    private final Map entryEndOffsets = new HashMap();
    private final Map listsByIndex = new HashMap();
    private TextEditorPane source;

    protected PositionIndex() {
    }

    final void setSource(@NotNull TextEditorPane source) {
        if (source == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        } else {
            this.source = source;
        }
    }

    /**
     * All maps are cleared first, so keys from an earlier build do not survive. A pane whose first
     * line has no line object leaves the index empty.
     */
    public final void rebuild() {
        this.startByEntry.clear();
        this.endByEntry.clear();
        this.entryStartOffsets.clear();
        this.entryEndOffsets.clear();
        this.listsByIndex.clear();
        HistoryEntry firstHistoryEntry = (HistoryEntry)this.source.getLineObject(0);
        if (firstHistoryEntry != null) {
            int curLine = 0;

            for (ChainItem child : (Iterable<ChainItem>)((ChainItem)firstHistoryEntry.getValue()).getParent()) {
                this.startByEntry.put(child, curLine);

                for (; curLine != this.source.getLineCount(); ++curLine) {
                    HistoryEntry historyEntry = (HistoryEntry)this.source.getLineObject(curLine);
                    if (historyEntry.getValue() != child) {
                        break;
                    }

                    List entries = historyEntry.getChildren();
                    if (entries != null) {
                        this.listsByIndex.put(curLine, entries);
                        // In-line entry positions become absolute by adding the line's start
                        // offset. A line at offset 120 with an entry spanning 4 to 9 stores 124
                        // and 129.
                        int entryStart = this.source.getLineOffset(curLine);

                        for (HistoryLine entry : (List<HistoryLine>)entries) {
                            this.entryStartOffsets.put(entry, entryStart + entry.getStart());
                            this.entryEndOffsets.put(entry, entryStart + entry.getEnd());
                        }
                    }
                }

                this.endByEntry.put(child, curLine);
            }

        }
    }

    @Nullable
    public final Integer startOf(@Nullable ChainItem entry) {
        return (Integer)this.startByEntry.get(entry);
    }

    public final int startIndex(@Nullable ChainItem entry) {
        return orMin(this.startOf(entry));
    }

    @Nullable
    public final Integer endOf(@Nullable ChainItem entry) {
        return (Integer)this.endByEntry.get(entry);
    }

    public final int endIndex(@Nullable ChainItem entry) {
        return orMin(this.endOf(entry));
    }

    @Nullable
    public final Integer startOfEntry(@Nullable HistoryLine entry) {
        return (Integer)this.entryStartOffsets.get(entry);
    }

    public final int startOfEntryIndex(@Nullable HistoryLine entry) {
        return orMin(this.startOfEntry(entry));
    }

    @Nullable
    public final Integer endOfEntry(@Nullable HistoryLine entry) {
        return (Integer)this.entryEndOffsets.get(entry);
    }

    public final int endOfEntryIndex(@Nullable HistoryLine entry) {
        return orMin(this.endOfEntry(entry));
    }

    @Nullable
    public final List entriesAt(int lineIndex) {
        return (List)this.listsByIndex.get(lineIndex);
    }

    public final boolean isEmpty() {
        // Both range maps are filled and cleared together, which this assertion checks.
        Assertions.check(this.startByEntry.size() == this.endByEntry.size());
        return this.startByEntry.isEmpty();
    }

    /**
     * The length is a line count, end minus start. Null and unindexed items count as 0.
     */
    public final int lengthOf(@Nullable ChainItem entry) {
        if (entry == null) {
            return 0;
        } else {
            Integer start = (Integer)this.startByEntry.get(entry);
            Integer end = (Integer)this.endByEntry.get(entry);
            return start != null && end != null ? end - start : 0;
        }
    }

    /**
     * Returns the previous item in the chain only when it is indexed with an empty range, where
     * start equals end, and null otherwise. nextOf does the same for the following item.
     */
    @Nullable
    public final ChainItem firstOf(@Nullable ChainItem entry) {
        if (entry == null) {
            return null;
        } else {
            ChainItem previous = entry.getPrevious();
            return this.emptyOnly(previous);
        }
    }

    @Nullable
    public final ChainItem nextOf(@Nullable ChainItem entry) {
        if (entry == null) {
            return null;
        } else {
            ChainItem next = entry.getNext();
            return this.emptyOnly(next);
        }
    }

    /**
     * True only for an indexed item whose range is empty.
     */
    public final boolean isPresent(@Nullable ChainItem entry) {
        return this.emptyOnly(entry) != null;
    }

    /**
     * The item's own range is removed from both maps, and each later indexed item in the chain
     * moves by the change. With an old length of 3 and a new length of 5, every later start and
     * end shifts by 2. A change of zero shifts nothing.
     */
    public final void setLength(@NotNull ChainItem item, int newLength) {
        if (item == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        } else {
            int oldLength = this.lengthOf(item);
            int diff = newLength - oldLength;
            this.startByEntry.remove(item);
            this.endByEntry.remove(item);
            if (diff != 0) {
                for(ChainItem cur = item.getNext(); cur != null; cur = cur.getNext()) {
                    Integer start = (Integer)this.startByEntry.get(cur);
                    if (start != null) {
                        int s = start;
                        int e = (Integer)this.endByEntry.get(cur);
                        this.startByEntry.put(cur, s + diff);
                        this.endByEntry.put(cur, e + diff);
                    }
                }

            }
        }
    }

    @Nullable
    private ChainItem emptyOnly(@Nullable ChainItem entry) {
        if (entry == null) {
            return null;
        } else {
            Integer start = (Integer)this.startByEntry.get(entry);
            Integer end = (Integer)this.endByEntry.get(entry);
            return start != null && end != null && start.intValue() == end.intValue() ? entry : null;
        }
    }

    private static int orMin(@Nullable Integer value) {
        return value != null ? value : -2147483648;
    }
}
