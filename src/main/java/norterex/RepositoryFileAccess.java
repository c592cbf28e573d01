/*
 * Reads file kinds, modes, object ids and contents from a repository, taking them either from the
 * index or from a tree resolved from a TreeRef. Index reads go through findIndexEntry or
 * getIndexEntry. findIndexEntry throws when there is no index and returns null for an absent path;
 * getIndexEntry also throws for an absent path. Tree reads resolve the TreeRef and locate the path
 * with a TreeWalk. openStream can pass content through the smudge command named by the path's
 * filter attribute, and submodule lookups open a ClientEnvironment on the nested directory and
 * close it before returning.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads file contents and modes from a Git repository.
 */
public class RepositoryFileAccess extends WalkerBase {

  /**
   * Read once when the class loads, from core.cat.applyFilters with default true. When it is
   * false, openStream skips smudge filters whatever the caller asks.
   */
  private static final boolean applyFilters = SystemProps.getBooleanProperty("core.cat.applyFilters", true);

  private final GitExecutable gitExecutor;
  private final EnvironmentFactory environmentFactory;

  /**
   * Must be closed by the client.
   */
  @NotNull
  public static InputStream openFile(@NotNull UnixPath fromPath, @NotNull TextSource2 tree, @NotNull Repository repository) throws NorteRexException {
    if (fromPath == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    if (tree == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    if (repository == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));

    // A null stream becomes a NorteRexException naming the path and tree, so the caller gets
    // either an open stream to close or an exception.
    final InputStream result = GitRepositoryHandle.openFileStream(fromPath, tree, repository);
    if (result == null) {
      throw new NorteRexException("Repository doesn't contain file " + fromPath + " at '" + tree + "'");
    }

    if (result == null) throw new IllegalStateException(String.format("@NotNull method must not return null"));
    return result;
  }

  /**
   * Returns FILE, SUBMODULE or DIRECTORY. It returns null when the tree can't be resolved, when
   * the path is absent or has another mode, or when a NorteRexException is thrown, for instance
   * because the repository has no index.
   */
  @Nullable
  public static EntryKind getFileType(@NotNull UnixPath path, @NotNull TreeRef treeRef, @NotNull GitRepositoryHandle repo) {
    if (path == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    if (treeRef == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    if (repo == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));

    try {
      // For the index, only the FULLY_MERGED stage is asked for.
      if (treeRef == TreeRef.INDEX) {
        final DirCacheEntry entry = findIndexEntry(path, MergeStage.FULLY_MERGED, repo);
        return entry != null ? toFileType(entry.getFileMode()) : null;
      } else {
        final TextSource2 commit = repo.resolveTree(treeRef);
        if (commit == null) {
          return null;
        }

        // The root is not an entry of any tree, so it is reported as a directory without a walk.
        if (path.isRoot()) {
          return EntryKind.DIRECTORY;
        }

        final TreeWalk tw = GitRepositoryHandle.findPathWalk(path, commit, repo.getRepository());
        // A walk that found nothing, or that has no object id at position 0, means the path is
        // absent from this tree.
        if (tw == null || tw.getObjectId(0) == null) {
          return null;
        }

        return toFileType(tw.getFileMode(0));
      }
    } catch (NorteRexException e) {
      return null;
    }
  }

  public RepositoryFileAccess(@NotNull GitRepositoryHandle repo,
                              @NotNull GitExecutable gitExecutor,
                              @NotNull EnvironmentFactory environmentFactory) {
    super(repo);
    if (repo == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    if (gitExecutor == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    if (environmentFactory == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));

    this.gitExecutor = gitExecutor;
    this.environmentFactory = environmentFactory;
  }

  public GitRepositoryHandle getRepository() {
    return super.getRepository();
  }

  /**
   * True for entries that toFileType maps to FILE (regular, executable, symlink) and for gitlinks;
   * directories and absent paths give false.
   */
  public boolean isFileOrLink(UnixPath file, TreeRef tree) {
    EntryKind fileType = getFileType(file, tree);
    return fileType == EntryKind.FILE || fileType == EntryKind.SUBMODULE;
  }

  /**
   * @param file  File to lookup.
   * @param stage Merge stage.
   * @return File object Id.
   */
  @Nullable
  public TextSource2 getBlobId(@NotNull UnixPath file, @NotNull MergeStage stage) {
    if (file == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    if (stage == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    // Looks up exactly the stage given. An absent entry gives null, but a repository without an
    // index throws NorteRexException through findIndexEntry.
    DirCacheEntry entry = findIndexEntry(file, stage, getRepository());
    return entry != null ? ObjectIds.wrapId(entry.getObjectId()) : null;
  }

  /**
   * <p>Returns file mode of local index file.</p>
   * <p/>
   * <p>Call this method only if you are reasonable sure the file exists in the local index.
   * You can check the index via {@link #isInIndex(UnixPath, MergeStage)}.</p>
   *
   * @throws NorteRexException If the index doesn't contain the requested path at the given stage.
   */
  @NotNull
  public FileMode getIndexFileMode(UnixPath file, MergeStage stage) {
    // Throws NorteRexException when the entry is absent, as documented above.
    FileMode fileMode = getIndexEntry(file, stage, getRepository()).getFileMode();
    if (fileMode == null) throw new IllegalStateException(String.format("@NotNull method must not return null"));
    return fileMode;
  }

  /**
   * Unlike getFileType, this returns null for the root. The tree argument must be an already
   * resolved tree id, as getFileModeAt passes.
   */
  @Nullable
  public FileMode getTreeFileMode(UnixPath file, TextSource2 tree) {
    if (file.isRoot()) {
      return null;
    }
    TreeWalk tw = GitRepositoryHandle.findPathWalk(file, tree, getRepository().getRepository());
    if (tw == null || tw.getObjectId(0) == null) {
      return null;
    }

    return tw.getFileMode(0);
  }

  /**
   * Returns null only if the file does not exist / isn't added to GIT.
   *
   * @param fromFile File path.
   * @param tree     Tree ID to read.
   */
  @Nullable
  public FileMode getFileModeAt(@NotNull UnixPath fromFile, @NotNull TreeRef tree) {
    if (fromFile == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    if (tree == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    try {
      GitRepositoryHandle repo = getRepository();
      // Index modes come from the FULLY_MERGED stage; getIndexFileMode throws for an absent entry,
      // and the catch below turns that into null.
      if (tree == TreeRef.INDEX) {
        return getIndexFileMode(fromFile, MergeStage.FULLY_MERGED);
      }

      TextSource2 commit = repo.resolveTree(tree);
      if (commit == null) {
        return null;
      }

      return getTreeFileMode(fromFile, commit);
    } catch (NorteRexException e) {
      return null;
    }
  }

  @Nullable
  public EntryKind getFileType(@NotNull UnixPath path, @NotNull TreeRef treeRef) {
    if (path == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    if (treeRef == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));

    try {
      if (false) throw (NorteRexException) null;
      // Delegates with this object's repository; the static overload already maps lookup failures
      // to null.
      return getFileType(path, treeRef, getRepository());
    } catch (NorteRexException e) {
      return null;
    }
  }

  @SneakyThrows
  public InputStream openStream(UnixPath relPath, TreeRef treeRef, boolean applyFilter) {
    final InputStream inputStream;
    if (treeRef == TreeRef.INDEX) {
      // Index content comes from the FULLY_MERGED entry; for a gitlink this is the commit id as
      // text, produced by openIndexBlob.
      inputStream = openIndexBlob(relPath, MergeStage.FULLY_MERGED);
    } else {
      TextSource2 commitId = getRepository().resolveTree(treeRef);
      if (commitId == null) {
        throw new NorteRexException("tree " + treeRef + " not found");
      }
      inputStream = openFile(relPath, commitId, getRepository().getRepository());
    }
    // Filtering needs both the caller's flag and the class-wide property. createSmudgeFilter
    // returns null when the path has no filter or the filter has no smudge command, and then the
    // raw stream is returned.
    final InputStreamFilter smudge = applyFilter && applyFilters ? createSmudgeFilter(relPath, treeRef) : null;
    return smudge != null ? smudge.createInputStream(inputStream) : inputStream;
  }

  public boolean isInIndex(UnixPath file, MergeStage stage) {
    // A repository without an index yields false here, whereas findIndexEntry throws in that case.
    IndexCache indexCache = getRepository().getIndex(false);
    return indexCache != null && indexCache.getIndex().getEntry(file, stage) != null;
  }

  /**
   * True when any of the BASE, OURS or THEIRS lookups finds an entry for the path; false when
   * there is no index.
   */
  public boolean isTracked(UnixPath file) {
    return getRepository().getIndex(false) != null && (
      isInIndex(file, MergeStage.BASE) || isInIndex(file, MergeStage.OURS) || isInIndex(file, MergeStage.THEIRS)
    );
  }

  /**
   * <p>Returns a stream with the content of the local index file.</p>
   * <p/>
   * <p>Call this method only if you are reasonable sure the file exists in the local index.
   * You can check the index via {@link #isInIndex(UnixPath, MergeStage)}.</p>
   *
   * @throws NorteRexException If the index doesn't contain the requested path at the given stage.
   */
  public InputStream openIndexBlob(UnixPath file, MergeStage stage) {
    GitRepositoryHandle repo = getRepository();
    Repository repository = repo.getRepository();
    DirCacheEntry entry = getIndexEntry(file, stage, repo);
    EntryKind fileType = toFileType(entry.getFileMode());
    // A gitlink has no blob in this repository, so its content is the commit id as hex text, which
    // getCommitOfFile parses back.
    if (fileType == EntryKind.SUBMODULE) {
      ObjectId objectId = entry.getObjectId();
      return new ByteArrayInputStream(objectId.getName().getBytes());
    }
    return GitRepositoryHandle.openObjectStream(repository, entry.getObjectId());
  }

  /**
   * Reads the commit that the submodule at the given path points to in the given tree.
   *
   * @param submodulePath Submodule path.
   * @return The commit or null if the environment isn't bare or doesn't contain the commit.
   */
  @Nullable
  @SneakyThrows
  public GitCommitInfo getCommitOfFile(@NotNull UnixPath submodulePath, @NotNull TreeRef treeRef) {
    if (submodulePath == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    if (treeRef == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));

    TextSource2 commit;

    try {
      if (false) throw (IOException) null;
      // Filters are off, so the bytes are the raw entry content. The text is decoded as UTF-8, and
      // anything parseShaOrNull rejects leads to a null result.
      String commitName = new String(FileUtils2.readAllBytes(openStream(submodulePath, treeRef, false)), StandardCharsets.UTF_8);
      commit = ObjectIds.parseShaOrNull(commitName);
    } catch (IOException e) {
      // The IOException is wrapped, and @SneakyThrows lets the NorteRexException leave without
      // being declared.
      throw new NorteRexException(e);
    }

    if (commit == null) {
      return null;
    }

    GitRepositoryHandle repo = getRepository();

    // The nested repository is looked for at the submodule path under the directory from
    // getDirectory(). Try-with-resources closes the environment on every return.
    try (final ClientEnvironment clientEnvironment = environmentFactory.createClientEnvironment(new DirectoryRepository(new File(((FileRepository2)repo).getDirectory(), submodulePath.withoutLeadingSlash())))) {
      if (!clientEnvironment.isValidRepository()) {
        return null;
      }

      GitRepositoryHandle submodule = clientEnvironment.getGitRepo();
      // The commit named by the outer repository may be missing from the nested one, and then null
      // is returned.
      if (submodule.hasCommit(commit)){
        return submodule.getCommitInfo(commit);
      } else {
        return null;
      }
    }
  }

  @Nullable
  public GitCommitInfo getHeadCommitOf(@NotNull UnixPath submodulePath) {
    if (submodulePath == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));

    GitRepositoryHandle repo = getRepository();

    try (final ClientEnvironment submodule = environmentFactory.createClientEnvironment(new DirectoryRepository(new File(((FileRepository2)repo).getDirectory(), submodulePath.withoutLeadingSlash())))) {
      if (!submodule.isValidRepository()) {
        return null;
      }

      GitRepositoryHandle gitRepo = submodule.getGitRepo();
      // A nested repository whose HEAD does not resolve gives null rather than an exception.
      TextSource2 headCommit = gitRepo.resolveHead();

      if (headCommit == null){
        return null;
      }

      return gitRepo.getCommitInfo(headCommit);
    }
  }

  /**
   * Builds a filter from the path's filter attribute and the matching smudge config entry. It
   * returns null when either is missing, so the caller reads the blob unfiltered.
   */
  @Nullable
  private InputStreamFilter createSmudgeFilter(UnixPath file, TreeRef treeRef) throws NorteRexException {
    GitRepositoryHandle repo = getRepository();

    final RuleSet attributes;
    // Attributes come from the repository for INDEX, from the HEAD tree for REF_TREE, and
    // otherwise from the commit that treeRef names.
    if (treeRef == TreeRef.INDEX) {
      attributes = RuleSet.forRepository(file, repo);
    } else if (treeRef == TreeRef.REF_TREE) {
      TextSource2 tree = repo.requireHead();
      attributes = RuleSet.forTree(file, tree, repo);
    } else {
      attributes = RuleSet.forTree(file, treeRef.getCommitId(), repo);
    }

    // The second element of the attribute result is used as the filter name; for a name x, the
    // config key filter.x.smudge is read below.
    String filter = (String)attributes.getAttributes(file).getSecond();
    if (filter == null) {
      return null;
    }

    String commandTemplate = repo.getConfig().getString("filter", filter, "smudge");
    if(commandTemplate == null) {
      log.warn(file + ": createFiltererReader: commandTemplate == null");
      log.error("Smudge filter '" + filter + "' is not configured.");
      return null;
    }

    // The command template is expanded against this path into the argument list that gets run.
    List tokens = CleanFilterFactory.expandTokens(commandTemplate, file);
    if (log.isDebugEnabled()) {
      log.debug(file + ": createFiltererReader: commandTemplate=" + commandTemplate);
      log.debug(file + ": createFiltererReader: tokens=" + tokens);
    }

    final File dir = ((FileRepository2)repo).getDirectory();

    // The returned filter runs the command in the repository directory with the blob as stdin, and
    // collects all of stdout in memory before returning it as a new stream.
    return new InputStreamFilter() {
      @Override
      public InputStream createInputStream(InputStream in) throws NorteRexException {
        ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
        ByteArrayOutputStream errorBytes = new ByteArrayOutputStream();

        int exitCode = gitExecutor.execute(tokens, dir, new CancellableOutputConsumer(outputBytes), errorBytes, in, true, CancelToken.NEVER, ExecutedCommandListener.DUMMY);
        String error = errorBytes.size() > 0 ? new String(errorBytes.toByteArray(), StandardCharsets.UTF_8) : "";
        // A nonzero exit status throws with the stderr text attached; on success, any stderr is
        // only logged at debug level.
        if (exitCode != 0) {
          throw new NorteRexException("Failed to retrieve contents for " + file.withoutLeadingSlash(), error);
        }

        if (error.length() > 0) {
          log.debug(error);
        }

        return new ByteArrayInputStream(outputBytes.toByteArray());
      }
    };
  }

  /**
   * Compares against FileMode's constants by identity. Any other mode, such as FileMode.MISSING,
   * yields null, which callers treat as absent.
   */
  @Nullable
  private static EntryKind toFileType(FileMode fileMode) {
    if (fileMode == FileMode.REGULAR_FILE || fileMode == FileMode.EXECUTABLE_FILE || fileMode == FileMode.SYMLINK) {
      return EntryKind.FILE;
    }

    if (fileMode == FileMode.GITLINK) {
      return EntryKind.SUBMODULE;
    }

    if (fileMode == FileMode.TREE) {
      return EntryKind.DIRECTORY;
    }

    return null;
  }

  /**
   * Used where the entry must exist, by getIndexFileMode and openIndexBlob.
   */
  @NotNull
  @SneakyThrows
  private static DirCacheEntry getIndexEntry(UnixPath file, MergeStage stage, GitRepositoryHandle repo) {
    DirCacheEntry entry = findIndexEntry(file, stage, repo);

    // Turns a missing entry into NorteRexException, unlike findIndexEntry's null.
    if (entry == null) {
      throw new NorteRexException("Index doesn't contain file " + new File(repo.getWorkTree(), file.withoutLeadingSlash()) + " at stage '" + stage + "'");
    } else {
      if (entry == null) throw new IllegalStateException(String.format("@NotNull method must not return null"));
      return entry;
    }
  }

  @Nullable
  @SneakyThrows
  private static DirCacheEntry findIndexEntry(UnixPath file, MergeStage stage, GitRepositoryHandle repo) {
    // A missing index is an error here, so a null result can come only from getEntry finding
    // nothing at that path and stage.
    IndexCache indexCache = repo.getIndex(false);
    if (indexCache == null) {
      throw new NorteRexException("Repository " + ((FileRepository2)repo).getDirectory() + " has no Index.");
    } else {
      return indexCache.getIndex().getEntry(file, stage);
    }
  }
}
