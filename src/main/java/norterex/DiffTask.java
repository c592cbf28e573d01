/*
 * Background task that reads the before and after versions of a file from a repository and hands
 * them, with a `RefMapping`, to a `ContentCallback` on the UI thread. `execute` opens a
 * `RepositoryHandle` and resolves each non-null path to a commit key and its lines. It computes a
 * mapping only when none was supplied and both paths exist and differ, and closes the handle
 * whether or not an error occurred. Binary files are not decoded as text but turned into lines
 * through `ComparedFile.describeBinary`. `IOException` and `NorteRexException` are reported to the
 * dialog parent rather than thrown.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DiffTask implements BackgroundTask {

    private final Charset charset;
    private final ReadOptions state;
    private final FileBackedCache context;
    private final ContentCallback callback;
    private final DialogParent dialogParent;
    /**
     * Region handed back unchanged to the callback with the result.
     */
    private final ConflictRegion change;
    private final SourcedPath beforePath;
    private final SourcedPath afterPath;
    private final DirectoryRepository revision;
    private final RefMapping renameInfo;

    public DiffTask(@NotNull ConflictRegion change, @Nullable SourcedPath beforePath, @Nullable SourcedPath afterPath, @Nullable RefMapping renameInfo, @NotNull DirectoryRepository revision, @NotNull Charset charset, @NotNull FileBackedCache context, @NotNull ReadOptions state, ContentCallback callback, DialogParent listener) {
        if (change == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (revision == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        if (charset == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        }
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
        }
        if (state == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
        }
        // Supplied rename info must agree with the paths: `afterPath` equals its first element and
        // `beforePath` its second.
        Assertions.check(afterPath == null || renameInfo == null || afterPath.equals(renameInfo.getFirst()));
        Assertions.check(beforePath == null || renameInfo == null || beforePath.equals(renameInfo.getSecond()));
        this.change = change;
        this.beforePath = beforePath;
        this.afterPath = afterPath;
        this.renameInfo = renameInfo;
        this.revision = revision;
        this.charset = charset;
        this.state = state;
        this.context = context;
        this.callback = callback;
        this.dialogParent = listener;
    }

    @Override
    public String getName() {
        return "Diff";
    }

    @Override
    public void execute(@NotNull CancelToken cancel) {
        if (cancel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        try {
            RepositoryHandle handle = new RepositoryHandle(revision, context);
            Throwable primaryException = null;
            try {
                // Cancellation is checked before any repository work and again before delivery, so
                // a task cancelled midway delivers no result.
                TaskCancelledException.throwIfCancelled(cancel);
                GitRepository repo = handle.getRepository();
                LineReader reader = new LineReader(false);
                // Each key pairs the commit tree of a path's source with the file path; the
                // `DiffResult` carries these keys, which `ContentUpdater` later reads to tell
                // which paths are loaded.
                Commit oldCommit = beforePath != null ? new RevisionKey(repo.getCommitTree(beforePath.getSource()), beforePath.getPath()) : null;
                Commit newCommit = afterPath != null ? new RevisionKey(repo.getCommitTree(afterPath.getSource()), afterPath.getPath()) : null;
                // A side's lines are null when its path is absent, and also when `LineReader.read`
                // returns no split for it.
                List<String> linesA = beforePath != null ? readLines(beforePath, repo, charset, reader) : null;
                List<String> linesB = afterPath != null ? readLines(afterPath, repo, charset, reader) : null;
                RefMapping diff = renameInfo;
                // With no supplied mapping, a diff is computed only when both sides exist and
                // differ; identical paths or a missing side leave the mapping null.
                if (diff == null && beforePath != null && afterPath != null && !Objects.equals(beforePath, afterPath)) {
                    diff = ModificationPopulator.computeDiff(beforePath, afterPath, repo, state, reader);
                }
                TaskCancelledException.throwIfCancelled(cancel);
                // Copied into an effectively final local so the lambda below can capture it.
                final RefMapping resultDiff = diff;
                // Runs the callback synchronously on the UI thread, passing the callback itself as
                // the `Disposable` the call is conditioned on.
                UiThread.syncExecUnless(() -> callback.onResult(change, new DiffResult(linesA, linesB, resultDiff, oldCommit, newCommit)), callback);
            } catch (Throwable t) {
                primaryException = t;
                throw t;
            } finally {
                if (handle != null) {
                    // Same handling as try-with-resources: if the body failed, a failure while
                    // closing is attached as suppressed to the first error; otherwise a close
                    // failure propagates.
                    if (primaryException != null) {
                        try {
                            handle.close();
                        } catch (Throwable exception) {
                            primaryException.addSuppressed(exception);
                        }
                    } else {
                        handle.close();
                    }
                }
            }
        } catch (IOException e) {
            // Only these two exception types are reported to the user; any other throwable
            // propagates out of `execute`.
            CommandErrorReporter.report(e, false, dialogParent);
        } catch (NorteRexException ex) {
            CommandErrorReporter.report(ex, false, dialogParent);
        }
    }

    @Nullable
    private static List<String> readLines(SourcedPath location, GitRepository repo, Charset charset, LineReader reader) throws IOException {
        UnixPath path = location.getPath();
        TextSource2 revision = location.getSource();
        RevCommit commit = GitRepository2.findCommit(repo.getRepository(), ObjectIds.toObjectId(revision));
        if (ModificationPopulator.isBinaryFile(path, revision, repo)) {
            return readCommitLines(commit, path, repo.getRepository());
        }

        BlockSplit split = LineReader.read(location, repo, reader);
        if (split == null) {
            return null;
        }
        LineSequence lines = (LineSequence) split.getFirst();
        // A charset detected by the reader replaces the configured one for this file only, since
        // the parameter is a local copy.
        if (split.getSecond() != null) {
            charset = (Charset) split.getSecond();
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            // Each line's raw bytes are decoded on their own with the chosen charset.
            list.add(new String(lines.getLine(i).getBytes(), charset));
        }
        return list;
    }

    @NotNull
    private static List<String> readCommitLines(@NotNull RevCommit commit, @NotNull UnixPath path, @NotNull GitRepository2 repo) throws ReadLimitException, StreamReadException {
        if (commit == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (path == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        ArrayList<String> list = new ArrayList<>();
        ComparedFile.describeBinary(new InvalidCharacterInfo(), list, () -> {
            if (path == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
            }
            if (commit == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
            }
            if (repo == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
            }
            try {
                return new ByteArrayInputStream(FileKindResolver.getFileContent(path, commit, repo));
            } catch (NorteRexException ex) {
                throw new StreamReadException(ex);
            }
        });
        if (list == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return list;
    }

}
