/*
 * Tree view of a repository's Mercurial refs, built on AbstractBranchView. create wires in a
 * RefGrouping configured with the head, tag and shelf switches. createTask supplies an
 * HgBranchLoader that uses BranchTreeModel's session factory. updateSelection switches
 * repositories and reloads, while getSummary and getShelfModel read back what the current tree and
 * snapshot hold.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefTreeModel extends AbstractBranchView {
  private final BranchTreeModel model;

  public static RefTreeModel create(@NotNull BranchTreeModel model,
                                    @Nullable RefStateProvider options,
                                    boolean showHead,
                                    boolean showTags,
                                    boolean showShelves) {
    RefGrouping grouping = new RefGrouping(showHead, showTags, showShelves);
    return new RefTreeModel(grouping, model, options);
  }

  private RefTreeModel(@NotNull RefGrouping grouping, @NotNull BranchTreeModel model, @Nullable RefStateProvider options) {
    super(grouping, model, options, TreeItemColorProvider.dummy());
    this.model = model;
  }

  @NotNull
  protected BackgroundTask createRefNode(@NotNull RepositoryRoot repo, @Nullable RefSnapshot previousRoot, @NotNull BranchManagerPresenter progressMonitor) {
    // model.getRepo() serves as the loader's callback, which receives error results on the shell.
    return new HgBranchLoader(repo, this.model.getBranchModel(), this.model.getRepo(), progressMonitor);
  }

  public void updateSelection(@Nullable DirectoryRepository what, boolean force) {
    // This must run on the SWT thread, which the check enforces.
    UiThread.checkSwtThread();
    boolean same = DirectoryRepository.sameRoot(what, this.selectedRef());
    // A reload happens only when forced or when the root changes; the same root without force does
    // nothing.
    if (force || !same) {
      this.setSelected(what);
      this.reload();
    }
  }

  public RepoSnapshot getSummary() {
    List bookmarks = new ArrayList();
    List branches = new ArrayList();
    List closedHeads = new ArrayList();
    List tags = new ArrayList();
    List shelves = new ArrayList();
    // Each displayed item is sorted by kind; an HgRefNode of an unknown kind, or any item that is
    // neither a ref node nor a shelf, throws RegistrationException.
    Iterator something = this.items().iterator();

    while (something.hasNext()) {
      TreeItem2 part = (TreeItem2) something.next();
      if (part instanceof HgRefNode) {
        HgRefNode part2 = (HgRefNode) part;
        if (part2 instanceof BranchItem) {
          branches.add((BranchItem) part2);
        } else if (part2 instanceof ClosedHeadNode) {
          closedHeads.add((ClosedHeadNode) part2);
        } else if (part2 instanceof TagItem) {
          tags.add((TagItem) part2);
        } else {
          if (!(part2 instanceof BookmarkNode)) {
            throw new RegistrationException();
          }

          bookmarks.add((BookmarkNode) part2);
        }
      } else {
        if (!(part instanceof ShelfItem)) {
          throw new RegistrationException();
        }

        shelves.add((ShelfItem) part);
      }
    }

    boolean bookmarksPresent = false;
    boolean branchesPresent = false;
    boolean tagsPresent = false;
    boolean shelvesPresent = false;
    // Group presence is found by matching names against the literals used in RefGrouping, so
    // renaming a group there breaks these flags; closed heads and HEAD have no flag.
    Iterator it = this.itemSet().iterator();

    while (it.hasNext()) {
      CategoryNode group = (CategoryNode) it.next();
      String name = group.name();
      if (Objects.equals(name, "Bookmarks")) {
        bookmarksPresent = true;
      } else if (Objects.equals(name, "Branches")) {
        branchesPresent = true;
      } else if (Objects.equals(name, "Tags")) {
        tagsPresent = true;
      } else if (Objects.equals(name, "Shelves")) {
        shelvesPresent = true;
      }
    }

    return new RepoSnapshot(this.selectedRef(), true, bookmarks, branches, closedHeads, tags, shelves, bookmarksPresent, branchesPresent, tagsPresent, shelvesPresent);
  }

  @NotNull
  public ShelfList getShelfModel() {
    // Before any load has produced a snapshot, selectedItem is null and the empty shelf list is
    // returned.
    RefSnapshot root = (RefSnapshot) this.selectedItem();
    if (null == root) {
      return ShelfList.EMPTY;
    } else {
      return new ShelfList(root.getShelves());
    }
  }

  public void addDoubleClickAction(@NotNull ActionId actionId, @NotNull ActionLookup treeModel, @NotNull ObjectSupplier selection) {
    // Installs the handler through setFilter, so a double-click runs actionId from treeModel when
    // the selection summary qualifies.
    this.setFilter(new RefDoubleClickHandler(this, selection, treeModel, actionId));
  }

  @Override
  @NotNull
  protected BackgroundTask createTask(@NotNull RepositoryRoot repo, @Nullable Object previousRoot, @NotNull BranchManagerPresenter progressMonitor) {
    return this.createRefNode(repo, (RefSnapshot) previousRoot, progressMonitor);
  }
}
