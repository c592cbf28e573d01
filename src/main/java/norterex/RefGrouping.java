/*
 * Sorts the refs and shelves of a RefSnapshot into category groups and builds the tree under a
 * root node. buildGroups assigns each node to a CategoryNode that is created lazily and kept in a
 * field, so the same group objects are reused on every reload. populate then places ungrouped
 * nodes first, followed by the groups ordered by RefGroupComparator. It then fills each group's
 * children and adds every tree item it placed to the result set.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RefGrouping implements Comparator, RefViewHelper {
  private final boolean includeHead;
  private final boolean includeTags;
  private final boolean includeShelves;
  private CategoryNode headGroup;
  private CategoryNode bookmarkGroup;
  private CategoryNode branchGroup;
  private CategoryNode closedHeadsGroup;
  private CategoryNode tagGroup;
  private CategoryNode shelfGroup;

  public RefGrouping(boolean includeHead, boolean includeTags, boolean includeShelves) {
    super();
    this.includeHead = includeHead;
    this.includeTags = includeTags;
    this.includeShelves = includeShelves;
  }

  public void populate(@NotNull RefSnapshot refSnapshot, @NotNull GraphNode3 target, @NotNull SortOrder groupSort, @NotNull Set result) {
    RefItemMap index = this.buildGroups(refSnapshot);
    List groups = new ArrayList();
    List standaloneNodes = new ArrayList();

    for (CategoryNode g : (Set<CategoryNode>) index.refSet()) {
      if (g == null) {
        // nodes without a group are placed directly below the root
        for (TreeItem2 node : (List<TreeItem2>) index.itemsSorted(null, groupSort)) {
          standaloneNodes.add(node);
        }
        continue;
      }
      groups.add(g);
    }

    // Standalone nodes always come before the groups. Because the result takes every TreeItem2
    // child of target, the standalone nodes are collected here.
    target.setChildren(CollectionUtils.concat(new List[]{standaloneNodes,
            CollectionUtils.sortedCopy(groups, new RefGroupComparator(this))
    }));
    result.addAll(GraphNode3.childrenOfType(target, TreeItem2.class));

    // Each group's items are sorted with groupSort and attached, and the group's position is then
    // set to its item count.
    for (GraphNode3 parent : (List<GraphNode3>) GraphNode3.childrenOfType(target, GroupItem.class)) {
      CategoryNode group = (CategoryNode) parent.getItem();
      List nodes = index.itemsSorted(group, groupSort);
      parent.setChildren(nodes);
      result.addAll(GraphNode3.childrenOfType(parent, TreeItem2.class));
      group.setPosition(nodes.size());
    }
  }

  public boolean isBranchGroup(@NotNull CategoryNode group) {
    return group == this.branchGroup;
  }

  public CategoryNode pickGroup(@NotNull Set selection) {
    // Before the first buildGroups call branchGroup is still null, so this can return null.
    return this.bookmarkGroup != null && selection.contains(this.bookmarkGroup) ? this.bookmarkGroup : this.branchGroup;
  }

  @Override
  public Comparator comparator() {
    return this;
  }

  @Override
  public void init(@NotNull Settings settings, @NotNull EventBus eventBus, @NotNull ObjectBiConsumer closedHeadsHiddenCallback) {
  }

  @Override
  @Nullable
  public MenuFiller createView(@NotNull ActionLookup actionLookup) {
    return null;
  }

  public int compareNodes(TreeItem2 o1, TreeItem2 o2) {
    // Places HgRefNode instances relative to other items according to Comparisons.compareBooleans.
    return Comparisons.compareBooleans(o1 instanceof HgRefNode, o2 instanceof HgRefNode);
  }

  @NotNull
  private RefItemMap buildGroups(@NotNull RefSnapshot snapshot) {
    // Groups live in fields, so reloads reuse the same CategoryNode objects; isBranchGroup and
    // pickGroup depend on that identity.
    if (this.branchGroup == null) {
      this.branchGroup = new CategoryNode("Branches", 2, (SortOrder) null);
    }

    RefItemMap grouping = new RefItemMap();
    // The head group is registered here, but no node is ever added to it in this method.
    if (this.includeHead) {
      if (this.headGroup == null) {
        this.headGroup = new CategoryNode("HEAD", 0, SortOrder.AS_IS);
      }

      grouping.addRef(this.headGroup);
    }

    // The branch group is always registered, even when there are no branches; the other groups
    // appear only through addItem when a matching node exists.
    grouping.addRef(this.branchGroup);

    for (HgRefNode refNode : (List<HgRefNode>) snapshot.getRefs()) {
      if (refNode instanceof BranchItem) {
        grouping.addItem(this.branchGroup, refNode);
      } else if (refNode instanceof ClosedHeadNode) {
        BranchHead head = ((ClosedHeadNode) refNode).getHead();
        // A ClosedHeadNode whose head is not closed is put with the branches; the loader creates
        // ClosedHeadNode only for closed heads.
        if (head.isClosed()) {
          if (this.closedHeadsGroup == null) {
            this.closedHeadsGroup = new CategoryNode("Closed Heads", 5, (SortOrder) null);
          }

          grouping.addItem(this.closedHeadsGroup, refNode);
        } else {
          grouping.addItem(this.branchGroup, refNode);
        }
      } else if (refNode instanceof TagItem) {
        if (this.includeTags) {
          if (this.tagGroup == null) {
            this.tagGroup = new CategoryNode("Tags", 3, (SortOrder) null);
          }

          grouping.addItem(this.tagGroup, refNode);
        }
      } else {
        // Any HgRefNode that is not one of the four known kinds throws RegistrationException.
        if (!(refNode instanceof BookmarkNode)) {
          throw new RegistrationException();
        }

        if (this.bookmarkGroup == null) {
          this.bookmarkGroup = new CategoryNode("Bookmarks", 1, (SortOrder) null);
        }

        grouping.addItem(this.bookmarkGroup, refNode);
      }
    }

    if (this.includeShelves) {
      // The shelf group is created only when at least one shelf exists and shelves are included.
      for (ShelfItem shelf : (List<ShelfItem>) snapshot.getShelves()) {
        if (this.shelfGroup == null) {
          this.shelfGroup = new CategoryNode("Shelves", 4, SortOrder.AS_IS);
        }

        grouping.addItem(this.shelfGroup, shelf);
      }
    }

    return grouping;
  }

  @Override
  public GroupItem findRef(@NotNull Set selection) {
    return this.pickGroup(selection);
  }

  @Override
  public boolean accepts(@NotNull GroupItem group) {
    return this.isBranchGroup((CategoryNode) group);
  }

  @Override
  public void apply(@NotNull Object refSnapshot, @NotNull GraphNode3 target, @NotNull SortOrder groupSort, @NotNull Set result) {
    this.populate((RefSnapshot) refSnapshot, target, groupSort, result);
  }

  @Override
  public int compare(Object o1, Object o2) {
    return this.compareNodes((TreeItem2) o1, (TreeItem2) o2);
  }
}
