/*
 * Immutable set of completion candidates, with an optional preselected item and the index, start
 * and end offsets of the text they apply to.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class CompletionSnapshot {
    final List candidates;
    final CompletionItem selected;
    final int index;
    final int start;
    final int end;

    public CompletionSnapshot(List candidates, @Nullable CompletionItem selected, int start, int end) {
        // This form passes end as the index.
        this(candidates, selected, end, start, end);
    }

    public CompletionSnapshot(List candidates, @Nullable CompletionItem selected, int index, int start, int end) {
        // The candidates must be non-empty, and any selected item must be one of them.
        Assertions.check(candidates.size() > 0);
        Assertions.check((selected == null) || candidates.contains(selected));

        this.candidates = candidates;
        this.selected = selected;
        this.index = index;
        this.start = start;
        this.end = end;
    }
}
