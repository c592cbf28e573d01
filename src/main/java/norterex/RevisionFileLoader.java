/*
 * Supplies the two content streams for comparing one changed file in a work tree: the state the
 * entry points at and its previous state. getStreams reads working-tree content through
 * RevisionFile.resolveEntry and every other kind through loadByType. The previous side comes from
 * loadRequest, which resolves the entry's previous path and kind. loadByType picks the index, HEAD
 * or a commit, and loadByKey reads a blob from a commit tree. Both sides and the flags on where
 * the content came from are packed into one FileStreams.
 */
package norterex;

import java.io.File;
import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RevisionFileLoader implements ContentSource {
    private final ChangeEntry3 request;
    private final RepositoryRoot workTree;
    private final DateFormat dateFormat;

    public RevisionFileLoader(ChangeEntry3 request, RepositoryRoot workTree, DateFormat dateFormat) {
        this.request = request;
        this.workTree = workTree;
        this.dateFormat = dateFormat;
    }

    @Override
    public RepositoryRoot getFile() {
        return this.workTree;
    }

    @Override
    public UnixPath getCommit() {
        return this.request.getCommit();
    }

    @Override
    public FileStreams getStreams(RepositoryFileAccess repoFiles) throws NorteRexException {
        UnixPath unixPath = this.request.getCommit();
        RevisionTarget revisionTarget = this.request.getKind();
        // The global APPLY_GIT_FILTERS setting is read once per call and passed to every blob
        // read, so both sides use the same setting.
        boolean includeWhitespace = RevisionFile.APPLY_GIT_FILTERS.getValue();
        InputStreamSource currentSource = null;
        InputStreamSource previousSource = null;
        boolean contentFlag = false;
        boolean localFile = false;
        boolean workingTree = false;
        boolean workingTreeFlag = false;
        if (revisionTarget == RevisionTarget.WORKING_TREE) {
            // The working-tree file is the repository directory plus the entry path without its
            // leading slash; resolveEntry returns null when it yields nothing, and then the
            // current side is null.
            BlockSplit blockSplit = RevisionFile.resolveEntry(new File(repoFiles.getRepository().getDirectory(), unixPath.withoutLeadingSlash()), repoFiles, unixPath, this.dateFormat);
            currentSource = blockSplit != null ? (InputStreamSource)blockSplit.getFirst() : null;
            workingTree = true;
            // The second half of the pair counts only when it is exactly Boolean.TRUE; a null pair
            // or any other value leaves the flag false.
            workingTreeFlag = blockSplit != null && Boolean.TRUE.equals(blockSplit.getSecond());
            localFile = true;
            contentFlag = workingTreeFlag;
        } else {
            currentSource = RevisionFileLoader.loadByType(unixPath, revisionTarget, repoFiles, this.dateFormat, includeWhitespace);
            // Outside the working tree, the content flag is set only for index content.
            contentFlag = revisionTarget == RevisionTarget.INDEX;
        }
        // an unchanged entry compares against its own content
        if (this.request.getStatus() == ChangeKind4.UNCHANGED) {
            previousSource = currentSource;
        } else {
            // May be null when the entry has no previous path, giving a comparison with one empty
            // side.
            previousSource = RevisionFileLoader.loadRequest(this.request, repoFiles, this.dateFormat, includeWhitespace);
        }
        // The previous stream comes first and the current second, matching the order of the
        // FileStreams constructor.
        return new FileStreams(previousSource, currentSource, localFile, contentFlag, workingTree, workingTreeFlag);
    }

    public ChangeEntry3 getRequest() {
        return this.request;
    }

    @Nullable
    private static InputStreamSource loadRequest(@NotNull ChangeEntry3 request, @NotNull RepositoryFileAccess repositoryFiles, @NotNull DateFormat dateFormat, boolean includeWhitespace) {
        if (request == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        if (repositoryFiles == null) {
            throw new IllegalArgumentException("Argument " + "1" + " for @NotNull parameter must not be null");
        }
        if (dateFormat == null) {
            throw new IllegalArgumentException("Argument " + "2" + " for @NotNull parameter must not be null");
        }
        BlockSplit<UnixPath, RevisionTarget> blockSplit = ChangeEntry3.toPathAndKind(request);
        // No previous path and kind means there is no earlier content; callers get null rather
        // than an exception.
        if (blockSplit == null) {
            return null;
        }
        UnixPath unixPath = blockSplit.getFirst();
        RevisionTarget revisionTarget = blockSplit.getSecond();
        return RevisionFileLoader.loadByType(unixPath, revisionTarget, repositoryFiles, dateFormat, includeWhitespace);
    }

    @Nullable
    private static InputStreamSource loadByType(@NotNull UnixPath path, @NotNull RevisionTarget target, @NotNull RepositoryFileAccess repositoryFiles, @NotNull DateFormat dateFormat, boolean includeWhitespace) {
        if (path == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        if (target == null) {
            throw new IllegalArgumentException("Argument " + "1" + " for @NotNull parameter must not be null");
        }
        if (repositoryFiles == null) {
            throw new IllegalArgumentException("Argument " + "2" + " for @NotNull parameter must not be null");
        }
        if (dateFormat == null) {
            throw new IllegalArgumentException("Argument " + "3" + " for @NotNull parameter must not be null");
        }
        if (target == RevisionTarget.WORKING_TREE) {
            // WORKING_TREE content is not loaded here; getStreams reads it through
            // RevisionFile.resolveEntry instead.
            throw new RegistrationException();
        }
        if (target == RevisionTarget.INDEX) {
            return BlobStreamProvider.createFor(path, dateFormat, repositoryFiles, includeWhitespace);
        }
        if (target == RevisionTarget.HEAD) {
            // HEAD is resolved from the repository at load time, not taken from the entry.
            SourcedPath sourcedPath = new SourcedPath(repositoryFiles.getRepository().resolveHead(), path);
            return RevisionFileLoader.loadByKey(sourcedPath, repositoryFiles, dateFormat, includeWhitespace);
        }
        if (target instanceof CommitRevisionTarget) {
            TextSource2 commitSource = ((CommitRevisionTarget)target).getTarget();
            SourcedPath sourcedPath = new SourcedPath(commitSource, path);
            return RevisionFileLoader.loadByKey(sourcedPath, repositoryFiles, dateFormat, includeWhitespace);
        }
        // Any kind other than WORKING_TREE, INDEX, HEAD or a commit target is rejected.
        throw new RegistrationException();
    }

    @Nullable
    private static InputStreamSource loadByKey(@NotNull SourcedPath sourcedPath, @NotNull RepositoryFileAccess repositoryFiles, @NotNull DateFormat dateFormat, boolean includeWhitespace) {
        if (sourcedPath == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        if (repositoryFiles == null) {
            throw new IllegalArgumentException("Argument " + "1" + " for @NotNull parameter must not be null");
        }
        if (dateFormat == null) {
            throw new IllegalArgumentException("Argument " + "2" + " for @NotNull parameter must not be null");
        }
        TreeRef treeRef = TreeRef.ofCommit(sourcedPath.getSource());
        // createIfPresent may return null when the path has no blob in that commit's tree.
        return BlobStreamProvider.createIfPresent(repositoryFiles, sourcedPath.getPath(), treeRef, dateFormat, includeWhitespace);
    }
}
