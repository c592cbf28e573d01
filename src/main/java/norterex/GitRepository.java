/*
 * Opens a git directory and its work tree through JGit and resolves commit-ish values to commit
 * and tree ids. The repository is built lazily by getRepository and cached until close, which only
 * drops the reference and expects the user of the handle to have closed it already. resolve
 * handles a LabeledValue directly and looks up a BranchName by its ref name; the require variants
 * turn a null result into NorteRexException. Most public methods first assert that a git directory
 * is set.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitRepository {
  public static final Logger2 LOG = LoggerFactory.getLogger("deepgit.repository");
  public static final UnixPath GIT_DIR_NAME = UnixPath.fromString(".git");
  private final File directory;
  private final FileBackedCache listener;
  /**
   * original is passed to JGit as the git directory and target as the work tree; a null original
   * makes isValid false and trips the assertions.
   */
  private final FilePair location;
  private final FS fileSystem;
  private GitRepository2 repositoryHandle;

  public static GitRepository create(@NotNull File directory, @NotNull FileBackedCache listener, @NotNull FS fileSystem, @Nullable File original, @Nullable File target) {
    return new GitRepository(directory, listener, fileSystem, original, target);
  }

  GitRepository(@NotNull File directory, @NotNull FileBackedCache listener, @NotNull FS fileSystem, @Nullable File original, @Nullable File target) {
    this.directory = directory;
    this.listener = listener;
    this.location = new FilePair(original, target);
    this.fileSystem = fileSystem;
  }

  public synchronized void close() {
    // The handle is not closed here: an open handle is logged as an error with a fresh stack
    // trace, and the reference is cleared regardless, so the next getRepository builds a new one.
    if (this.repositoryHandle != null) {
      if (!this.repositoryHandle.wasClosed()) {
        LOG.error("Failed to closed repository", new Exception());
      }
      this.repositoryHandle = null;
    }
  }

  public boolean isValid() {
    // A missing git directory is reported as invalid without touching the disk.
    if (this.location.original == null) {
      return false;
    }
    // Opens a separate, short-lived repository for the check, leaving the cached handle untouched.
    return GitRepository.objectDbExists(this.location, this.fileSystem);
  }

  @SneakyThrows
  public void requireValid() {
    if (!this.isValid()) {
      // The stack is logged before the throw so the caller that hit the invalid repository shows
      // up in the log.
      LOG.warn(() -> "Repository '" + this.getDirectory() + "' is not valid.", new Exception());
      throw new NorteRexException("Repository '" + this.getDirectory() + "' is not valid.");
    }
  }

  // Opens the repository lazily on first access and reuses it afterwards.
  @SneakyThrows
  @NotNull
  public synchronized GitRepository2 getRepository() {
    Assertions.checkNotNull(this.location.original);
    GitRepository2 repository;
    try {
      // If building fails the field stays null, so a later call tries again.
      if (this.repositoryHandle == null) {
        this.repositoryHandle = GitRepository.buildRepository(this.location, this.fileSystem);
      }
      repository = this.repositoryHandle;
    }
    catch (IllegalArgumentException | IOException e) {
      throw new NorteRexException(e);
    }
    return repository;
  }

  @Nullable
  public TextSource2 resolveHead() throws NorteRexException {
    Assertions.checkNotNull(this.location.original);
    return this.resolve(BranchName.head);
  }

  @NotNull
  public TextSource2 requireHead() throws NorteRexException {
    Assertions.checkNotNull(this.location.original);
    TextSource2 commit = this.resolveHead();
    if (commit == null) {
      throw new NorteRexException("Could not resolve HEAD.");
    }
    return commit;
  }

  @Nullable
  public TextSource2 resolve(@NotNull Pathed commitIsh) throws NorteRexException {
    Assertions.checkNotNull(this.location.original);
    // A LabeledValue already carries its source, so no ref lookup is needed; any other Pathed is
    // cast to BranchName and fails if it is something else.
    if (commitIsh instanceof LabeledValue) {
      return ((LabeledValue)commitIsh).getSource();
    }
    return this.resolveRef(((BranchName)commitIsh).refName());
  }

  public TextSource2 requireCommit(@NotNull Pathed commitIsh) throws NorteRexException {
    Assertions.checkNotNull(this.location.original);
    TextSource2 commitId = this.resolve(commitIsh);
    if (commitId == null) {
      throw new NorteRexException("Could not resolve commit '" + commitIsh.getPath() + "'.");
    }
    return commitId;
  }

  // Tries HEAD, then the default branch, then every ref in the order given by naturalSortedCopy.
  @Nullable
  public TextSource2 resolveDefault() throws NorteRexException {
    Assertions.checkNotNull(this.location.original);
    TextSource2 head = this.resolveHead();
    if (head != null) {
      return head;
    }
    TextSource2 master = this.resolve(BranchName.master);
    if (master != null) {
      return master;
    }
    // Sorting makes the fallback choice repeatable: refs are tried in naturalSortedCopy order,
    // refs that fail to resolve are skipped, and a repository with no resolvable ref yields null.
    List<String> branchNames = CollectionUtils.naturalSortedCopy(this.getRepository().getRefs().keySet());
    for (String branchName : branchNames) {
      TextSource2 commitId = this.resolve(BranchName.of(branchName));
      if (commitId == null) continue;
      return commitId;
    }
    return null;
  }

  @SneakyThrows
  @Nullable
  public TextSource2 resolveTree(@NotNull TreeRef treeRef) {
    Assertions.checkNotNull(this.location.original);
    GitRepository2 repository = this.getRepository();
    // A commit id takes precedence over a ref when both are set; either way the result is that
    // commit's tree id.
    if (treeRef.getCommitId() != null) {
      return ObjectIds.wrapId(GitRepository2.requireCommit(repository, ObjectIds.toObjectId(treeRef.getCommitId())).getTree());
    }
    if (treeRef.getRef() != null) {
      ObjectId commitId = ObjectIds.toObjectId(this.requireCommit(treeRef.getRef()));
      return ObjectIds.wrapId(GitRepository2.requireCommit(repository, commitId).getTree());
    }
    throw new NorteRexException("Unknown tree ref " + treeRef);
  }

  @NotNull
  public GitCommitInfo getCommitTree(@NotNull TextSource2 commitId) throws NorteRexException {
    Assertions.checkNotNull(this.location.original);
    ObjectId object = ObjectIds.toObjectId(commitId);
    GitCommitInfo info = this.wrapCommit(GitRepository2.requireCommit(this.getRepository(), object));
    return info;
  }

  @NotNull
  public GitCommitInfo wrapCommit(@NotNull RevCommit revCommit) {
    GitCommitInfo info = CommitInfos.toCommitInfo(revCommit);
    return info;
  }

  @NotNull
  public final File getDirectory() {
    File file = this.directory;
    return file;
  }

  public final void registerWith() {
    // Stores this repository in the FileBackedCache it was created with.
    this.listener.store(this);
  }

  @Nullable
  private TextSource2 resolveRef(@NotNull String refname) throws NorteRexException {
    GitRepository2 repository = this.getRepository();
    try {
      Ref ref = repository.findRef(refname);
      // An unknown ref yields null instead of an error, which lets resolveDefault move on to its
      // next candidate.
      if (ref == null) {
        return null;
      }
      return RefSource.resolveCommit(repository.getRepository(), ref);
    }
    catch (IOException e) {
      throw new NorteRexException(e);
    }
  }

  @NotNull
  private static GitRepository2 buildRepository(@NotNull FilePair filePair, @NotNull FS fileSystem) throws IOException {
    FileRepositoryBuilder builder = new FileRepositoryBuilder();
    builder.setFS(fileSystem);
    builder.setGitDir(filePair.original);
    builder.setWorkTree(filePair.target);
    GitRepository2 repository2 = new GitRepository2(new FileRepository(builder.setup()));
    return repository2;
  }

  private static boolean objectDbExists(@NotNull FilePair location, @NotNull FS fileSystem) {
    // try-with-resources closes the probe repository whether or not the object database exists.
    try (GitRepository2 repository2 = GitRepository.buildRepository(location, fileSystem)) {
      boolean result = repository2.getObjectDatabase().exists();
      if (!result) {
        LOG.debug("objectdb does not exist.");
      }
      return result;
    }
    catch (IOException e) {
      // An I/O failure while probing counts as invalid rather than propagating.
      LOG.warn(e::getMessage, e);
      return false;
    }
  }

}
