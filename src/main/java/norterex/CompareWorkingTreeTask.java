/*
 * Builds a compare view of two changesets. execute loads each side through loadComparisonSide,
 * then passes both sources and a combined "[left] - [right]" title to openCompare of the
 * CompareLauncher2. A side flagged as in-index gets a compare file written from TreeRef.REF_TREE
 * and no ExportWriter. Any other side uses the file under the repository root, with an
 * ExportWriter on that file. Each side opens its own ClientEnvironment, which is closed once that
 * side's CompareSource is built.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Compares the files of two changesets, each taken from the working tree or from HEAD.
 */
final class CompareWorkingTreeTask extends AbstractCommand2 {
    private final Changeset first;
    private final Changeset second;
    private final CompareLauncher2 diffFactory;
    private final boolean firstInIndex;
    private final boolean secondInIndex;
    private final EnvironmentFactory environmentFactory;
    private final DialogParent dialogParent;

    public CompareWorkingTreeTask(Changeset first, boolean firstInIndex, Changeset second, boolean secondInIndex, CompareLauncher2 diffFactory, EnvironmentFactory environmentFactory, DialogParent comparisonOptions) {
        this.first = first;
        this.second = second;
        this.diffFactory = diffFactory;
        this.firstInIndex = firstInIndex;
        this.secondInIndex = secondInIndex;
        this.environmentFactory = environmentFactory;
        this.dialogParent = comparisonOptions;
    }

    @Override
    protected @Nullable EdtResult execute(@NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken) throws NorteRexException {
        log.debug("Compare Working Tree vs. Working Tree " + this.first + " - " + this.second);
        // canCompare is asked for each side with that changeset's name and becomes the
        // compareAllowed flag; only in-index sides pass it on to createCompareFile.
        BlockSplit<CompareSource, String> leftSide = loadComparisonSide(first, firstInIndex, this.diffFactory.canCompare(this.first.getName()), this.diffFactory, this.environmentFactory);
        BlockSplit<CompareSource, String> rightSide = loadComparisonSide(second, secondInIndex, this.diffFactory.canCompare(this.second.getName()), this.diffFactory, this.environmentFactory);
        // The title joins both side titles; for example, a HEAD left side and a working-tree right
        // side of path P give "[P (HEAD)] - [P]".
        return this.diffFactory.openCompare(
                leftSide.getFirst(),
                rightSide.getFirst(),
                "[" + leftSide.getSecond() + "] - [" + rightSide.getSecond() + ']',
                true,
                this.dialogParent
        );
    }

    /**
     * Returns the side's CompareSource paired with the same title it was created with, so execute
     * can build the window title from it.
     */
    private static BlockSplit<CompareSource, String> loadComparisonSide(Changeset changeset, boolean inIndex, boolean compareAllowed, CompareLauncher2 diffFactory, EnvironmentFactory environmentFactory) throws NorteRexException {
        RepositoryRoot repository = changeset.getRoot();
        UnixPath path = changeset.getRepoPath();

        // try-with-resources closes the environment after RevisionFile.createForRevision has used
        // it, including when a NorteRexException is thrown.
        try (ClientEnvironment environment = environmentFactory.createClientEnvironment(repository)) {
            File backFile;
            if (inIndex) {
                backFile = CompareFilesTask.createCompareFile(path, TreeRef.REF_TREE, false, environment, null, compareAllowed);
            } else {
                backFile = changeset.getRoot().resolve(path);
                // A path that does not exist passes this check; only an existing path that is not
                // a regular file, such as a directory, is rejected.
                if (backFile.exists() && !backFile.isFile()) {
                    throw new NorteRexException("Only files can be compared.", "But '" + PathUtils.getNonBreakingName(backFile) + "' is no file.");
                }
            }

            // The same Identified describes the revision and, on working-tree sides, fills both
            // descriptive arguments of the ExportWriter.
            Identified backDescription = diffFactory.create(changeset, true);
            ExportWriter exportWriter;
            String title;
            // HEAD sides get no ExportWriter and a " (HEAD)" title suffix; working-tree sides get
            // a writer on backFile and the bare relative path as title.
            if (inIndex) {
                exportWriter = null;
                title = path.toRelativeString() + " (HEAD)";
            } else {
                exportWriter = new ExportWriter(backFile, backDescription, backDescription);
                title = path.toRelativeString();
            }

            CompareSource back = RevisionFile.createForRevision(path.getName(), backFile, title, exportWriter, backDescription, environment, changeset, null);
            return new BlockSplit<>(back, title);
        }
    }
}
