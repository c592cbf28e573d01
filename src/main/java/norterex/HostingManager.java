/*
 * Keeps one pull-request model per repository directory and turns each model's selected items into
 * tree content: a pull-request group node plus children under branch items. canRewrite creates or
 * drops the model for a branch node's repository, fires listeners and asks the subclass to
 * refresh. finishUpdate and tree selection changes then call scheduleRefresh, which rebuilds the
 * group and the branch children on the UI thread. The entriesByFile map is guarded by the instance
 * lock, while listener firing and subclass callbacks run outside it. register must come before any
 * refresh, because refreshes read the stored tree.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class HostingManager implements TreeHandler, HostingProvider, RewriteHandler
{
  public static final Logger2 LOG = LoggerFactory.getLogger("norterex.hosting");
  /**
   * Group node that holds the pull-request items. getBranchInfo recognizes it by identity, and
   * onUpdate registers it only when the model has a selection.
   */
  private final CategoryNode hostingCache;
  private final ListenerList listeners;
  private final LinkResolver repoInfo;
  /**
   * Type passed to replaceOfType whenever branch children are reset or replaced during a refresh.
   */
  private final Class entryType;
  private final LogRefCategory hostingUri;
  /**
   * Maps a repository directory to its current model. Every access holds the instance lock, and
   * finishUpdate compares against it to ignore stale models.
   */
  private final Map entriesByFile;
  /**
   * Set by register. populateEntries and scheduleRefresh dereference it, so register must have
   * been called first.
   */
  private RefTree treeModel;

  @Nullable
  protected abstract BitbucketConfigBase resolveRepo(@NotNull GitRepoSnapshot repository2);

  /**
   * Receives the marked items already indexed by name in computeChildren.
   */
  protected abstract List buildEntries(@NotNull List list, @NotNull Map map, @NotNull RefSource refSource, @NotNull ClientEnvironment environment);

  protected abstract List collectEntries(Set set, @NotNull LinkResolver linkResolver);

  protected abstract void refreshView(@NotNull AbstractPullRequestModel pullRequestModel, @NotNull BranchNode branchNode, @NotNull PluginInfoRegistrar registrar, @NotNull ClientEnvironment environment);

  protected abstract PullRequestCallback createView(@NotNull AbstractPullRequestModel model, boolean refresh, @Nullable Set keys, @NotNull PrioritizedEnvironmentFactory environmentFactory, @NotNull PullRequestRefresher refresher, @NotNull ServiceContext context, @NotNull DialogParent parent);

  protected abstract AbstractPullRequestModel createSession(@NotNull BitbucketConfigBase basePcls, @NotNull GitRepoSnapshot repository, @NotNull LinkResolver linkResolver);

  @Nullable
  public static PrItem findEntry(@NotNull AbstractPullRequestModel model, @NotNull String name)
  {
    if (model == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    if (name == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }

    // A null selection yields null rather than an empty search.
    Set entries = model.getSelectedItems();

    if (entries == null)
    {
      return null;
    }
    else
    {
      // Matches are split so that an active entry wins over inactive ones. For example, one active
      // and one inactive entry for the same key return the active one.
      Set preferred = new HashSet();
      Set others = new HashSet();
      Iterator it = entries.iterator();

      while (it.hasNext())
      {
        PrItem entry = (PrItem) it.next();

        if (PullRequestRef.isKeyOf(entry.getAnchor().getAnchorTarget(), name))
        {
          if (entry.isActive())
          {
            preferred.add(entry);
          }
          else
          {
            others.add(entry);
          }
        }
      }

      if (preferred.size() > 0)
      {
        // Each group is asserted to hold exactly one match, so two active entries for one key fail
        // the check.
        Assertions.check(preferred.size() == 1);
        return (PrItem) preferred.iterator().next();
      }
      else if (others.size() > 0)
      {
        Assertions.check(others.size() == 1);
        return (PrItem) others.iterator().next();
      }
      else
      {
        return null;
      }
    }
  }

  @Nullable
  public static RefItem findBranchEntry(@NotNull RepositoryHostingInfo remoteRef, @NotNull Map map, @NotNull RemoteInfo remoteInfo)
  {
    if (remoteRef == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    if (map == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }

    if (remoteInfo == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }

    // The remote branch must be found first; without it neither a local nor a remote item can be
    // looked up.
    BranchName branch = RepositoryHostingInfo.findMatchingRef(remoteRef, remoteInfo);

    if (branch == null)
    {
      LOG.warn("No remote entry found for " + remoteRef);
      return (RefItem) null;
    }
    else
    {
      // A single local branch tracking the remote branch is preferred. If none or several track
      // it, the remote branch's own item in the map is used instead.
      RefItem entry = findUniqueEntry(branch, map, remoteInfo);

      if (entry != null)
      {
        return entry;
      }
      else
      {
        entry = (RefItem) map.get(branch);

        if (entry != null)
        {
          return entry;
        }
        else
        {
          LOG.warn("No branch-browser entry found for " + remoteRef);
          return (RefItem) null;
        }
      }
    }
  }

  @NotNull
  public static Map buildPullRequestMap(@NotNull RefSource refSource, @NotNull ClientEnvironment environment)
  {
    if (refSource == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    if (environment == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    else
    {
      // Keyed by the pull-request number string, so two refs yielding the same number keep only
      // the one iterated last.
      Map pullRequests = new HashMap();
      Iterator branchName = BranchRefs2.listRefsWithPrefix("pulls", refSource).iterator();

      while (branchName.hasNext())
      {
        BranchName ref = (BranchName) branchName.next();
        // Both the number and the numeric id must parse; a ref lacking either is logged and
        // skipped.
        String number = PullRequestRef.extractNumber(ref);
        Long id = PullRequestRef.parseId(ref);

        if (number != null && id != null)
        {
          GitRepositoryHandle repo = environment.getGitRepo();
          TextSource2 commit = repo.resolve(ref);
          List parents = repo.getCommitInfo(commit).getParents();

          // Only a commit with exactly two parents is accepted, and its second parent is stored in
          // the record. A one-parent commit is logged and left out.
          if (parents.size() != 2)
          {
            LOG.warn("Invalid pull-request commit \'" + commit + "\'.");
          }
          else
          {
            pullRequests.put(number, new PullRequestRef(number, id, commit, ref, (TextSource2) parents.get(1)));
          }
        }
        else
        {
          LOG.warn("Invalid pull-request ref \'" + ref.refName() + "\'.");
        }
      }

      if (pullRequests == null)
      {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
      else
      {
        return pullRequests;
      }
    }
  }

  @NotNull
  public static Map buildCommitMap(@NotNull RefSource refSource, @NotNull ClientEnvironment environment)
  {
    if (refSource == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    if (environment == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    else
    {
      Map byBranch = new HashMap();
      // Re-keys the same records by commit. If two pull requests share a commit, the one iterated
      // later replaces the earlier.
      Iterator pullRequests = buildPullRequestMap(refSource, environment).values().iterator();

      while (pullRequests.hasNext())
      {
        PullRequestRef request = (PullRequestRef) pullRequests.next();
        byBranch.put(request.getCommit(), request);
      }

      if (byBranch == null)
      {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
      else
      {
        return byBranch;
      }
    }
  }

  protected HostingManager(@NotNull LinkResolver repoInfo, Class entryType, @NotNull LabelSet labels)
  {
    this.listeners = new ListenerList();
    this.entriesByFile = new HashMap();

    if (repoInfo == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    else if (labels == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    else
    {
      this.repoInfo = repoInfo;
      this.entryType = entryType;
      this.hostingCache = new CategoryNode(labels.getFourth(), ActionLabels.COMMENT_PRIORITY + 1, (SortOrder) null);
      this.hostingUri = LogRefCategory.create(labels.getFourth(), "pull-requests://", true);
    }
  }

  @Override
  public final boolean canRewrite(@NotNull BranchNode branchNode, @NotNull PluginInfoRegistrar registrar, @NotNull ClientEnvironment environment, boolean reset, boolean offline)
  {
    if (branchNode == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    if (registrar == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }

    if (environment == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }

    GitRepoSnapshot repository = branchNode.getRepository();
    File file = repository.getDirectory();
    // When offline, no config is resolved and so no model is created. Any existing model for the
    // directory is then removed, and the method returns false.
    BitbucketConfigBase config = offline ? null : this.resolveRepo(repository);
    AbstractPullRequestModel model;

    synchronized (this)
    {
      AbstractPullRequestModel previous = (AbstractPullRequestModel) this.entriesByFile.get(file);
      // Looking up the previous model, creating the session and updating the map all happen under
      // one lock, so other threads' map changes cannot interleave.
      model = config != null ? this.createSession(config, repository, this.repoInfo) : null;

      // State carries over from the previous model only when not resetting and both models exist.
      // A reset starts the new model fresh.
      if (!reset && previous != null && model != null)
      {
        model.copyStateFrom(previous);
      }

      if (model != null)
      {
        this.entriesByFile.put(file, model);
        // finishUpdate ignores any model no longer stored in the map, so a replaced model cannot
        // refresh the tree.
        model.setListener(this);
      }
      else
      {
        this.entriesByFile.remove(file);
      }
    }

    // Listeners are notified outside the lock and after the map change, whether a model was added
    // or removed.
    this.listeners.fireChanged(this);

    if (model != null)
    {
      // The subclass refresh is requested only when a model exists.
      this.refreshView(model, branchNode, registrar, environment);
    }

    return model != null;
  }

  @Override
  @NotNull
  public final List computeChildren(@NotNull List entries, @NotNull RefSource refSource, @NotNull Set items, @NotNull ClientEnvironment environment)
  {
    if (entries == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    if (refSource == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }

    if (items == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }

    if (environment == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    }
    else
    {
      // Indexes the marked items by name for the subclass. With duplicate names, the item the set
      // iterates last is kept.
      Map markedByKey = new HashMap();
      Iterator it = items.iterator();

      while (it.hasNext())
      {
        MarkedItem item = (MarkedItem) it.next();
        markedByKey.put(item.name(), item);
      }

      List result = this.buildEntries(entries, markedByKey, refSource, environment);

      if (result == null)
      {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
      else
      {
        return result;
      }
    }
  }

  @Override
  public final void register(@NotNull RefTree tree)
  {
    if (tree == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    else
    {
      // Stored before the listener is added, so refreshes triggered by selection changes can read
      // it.
      this.treeModel = tree;
      tree.addListener((event) ->
      {
        if (tree == null)
        {
          throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        else
        {
          // A selection change refreshes with the model of the selected commit's repository. If
          // that repository has no model, scheduleRefresh runs with null and clears the
          // pull-request items.
          CommitData data = (CommitData) tree.selectedItem();

          if (data != null)
          {
            RepositoryRoot repository = data.getRepository();
            AbstractPullRequestModel model;

            // Inside the lambda, this is still the manager, so the lookup takes the same lock as
            // every other map access.
            synchronized (this)
            {
              model = (AbstractPullRequestModel) this.entriesByFile.get(repository.getDirectory());
            }

            this.scheduleRefresh(model);
          }

        }
      });
    }
  }

  @Override
  @Nullable
  public final LogRefCategory getBranchInfo(@NotNull GroupItem group)
  {
    if (group == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    else
    {
      // Only the manager's own group node maps to the pull-request log-ref category; any other
      // group gets null.
      return group == this.hostingCache ? this.hostingUri : null;
    }
  }

  @Override
  @Nullable
  public final NodeKey getGraphInfo(@NotNull MarkedItem item)
  {
    if (item == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    else
    {
      // Only pull-request comment nodes get a graph key, built from their pull request's ref name.
      return item instanceof ProviderPrCommentNode ? RefNodeKey.fromRefName(((ProviderPrCommentNode) item).getPullRequest().getRef()) : null;
    }
  }

  @Override
  public final void onUpdate(@NotNull RepositoryRoot repository, @NotNull List items, @NotNull RefItemMap updater)
  {
    if (repository == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    if (items == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }

    if (updater == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }

    // hasEntry takes the lock on its own, so the model is looked up again under the lock in case
    // it was removed in between.
    if (!this.hasEntry(repository))
    {
      return;
    }
    else
    {
      synchronized (this)
      {
        AbstractPullRequestModel model = (AbstractPullRequestModel) this.entriesByFile.get(repository.getDirectory());

        if (model == null)
        {
          return;
        }

        Set selectedItems = model.getSelectedItems();
        // The group is registered only when the model has a non-empty selection.
        if (selectedItems != null && !selectedItems.isEmpty())
        {
          updater.addRef(this.hostingCache);
        }
      }

      // Comment nodes are added to the group outside the lock, whether or not the group was
      // registered above.
      Iterator it = items.iterator();

      while (it.hasNext())
      {
        MarkedItem item = (MarkedItem) it.next();

        if ((item instanceof ProviderPrCommentNode))
        {
          updater.addItem(this.hostingCache, item);
        }
      }

    }
  }

  @Override
  @Nullable
  public final PullRequestCallback createLoader(@NotNull GitRepoSnapshot repository, boolean refresh, @Nullable Set keys, @NotNull PrioritizedEnvironmentFactory environmentFactory, @NotNull PullRequestRefresher refresher, @NotNull ServiceContext context, @NotNull DialogParent parent)
  {
    if (repository == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    if (environmentFactory == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    }

    if (refresher == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
    }

    if (context == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
    }

    if (parent == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
    }
    else
    {
      AbstractPullRequestModel model;

      // The lock covers only the lookup. createView runs unlocked with the model found, which may
      // have been replaced by then.
      synchronized (this)
      {
        model = (AbstractPullRequestModel) this.entriesByFile.get(repository.getDirectory());
      }

      if (model == null)
      {
        // A repository without a model gets no loader, whether canRewrite never prepared it or
        // onRepositoryEvent dropped it.
        return null;
      }
      else
      {
        return this.createView(model, refresh, keys, environmentFactory, refresher, context, parent);
      }
    }
  }

  @Override
  public final synchronized void onRepositoryEvent(@NotNull RepositoryRoot repository)
  {
    if (repository == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    // Drops the repository's model. Until canRewrite creates a new one, finishUpdate ignores the
    // old model and createLoader returns null.
    this.entriesByFile.remove(repository.getDirectory());
  }

  @Override
  public final synchronized boolean hasMorePages()
  {
    // True while at least one repository has a model.
    return this.entriesByFile.size() > 0;
  }

  public LogRefCategory getHostingUri()
  {
    return this.hostingUri;
  }

  public final boolean hasEntry(@NotNull RepositoryRoot repository)
  {
    if (repository == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    // Delegates to getEntry, which holds the lock for the lookup.
    return this.getEntry(repository) != null;
  }

  @Nullable
  public final synchronized AbstractPullRequestModel getEntry(@NotNull RepositoryRoot repository)
  {
    if (repository == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    return (AbstractPullRequestModel) this.entriesByFile.get(repository.getDirectory());
  }

  public final synchronized void addListener(@NotNull DateChangeListener listener)
  {
    if (listener == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    this.listeners.add(listener);
  }

  protected final List sortEntries(Collection collection)
  {
    // Orders entries by anchor sequence, highest first, so sequence 7 comes before 3. Equal
    // sequences fall back to ascending commit id through a comparison that tolerates nulls.
    return CollectionUtils.sortedCopy(collection, (Comparator<PrItem>) (entry, other) ->
    {
      CommitKey key = entry.getAnchor().getAnchorTarget();
      CommitKey otherKey = other.getAnchor().getAnchorTarget();
      int order = -Comparisons.compareLongs(key.getSequence(), otherKey.getSequence());

      if (order != 0)
      {
        return order;
      }
      else
      {
        return Comparisons.compareNullable((Comparable) key.getCommit().getId(), (Comparable) otherKey.getCommit().getId());
      }
    });
  }

  void finishUpdate(AbstractPullRequestModel model, boolean reset)
  {
    synchronized (this)
    {
      // A model no longer stored for its directory, because it was replaced or removed, is ignored
      // so stale results do not reach the tree.
      if (this.entriesByFile.get(model.getEnvironment().getDirectory()) != model)
      {
        return;
      }
    }

    if (reset)
    {
      // A reset rebuilds the tree content before listeners hear of the change.
      this.scheduleRefresh(model);
    }

    this.listeners.fireChanged(this);
  }

  private void populateEntries(@Nullable Set items, @Nullable RemoteInfo remoteInfo, @NotNull List stashes, @NotNull List result, Map branchChildren)
  {
    if (stashes == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }

    if (result == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    }
    else
    {
      // Every branch item is first reset with an empty list for the entry type. A refresh without
      // a selection or remote info therefore leaves the branches cleared.
      Map branchByName = new HashMap();
      Iterator it = this.treeModel.getBranches().iterator();

      RefItem item;

      while (it.hasNext())
      {
        item = (RefItem) it.next();
        branchByName.put(item.getBranch(), item);
        item.replaceOfType(new ArrayList(), this.entryType);
      }

      // Without a selection or remote info, nothing more is built and result stays empty.
      if (items != null && remoteInfo != null)
      {
        FileSet resolved = FileSet.create();
        Set preferred = new HashSet();
        it = items.iterator();

        while (it.hasNext())
        {
          PrItem entry = (PrItem) it.next();
          CommitAnchor anchor = entry.getAnchor();

          // Active entries are kept for stash comment nodes or the top-level group. Inactive ones
          // attach to the branch item matching their anchor's remote, and those without a match
          // are dropped.
          if (entry.isActive())
          {
            preferred.add(entry);
          }
          else
          {
            item = findBranchEntry(anchor.getRemote(), branchByName, remoteInfo);
            if (item != null)
            {
              resolved.put(item, entry);
            }
          }
        }

        it = resolved.keySet().iterator();

        while (it.hasNext())
        {
          item = (RefItem) it.next();
          // Children already recorded for the branch are kept, and the subclass's entries for that
          // branch are appended.
          List children = new ArrayList();
          List existing = (List) branchChildren.get(item);

          if (existing != null)
          {
            children.addAll(existing);
          }

          children.addAll(this.collectEntries(resolved.get(item), this.repoInfo));
          branchChildren.put(item, children);
        }

        Map commentItems = new HashMap();
        it = stashes.iterator();

        String key;

        while (it.hasNext())
        {
          MarkedItem entry = (MarkedItem) it.next();

          if (entry instanceof ProviderPrCommentNode)
          {
            ProviderPrCommentNode node = (ProviderPrCommentNode) entry;

            // Thread bindings on stash comment nodes are cleared first, so a node with no matching
            // active entry ends up with none.
            node.setCommentThread((AbstractBinding) null);
            // A node whose pull-request ref yields no number cannot be matched and is skipped.
            key = PullRequestRef.extractNumber(node.getPullRequest().getRef());
            if (key != null)
            {
              commentItems.put(key, node);
            }
          }
        }

        it = this.collectEntries(preferred, this.repoInfo).iterator();

        while (it.hasNext())
        {
          AbstractBinding binding = (AbstractBinding) it.next();
          // An active entry's binding goes to the stash comment node with the same pull-request
          // key. If there is no such node, it is added to result, which becomes the group's items.
          ProviderPrCommentNode node = (ProviderPrCommentNode) commentItems.get(PullRequestRef.buildKey(binding.getContext().getAnchor().getAnchorTarget()));
          if (node != null)
          {
            node.setCommentThread(binding);
          }
          else
          {
            result.add(binding);
          }
        }

      }
      else
      {
        return;
      }
    }
  }

  private void scheduleRefresh(@Nullable AbstractPullRequestModel model)
  {
    // The rebuild runs through UiThread.syncExecUnless with the tree model. populateEntries must
    // finish before the group and branch children are replaced and the tree is notified.
    UiThread.syncExecUnless(() ->
    {
      Set selectedItems;
      RemoteInfo remoteInfo;

      if (model != null)
      {
        // Selection and remote info are read under the model's lock so both come from one state. A
        // null model yields nulls, which clears the content.
        synchronized (model)
        {
          selectedItems = model.getSelectedItems();
          remoteInfo = model.getClientInfo();
        }
      }
      else
      {
        selectedItems = null;
        remoteInfo = null;
      }

      List branches = this.treeModel.getBranches();
      List stashes = this.treeModel.getStashes();
      ArrayList result = new ArrayList();
      Map branchChildren = new HashMap();

      this.populateEntries(selectedItems, remoteInfo, stashes, result, branchChildren);
      this.hostingCache.setItems(result);
      Iterator it = branches.iterator();

      while (it.hasNext())
      {
        RefItem item = (RefItem) it.next();
        List children = (List) branchChildren.get(item);

        // Branches without entries get an empty list, which removes stale pull-request children.
        item.replaceOfType(children != null ? children : Collections.emptyList(), this.entryType);
      }

      this.treeModel.notifyRefreshed();
    }, this.treeModel);
  }

  @Nullable
  private static RefItem findUniqueEntry(@NotNull BranchName branch, @NotNull Map items, @NotNull RemoteInfo remoteInfo)
  {
    if (branch == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    if (items == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }

    if (remoteInfo == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }

    // The branch must pass isRemoteTracking(false), which the assertion checks.
    Assertions.check(branch.isRemoteTracking(false));

    // Scans only local branches. The result is the item of the single local branch whose tracking
    // target equals the remote branch, or null if none does.
    RefItem found = null;
    Iterator it = items.keySet().iterator();

    while (it.hasNext())
    {
      BranchName candidate = (BranchName) it.next();

      if (candidate.isBranch())
      {
        TrackingConfig config = remoteInfo.findTrackingTarget(candidate);

        if (config != null && Objects.equals(branch, config.getTargetRef()))
        {
          // more than one local branch tracks the same remote branch: no unique entry
          if (found != null)
          {
            return null;
          }

          found = (RefItem) items.get(candidate);
        }
      }
    }

    return found;
  }
}
