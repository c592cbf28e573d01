/*
 * Declares what the comment UI calls on a comment store. It lists comments overall or per log row,
 * fills text attributes for a node, gives titles and runs permission and query checks. It also
 * offers update, edit, delete and reply operations, several of which return a boolean.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommentController extends LookupSource {
    @NotNull
    List getComments();

    void populate( @NotNull  TextSource2 node, @NotNull  TextAttributes out);

    @Nullable
    String titleOf( @NotNull LogEntry2 comment);

    boolean isAllowedFor( @NotNull TextSource2 document);

    boolean updateFor( @NotNull  TextSource2 node, @NotNull GitRepoSnapshot repository);

    boolean edit( @NotNull  LogEntry2 comment);

    boolean deleteComments(@NotNull List comments);

    @NotNull
    List getCommentsFor( @NotNull LogCommitRow row);

    void setFilter(@NotNull  DateChangeListener dialog);

    boolean matchesQuery( @NotNull String query);

    boolean canReply( @NotNull LogEntry2 comment);

    boolean reply( @NotNull LogEntry2 comment);
}
