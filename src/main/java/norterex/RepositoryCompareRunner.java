/*
 * Loads the three versions shown by the index editor for one changeset's path and asks IndexStore
 * to open the editor with them. The left side comes from HEAD, using otherRevision instead of the
 * path when one is given; the base comes from the index; the right is the working-tree file. Saves
 * go through a SaveStageCallback, which reads the package-visible taskRunner and repository fields
 * of this object.
 */
package norterex;

import java.io.File;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the HEAD, Index and working tree content of a file of the repository.
 */
public final class RepositoryCompareRunner implements ChangeListenerSet {
    private final UnixPath otherRevision;
    private final LinePair options;
    private final IndexStore viewFactory;
    /**
     * Package-visible so that SaveStageCallback can queue its save task here.
     */
    final TaskQueue taskRunner;
    private final ItemFactory sideFactory;
    final Changeset repository;

    public RepositoryCompareRunner(@NotNull Changeset repository, @Nullable UnixPath otherRevision, @Nullable LinePair options, IndexStore viewFactory, TaskQueue taskRunner) {
        this.repository = repository;
        // The same IndexStore object also serves as sideFactory, so it must be an ItemFactory as
        // well; each side's cache comes from its create.
        this.sideFactory = viewFactory;
        this.otherRevision = otherRevision;
        this.options = options;
        this.viewFactory = viewFactory;
        this.taskRunner = taskRunner;
    }

    public EdtResult execute(@NotNull EnvironmentFactory environmentFactory, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken, @NotNull DialogParent dialogParent) throws NorteRexException {
        try (ClientEnvironment environment = environmentFactory.createClientEnvironment(this.repository.getRoot())) {
            UnixPath path = this.repository.getRepoPath();

            // Left is read from HEAD at otherRevision when given, else at the same path; base
            // comes from TreeRef.INDEX; right is the live file under the repository.
            File leftFile = CompareFilesTask.createCompareFile(this.otherRevision != null ? this.otherRevision : path, TreeRef.REF_TREE, false, environment, null, false);
            File baseFile = CompareFilesTask.createCompareFile(path, TreeRef.INDEX, true, environment, null, false);
            File rightFile = environment.getRepository().resolve(path);

            StringBuilder leftTitle = new StringBuilder();
            leftTitle.append("Repository (");
            UnixPath leftRevision = this.otherRevision;
            // Without otherRevision the title is "Repository (HEAD)". With one whose file name
            // equals the path's name, its full relative path is shown, e.g. "Repository
            // (old/A.java, HEAD)". With a different name only that name is shown, e.g. "Repository
            // (B.java, HEAD)".
            if (leftRevision != null) {
                String revision = leftRevision.getName();
                if (Objects.equals(revision, path.getName())) {
                    leftTitle.append(leftRevision.toRelativeString());
                } else {
                    leftTitle.append(revision);
                }
                leftTitle.append(", ");
            }
            leftTitle.append("HEAD)");

            // createSideModel is called three times, giving left, base and right a cache each.
            return this.viewFactory.createIndexEditor(
                    this.repository,
                    leftTitle.toString(),
                    leftFile,
                    baseFile,
                    rightFile,
                    createSideModel(),
                    createSideModel(),
                    createSideModel(),
                    this.options,
                    new SaveStageCallback(this)
            );
        }
    }

    private RepositoryCache2 createSideModel() {
        // The cast requires create to return a RepositoryCache2 for this changeset.
        return (RepositoryCache2) this.sideFactory.create(this.repository, true);
    }

    @Override
    public EdtResult run(@NotNull Object factory, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken, @NotNull DialogParent dialogParent) throws NorteRexException {
        // The cast requires the caller to pass an EnvironmentFactory as the factory.
        return execute((EnvironmentFactory) factory, progressMonitor, cancelToken, dialogParent);
    }
}
