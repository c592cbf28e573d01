/*
 * Builds the Branches view tree from a CommitData snapshot. buildNodes sorts every ref into a
 * category group inside a RefItemMap: remotes, local branches, tags, git-flow groups, stashes and
 * others. apply then turns that map into GraphNode3 children of the root, splits each group into
 * prefix sections and adds every item node it places to the out set. Group nodes are created
 * lazily and cached in fields, so repeated builds reuse the same group objects. init reads the
 * view flags from settings and binds the toggle actions that later flip them. Category positions
 * come from an order computed once at class load.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchTreeBuilder implements RefViewHelper<CommitData> {

  private static final Logger2 log = LoggerFactory.getLogger("norterex.branches");

  /**
   * Position of each category in the configured order, fixed at class load and handed to the group
   * nodes as their index.
   */
  public static final int COMMITS_INDEX;
  public static final int PLUGINS_INDEX;
  private static final int FLOW_FEATURES_INDEX;
  private static final int FLOW_HOTFIXES_INDEX;
  private static final int FLOW_RELEASES_INDEX;
  private static final int FLOW_SUPPORTS_INDEX;
  private static final int LOCAL_BRANCHES_INDEX;
  static final int REMOTES_INDEX;
  private static final int TAGS_INDEX;
  private static final int STASHES_INDEX;
  private static final int META_REFS_INDEX;
  private static final int OTHER_REFS_INDEX;
  private static final int INSIGNIFICANT_MERGES_INDEX;
  private static final int LOST_HEADS_INDEX;

  static {
    // The built-in order serves both as the option's default and as the exact set of keys a custom
    // order must contain.
    final String categoriesInOrder = "commits, plugins, flowFeatures, flowHotfixes, flowReleases, flowSupports, localBranches, remotes, tags, stashes, metaRefs, otherRefs, insignificantMerges, lostHeads";
    final String customOrder = new BranchCategoryOrderOption().getValue(categoriesInOrder);

    // Both strings are split the same way so that their token sets can be compared.
    final List<String> orderAssumed = TextUtils.splitWithDelimiters(categoriesInOrder, ", ", false);
    final List<String> order = TextUtils.splitWithDelimiters(customOrder, ", ", false);
    // The set comparison ignores order and duplicates. A mismatch only logs a warning: the indices
    // below are still taken from the custom list, and any missing key falls back in
    // indexOfCategory.
    if (!new HashSet<>(order).equals(new HashSet<>(orderAssumed))) {
      log.warn("Invalid custom order String '"+ customOrder +"', because not exactly following set of tokens has been used '"+categoriesInOrder+"'");
    }

    COMMITS_INDEX = indexOfCategory(order, "commits");
    PLUGINS_INDEX = indexOfCategory(order, "plugins");
    FLOW_FEATURES_INDEX = indexOfCategory(order, "flowFeatures");
    FLOW_HOTFIXES_INDEX = indexOfCategory(order, "flowHotfixes");
    FLOW_RELEASES_INDEX = indexOfCategory(order, "flowReleases");
    FLOW_SUPPORTS_INDEX = indexOfCategory(order, "flowSupports");
    LOCAL_BRANCHES_INDEX = indexOfCategory(order, "localBranches");
    REMOTES_INDEX = indexOfCategory(order, "remotes");
    TAGS_INDEX = indexOfCategory(order, "tags");
    STASHES_INDEX = indexOfCategory(order, "stashes");
    META_REFS_INDEX = indexOfCategory(order, "metaRefs");
    OTHER_REFS_INDEX = indexOfCategory(order, "otherRefs");
    INSIGNIFICANT_MERGES_INDEX = indexOfCategory(order, "insignificantMerges");
    LOST_HEADS_INDEX = indexOfCategory(order, "lostHeads");
  }

  /**
   * Returns the key's position in the list. A missing key gets 100 plus its character offset in
   * the built-in string, so a missing "commits" gets 100 and a missing "plugins" gets 109, keeping
   * missing keys in their default relative order.
   */
  private static int indexOfCategory(List<String> orderToScan, String category) {
    final int index = orderToScan.indexOf(category);
    return index >= 0 ? index : 100+ "commits, plugins, flowFeatures, flowHotfixes, flowReleases, flowSupports, localBranches, remotes, tags, stashes, metaRefs, otherRefs, insignificantMerges, lostHeads".indexOf(category);  // unknown categories are listed at the end
  }

  /**
   * Caches one RemoteEntry per remote name across builds, so each remote keeps the same group
   * object between refreshes.
   */
  private final Map branchNodes;
  private final boolean flowEnabled;
  private final boolean showStashes;
  private final boolean showRecyclableCommits;
  private final boolean showInsignificantMerges;
  private final TreeHandler extraNodeProvider;
  /**
   * View flags, package-visible so the toggle actions can flip them. init loads them from
   * settings, and the constructor sets only showTracked to true.
   */
  boolean showRemoteOnly;
  boolean showTracked;
  boolean sectionize;
  boolean sectionizeCompact;

  /**
   * Group nodes stay null until the first item of their category appears. They are then kept, and
   * accepts and groupByPrefix compare against them by identity.
   */
  private GroupItem commitsNode;
  private SortedNodeGroup featuresNode;
  private SortedNodeGroup hotfixesNode;
  private SortedNodeGroup releasesNode;
  private SortedNodeGroup supportsNode;
  private GroupItem localBranchesNode;
  private GroupItem stashesNode;
  private GroupItem tagsNode;
  private GroupItem metaRefsNode;
  private GroupItem otherRefsNode;
  private GroupItem recyclableCommitsNode;
  private GroupItem insignificantMergesNode;

  /**
   * Set by each buildNodes call from whether the data carries a git-flow config; createView reads
   * it when the menu is filled.
   */
  private boolean hasGitFlow;

  public BranchTreeBuilder(boolean flowEnabled, boolean showStashes, boolean showRecyclableCommits, boolean showInsignificantMerges, @NotNull TreeHandler extraNodeProvider) {
    this.branchNodes = new HashMap();
    this.flowEnabled = flowEnabled;
    this.showStashes = showStashes;
    this.showRecyclableCommits = showRecyclableCommits;
    this.showInsignificantMerges = showInsignificantMerges;
    this.extraNodeProvider = extraNodeProvider;
    this.showTracked = true;
  }

  /**
   * Ungrouped items (the map's null key) become the root's first children, followed by the groups
   * sorted with BranchComparator. Each group then receives its map items plus any items a
   * CategoryNode holds itself, is checked for duplicates and is split into prefix sections. A
   * final pass gives every collected item node its own sub-items.
   */
  @Override
  public void apply(@NotNull CommitData data, @NotNull GraphNode3 root, @NotNull SortOrder order, @NotNull Set<GraphNode3> out) {
    RefItemMap tree = this.buildNodes(data, order);
    List<GroupItem> groups = new ArrayList<>();
    List<TreeItem2> children = new ArrayList<>();
    // refSet contains null when items were stored without a group, such as HEAD refs.
    for (GroupItem node : (Set<GroupItem>) tree.refSet()) {
      if (node == null) {
        for (TreeItem2 item : (List<TreeItem2>) tree.itemsSorted(null, order)) {
          children.add(item);
        }
      } else {
        groups.add(node);
      }
    }
    root.setChildren(CollectionUtils.concat(new List[]{children, CollectionUtils.sortedCopy(groups, new BranchComparator(this))}));
    // Only item nodes go to out here; group nodes are handled in the loop below.
    out.addAll(GraphNode3.childrenOfType(root, TreeItem2.class));
    for (GraphNode3 groupNode : (List<GraphNode3>) GraphNode3.childrenOfType(root, GroupItem.class)) {
      GroupItem group = (GroupItem)groupNode.getItem();

      List<Node3> childItems = tree.itemsSorted(group, order);
      // Only a CategoryNode contributes items of its own. These come after the sorted map items.
      final List<Node3> extraItems = (group instanceof CategoryNode) ? ((CategoryNode) group).itemList() : Collections.emptyList();
      final List<Node3> nodes = CollectionUtils.concat(new List[]{childItems, extraItems});
      {
        // A node appearing twice, by equals, aborts with AssertFailedException. The message tells
        // whether the duplicate came from the map items, the extra items or both.
        final Set<Node3> alreadyChecked = new HashSet<>(nodes.size());
        for (Node3 item : nodes) {
          if (alreadyChecked.contains(item)) {
            final boolean inChildren = childItems.contains(item);
            final boolean inExtraNodes = extraItems.contains(item);
            if (item == null) {
              throw new AssertFailedException("Contains duplicate null node "+inChildren+" "+inExtraNodes+" "+group.getClass().getName());
            }
            else {
              throw new AssertFailedException("Contains duplicate node "+inChildren+" "+inExtraNodes+" "+item.getClass().getName()+" "+this.getClass().getName()+" "+group.getClass().getName());
            }
          }
          alreadyChecked.add(item);
        }
      }
      // Sectioning replaces the group's children, so it must run after the full node list is
      // assembled.
      this.addSectionNodes(groupNode, nodes, order, out);
      group.setPosition(nodes.size());
    }
    // By now out holds every item placed under the root, the groups and the sections. Each one
    // gets its NodeList items as children, or an empty list otherwise.
    for (GraphNode3 out1 : out) {
      TreeItem2 item = (TreeItem2)out1.getItem();
      out1.setChildren((item instanceof NodeList) ? ((NodeList)item).getItems() : Collections.<GraphNode3>emptyList());
    }
  }

  /**
   * Compared by identity, so nothing is accepted until a local branch has created the node.
   */
  @Override
  public boolean accepts(@NotNull GroupItem groupItem) {
    return groupItem == this.localBranchesNode;
  }

  /**
   * Null until buildNodes has met a local branch.
   */
  @Override
  public GroupItem findRef(@NotNull Set<GraphNode3> allNodes) {
    return this.localBranchesNode;
  }

  @Override
  @Nullable
  public Comparator comparator() {
    return null;
  }

  /**
   * All four flags default to true. They are read before the actions are bound because each toggle
   * action takes its selected state from the builder when it is constructed.
   */
  @Override
  public void init(@NotNull Settings settings, @NotNull EventBus eventBus, @NotNull ObjectBiConsumer bind) {
    this.showRemoteOnly = settings.getBoolean("branches.git.flow.showRemoteOnly", true);
    this.showTracked = settings.getBoolean("branches.git.showTracked", true);
    this.sectionize = settings.getBoolean("branches.git.sectionize", true);
    this.sectionizeCompact = settings.getBoolean("branches.git.sectionize.compact", true);
    bind.consume(ActionIds.branchesGitFlowRemoteOnly, new ToggleShowRemoteOnlyAction(this, settings, eventBus));
    bind.consume(ActionIds.branchesGitFlowTracked, new ToggleShowTrackedAction(this, settings, eventBus));
    bind.consume(ActionIds.branchesSectionize, new ToggleSectionizeAction(this, settings, eventBus));
    bind.consume(ActionIds.branchesSectionizeCompact, new ToggleCompactSectionsAction(this, settings, eventBus));
  }

  /**
   * hasGitFlow is read when the menu is filled, so the two git-flow toggles appear only if the
   * latest build found a git-flow config.
   */
  @Override
  public MenuFiller createView(@NotNull ActionLookup lookup) {
    return (items) -> {
      items.refreshDirty();
      if (hasGitFlow) {
        items.add(lookup.get(ActionIds.branchesGitFlowRemoteOnly));
        items.add(lookup.get(ActionIds.branchesGitFlowTracked));
      }
      items.add(lookup.get(ActionIds.branchesSectionize));
      items.add(lookup.get(ActionIds.branchesSectionizeCompact));
    };
  }

  /**
   * Rebuilds a group's children: unsectioned nodes first, then one TextNode per section prefix,
   * and each section node gets its own nodes as children. Every item node placed, at either level,
   * is added to out.
   */
  private void addSectionNodes(GraphNode3 groupNode, List<Node3> nodes, SortOrder order, Set<GraphNode3> out) {
    GroupItem group = (GroupItem)groupNode.getItem();
    Map<String, List<Node3>> groups = this.groupByPrefix(group, nodes);
    List<Node3> newChildren = new ArrayList<>();
    List<Node3> onlyNodes = groups.get("");
    if (onlyNodes != null) {
      newChildren.addAll(onlyNodes);
    }
    // Existing section nodes are collected by label before the children are replaced, so a section
    // that still exists keeps its TextNode object.
    List<GraphNode3> children = GraphNode3.childrenOfType(groupNode, TextNode.class);
    Map<String, TextNode> textNodes = new HashMap<>(children.size());
    for (GraphNode3 child : children) {
      TextNode childNode = (TextNode)child.getItem();
      textNodes.put(childNode.getValue(), childNode);
    }
    boolean newNodes = false;
    // HashMap iteration order is arbitrary. The sort below sets the final order only when the sort
    // order yields a comparator.
    for (String n : groups.keySet()) {
      if (n.length() == 0) {
        continue;
      }
      TextNode news = textNodes.get(n);
      newChildren.add((news != null) ? news : new TextNode(n));
      newNodes = true;
    }
    if (newNodes) {
      Comparator comparator = this.createComparator(order, groups);
      if (comparator != null) {
        newChildren.sort(comparator);
      }
    }
    groupNode.setChildren(newChildren);
    out.addAll(GraphNode3.childrenOfType(groupNode, TreeItem2.class));
    // Re-read after setChildren so that the section graph nodes are the ones now attached.
    children = GraphNode3.childrenOfType(groupNode, TextNode.class);
    for (GraphNode3 child : children) {
      List<Node3> items = groups.get(((TextNode)child.getItem()).getValue());
      if (items == null) {
        continue;
      }
      child.setChildren(items);
      out.addAll(GraphNode3.childrenOfType(child, TreeItem2.class));
    }
  }

  /**
   * Name orders get a NodeNameComparator, with numbers reversed for BY_NAME_NUMBERS_REVERSED.
   * BY_DATE compares using the section map. Any other order returns null, and addSectionNodes then
   * leaves its list unsorted.
   */
  @Nullable
  private Comparator createComparator(SortOrder order, Map<String, List<Node3>> groups) {
    if (order == SortOrder.BY_NAME || order == SortOrder.BY_NAME_NUMBERS_REVERSED) {
      return new NodeNameComparator(order == SortOrder.BY_NAME_NUMBERS_REVERSED);
    } else if (order == SortOrder.BY_DATE) {
      return new BranchTimestampComparator(groups);
    } else {
      return null;
    }
  }

  /**
   * Fills a fresh RefItemMap for one snapshot. Every configured remote becomes a group even with
   * no branches. Labels go under Commits, and each ref goes under the group its category names.
   * Flow refs are held back until the config prefixes are known, and the optional groups and the
   * extra provider come last.
   */
  @NotNull
  private RefItemMap buildNodes(@NotNull CommitData data, @NotNull SortOrder order) {
    RefItemMap tree = new RefItemMap();
    List<RemoteUrlEntry> remotes = data.getExtraLines();
    Map<NamedItem, RemoteEntry> remoteMap = new HashMap<>();
    for (RemoteUrlEntry remote : remotes) {
      NamedItem remoteName = new NamedItem(remote.getName());
      // A cached entry is reused but given the current remote, so changed remote data shows
      // without replacing the group.
      RemoteEntry remoteEntry = (RemoteEntry)this.branchNodes.get(remoteName);
      if (remoteEntry == null) {
        remoteEntry = new RemoteEntry(remote);
        this.branchNodes.put(remoteName, remoteEntry);
      }
      remoteEntry.setRemote(remote);
      tree.addRef(remoteEntry);
      remoteMap.put(remoteName, remoteEntry);
    }
    for (CommitInfo label : (List<CommitInfo>) data.getLabels()) {
      if (this.commitsNode == null) {
        this.commitsNode = new CategoryNode("Commits", COMMITS_INDEX, null);
      }
      tree.addItem(this.commitsNode, label);
    }
    GitFlowConfig config = data.getBranch();
    this.hasGitFlow = (config != null);
    Set<RefItem> featureNodes = new HashSet<>();
    Set<RefItem> hotfixNodes = new HashSet<>();
    Set<RefItem> releaseNodes = new HashSet<>();
    Set<RefItem> supportNodes = new HashSet<>();
    List<RefItem> items = data.getInfoLines();
    RemoteInfo status = data.getStatus();
    for (RefItem item : items) {
      // Returns null for refs that are not shown, which are skipped. Otherwise the pair holds the
      // category and, for remote refs, the remote name.
      BlockSplit side = BranchCategory.categorize(item.getBranch(), this.flowEnabled, this.showRemoteOnly, config, status);
      if (side == null) {
        continue;
      }
      BranchCategory category = (BranchCategory) side.getFirst();
      if (category == BranchCategory.HEAD) {
        // HEAD goes to the null key, so it appears directly under the root and ahead of all
        // groups.
        tree.addItem(null, item);
      } else if (category == BranchCategory.FLOW_FEATURES) {
        featureNodes.add(item);
      } else if (category == BranchCategory.FLOW_HOTFIXES) {
        hotfixNodes.add(item);
      } else if (category == BranchCategory.FLOW_RELEASES) {
        releaseNodes.add(item);
      } else if (category == BranchCategory.FLOW_SUPPORTS) {
        supportNodes.add(item);
      } else if (category == BranchCategory.LOCAL_BRANCHES) {
        tree.addItem(this.getLocalBranchesNode(), item);
      } else if (category == BranchCategory.TAGS) {
        tree.addItem(this.getTagsNode(), item);
      } else if (category == BranchCategory.META) {
        if (LogOptions.showMetaRefs) {
          tree.addItem(this.getMetaRefsNode(), item);
        }
      } else if (category == BranchCategory.OTHER_REFS) {
        tree.addItem(this.getOtherRefsNode(), item);
      } else {
        // Every category not handled above must be REMOTE.
        Assertions.check(category == BranchCategory.REMOTE);
        // With tracked branches hidden, a remote branch that is tracked is left out entirely.
        if (!this.showTracked && item.isTracked()) {
          continue;
        }
        this.addBranch(tree, remoteMap, item, (NamedItem) side.getSecond());
      }
    }
    if (config != null) {
      // With git-flow, the root items are replaced by a copy in sorted order (read, remove the
      // null ref, then add the copy).
      List<Node3> rootItems = new ArrayList<>(tree.itemsSorted(null, order));
      tree.removeRef(null);
      tree.addItems(null, rootItems);
      // Each flow group is labelled with its config prefix. An existing node is returned unchanged
      // by getOrCreateFlowNode, so it keeps the prefix from the config it was first built with.
      this.featuresNode = this.getOrCreateFlowNode("Features", FLOW_FEATURES_INDEX, false, config.getFeaturePrefix(), this.featuresNode);
      this.addBranches(featureNodes, this.featuresNode, tree);
      this.hotfixesNode = this.getOrCreateFlowNode("Hotfixes", FLOW_HOTFIXES_INDEX, false, config.getHotfixPrefix(), this.hotfixesNode);
      this.addBranches(hotfixNodes, this.hotfixesNode, tree);
      this.releasesNode = this.getOrCreateFlowNode("Releases", FLOW_RELEASES_INDEX, false, config.getReleasePrefix(), this.releasesNode);
      this.addBranches(releaseNodes, this.releasesNode, tree);
      this.supportsNode = this.getOrCreateFlowNode("Supports", FLOW_SUPPORTS_INDEX, false, config.getSupportPrefix(), this.supportsNode);
      this.addBranches(supportNodes, this.supportsNode, tree);
    }
    if (this.showStashes) {
      for (StashItem item : (List<StashItem>) data.getTags()) {
        tree.addItem(this.getStashesNode(), item);
      }
    }
    // The extra provider runs after all built-in categories and receives the finished map to add
    // to.
    this.extraNodeProvider.onUpdate(data.getRepository(), data.getFiles(), tree);
    // Both groups are added as refs without items. Any content they show comes from the
    // CategoryNode's own item list, which apply merges in. Recyclable commits take the lostHeads
    // position.
    if (this.showRecyclableCommits) {
      if (this.recyclableCommitsNode == null) {
        this.recyclableCommitsNode = new CategoryNode("Recyclable Commits", LOST_HEADS_INDEX, null);
      }
      tree.addRef(this.recyclableCommitsNode);
    }
    if (this.showInsignificantMerges) {
      if (this.insignificantMergesNode == null) {
        this.insignificantMergesNode = new CategoryNode("Insignificant Merges", INSIGNIFICANT_MERGES_INDEX, null);
      }
      tree.addRef(this.insignificantMergesNode);
    }
    return tree;
  }

  /**
   * A remote ref goes under its remote's group. It goes to Other Refs when it has no remote name
   * or names a remote that is not configured.
   */
  private void addBranch(RefItemMap tree, Map<NamedItem, RemoteEntry> remoteMap, RefItem item, NamedItem remote) {
    GroupItem group = (remote != null) ? remoteMap.get(remote) : null;
    if (group == null) {
      group = this.getOtherRefsNode();
    }
    tree.addItem(group, item);
  }

  /**
   * With tracked branches hidden, any branch that another ref in the same set tracks is dropped.
   * For example, if feature/x tracks origin/feature/x and both are features, only feature/x stays.
   */
  private void addBranches(Set<RefItem> items, GroupItem node, RefItemMap tree) {
    Set<BranchName> filter = new HashSet<>();
    if (!this.showTracked) {
      for (RefItem item : items) {
        BranchName tracked = item.getTrackedBranch();
        if (tracked != null) {
          filter.add(tracked);
        }
      }
    }
    for (RefItem item : items) {
      if (filter.contains(item.getBranch())) {
        continue;
      }
      tree.addItem(node, item);
    }
  }

  private SortedNodeGroup getOrCreateFlowNode(String name, int index, boolean sortable, String namePrefix, SortedNodeGroup node) {
    if (node == null) {
      node = new SortedNodeGroup(name, index, sortable, namePrefix);
    }
    return node;
  }

  private GroupItem getLocalBranchesNode() {
    if (this.localBranchesNode == null) {
      this.localBranchesNode = new CategoryNode("Local Branches", LOCAL_BRANCHES_INDEX, null);
    }
    return this.localBranchesNode;
  }

  private GroupItem getTagsNode() {
    if (this.tagsNode == null) {
      this.tagsNode = new CategoryNode("Tags", TAGS_INDEX, null);
    }
    return this.tagsNode;
  }

  /**
   * Stashes carry their own BY_DATE order.
   */
  private GroupItem getStashesNode() {
    if (this.stashesNode == null) {
      this.stashesNode = new CategoryNode("Stashes", STASHES_INDEX, SortOrder.BY_DATE);
    }
    return this.stashesNode;
  }

  private GroupItem getMetaRefsNode() {
    if (this.metaRefsNode == null) {
      this.metaRefsNode = new CategoryNode("Meta Refs", META_REFS_INDEX, null);
    }
    return this.metaRefsNode;
  }

  private GroupItem getOtherRefsNode() {
    if (this.otherRefsNode == null) {
      this.otherRefsNode = new CategoryNode("Other Refs", OTHER_REFS_INDEX, null);
    }
    return this.otherRefsNode;
  }

  /**
   * Maps each section name to its nodes, with "" meaning no section. The name is the part of the
   * branch title after the remote prefix and before the last slash. For "origin/team/a/fix" under
   * a 6-character remote description, skip is 7 and the last slash is at 13, giving "team/a". For
   * "origin/fix" the slash at 6 is not past skip, so the name stays "".
   */
  @NotNull
  private Map<String, List<Node3>> groupByPrefix(GroupItem group, @NotNull List<Node3> nodes) {
    // Sections apply only when sectionize is on, and only to local branches, tags, remotes and
    // flow groups. Every other node lands in "".
    boolean groupNodes = this.sectionize && ((group == this.localBranchesNode) || (group == this.tagsNode) || (group instanceof RemoteEntry) || (group instanceof SortedNodeGroup));
    Map<String, List<Node3>> groups = new HashMap<>();
    for (Node3 node : nodes) {
      String groupName = "";
      if ((groupNodes) && (node instanceof RefItem)) {
        BranchName branch = ((RefItem)node).getBranch();
        NamedItem remoteName = branch.remote();
        int skip = (remoteName != null) ? remoteName.getDescription().length() + 1 : 0;
        String fullName = branch.getTitle();
        int index = fullName.lastIndexOf('/');
        if (index > skip) {
          groupName = fullName.substring(skip, index);
        }
        // For flow groups whose label ends in "/", the label is stripped from the section name.
        // With label "feature/" and title "feature/ui/login", "feature/ui" becomes "ui". Plain
        // "feature/login" gives "feature", which becomes "", so it is not sectioned.
        if ((group == this.featuresNode) || (group == this.hotfixesNode) || (group == this.releasesNode) || (group == this.supportsNode)) {
          String base = ((SortedNodeGroup) group).getLabel();
          if (base.endsWith("/")) {
            String withSlash = groupName.endsWith("/") ? groupName : groupName + "/";
            if (withSlash.startsWith(base)) {
              groupName = withSlash.substring(base.length());
              if (groupName.endsWith("/")) {
                groupName = groupName.substring(0, groupName.length() - 1);
              }
            }
          } else if (groupName.startsWith(base)) {
            groupName = groupName.substring(0, base.length());
          }
        }
      }
      this.addToGroup(node, groupName, groups);
    }
    if (this.sectionizeCompact) {
      // sections holding only one node are dissolved into the unsectioned list
      List<String> rename = null;
      // Keys are collected first and moved afterwards because removing from the map while
      // iterating its entries would fail. For example, {"": [a], "x": [b]} becomes {"": [a, b]}.
      for (Map.Entry<String, List<Node3>> e : groups.entrySet()) {
        String key = e.getKey();
        if ((key.length() > 0) && (e.getValue().size() == 1)) {
          if (rename == null) {
            rename = new ArrayList<>();
          }
          rename.add(key);
        }
      }
      if (rename != null) {
        for (String key : rename) {
          List<Node3> l = groups.remove(key);
          Assertions.checkNotNull(l);
          Assertions.check(l.size() == 1);
          this.addToGroup(l.get(0), "", groups);
        }
      }
    }
    // A single named section is turned into the unsectioned list, so a group never shows one lone
    // section header. For example, if every branch sits under team/, no "team" node appears.
    if (groups.size() == 1) {
      String key = groups.keySet().iterator().next();
      if (key.length() > 0) {
        List<Node3> list = groups.get(key);
        groups.remove(key);
        groups.put("", list);
      }
    }
    return groups;
  }

  /**
   * Creates the list the first time a section name is seen, then appends the node.
   */
  private void addToGroup(@NotNull Node3 item, @NotNull String groupName, @NotNull Map<String, List<Node3>> groups) {
    List<Node3> list = groups.get(groupName);
    if (list == null) {
      list = new ArrayList<>();
      groups.put(groupName, list);
    }
    list.add(item);
  }
}
