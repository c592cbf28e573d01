/*
 * Model of a local repository rooted at a directory. countNodes runs a refresh that opens the
 * repository for the root directory and runs a JobRunner over the root node. It then walks the
 * tree with StatusVisitor to drop nodes not seen in this pass and roll inclusion levels up to
 * parents, and finally marks the repository node dirty when a conflict was seen. The root state is
 * created lazily as a tracked LocalFileChange, and setInclusion replaces a node's immutable state
 * only when its level changes.
 */
package norterex;

import java.io.File;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a repository
 */
public final class LocalRepository extends FileModel {

  private static final Logger2 LOG = LoggerFactory.getLogger("norterex.model");

  public static LocalRepository create(@NotNull File rootDir, @NotNull HgRepositoryRegistry repositoryLayer, @NotNull ContextHolder settingsLayer) {
    return new LocalRepository(rootDir, repositoryLayer, settingsLayer);
  }

  private final HgRepositoryRegistry store;

  private final ContextHolder settings;

  private LocalRepository(@NotNull File rootDir, @NotNull HgRepositoryRegistry repositoryLayer, @NotNull ContextHolder settingsLayer) {
    super(rootDir, new File(rootDir, UnixPath.ROOT.withoutLeadingSlash()), LOG);
    this.store = repositoryLayer;
    this.settings = settingsLayer;
  }

  public void updateRevision(SessionFactory sessionFactory) {
    // The root's target is replaced by one refreshed through the session factory; the root state
    // is created first if it is missing.
    LocalFileChange node = (LocalFileChange) getOrCreateRoot(getRefreshCount(), getRootDir()).getState();
    node.getNodeContext().setTarget(HgRepositoryNode.refreshWith(
      (HgRepositoryNode) node.getNodeContext().getTarget(), sessionFactory));
  }

  public void countNodes() {
    LOG.info("Local refresh started for " + getRootDir());
    refresh((transaction, cancelCallback, order) -> {
      File dir = getRootDir();
      JobRunner job = new JobRunner(dir, settings, store, this, order);
      try {
        HgRepository repository = (HgRepository) store.open(dir);
        try {
          // Once store.open has succeeded, release runs in the finally block even when open or the
          // job throws.
          repository.open();
          job.runOperation(transaction, getOrCreateRoot(order, dir), true, repository);
          // Runs after the job so the visitor can tell nodes stamped with this pass's order from
          // stale ones.
          refreshTree(transaction.getNode(UnixPath.ROOT), order);
        } finally {
          repository.release();
        }
      } catch (final NorteRexException e) {
        // Checked NorteRex errors are wrapped so they can leave the lambda.
        throw new WrappedException(e);
      }
    }, Collections.singleton(new ScanFilter(UnixPath.ROOT, DepthLevel.INFINITY)));
  }

  @NotNull
  private ModelNode2 getOrCreateRoot(int refreshCount, File rootDir) {
    ModelNode2 node = getTree().getNode(UnixPath.ROOT);
    // The root state is created only once; later passes keep the existing state and its node
    // context.
    if (!node.hasState()) {
      NodeContext settings = new NodeContext(UnixPath.ROOT, null, this, HgRepositoryNode.create(rootDir, UnixPath.ROOT, this));
      LocalFileChange result = new LocalFileChange(UnixPath.ROOT, UnixPath.ROOT, UnixPath.ROOT, settings, FileStatus.TRACKED, ChangeLevel.NONE, refreshCount);
      node.setState(result);
    }
    return node;
  }

  private static void refreshTree(ModelNode2 node, int refreshCount) {
    Assertions.check(node.isModified());
    // StatusVisitor sets this callback when it meets a conflict entry, and its final value becomes
    // the repository node's dirty flag.
    CancelCallback callback = new CancelCallback();
    node.accept(new StatusVisitor(refreshCount, callback), false);
    ((HgRepositoryNode) ((LocalChange) node.getState()).getNodeContext().getTarget()).setDirty(callback.get());
  }

  static boolean isPendingChange(@NotNull FileChange change) {
    StatusType status = change.getStatusType();
    // Pending means changed and not ignored, for example MODIFIED or CONFLICT.
    return !StatusType.isUnchanged(status) && status != StatusType.IGNORED;
  }

  static void setInclusion(ModelNode2 node, ChangeLevel inclusion, int refreshCount) {
    LocalFileChange state = (LocalFileChange) node.getState();
    // An unchanged level returns early. Otherwise a new state copies every field except inclusion
    // and takes refreshCount as its order.
    if (inclusion == state.getInclusion())
      return;
    UnixPath location = state.getIndexPath();
    NodeContext settings = state.getNodeContext();
    node.setState(new LocalFileChange(state.getRepoDirectory(), location, state.getOriginPath(), settings,
      state.getFileStatus(), inclusion, refreshCount));
  }
}
