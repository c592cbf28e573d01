/*
 * Supplies the two content streams of a commit range for comparison. readRefs returns the new
 * side, built from the range's start commit and target repository path, followed by the old side,
 * built from its head and repository path. Both are opened through ChangeContentStream with the
 * caller's session and optional cancel token. getHandle and getRepository expose the root and the
 * range's path.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DiffPairSource implements RepoContentSource {
    private final CommitRange revision;
    private final RepositoryRoot source;

    @Nullable
    public static InputStreamSource createNewDiff(CommitRange range, CommandSession session, @Nullable CancelToken cancelToken) {
        TextSource2 startCommit = range.getStartCommit();
        // A range without a start commit has no new side, so the first array element is then null.
        if (startCommit == null) {
            return null;
        } else {
            return createDiff(new SourcedPath(startCommit, range.getTargetRepository()), session, cancelToken);
        }
    }

    @Nullable
    public static ChangeContentStream createOldDiff(CommitRange range, CommandSession session, @Nullable CancelToken cancelToken) {
        TextSource2 head = range.getHead();
        return createDiff(new SourcedPath(head, range.getRepository()), session, cancelToken);
    }

    public DiffPairSource(CommitRange revision, RepositoryRoot source) {
        this.revision = revision;
        this.source = source;
    }

    @Override
    public RepositoryRoot getHandle() {
        return this.source;
    }

    @Override
    public UnixPath getRepository() {
        return this.revision.getRepository();
    }

    @Override
    public InputStreamSource[] readRefs(CommandSession session, CancelToken cancelToken) {
        InputStreamSource newDiff = createNewDiff(this.revision, session, cancelToken);
        ChangeContentStream oldDiff = createOldDiff(this.revision, session, cancelToken);
        // Order matters: index 0 holds the new side and index 1 the old side.
        return new InputStreamSource[]{newDiff, oldDiff};
    }

    @Nullable
    private static ChangeContentStream createDiff(@NotNull SourcedPath sourcedPath, @NotNull CommandSession session, @Nullable CancelToken cancelToken) {
        if (sourcedPath == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (session == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            // The cancel token may be null and is passed on unchanged.
            return ChangeContentStream.create(session, sourcedPath.getPath(), sourcedPath.getSource(), cancelToken);
        }
    }
}
