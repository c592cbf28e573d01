/*
 * Prepares compare windows for pairs of file versions. executeWith opens a command session for the
 * repository, builds the tasks, and releases the session in finally even when building fails.
 * createCompareTask writes both sides of each BlockSplit pair into read-only temporary files and
 * asks the launcher for a task. The non-null tasks are returned together as one
 * CompositeCompareTask.
 */
package norterex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConflictFileCompare extends ContextCommand {

    /**
     * This logger is only handed to makeReadOnly.
     */
    private static final Logger2 LOG = LoggerFactory.getLogger("norterex.compare");

    /**
     * Holds BlockSplit pairs of SourcedPath values; either side of a pair may be null.
     */
    private final List sources;
    private final CompareLauncher2 toolFactory;
    private final RepositoryRoot repository;
    private final SessionFactory sessionProvider;

    public ConflictFileCompare(List sources, CompareLauncher2 toolFactory, RepositoryRoot dialogParent, final SessionFactory sessionProvider, @NotNull final EdtHolder onComplete) {
        super(onComplete);
        this.sources = sources;
        this.toolFactory = toolFactory;
        this.repository = dialogParent;
        this.sessionProvider = sessionProvider;
    }

    @Override
    protected EdtResult executeWith(@NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken, @NotNull DialogParent parent) throws NorteRexException {
        assert monitor != null;
        assert cancelToken != null;
        assert parent != null;

        // All content is copied into temporary files before the finally block releases the
        // session.
        final CommandSession session = this.sessionProvider.create(this.repository);
        try {
            return createCompareTask(this.repository, this.sources, session, this.toolFactory, monitor, cancelToken, parent);
        }
        finally {
            session.release();
        }
    }

    public static EdtResult createCompareTask(@NotNull final RepositoryRoot repository, @NotNull final List sources, @NotNull final CommandSession session, @NotNull final CompareLauncher2 toolFactory, @NotNull final ProgressMonitor monitor, @NotNull final CancelToken cancelToken, @NotNull final DialogParent parent) throws NorteRexException {
        assert repository != null;
        assert sources != null;
        assert session != null;
        assert toolFactory != null;
        assert monitor != null;
        assert cancelToken != null;
        assert parent != null;

        final List results = new ArrayList();
        // The same flag is passed for every pair and is true only when the list has exactly one
        // pair.
        final boolean hasSingleFile = sources.size() == 1;
        for (Iterator iterator = sources.iterator(); iterator.hasNext();) {
            final BlockSplit source = (BlockSplit) iterator.next();

            // When one side is null, the names and local files below fall back to the other side's
            // path.
            final SourcedPath current = (SourcedPath) source.getFirst();
            final SourcedPath target = (SourcedPath) source.getSecond();

            try {
                final InputStreamSource currentStream = buildSource(current, session, cancelToken);
                final InputStreamSource targetStream = buildSource(target, session, cancelToken);
                final File currentTmp = materializeFile(currentStream, current);
                final File targetTmp = materializeFile(targetStream, target);
                // This path prefers the target side and is used for both create(...) calls below.
                final RepoPath currentPath = new RepoPath(repository, (target != null ? target : current).getPath());
                final String currentName = current != null ? current.getPath().getName() : target.getPath().getName();
                final String targetName = target != null ? target.getPath().getName() : current.getPath().getName();
                final File currentLocal = new RepoPath(repository, current != null ? current.getPath() : target.getPath()).getFile();
                final File targetLocal = new RepoPath(repository, target != null ? target.getPath() : current.getPath()).getFile();
                // When both names match, only the left label gets " (Before)". For example, a.txt
                // against a.txt is labelled "a.txt (Before)" and "a.txt".
                final EdtResult compareTask = toolFactory.openCompare(RevisionFile.createFromPaths(currentName, currentTmp, currentLocal, currentName + (Objects.equals(currentName, targetName) ? " (Before)" : ""), toolFactory.create(currentPath, false)), RevisionFile.createFromPaths(targetName, targetTmp, targetLocal, targetName, toolFactory.create(currentPath, false)), targetName, hasSingleFile, parent);
                // The launcher may return null, and such pairs add nothing to the result.
                if (compareTask != null)
                    results.add(compareTask);
            }
            catch (IOException e) {
                // An IOException on any pair aborts the whole loop, and tasks built for earlier
                // pairs are not returned.
                throw new NorteRexException("Could not open the file compare tool.", e);
            }
        }

        return new CompositeCompareTask(results);
    }

    @Nullable
    private static ChangeContentStream buildSource(@Nullable SourcedPath source, @NotNull CommandSession sessionProvider, @Nullable CancelToken cancelToken) {
        assert sessionProvider != null;

        // A null side becomes a null stream, which materializeFile turns into an empty file.
        if (source == null)
            return null;

        return ChangeContentStream.create(sessionProvider, source.getPath(), source.getSource(), cancelToken);
    }

    /**
     * Copies the source into a new temporary file whose name is derived from the path, then marks
     * the file read-only.
     */
    private static File materializeFile(@Nullable InputStreamSource source, @Nullable SourcedPath path) throws IOException, OperationCancelledException {
        // Without a path, the temporary file gets the prefix "empty-" and no suffix.
        String prefix = "empty-";
        String suffix = "";
        if (path != null) {
            // split the file name into base name and extension; a leading dot does not start an extension
            final String name = path.getPath().getName();
            // For example, "notes.txt" gives "notes-" and ".txt". ".hgignore" gets pos reset to
            // -1, giving ".hgignore-" and "". "Makefile" gives "Makefile-" and "".
            int pos = name.lastIndexOf('.');
            if (pos == 0)
                pos = -1;
            final String base = pos > 0 ? name.substring(0, pos) : name;
            prefix = base + "-";
            suffix = pos > 0 ? name.substring(pos) : "";
        }

        // The file is created even when the source is null, and the result of createNewFile is
        // ignored.
        final File file = TempFiles.createNamedTempFile("conflict-solver", prefix, suffix);
        //noinspection ResultOfMethodCallIgnored
        file.createNewFile();
        // A null source leaves the file empty.
        if (source != null) {
            try {
                final InputStream inputStream = source.createStream();
                // The nested blocks close both streams in reverse order. If the copy fails, close
                // errors are attached to the original failure as suppressed exceptions; if the
                // copy succeeds, a close error propagates.
                Throwable inputFailure = null;
                try {
                    FileOutputStream outputStream = new FileOutputStream(file);
                    Throwable outputFailure = null;
                    try {
                        FileUtils2.copyStream(inputStream, outputStream);
                    }
                    catch (Throwable throwable) {
                        outputFailure = throwable;
                        throw throwable;
                    }
                    finally {
                        if (outputStream != null)
                            if (outputFailure != null)
                                try {
                                    outputStream.close();
                                }
                                catch (Throwable throwable1) {
                                    outputFailure.addSuppressed(throwable1);
                                }
                            else
                                outputStream.close();
                    }
                }
                catch (Throwable throwable2) {
                    inputFailure = throwable2;
                    throw throwable2;
                }
                finally {
                    if (inputStream != null)
                        if (inputFailure != null)
                            try {
                                inputStream.close();
                            }
                            catch (Throwable throwable3) {
                                inputFailure.addSuppressed(throwable3);
                            }
                        else
                            inputStream.close();
                }
            }
            catch (WrappedCancelledException e) {
                // A cancellation raised during the copy is rethrown as OperationCancelledException
                // for callers.
                throw new OperationCancelledException(e);
            }
        }

        // The file is made read-only only after the copy, since the copy writes to it first.
        FileUtils2.makeReadOnly(file, LOG);
        return file;
    }

}
