/*
 * Decides which refs and categories form the roots of the Log graph for a branch node, and maps
 * them to commits. buildRootSet leads to computeRefs, which builds the root key set from the
 * stored base and extended root settings. updateAnchors leads to fillReferences, which puts
 * branches, tags, stashes, remotes and categories into a RefIndex with their commits. collectRoots
 * leads to resolveRefs, which turns the chosen keys back into commits through that same index. The
 * static applyRefs works the other way, splitting a key set into base and extended roots and
 * storing them as strings.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class LogRefs extends GraphRootManager
{
     private static final Logger2 log = LoggerFactory.getLogger("norterex.log.root");
  
     /**
      * Supplies whether tracked upstream branches are indexed and the grouping flag that
      * isTracking reports.
      */
     private final RefSettings    settings;
     /**
      * Selects which of the two root-set shapes computeRefs builds.
      */
     private final boolean        firstParentOnly;
     private final RewriteHandler refHandler;
  
     public static void applyRefs(GraphLogModel result, LogRefs logRefs, LogRootSettingsProvider rootSettings, boolean keepExtendedRoots)
  {
        BranchNode branchNode = result.getCurrent();
        NodeSet roots = logRefs.getValue();
        Set<NodeKey> baseKeys = new HashSet<NodeKey>();
        Set<NodeKey> extendedKeys = new HashSet<NodeKey>();
        for (NodeKey key : roots.getKeys())
        {
           // A key wrapped in NegatedPattern is classified by its inner pattern but stored as it
           // is, so the negation is kept in the saved string.
           NodeKey pattern = key instanceof NegatedPattern ? ((NegatedPattern)key).getPattern() : key;
           // Built-in categories and commit locations are neither base nor extended roots
           if (pattern != LogRefCategory.INSIGNIFICANT_MERGES &&
              pattern != LogRefCategory.RECYCLABLE_COMMITS     &&
              pattern != LogRefCategory.COMMITS               &&
              !(pattern instanceof CommitLocation)              )
           {
              // Stash refs and stash-only categories become extended roots; every other remaining
              // key is a base root. Example: {FEATURES, a StashRef, COMMITS} gives base {FEATURES}
              // and extended {the StashRef}, while COMMITS is dropped.
              if (pattern instanceof StashRef)
                 extendedKeys.add(key);
              else if (pattern instanceof LogRefCategory && ((LogRefCategory)pattern).isStashOnly())
                 extendedKeys.add(key);
              else
                 baseKeys.add(key);
           }
        }
        final LogRootSettings logRootSettings = rootSettings.create(branchNode.getRepository());
        // With keepExtendedRoots the repository's existing extended roots are written back
        // unchanged and only the base roots are replaced.
        logRootSettings.setRoots(NodeSet.asString(NodeSet.of(baseKeys)), keepExtendedRoots ? logRootSettings.getExtendedRoots() : NodeSet.asString(NodeSet.of(extendedKeys)));
  }

  public LogRefs(RefSettings settings, boolean firstParentOnly, @NotNull RewriteHandler rewriteHandler)
  {
     // The default ref key is the initial root set, which includesCommits tests for.
     super(Collections.singleton(RefNodeKey.DEFAULT_REF_KEY));
     //noinspection ConstantConditions
     if (rewriteHandler == null)
     {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
     }
     this.settings = settings;
     this.firstParentOnly = firstParentOnly;
     this.refHandler = rewriteHandler;
  }

  @NotNull
  protected NodeSet computeRefs(@NotNull BranchNode current, LogRootSettings rootSettings)
  {
     //noinspection ConstantConditions
     if (current == null)
     {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
     }

     Set<NodeKey> rewritten = new HashSet<NodeKey>();
     RefIndex refs = createState(current);

     // The base roots from the repository settings are expanded against the ref index created for
     // this node.
     rewritten.addAll(this.collectNodes(refs, rootSettings.getBaseRoots()).getKeys());
     // Every branch node contains the HEAD node
     rewritten.add(new RefNodeKey(BranchName.head));

     // When HEAD's commit is known, it is also registered through addRootSilently and added as a
     // commit location key.
     TextSource2 currentCommit = current.getHead();
     if (currentCommit != null)
     {
        this.addRootSilently(currentCommit);
        rewritten.add(CommitLocation.of(currentCommit));
     }

     // First-parent mode adds the extended roots, drops the recyclable and plain commit
     // categories, and adds a negated recyclable pattern. Otherwise insignificant merges are
     // swapped for their negated pattern. Either way, the handled category and its negation never
     // end up in the set together.
     if (this.firstParentOnly)
     {
        rewritten.addAll(this.collectNodes(refs, rootSettings.getExtendedRoots()).getKeys());

        rewritten.remove(LogRefCategory.RECYCLABLE_COMMITS);
        rewritten.remove(LogRefCategory.COMMITS);
        rewritten.add(new NegatedPattern(LogRefCategory.RECYCLABLE_COMMITS));
     } 
     else
     {
        rewritten.remove(LogRefCategory.INSIGNIFICANT_MERGES);
        rewritten.add(new NegatedPattern(LogRefCategory.INSIGNIFICANT_MERGES));
     }

     NodeSet nodeSet = NodeSet.of(rewritten);
     if (nodeSet == null)
     {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
     }
     return nodeSet;
  }

  protected void fillReferences(@NotNull BranchNode currentNode, @NotNull RefIndex index)
  {
     //noinspection ConstantConditions
     if (currentNode == null)
     {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
     }

     //noinspection ConstantConditions
     if (index == null)
     {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
     }

     Map<BranchName, TextSource2> branchCommits = currentNode.getBranchCommits();

     // Each extra root from getComparator is indexed under its own commit location key, with
     // COMMITS as the parent.
     for (TextSource2 root : this.getComparator())
     {
        index.putWithParent(CommitLocation.of(root), root, LogRefCategory.COMMITS, true, null);
     }

     BranchTracking tracking = currentNode.getTracking();
     // This flag decides, here and in the branch loop, whether upstream commits are added as
     // secondary entries.
     boolean includeTracked = settings.isIncludeTrackedBranches();

     TextSource2 localHead = currentNode.getHead();
     TextSource2 remoteHead = branchCommits.get(BranchName.head);
     // HEAD is indexed only when both the local head and the commit its ref points to are known.
     // Its upstream is added as a secondary entry, and only if tracked branches are included.
     if (localHead != null && remoteHead != null)
     {
        RefNodeKey headKey = new RefNodeKey(BranchName.head);

        index.put(headKey, localHead, BranchName.head, true);
        if (includeTracked)
        {
           BranchName upstreamHead = tracking.getUpstream(tracking.getCurrentBranch());
           TextSource2 headUpstreamCommit = upstreamHead != null ? branchCommits.get(upstreamHead) : null;
           if (headUpstreamCommit != null)
              index.put(headKey, headUpstreamCommit, upstreamHead, false);
        }
     }

     // The rewrite handler sees the index after HEAD is in it, and any ref key it fills is skipped
     // by the branch loop below.
     refHandler.onRewritten(currentNode, index);

     // remove is called on LOCAL_BRANCHES before the loop puts local branches under it.
     index.remove(LogRefCategory.LOCAL_BRANCHES);

     GitFlowConfig branchClassifier = currentNode.getGitFlowConfig();
     Map<NamedItem, RemoteNodeKey> remotes = new HashMap<NamedItem, RemoteNodeKey>();
     for (BranchName branch : branchCommits.keySet())
     {
        Checks.init();

        boolean isLocalBranch = true;
        // Every branch is categorized as a local one; a null category means the branch is skipped.
        BlockSplit category = BranchCategory.categorize(
           branch,
           false,
           isLocalBranch,
           branchClassifier,
           currentNode.getRemoteInfo());
        if (category == null)
           continue;

        TextSource2 commit = branchCommits.get(branch);
        NodeKey refKey = RefNodeKey.fromRefName(branch);
        // A ref whose key already has entries, such as one filled by the rewrite handler, is left
        // as it is.
        if (index.getKeys(refKey).size() > 0)
           continue;

        NodeKey target = null;

        BranchCategory kind = (BranchCategory)category.getFirst();
        LogRefCategory flowCategory = null;

        // Branches of these kinds also get their tracked upstream branch registered
        boolean   isFlowBranch = false;
        // HEAD has no category and so gets a null parent. Flow and local branches go under their
        // category. Tags, meta refs and other refs only get a parent category and no upstream.
        // Anything else must be a remote ref.
        if (kind == BranchCategory.HEAD) { isFlowBranch = true; flowCategory = null; }
        else if (kind == BranchCategory.FLOW_FEATURES) { isFlowBranch = true; flowCategory = LogRefCategory.FEATURES; }
        else if (kind == BranchCategory.FLOW_HOTFIXES) { isFlowBranch = true; flowCategory = LogRefCategory.HOTFIXES; }
        else if (kind == BranchCategory.FLOW_RELEASES) { isFlowBranch = true; flowCategory = LogRefCategory.RELEASES; }
        else if (kind == BranchCategory.FLOW_SUPPORTS) { isFlowBranch = true; flowCategory = LogRefCategory.SUPPORTS; }
        else if (kind == BranchCategory.LOCAL_BRANCHES) { isFlowBranch = true; flowCategory = LogRefCategory.LOCAL_BRANCHES; }
        else if (kind == BranchCategory.TAGS) target = LogRefCategory.LOCAL_TAGS;
        else if (kind == BranchCategory.META) target = LogRefCategory.META_REFS;
        else if (kind == BranchCategory.OTHER_REFS) target = LogRefCategory.OTHER_REFS;
        else
        {
           Assertions.check (kind == BranchCategory.REMOTE);
           NamedItem remote = (NamedItem)category.getSecond();
           if (remote != null)
           {
              // One RemoteNodeKey is made per remote and reused for all of its branches; the map
              // later shows which remotes already have a key.
              RemoteNodeKey remoteNodeKey = remotes.get(remote);
              if (remoteNodeKey == null)
                 remotes.put(remote, remoteNodeKey = new RemoteNodeKey(remote));
              target = remoteNodeKey;
           }
           else
           {
              // A remote ref without a remote gets a null parent but is still indexed below.
              log.warn("Remote ref '" + branch + "' has no remote set, ignored.");
           }
        }

        if (flowCategory != null)
           target = flowCategory;
        index.putWithParent(refKey, commit, target, true, branch);
        // Upstreams are added only for branches that are not remote-tracking, and only when
        // tracked branches are included. Example: a local feature/x tracking origin/feature/x
        // whose commit is known gets that commit as a secondary entry, both under its own key and
        // under FEATURES.
        if (isFlowBranch && !branch.isRemoteTracking(false) && includeTracked)
        {
           BranchName upstreamHead = tracking.getUpstream(branch);
           TextSource2 upstreamCommit = branchCommits.get(upstreamHead);
           if (upstreamCommit != null)
           {
              index.put(refKey, upstreamCommit, upstreamHead, false);
              if (flowCategory != null)
                 index.put(flowCategory, upstreamCommit, upstreamHead, false);
           }
        }
     }

     // remove is called on STASHES before each stash is put under it with its own StashRef key; a
     // stash hash without an entry fails the checkNotNull assertion.
     index.remove(LogRefCategory.STASHES);

     StashLookup stashLookup = currentNode.getStashLookup();
     for (TextSource2 stashCommit : (Set<TextSource2>) stashLookup.getStashHashes())
     {
        StashEntry2 stashEntry2 = stashLookup.getStashEntry(stashCommit);
        index.putWithParent(StashRef.fromStashEntry(Assertions.checkNotNull(stashEntry2)), stashCommit, LogRefCategory.STASHES, true, null);
     }

     // Remotes and work trees are handled alike; each one not already keyed through one of its
     // branches gets a fresh key, on which remove is called.
     List<RemoteEntry2> remoteEntries = CollectionUtils.concat(new List[]{currentNode.getRemoteInfo().getRemotes(), currentNode.getRemoteInfo().getWorkTrees()});
     for (RemoteEntry2 entry : remoteEntries)
     {
        NamedItem remote = entry.toRef();
        if (remotes.get(remote) != null)
           continue;

        RemoteNodeKey remoteKey = new RemoteNodeKey(remote);
        remotes.put(remote, remoteKey);
        index.remove(remoteKey);
     }

     // This pass puts no entries under these two categories, and resolveRefs takes recyclable
     // commits from the branch node instead.
     index.remove(LogRefCategory.INSIGNIFICANT_MERGES);
     index.remove(LogRefCategory.RECYCLABLE_COMMITS);
  }

  @NotNull
  public Set resolveRefs(@NotNull NodeSet value, @NotNull BranchNode localBranch, @NotNull RefIndex index)
  {
     //noinspection ConstantConditions
     if (value == null)
     {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
     }

     //noinspection ConstantConditions
     if (localBranch == null)
     {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
     }

     //noinspection ConstantConditions
     if (index == null)
     {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
     }

     Set result = new HashSet();
     Set keys = value.getKeys();

     // Recyclable commits come straight from the node's unreachable ids, not from the index.
     if (keys.contains(LogRefCategory.RECYCLABLE_COMMITS))
     {
        result.addAll(localBranch.getRecyclableCommits().getUnreachableIds());
     }

     // Each key, including the recyclable category, also contributes whatever the index holds for
     // it; the union is returned with no set order.
     for (NodeKey key : value.getKeys())
     {
        result.addAll(index.getKeys(key));
     }

     if (result == null)
     {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
     }
     return result;
  }

  public boolean includesRecyclable()
  {
     return this.getValue().getKeys().contains(LogRefCategory.RECYCLABLE_COMMITS);
  }

  public boolean includesInsignificant()
  {
     return this.getValue().getKeys().contains(LogRefCategory.INSIGNIFICANT_MERGES);
  }

  /**
   * Reports the settings' group-commits-by-branch flag.
   */
  public boolean isTracking()
  {
     return this.settings.isGroupCommitsByBranch();
  }

  public boolean includesCommits()
  {
     // True while the current root set still holds the default ref key given at construction.
     return this.getValue().getKeys().contains(RefNodeKey.DEFAULT_REF_KEY);
  }

  @Override
  @NotNull
  protected NodeSet buildRootSet(@NotNull IndexedValue2 changeNode, LogRootSettings rootSettings)
  {
     //noinspection ConstantConditions
     if (changeNode == null)
     {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
     }
     // The change node must be a BranchNode; any other type fails the cast, as it does in
     // updateAnchors and collectRoots.
     NodeSet nodeSet = this.computeRefs((BranchNode)changeNode, rootSettings);
     if (nodeSet == null)
     {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
     }
     return nodeSet;
  }

  @Override
  protected void updateAnchors(@NotNull IndexedValue2 changeNode, @NotNull RefIndex refIndex)
  {
     //noinspection ConstantConditions
     if (changeNode == null)
     {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
     }
     //noinspection ConstantConditions
     if (refIndex == null)
     {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
     }
     this.fillReferences((BranchNode)changeNode, refIndex);
  }

  @Override
  @NotNull
  public Set collectRoots(@NotNull NodeSet value, @NotNull IndexedValue2 localBranch, @NotNull RefIndex index)
  {
     //noinspection ConstantConditions
     if (value == null)
     {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
     }
     //noinspection ConstantConditions
     if (localBranch == null)
     {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
     }
     //noinspection ConstantConditions
     if (index == null)
     {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
     }
     Set roots = this.resolveRefs(value, (BranchNode)localBranch, index);
     if (roots == null)
     {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
     }
     return roots;
  }

}
