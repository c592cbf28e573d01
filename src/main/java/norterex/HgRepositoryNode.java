package norterex;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a model node of a repository
 */
public final class HgRepositoryNode extends RepoState implements ActionTarget {

  /**
   * Creates a placeholder node with no label, branch or status and a head count of -1; fsModel
   * must be a LocalRepository or the cast throws.
   */
  public static HgRepositoryNode create(File rootDir, final UnixPath path, FileModel fsModel) {
    final LocalRepository repository = (LocalRepository) fsModel;
    return new HgRepositoryNode(rootDir, path, null, null, -1, null, HgRepositoryState.NORMAL, repository,
      true, null, null, Collections.emptyList(), null, RemoteList.empty(), ExcludeSet.empty());
  }

  public static Set mapRepositories(Collection repositories, SessionFactory factory) {
    final Set<HgRepositoryNode> refreshedRepositories = new HashSet<>();
    for (Iterator i = repositories.iterator(); i.hasNext(); ) {
      HgRepositoryNode repository = (HgRepositoryNode) i.next();
      refreshedRepositories.add(refreshWith(repository, factory));
    }
    return refreshedRepositories;
  }

  /**
   * The command session is always released, even if loading fails.
   */
  @SneakyThrows
  public static HgRepositoryNode refreshWith(HgRepositoryNode repository, SessionFactory factory) {
    CommandSession snapshot = factory.create(repository);
    try {
      RepoStateFactory modifications = new DefaultRequestFactory(repository);
      // Reloads from the repository root with status VALID and the session's current state.
      return (HgRepositoryNode)load(repository.getDirectory(), RepositoryStatus.VALID,
        snapshot.getSession(), modifications);
    } finally {
      snapshot.release();
    }
  }

  public static HgRepositoryNode create(File rootDir, LocalRepository repositoryLayer, HgRepository repository) {
    RepoStateFactory factory = new ConfiguredRequestFactory(repositoryLayer);
    return (HgRepositoryNode)load(rootDir, RepositoryStatus.VALID, repository, factory);
  }

  private final UnixPath path;

  final WeakReference repositoryRef;

  public HgRepositoryNode(@NotNull File rootDir, @NotNull UnixPath path,
                        @Nullable TextSource2 labelSource, @Nullable LogEntry branch,
                        int numHeads, @Nullable RepositoryStatus statusSource,
                        @NotNull HgRepositoryState status,
                        @NotNull LocalRepository repositoryLayer, boolean wholeRepo, @Nullable RefName commit,
                        @Nullable RefName masterRepoRef, @NotNull List activeBranches, @Nullable BookmarkInfo mergeBase,
                        @NotNull RemoteList otherMergeRefs, @NotNull ExcludeSet excludeRefs) {
    super(rootDir, labelSource, branch, numHeads, statusSource, status, wholeRepo, commit,
      masterRepoRef, activeBranches, mergeBase, otherMergeRefs, excludeRefs);
    this.path = path;
    // Held weakly, so the repository may be collected and getRepository then returns null.
    this.repositoryRef = new WeakReference<>(repositoryLayer);
  }

  /**
   * Path of this node; the paths of its child nodes are relative to it.
   */
  @NotNull
  public UnixPath getPath() {
    return path;
  }

  @Nullable
  public LocalRepository getRepository() {
    return (LocalRepository)repositoryRef.get();
  }

  @NotNull
  @Override
  public UnixPath getKey() {
    return path;
  }

  @Override
  public UnixPath resolveNode(UnixPath node) {
    // Node paths are relative to this repository's path.
    return UnixPath.join(path, node);
  }

  @NotNull
  public ChangesNode getTreeNode() {
    return new ChangesNode(this, UnixPath.ROOT);
  }

  @Nullable
  @Override
  public FileModel getParentKind() {
    return getRepository();
  }
}
