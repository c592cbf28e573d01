/*
 * Handles drag and drop in the repository tree, serving as both drag source and drop target for
 * file transfers. dragStart records what is dragged, either a set of repositories or a single
 * group, in two fields that dragSetData, dragOver and drop read and dragFinished clears. Dropping
 * a group moves it under the group at the drop point. Dropping paths opens each one as a
 * repository in that group under the manager's write lock. register attaches the handler to the
 * tree widget.
 */
package norterex;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RepositoryDragHandler implements DragSourceListener, DropTargetListener {
  /**
   * Shared FileTransfer singleton, set in the static initializer and used as the only transfer
   * type for both dragging and dropping.
   */
  private static final FileTransfer fileTransfer;
  private final ClientContext repositoryManager;
  private final RepositoryResolver repositoryGroup;
  private final RepositoryTreeView repositoryTree;
  /**
   * Group being dragged from this tree, or null when the drag carries repositories, external files
   * or nothing.
   */
  @Nullable
  private RepositoryGroup dragTargetGroup;
  /**
   * Repositories dragged from this tree. It is reset to an empty set rather than null, so readers
   * can call isEmpty and size at any time.
   */
  private Set draggedRepositories;

  public RepositoryDragHandler(@NotNull final ClientContext context, @NotNull final RepositoryResolver resolver, @NotNull final RepositoryTreeView tree) {
    super();
    this.draggedRepositories = Collections.emptySet();
    if (context == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (resolver == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    if (tree == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    this.repositoryManager = context;
    this.repositoryGroup = resolver;
    this.repositoryTree = tree;
  }

  @Override
  public void dragStart(final DragSourceEvent dragSourceEvent) {
    final AbstractNodeTree tree = this.repositoryTree.getTreeWidget();
    tree.updateSelection();
    final Set hashSet = new HashSet();
    final Set hashSet2 = new HashSet();
    for (final RepositoryTreeNode node : (Set<RepositoryTreeNode>) this.repositoryTree.getSelectedNodes()) {
      final Repository fileResource = node.asRepository();
      final RepositoryGroup dirResource = node.asGroup();
      if (fileResource != null) {
        hashSet.add(fileResource);
      }
      if (dirResource != null) {
        hashSet2.add(dirResource);
      }
    }
    // either repositories or exactly one group can be dragged, not both
    if ((hashSet.size() > 0) ^ (hashSet2.size() == 1)) {
      // Worked cases: two repositories and no group give true XOR false, so the drag starts; one
      // repository plus one group gives true XOR true, and nothing selected gives false XOR false,
      // so both are refused.
      dragSourceEvent.doit = true;
      tree.setHoverState(true);
      this.draggedRepositories = hashSet;
      this.dragTargetGroup = (RepositoryGroup) CollectionUtils.findSingle(hashSet2);
    } else {
      dragSourceEvent.doit = false;
      tree.setHoverState(false);
      this.dragTargetGroup = null;
      this.draggedRepositories = Collections.emptySet();
    }
  }

  @Override
  public void dragSetData(final DragSourceEvent dragSourceEvent) {
    // Only file-transfer data is produced; a request for any other type cancels supplying data.
    if (!RepositoryDragHandler.fileTransfer.isSupportedType(dragSourceEvent.dataType)) {
      dragSourceEvent.doit = false;
      return;
    }
    if (this.draggedRepositories.isEmpty()) {
      // A group drag exports the group name as a one-element array. The fallback string is used
      // only when neither repositories nor a group were recorded.
      dragSourceEvent.data = new String[]{(this.dragTargetGroup != null) ? this.dragTargetGroup.getName() : "dummy"};
    } else {
      final String[] data = new String[this.draggedRepositories.size()];
      int n = 0;
      for (final Object repository : this.draggedRepositories) {
        data[n] = ((Repository) repository).getAbsoluteDirectory().getAbsolutePath();
        ++n;
      }
      // Paths are sorted so the exported order does not depend on HashSet iteration order.
      Arrays.sort(data, (s, s2) -> Comparisons.compareNaturally(s, s2));
      dragSourceEvent.data = data;
    }
  }

  @Override
  public void dragFinished(final DragSourceEvent dragSourceEvent) {
    // Clears drag state whether the drop succeeded or not. drop checks dragTargetGroup first, so a
    // stale group would turn a later external file drop into a group move.
    this.draggedRepositories = Collections.emptySet();
    this.dragTargetGroup = null;
    this.repositoryTree.getTreeWidget().setHoverState(false);
  }

  @Override
  public void dragEnter(final DropTargetEvent dropTargetEvent) {
    // SWT detail 0 (DROP_NONE) rejects the drop, and 2 (DROP_MOVE) accepts it. Hover state follows
    // the result.
    dropTargetEvent.detail = 0;
    // On Linux and macOS any file-transfer type is accepted without inspecting the paths.
    // Elsewhere at least one path must pass extractFiles.
    if (RepositoryDragHandler.fileTransfer.isSupportedType(dropTargetEvent.currentDataType) && (Platform2.isLinux() || Platform2.isMac() || this.extractFiles(dropTargetEvent.currentDataType).size() > 0)) {
      dropTargetEvent.detail = 2;
    }
    this.repositoryTree.getTreeWidget().setHoverState(dropTargetEvent.detail != 0);
  }

  @Override
  public void dragOver(final DropTargetEvent dropTargetEvent) {
    // Feedback 8 is SWT scroll feedback and is set at every position. Select feedback (1) is added
    // only when the drop would be accepted.
    dropTargetEvent.feedback = 8;
    // Over empty space the detail chosen earlier is left unchanged.
    if (dropTargetEvent.item == null) {
      return;
    }
    boolean b = false;
    final RepositoryTreeNode found = this.repositoryTree.findNode((TreeItem) dropTargetEvent.item);
    // Only a position with no mapped node, or a node with a resource, can accept a drop. Any other
    // node leaves b false and rejects it.
    if (found == null || found.getResource() != null) {
      if (this.dragTargetGroup != null) {
        if (this.isValidDropTarget(this.dragTargetGroup, found)) {
          b = true;
        }
      } else if (this.draggedRepositories.size() > 0) {
        // A repository drag is accepted if at least one dragged repository would change group.
        // Dropping every repository back into its current group is rejected.
        final RepositoryGroup group = (found != null) ? this.groupOf(found) : null;
        final Iterator iterator = this.draggedRepositories.iterator();
        while (iterator.hasNext()) {
          if (this.repositoryManager.getParentGroup((RepositoryNode4) iterator.next()) != group) {
            b = true;
            break;
          }
        }
      } else if (RepositoryDragHandler.fileTransfer.isSupportedType(dropTargetEvent.currentDataType) && (Platform2.isLinux() || this.extractFiles(dropTargetEvent.currentDataType).size() > 0)) {
        b = true;
      }
    }
    if (b) {
      dropTargetEvent.detail = 2;
      final DropTargetEvent dropTargetEvent2 = dropTargetEvent;
      dropTargetEvent2.feedback |= 0x1;
    } else {
      dropTargetEvent.detail = 0;
    }
  }

  @Override
  public void dragOperationChanged(final DropTargetEvent dropTargetEvent) {
  }

  @Override
  public void dragLeave(final DropTargetEvent dropTargetEvent) {
    this.repositoryTree.getTreeWidget().setHoverState(false);
  }

  @Override
  public void drop(final DropTargetEvent dropTargetEvent) {
    this.repositoryTree.getTreeWidget().setHoverState(false);
    final RepositoryTreeNode found = (dropTargetEvent.item instanceof TreeItem) ? this.repositoryTree.findNode((TreeItem) dropTargetEvent.item) : null;
    final RepositoryGroup group = (found != null) ? this.groupOf(found) : null;
    // A group drag is handled entirely in this branch. The target is revalidated, the group is
    // reparented under the drop point's group (null when dropped on empty space), and the group is
    // passed to removeItems.
    if (this.dragTargetGroup != null) {
      dropTargetEvent.detail = 0;
      if (this.isValidDropTarget(this.dragTargetGroup, found)) {
        dropTargetEvent.detail = 4;
        this.repositoryManager.setGroupParent(this.dragTargetGroup, group);
        this.repositoryTree.removeItems(Collections.singleton(this.dragTargetGroup));
      }
      return;
    }
    // Repository drags export their directory paths in dragSetData, so they arrive here as path
    // lists just like external files.
    final Set extractFiles = this.extractFiles(dropTargetEvent.currentDataType);
    if (extractFiles.isEmpty()) {
      dropTargetEvent.detail = 0;
      return;
    }
    // Detail 4 is SWT DROP_LINK. It is reported for any non-empty path set before the repositories
    // are opened.
    dropTargetEvent.detail = 4;
    final Set hashSet = new HashSet();
    // Opening, group assignment and save all run under the write lock. The finally block releases
    // the lock even if opening a path throws, and in that case save is skipped.
    this.repositoryManager.writeLock();
    try {
      for (final File file : (Set<File>) extractFiles) {
        final Repository repository = this.repositoryManager.openRepositoryWithResolver(file, this.repositoryGroup, null);
        this.repositoryManager.setRepositoryGroup(repository, group);
        hashSet.add(repository);
      }
      this.repositoryManager.save();
    } finally {
      this.repositoryManager.writeUnlock();
    }
    this.repositoryTree.removeItems(hashSet);
  }

  @Override
  public void dropAccept(final DropTargetEvent dropTargetEvent) {
  }

  public void register() {
    final AbstractNodeTree tree = this.repositoryTree.getTreeWidget();
    // Drags leave the tree only as moves (2), while the drop target accepts move or link (2 | 4 =
    // 6).
    tree.addDragSource(2, new Transfer[]{RepositoryDragHandler.fileTransfer}, this);
    tree.addDropTarget(6, new Transfer[]{RepositoryDragHandler.fileTransfer}, this);
  }

  /**
   * Decides whether a group may be moved under the group implied by treeNode4. Empty space means
   * the top level and is allowed only if the group currently has a parent. A repository node
   * stands for its parent group. The current parent and the group itself are refused. So is any
   * target whose getAncestors set contains the dragged group: with A containing B, dropping A onto
   * B is rejected.
   */
  private boolean isValidDropTarget(@NotNull final RepositoryGroup repositoryGroup, @Nullable final RepositoryTreeNode treeNode4) {
    if (repositoryGroup == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    final RepositoryGroup groupOf = this.repositoryManager.getParentGroup(repositoryGroup);
    if (treeNode4 == null) {
      return groupOf != null;
    }
    RepositoryGroup repositoryGroup2 = treeNode4.asGroup();
    if (repositoryGroup2 == null) {
      final Repository fileResource = treeNode4.asRepository();
      if (fileResource == null) {
        return false;
      }
      repositoryGroup2 = this.repositoryManager.getParentGroup(fileResource);
    }
    if (repositoryGroup2 == groupOf || repositoryGroup2 == repositoryGroup) {
      return false;
    }
    // A null target group here means a top-level repository. It differs from the current parent,
    // as checked above, so the move is allowed.
    if (repositoryGroup2 == null) {
      return true;
    }
    final Set<RepositoryGroup> descendantsOf = new HashSet<RepositoryGroup>(this.repositoryManager.getAncestors(repositoryGroup2));
    return !descendantsOf.contains(repositoryGroup);
  }

  @Nullable
  private RepositoryGroup groupOf(final RepositoryTreeNode treeNode4) {
    final RepositoryGroup dirResource = treeNode4.asGroup();
    if (dirResource != null) {
      return dirResource;
    }
    Repository fileResource = treeNode4.asRepository();
    if (fileResource == null) {
      final RepositoryTreeNode rootNode = treeNode4.getRootNode();
      if (rootNode == null) {
        return null;
      }
      fileResource = (Repository) Assertions.checkNotNull(rootNode.getResource());
    }
    return this.repositoryManager.getParentGroup(fileResource);
  }

  /**
   * Converts native transfer data into Files, keeping directories and paths that do not exist and
   * skipping existing regular files. For example, a repository folder and a text file inside it
   * yield only the folder. Data that is not a String array yields an empty set.
   */
  private Set extractFiles(final TransferData transferData) {
    final Object nativeToJava = RepositoryDragHandler.fileTransfer.nativeToJava(transferData);
    if (!(nativeToJava instanceof String[])) {
      return Collections.emptySet();
    }
    final Set hashSet = new HashSet();
    for (final String pathname : (String[]) nativeToJava) {
      final File file = new File(pathname);
      if (file.exists() && !file.isDirectory()) {
        continue;
      }
      hashSet.add(file);
    }
    return hashSet;
  }

  static {
    fileTransfer = FileTransfer.getInstance();
  }
}
