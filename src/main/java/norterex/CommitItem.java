/*
 * Wraps one commit snapshot as a tree node. Its name is the commit message cut to a configurable
 * length, and its path value is the author. The constructor reads the JGit commit, truncates the
 * full message, converts the possibly null author ident and builds a sourced path from the old
 * blob of the first change.
 */
package norterex;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;

public class CommitItem extends AbstractNode {
    public static final int MAX_MESSAGE_LENGTH = SystemProps.getIntProperty("log.graph.commitMessageLength", 10, 100000, 512);

    private final SourcedPath node;

    @NotNull
    public static String truncateMessage(String message) {
        return TextSummary.summarizeTo(message, MAX_MESSAGE_LENGTH);
    }

    @NotNull
    public static SourcedPath createNode(CommitSnapshot snapshot) {
        // Only the first entry of the change array is used, so the snapshot must carry at least
        // one change or this throws ArrayIndexOutOfBoundsException.
        TreeEntry delta = snapshot.getChanges()[0];
        return new SourcedPath(snapshot.getId(), delta.getOldBlob());
    }

    private final String message;
    private final PersonInfo author;

    public CommitItem(@NotNull CommitSnapshot snapshot, @NotNull ChainLink history) {
        super(snapshot.getId(), history);

        RevCommit commit = snapshot.getCommit();
        message = truncateMessage(commit.getFullMessage());
        author = PersonInfo.fromNullableIdent(commit.getAuthorIdent());
        node = createNode(snapshot);
    }

    @Override
    public String getName() {
        return message;
    }

    @Override
    public PersonInfo getPath() {
        return author;
    }

    @NotNull
    public SourcedPath getNode() {
        return node;
    }
}
