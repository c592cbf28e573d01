/*
 * Fixed English strings for undoing the last commit, with a stronger confirmation and summary when
 * the commit was already pushed.
 */
package norterex;

import java.text.DateFormat;
import java.util.Date;

public final class UndoCommitTexts {

    public static String localizedName() {
        return DialogStrings.appendEllipsis(name());
    }

    public static String confirmUndoMessage(final boolean pushed) {
        return pushed ? "Are you sure to undo the last, already pushed commit?" : "Are you sure to undo the last local commit?";
    }

    /**
     * Builds a multi-line summary. For a pushed commit, a warning paragraph comes first. Then come
     * the message, the author and the date formatted with the given DateFormat. Last is a note
     * that the committed files go back into the index.
     */
    public static String undoSummary(final boolean pushed, final String message, final String author, final Date date, final DateFormat dateFormat) {
        final StringBuilder builder = new StringBuilder();
        if (pushed) {
            builder.append("Undoing an already pushed commit might cause serious problems!\n\n");
        }
        builder.append("Message: ").append(message)
                .append("\nAuthor: ").append(author)
                .append("\nDate: ").append(dateFormat.format(date))
                .append("\n\nThe committed files will be put back into the index.");
        return builder.toString();
    }

    public static String name() {
        return "Undo Last Commit";
    }

    public static String cantUndo() {
        return "Can't undo the last commit.";
    }

    public static String noCommitToUndo() {
        return "There is no commit to undo.";
    }

    public static String undoActionName() {
        return "Undo";
    }
}
