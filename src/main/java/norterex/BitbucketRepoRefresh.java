/*
 * Refreshes the pull request view of a repository against Bitbucket in two phases. onCallback
 * first opens a credential session for each configured repository id, recording which ids work and
 * their status strings. It then fetches repository info, incoming pull requests and any outgoing
 * ones to a parent, reloading the target after each repository. The second phase reads local pull
 * request refs from git, matches them to the loaded items and loads their comments into the
 * target. Failures are logged and collected into the target's search text, and publish runs after
 * each phase even on early return.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BitbucketRepoRefresh extends AbstractPullRequestLoader {
  private static final Logger2 log = LoggerFactory.getLogger("norterex.bitbucket.log.refresh");

  /**
   * Both limits are static finals, so each property is read once when the class is initialised.
   */
  private static final int pullRequestPageLimit = new PullRequestPageLimit().getValue();
  private static final int commentPageLimit = new CommentPageLimit().getValue();

  /**
   * Shared with other code: its context, selections and loaded items are read under its monitor,
   * and it receives every reload and load result.
   */
  private final GroupingProvider target;
  /**
   * Optional set of repository ids to refresh; null means every id for which the first pass
   * created a session.
   */
  private final Set repositories;
  private final EnvironmentFactory progress;
  private final ServiceContext config;
  private final DialogParent context;
  private final boolean forceRefresh;
  /**
   * Starts equal to forceRefresh and is cleared after the first dialog, so one instance shows at
   * most one failure dialog.
   */
  private boolean reportFailures;

  /**
   * Returns the configuration list, or null when BitbucketOperation finds none; in that case an
   * error dialog is shown asynchronously only if showError is set.
   */
  @Nullable
  public static BitbucketConfigList getConfiguration(@NotNull GitRepoSnapshot repository, @NotNull ServiceContext services, boolean showError, @NotNull DialogParent dialogParent) {
    if (repository == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    } else if (services == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    } else if (dialogParent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
    } else {
      BitbucketConfigList configs = BitbucketOperation.findConfiguration(repository, services);
      if (configs == null) {
        log.debug("Configuration is null.");
        if (showError) {
          Dialogs.showErrorAsync("Bitbucket", "Bitbucket is not configured.", "You can configure your Bitbucket account in the Preferences.", false, dialogParent);
        }

        return null;
      } else {
        return configs;
      }
    }
  }

  /**
   * The listener, if given, receives every list passed to the paging callback, converted to items;
   * the returned list is rebuilt from the final items and keeps the truncated flag. Example: two
   * pull requests, one whose source remote is this repository, become three items.
   */
  @NotNull
  public static MergeRequestList fetchPullRequests(BitbucketRepositoryClient api, @Nullable PullRequestListener listener) {
    BitbucketRepositoryId repoId = api.getRepository();
    MergeRequestList listed = api.listPullRequests(pullRequestPageLimit, (list) -> {
      if (listener != null) {
        listener.accept(buildPullRequestItems(repoId, list));
      }

    });
    MergeRequestList items = new MergeRequestList(buildPullRequestItems(repoId, listed.getItems()), listed.isTruncated());
    if (items == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return items;
    }
  }

  public BitbucketRepoRefresh(@NotNull GroupingProvider target, boolean forceRefresh, @Nullable Set repositories, @NotNull EnvironmentFactory progress, @NotNull PullRequestRefresher refresher, @NotNull ServiceContext config, @NotNull DialogParent context) {
    super(target, refresher);
    if (target == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    if (progress == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
    }
    if (refresher == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));
    }
    if (config == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "5" }));
    }
    if (context == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "6" }));
    }
    this.target = target;
    this.forceRefresh = forceRefresh;
    // Failure dialogs are only shown for forced refreshes.
    this.reportFailures = forceRefresh;
    this.repositories = repositories;
    this.progress = progress;
    this.config = config;
    this.context = context;
  }

  @Override
  public void onCallback(@NotNull TextSink sink, @NotNull CancelToken cancelToken) {
    if (sink == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    } else if (cancelToken == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    } else {
      GitRepoSnapshot repository = this.target.getEnvironment();
      BitbucketConfigList configs;
      Set previous;
      Set pending;
      // The three values are read under the target's lock so they come from one consistent state.
      synchronized(this.target) {
        configs = (BitbucketConfigList)this.target.getContext();
        previous = this.target.getSelectedItems();
        pending = this.target.getLoadedItems();
      }

      // Clears the search text, which reportFailure later fills with the accumulated error
      // messages.
      this.target.setSearchText((String)null);
      List loaded = new ArrayList();
      Map statuses = new HashMap();
      StringBuilder builder = new StringBuilder();

      // First pass: a session is created only to learn which ids have working credentials and
      // their status strings; a cancellation ends the whole refresh without reporting anything.
      for (BitbucketRepositoryId repoId : (List<BitbucketRepositoryId>)BitbucketConfigList.listProviders(configs)) {
        log.debug("Creating RepositoryAPI for " + repoId);

        try {
          BlockSplit session = BitbucketOperation.createCredentialSession(this.forceRefresh, this.config, repository, repoId, this.context);
          loaded.add(repoId);
          statuses.put(repoId, session.getSecond());
        } catch (OperationCancelledException cancelled) {
          log.debug(" ... cancelled");
          return;
        } catch (NorteRexException ex) {
          // reportFailure always returns false, so the first credential failure ends the refresh.
          if (!this.reportFailure(ex, builder, this.target)) {
            log.debug(" ... " + ex.getMessage());
            return;
          }
        }
      }

      FileSet incomingMap = FileSet.create();
      FileSet existingMap = FileSet.create();
      FileSet changedMap = FileSet.create();
      // The maps are filled from the snapshot before any server data is read; existingMap is later
      // the fallback set of comments passed to collectChanges.
      collectExisting(loaded, previous, pending, incomingMap, existingMap, changedMap, log);
      ClientEnvironmentFactory environmentFactory = new ClientEnvironmentFactory(this.config.getEnvironmentServices(), false, this.context);
      Set targets;
      try {
        // A given filter is used as it stands, even for ids that are not in loaded; those ids are
        // still fetched, but selectPullRequests drops their items because it only keeps ids in
        // loaded.
        targets = this.repositories == null ? new HashSet(loaded) : this.repositories;

        for (BitbucketRepositoryId repoId : (Set<BitbucketRepositoryId>)targets) {
          log.info("Refreshing repository '" + repoId + "'.");
          // Drops this repository's previous entries so that data from earlier refreshes is not
          // merged with the new lists.
          incomingMap.removeAll(repoId);
          changedMap.removeAll(repoId);

          try {
            if (false) throw (JsonCancelledException) null;
            if (false) throw (IOException) null;
            // A new session is opened here; the one from the first pass is not kept.
            BitbucketRepositoryClient api = BitbucketOperation.createCredentialSession(this.forceRefresh, this.config, repository, repoId, this.context).getFirst();
            sink.setText("Reading repository info from '" + repoId.getDisplayName() + "'.");
            BitbucketRepositoryRef info = api.getRepositoryInfo();
            // Cancellation is checked between server calls, so it takes effect once the current
            // call returns.
            TaskCancelledException.throwIfCancelled(cancelToken);
            incomingMap.removeAll(repoId);
            sink.setText("Reading incoming pull requests from '" + repoId.getDisplayName() + "'.");
            MergeRequestList incomingList = fetchPullRequests(api, null);
            incomingMap.putAll(repoId, incomingList.getItems());
            TaskCancelledException.throwIfCancelled(cancelToken);
            sink.setText("Reading outgoing pull requests from '" + repoId.getDisplayName() + "'.");
            MergeRequestList outgoingList = fetchOutgoingPullRequests(info, api);
            // Outgoing items share incomingMap with the incoming ones; they differ only by the
            // flag that isActive returns.
            incomingMap.putAll(repoId, outgoingList.getItems());
            TaskCancelledException.throwIfCancelled(cancelToken);
            // incomingMap accumulates over the loop, so each reload carries every repository
            // processed so far. The result counts as truncated if either list was.
            this.target.reload(selectPullRequests(incomingMap, loaded), incomingList.isTruncated() || outgoingList.isTruncated(), this.progress);
            TaskCancelledException.throwIfCancelled(cancelToken);
          } catch (JsonCancelledException | OperationCancelledException e) {
            log.error(e.getMessage(), e);
            return;
          } catch (IOException | NorteRexException e) {
            // Removes any partial data for this repository before the failure is reported.
            incomingMap.removeAll(repoId);
            changedMap.removeAll(repoId);
            if (!this.reportFailure(e, builder, this.target)) {
              return;
            }
          }
        }
      } finally {
        this.publish();
      }

      TaskCancelledException.throwIfCancelled(cancelToken);
      boolean changed = false;

      try {
        if (false) throw (JsonCancelledException) null;
        // The finally block below closes the environment. If closing fails after an earlier
        // failure, that close failure is attached as suppressed so the first error propagates.
        ClientEnvironment environment = environmentFactory.createPrioritizedEnvironment(repository, 2);
        Throwable primaryFailure = null;

        Map entries;
        try {
          entries = HostingManager.buildCommitMap(RefSource.open(environment.getGitRepo().getRepository(), false), environment);
        } catch (Throwable failure) {
          primaryFailure = failure;
          throw failure;
        } finally {
          if (environment != null) {
            if (primaryFailure != null) {
              try {
                environment.close();
              } catch (Throwable closeFailure) {
                primaryFailure.addSuppressed(closeFailure);
              }
            } else {
              environment.close();
            }
          }

        }

        FileSet commentedMap = FileSet.createOrdered();
        Map refs = new HashMap();

        // Each local ref is looked up in the target by its key. Refs with no server item only log
        // a warning, and repositories outside targets are skipped. The ref's commit is kept for
        // the comment request.
        for (TextSource2 key : (Set<TextSource2>)entries.keySet()) {
          PullRequestRef ref = (PullRequestRef)entries.get(key);
          PullRequestItem item = (PullRequestItem)RefProvider.findEntry(this.target, ref.getKey());
          if (item == null) {
            log.warn("Pull request '" + ref.getId() + "' present locally, but not on the Bitbucket server.");
          } else {
            BitbucketRepositoryId repoId = item.getRepository();
            if (targets.contains(repoId)) {
              BitbucketActivityInfo pullRequest = item.getPullRequest();
              commentedMap.put(repoId, pullRequest);
              refs.put(pullRequest, ref.getCommit());
            }
          }
        }

        for (BitbucketRepositoryId repoId : (Set<BitbucketRepositoryId>)commentedMap.keySet()) {
          changedMap.removeAll(repoId);
          // Each repository with local pull requests gets a fresh session, and its status string
          // replaces the one from the first pass.
          BlockSplit session = BitbucketOperation.createCredentialSession(this.forceRefresh, this.config, repository, repoId, this.context);
          BitbucketRepositoryClient api = (BitbucketRepositoryClient)session.getFirst();
          statuses.put(repoId, (String)session.getSecond());

          for (BitbucketActivityInfo pullRequest : (Set<BitbucketActivityInfo>)commentedMap.get(repoId)) {
            sink.setText("Reading pull request comments for #" + pullRequest.getAge() + " from '" + repoId.getDisplayName() + "'.");
            AttributeResult result = api.getComments(pullRequest, (TextSource2)refs.get(pullRequest), commentPageLimit);
            // The third element is a Boolean change flag that accumulates over every pull request
            // and repository. The first two elements are comment collections added to changedMap.
            changed |= (Boolean)result.getThird();
            changedMap.putAll(repoId, new ArrayList((Collection)result.getFirst()));
            changedMap.putAll(repoId, new ArrayList((Collection)result.getSecond()));
          }

          // Loads after each repository with existingMap as fallback. It is shown when anything
          // changed or show-all is on.
          this.target.load(collectChanges(changedMap, existingMap), statuses, changed || this.target.isShowAll(), environmentFactory);
        }

        // The final load uses an empty fallback, so only freshly fetched comments remain. It runs
        // even when no local pull request matched.
        this.target.load(collectChanges(changedMap, FileSet.create()), statuses, this.target.isShowAll(), environmentFactory);
      } catch (JsonCancelledException e) {
        log.error(e.getMessage(), e);
        return;
      } catch (NorteRexException | IOException e) {
        // Always false, so this returns; the finally block still publishes.
        if (!this.reportFailure(e, builder, this.target)) {
          return;
        }
      } finally {
        this.publish();
      }

    }
  }

  /**
   * Appends the message and a newline to the shared builder, so the search text lists every
   * failure so far. The dialog appears only while reportFailures is set. Always returns false, so
   * every caller stops.
   */
  private boolean reportFailure(Exception e, StringBuilder builder, GroupingProvider target) {
    log.error(e.getMessage(), e);
    builder.append(e.getMessage());
    builder.append("\n");
    target.setSearchText(builder.toString());
    if (this.reportFailures) {
      Dialogs.showMessageAsync("Bitbucket", "Refresh failed.", builder.toString(), false, this.context);
      this.reportFailures = false;
    }

    return false;
  }

  /**
   * Every pull request yields an item with flag true. It also yields an item with flag false when
   * its source remote's provider equals repoId.
   */
  private static List buildPullRequestItems(BitbucketRepositoryId repoId, List list) {
    List items = new ArrayList();

    for (BitbucketActivityInfo pullRequest : (List<BitbucketActivityInfo>)list) {
      items.add(PullRequestItem.create(repoId, true, pullRequest));
      if (((BitbucketRepositoryId)pullRequest.getRemote().getProvider()).equals(repoId)) {
        items.add(PullRequestItem.create(repoId, false, pullRequest));
      }
    }

    return items;
  }

  @NotNull
  private static Set selectPullRequests(@NotNull FileSet incoming, @NotNull List repoIds) {
    if (incoming == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    } else if (repoIds == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    } else {
      Set selected = new HashSet();
      Set incomingSeen = new HashSet();
      Set outgoingSeen = new HashSet();

      for (BitbucketRepositoryId repoId : (Set<BitbucketRepositoryId>)incoming.keySet()) {
        if (repoIds.contains(repoId)) {
          for (PullRequestItem item : (Set<PullRequestItem>)incoming.get(repoId)) {
            // the same pull request is taken once per direction
            Set seen = item.isActive() ? outgoingSeen : incomingSeen;
            if (seen.add(item.getPullRequest().getAge())) {
              selected.add(item);
            }
          }
        }
      }

      if (selected == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return selected;
      }
    }
  }

  @NotNull
  private static Collection collectChanges(@NotNull FileSet incoming, @NotNull FileSet existing) {
    if (incoming == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    } else if (existing == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    } else {
      Set ids = new HashSet();
      Set changes = new HashSet();
      Iterator incomingKeys = incoming.keySet().iterator();

      while(incomingKeys.hasNext()) {
        for (ReviewComment2 comment : (Set<ReviewComment2>)incoming.get((BitbucketRepositoryId)incomingKeys.next())) {
          changes.add(comment);
          ids.add(comment.getNumber());
        }
      }

      Iterator existingKeys = existing.keySet().iterator();

      while(existingKeys.hasNext()) {
        for (ReviewComment2 comment : (Set<ReviewComment2>)existing.get((BitbucketRepositoryId)existingKeys.next())) {
          if (!ids.contains(comment.getNumber())) {
            changes.add(comment);
          }
        }
      }

      if (changes == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return changes;
      }
    }
  }

  /**
   * Without a parent the result is empty and not truncated. Otherwise the parent's pull requests
   * are listed, and those from this repository become items of this repository with flag false. An
   * IOException from the parent only logs a warning and yields an empty list, so the refresh
   * continues.
   */
  private static MergeRequestList fetchOutgoingPullRequests(BitbucketRepositoryRef info, BitbucketRepositoryClient api) {
    BitbucketRepositoryId parentId = info.getParentId();
    if (parentId == null) {
      return new MergeRequestList(Collections.emptyList(), false);
    } else {
      BitbucketRepositoryClient parentApi = api.forRepository(parentId);
      List list = new ArrayList();

      MergeRequestList parentList;
      try {
        if (false) throw (IOException) null;
        parentList = parentApi.listPullRequests(pullRequestPageLimit, null);
      } catch (IOException e) {
        log.warn("Could not read outgoing pull requests to parent '" + parentId + "': " + e.getMessage());
        return new MergeRequestList(Collections.emptyList(), false);
      }

      for (BitbucketActivityInfo pullRequest : (List<BitbucketActivityInfo>)parentList.getItems()) {
        if (Objects.equals(info.getRepositoryId(), pullRequest.getRemote().getProvider())) {
          list.add(PullRequestItem.create(api.getRepository(), false, pullRequest));
        }
      }

      return new MergeRequestList(list, parentList.isTruncated());
    }
  }
}
