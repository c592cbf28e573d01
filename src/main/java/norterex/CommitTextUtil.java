package norterex;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Provides static utility methods for copying the messages of a set of commits.
 */
public final class CommitTextUtil {

    /**
     * Returns true if the selection contains at least one commit.
     */
    public static boolean hasEntries(@NotNull CommitSelection3 commits) {
        return commits.getCommits().size() >= 1;
    }

    /**
     * Copies the subjects or the full messages of the selected commits to the clipboard, one per line.
     */
    public static void copyToClipboard(@NotNull CommitSelection3 commits, boolean subjectOnly, @NotNull Display display) {

        final StringBuilder sb = new StringBuilder();
        final List selectedCommits = commits.getCommits();

        for(Iterator it = selectedCommits.iterator(); it.hasNext(); ) {
            final CommitNode2 commit = (CommitNode2) it.next();

            sb.append(subjectOnly ? commit.getSummary() : (String) commit.getMessageResult().getFirst());
            // A newline is added only between commits, and not when the text already ends with
            // one, so multi-line messages do not get blank gaps.
            if (it.hasNext() && sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n') {
                sb.append("\n");
            }
        }

        DpiUtil.copyToClipboard(sb.toString(), display);
    }
}
