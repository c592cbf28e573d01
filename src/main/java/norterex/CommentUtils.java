/*
 * Static helpers for comment text and rendering. They derive a one-line title from a subject,
 * format a date/author stamp and confirm before deleting comments. They also restyle text
 * attributes around a row-filter match: prepareRender returns the foreground it replaced so that
 * restoreRender can put it back.
 */
package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommentUtils {
    @NotNull
    public static String getCommentTitle( @NotNull LogEntry2 comment) {
        return truncateSubject(comment.getTitle());
    }

    @NotNull
    public static String truncateSubject( @NotNull String subject) {
        // Cuts are made on the markdown-converted text, so every index below refers to that form.
        String title = MarkdownConverter.convert(subject);

        // A tab or line break ends the title at its first occurrence; the period rule is tried
        // only when none is present.
        int ix = TextUtils.indexOfAnyChar(title, "\t\r\n");

        if (ix >= 0) {
            title = title.substring(0, ix);
        } else {
            // The search starts at 1, so a leading period never ends the title.
            ix = title.indexOf(".", 1);

            // A period preceded by a space is not taken as a sentence end.
            if (ix > 0 && title.charAt(ix-1) == ' ') {
                ix = -1;
            }

            // A period followed by a non-space, as in "v1.2 notes", doesn't count either. A period
            // at the very end does, so "Fix bug." becomes "Fix bug".
            if (ix >= 0 && ix + 1 < title.length() && title.charAt(ix + 1) != ' ') {
                ix = -1;
            }

            if (ix >= 0) {
                title = title.substring(0, ix);
            }
        }

        // Longer titles become 997 characters plus "...", exactly 1000 in all.
        if (title.length() > 1000) {
            return title.substring(0, 997) + "...";
        }

        return title;
    }

    /**
     * Returns a string representation for a comment which includes the username and the date.
     */
    public static String formatTitleWithDate( @NotNull LogEntry2 comment,  @NotNull DateFormats2 session) {
        return formatStamp(comment.getDate(), comment.getAuthorName(), session);
    }

    /**
     * Returns a string representing a comment's date and user formatted for UI.
     */
    public static String formatStamp(Date date, String user, @NotNull DateFormats2 session) {
        return session.getDateTimeFormat().format(date) + "/" + user;
    }

    public static void confirmDelete( @NotNull List _comments, @NotNull DateFormats2 session, @NotNull ConfirmedAction cmd, @NotNull DialogParent owner) {
        // At least one comment must be passed; this is checked before hard entries are removed.
        Assertions.check(_comments.size() > 0);

        String subject;

        // Filtering works on a copy, so the caller's list, which may be immutable, is left as is.
        List comments = new ArrayList(_comments);

        for (Iterator i = comments.iterator(); i.hasNext();) {
            LogEntry2 comment = (LogEntry2)i.next();

            // Only entries whose isHard() is false are counted and named in the prompt.
            if (comment.isHard()) {
                i.remove();
            }
        }

        // If every entry was hard, an error is shown and no confirmation is asked, so cmd never
        // runs.
        if (comments.isEmpty()) {
            Dialogs.showErrorAsync("Delete Comment", "Comments are deleted already.",
                "There are no more comments which can be deleted.", false, owner);
            return;
        }

        // One remaining comment is named by its date/author stamp; several are reported by count.
        if (comments.size() == 1) {
            LogEntry2 comment = (LogEntry2)comments.get(0);
            subject = "Do you really want to delete comment '" + formatTitleWithDate(comment, session) + "'?";
        } else {
            subject = "Do you really want to delete " + comments.size() + " comments?";
        }

        CheckboxDialog checkboxDialog = new CheckboxDialog("Delete Comment",
            subject, "Comments can't be restored after deletion.", "Delete Comment", true, null, owner);
        checkboxDialog.showAndRunOnConfirm(cmd);
    }

    /**
     * Restyles the attributes only while the row filter matches, then restores the foreground and
     * returns the match result.
     */
    public static boolean exportImage( RowFilter2 rowFilter, TextAttributes attributes, DateFormat dateFormat, int style, int endIdx) {
        ColorSpec color = prepareRender(attributes, style, endIdx);
        boolean result = rowFilter.matches(attributes, dateFormat);
        restoreRender(attributes, color);
        return result;
    }

    @Nullable
    public static ColorSpec prepareRender(TextAttributes out, int style, int endIdx) {
        // Sets indent -1, a faint background blend (0.05) and a stronger foreground blend (0.7),
        // returning the old foreground.
        out.setIndent(-1);
        ColorSpec decorationColor = ColorSpec.blendSystem(style, endIdx, 0.05);
        out.setLineBackground(decorationColor);
        ColorSpec color = out.getForeground();
        out.setForeground(ColorSpec.blendSystem(style, endIdx, 0.7));
        return color;
    }

    public static void restoreRender(TextAttributes out, @Nullable ColorSpec restoreDecorationColor) {
        // Background and indent reset to fixed values (null, 0), not to their earlier state; only
        // the foreground comes from the saved value.
        out.setLineBackground((ColorSpec)null);
        out.setIndent(0);
        out.setForeground(restoreDecorationColor);
    }
}
