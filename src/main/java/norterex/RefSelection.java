/*
 * Wraps log rows as EditableCommitRow items and exposes them read-only with a label taken from
 * their kinds.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefSelection implements CommitSelection3 {

    public static final RefSelection EMPTY = new RefSelection(Collections.emptyList());
    private final List refs;
    private final String label;

    /**
     * Rows with a null listing are skipped, so the result can be shorter than the input or empty.
     */
    public static RefSelection of(@NotNull List commits, @NotNull GitRepoSnapshot repository) {
        List items = new ArrayList();
        for (LogCommitRow row : (List<LogCommitRow>) commits) {
            if (row.getListing() == null) {
                continue;
            }
            items.add(new EditableCommitRow(row, repository));
        }
        return new RefSelection(items);
    }

    private RefSelection(List refs) {
        this.refs = refs;
        String text = null;
        // The label is the first non-null kind. For kinds [null, "X"] it is "X", and with no items
        // or only null kinds it stays null.
        for (EditableCommitRow item : (List<EditableCommitRow>) refs) {
            if (text == null) {
                text = item.getKind();
            }
        }
        this.label = text;
    }

    /**
     * Returns null unless there is exactly one item.
     */
    public EditableCommitRow single() {
        return this.refs.size() == 1 ? (EditableCommitRow) this.refs.get(0) : null;
    }

    @Override
    @NotNull
    public List getCommits() {
        return Collections.unmodifiableList(this.refs);
    }

    @Override
    @Nullable
    public String getMessageText() {
        return this.label;
    }

    @Override
    public CommitInfo4 getSingleCommit() {
        return this.single();
    }
}
