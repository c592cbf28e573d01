/*
 * Provides an Assignee text column that shows each log entry's items joined by commas. It sorts by
 * state, then position by position over the items, then by item count.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({
    "HardCodedStringLiteral",
    "StringModification"
})
final class AssigneeColumn extends AbstractTextColumn {

    public AssigneeColumn() {
        super("Assignee");
    }

    @Override
    public int compare( @NotNull LogEntry2 c1,@NotNull LogEntry2 c2, boolean reversed) {
        // State decides first; the item lists are compared only when the states tie.
        int value = Comparisons.compareNaturally(c1.getState(), c2.getState());

        if (value != 0) {
            return value;
        }

        List<String> l1 = c1.getItems();
        List<String> l2 = c2.getItems();

        for (int i = 0; i < Math.min(l1.size(), l2.size()); i++) {
            String n1 = l1.get(i);
            String n2 = l2.get(i);

            // At each position nulls are ordered first, then non-null strings are compared; the
            // first differing position ends the loop with that value.
            value = Comparisons.compareNulls(n1, n2);
            if (value != 0) {
                break;
            }

            value = Comparisons.compareNullable(n1, n2);
            if (value != 0) {
                break;
            }
        }

        // On an equal common prefix an empty list stands as null against a non-empty one's "".
        // Otherwise sizes decide, e.g. [a] against [a, b] gives compareInts(1, 2).
        if (value == 0) {
            int n1 = l1.size();
            int n2 = l2.size();

            String s1 = n1 == 0 ? null : "";
            String s2 = n2 == 0 ? null : "";
            value = Comparisons.compareNulls(s1, s2);

            if (value == 0) {
                value = Comparisons.compareInts(n1, n2);
            }
        }

        // Reversal is applied once, to whichever rule decided.
        return Comparisons.applyOrder(value, reversed);
    }

    @Nullable
    @Override
    public String getText( @NotNull LogEntry2 node) {
        // An empty item list yields "", not null.
        StringBuilder assigneeNames = new StringBuilder();
        for (Iterator i = node.getItems().iterator(); i.hasNext();) {
            assigneeNames.append((String)i.next());

            if (i.hasNext()) {
                assigneeNames.append(", ");
            }
        }
        return assigneeNames.toString();
    }
}
