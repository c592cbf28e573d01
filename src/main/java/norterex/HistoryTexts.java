/*
 * Supplies fixed English texts for the history views; each method returns a constant or builds its
 * text from its arguments.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class HistoryTexts {
    public static String repositoryHistoryDescription() {
        return "Show the history for the whole repository.";
    }

    public static String fileHistoryDescription() {
        return "Show the history for selected file or directory.";
    }

    public static String commitsTitle() {
        return "Commits";
    }

    public static String detailsTitle() {
        return "Details";
    }

    public static String filesTitle() {
        return "Files";
    }

    public static String indexFilesTitle() {
        return "Files (Index)";
    }

    public static String workingTreeFilesTitle() {
        return "Files (Working Tree)";
    }

    /**
     * Built from compareWithWorkingTreeText plus an ellipsis, so the two change together.
     */
    public static String compareWithWorkingTreeCaption() {
        return DialogStrings.appendEllipsis(compareWithWorkingTreeText());
    }

    public static String compareWithWorkingTreeText() {
        return "Compare with Working Tree";
    }

    /**
     * ("main", "abc", "file") gives "Changes of main (abc) - file". A null detail or suffix drops
     * its part, so ("main", null, null) gives "Changes of main".
     */
    public static String changesTitle(final String subject, @Nullable final String detail, @Nullable final String suffix) {
        final StringBuilder builder = new StringBuilder();
        builder.append("Changes of ");
        builder.append(subject);
        if (detail != null) {
            builder.append(" (");
            builder.append(detail);
            builder.append(")");
        }
        if (suffix != null) {
            builder.append(" - ");
            builder.append(suffix);
        }
        return builder.toString();
    }

    public static String commentsTitle() {
        return "Comments";
    }
}
