/*
 * Checks out a Subversion branch as a detached remote. On the first run for a commitId, the remote
 * config is backed up and rewritten to point at the branch URL. The revision is then fetched
 * through GluedRevisionFetcher. If the fetched tree's .gitattributes blob is larger than the
 * static threshold, the core settings are rewritten, the remote state is reset and the fetch is
 * repeated. Finally a local branch is checked out and the detached revision and head commit are
 * saved to metadata. setup assigns NO_OP to checkoutMode, replacing any value given by
 * setCheckoutMode before it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CheckoutTask3 extends AbstractCommand {
  /**
   * Threshold for large .gitattributes file
   */
  private static long largeFileThreshold = 128 * 1024;

  /**
   * Sets .gitattributes size threshold to be considered large
   *
   * @param threshold the threshold in bytes
   */
  public static void setLargeFileThreshold(long threshold) {
    // The threshold is static, so changing it affects every instance. isLarge compares with strict
    // greater-than: with the default 131072, a blob of exactly 131072 bytes is not large.
    largeFileThreshold = threshold;
  }

  private final BranchBinding branch;
    private final VcsType commitId;
    /**
     * Used as the revision to fetch. -1 means ask the remote for its latest revision.
     */
    private final long timeout;
    /**
     * When true, only the remote config may be rewritten. Fetching, checkout and recording the
     * detached state are skipped.
     */
    private final boolean skipTrack;
    private final MergeHandler context;
  /**
   * runHooks passes the fetcher a copy, so fetch runs do not change these settings. notifyRemote
   * reads its checkout settings.
   */
  private BranchSettingsHolder options;
  private RefTransferListener checkoutMode;

    public CheckoutTask3(GitSvnRepository jGitRepo,
                         VcsType commitId,
                         BranchBinding branch,
                         long timeout,
                         boolean skipTrack, MergeHandler context)
  {
    super(jGitRepo);
    this.branch = branch;
        this.commitId = commitId;
        this.timeout = timeout;
        this.skipTrack = skipTrack;
        this.context = context;
    this.options = BranchSettingsHolder.createDefault();
    }

  @Override
  protected void execute(ProgressListener2 listener) {
    checkoutAndNotify(listener);
  }

  @Override
  protected void prepare() {
  }

  @Override
  protected void setup() {
    checkoutMode = RefTransferListener.NO_OP;
  }

  public void setCheckoutMode(RefTransferListener checkoutMode) {
    this.checkoutMode = checkoutMode;
  }

  public void setOptions(BranchSettingsHolder options) {
    this.options = options;
  }

    /**
     * Works on a copy of props, stores it as the core settings and saves. It flushes the
     * repository caches so later reads see the new settings, and returns the copy.
     */
    private InitParameters checkoutWithAttributes(@NotNull GitSvnRepository repo,
                                                  @NotNull InitParameters props) {
        GitConfigFile config = repo.getMetadata();
        InitParameters newConf = PropertiesManager.copyPropertySpec(props);
        config.setCoreSettings(newConf);
        config.save();
        repo.flushCaches();
        return newConf;
    }

    private void checkoutAndNotify(ProgressListener2 listener) {
    RefStore refs = repository.getRemotes();
    SvnRemoteConfig config = refs.getRemote(commitId);
        SvnRemote remote = repository.createRemoteSession(config);
        // Only when no backup remote exists for this commitId is the original config saved under
        // "backup-remote". It is then replaced by one whose URL, and override URL if present, has
        // the branch's local path appended. The new branch spec has an empty local part.
        if (!DetachedFetchTask.hasBackupRemote(repository, this.commitId)) {
            backupRemote(config);
            SvnUrl url = config.getUrl().appendPath(branch.getLocal());
            SvnUrl overriddenUrl = config.getOverrideUrl();
            if (overriddenUrl != null)
              overriddenUrl = overriddenUrl.appendPath(branch.getLocal());
            BaseTree newBranchSpec = new BaseTree(branch.withLocal(""), null, null);
            refs.addRemote(new SvnRemoteConfig(this.commitId, url, newBranchSpec, overriddenUrl,
                                               config.getRewriteUuid(), false));
            // Persists the replaced remote so later sessions use the branch URL.
            refs.saveConfig(repository, repository.getGitConfig(), repository.getMetadata());
        }
        // -1 fetches the latest revision from the remote. Any other value is used as the revision
        // directly.
        long revision = timeout == -1 ? remote.fetchLatestRevision(true) : timeout;
        if (!skipTrack) {
      checkoutWithFallback(listener, remote,
                           revision);
            // Reads the branch's remote ref after the fetch, so the head commit stored with the
            // revision reflects this checkout.
            CommitHash commitHash = repository.findRefCommit(branch.getRemoteRef());
      writeRemoteRef(commitId, branch,
                     revision, commitHash);
        }
    }

  /**
   * Checks out the revision. If the .gitattributes file is too large,
   * turns some features off and checks out a second time.
   *
   * @param listener callback listener
   * @param remote   the remote repo
   * @param revision the revision id
   */
  private void checkoutWithFallback(ProgressListener2 listener,
                                    @NotNull SvnRemote remote,
                                    long revision)
  {
        // The first fetch must come before the size check, because needsLargeAttributes reads the
        // tree of a fetched commit.
        runHooks(revision, listener);
        InitParameters original = repository.getMetadata().getCoreSettings();
        // The retry only happens when the current core settings pass isTextProperty and the
        // attributes blob is large. The settings are then rewritten in this repo and in the
        // parent-directory repo, autocrlf is set, the remote state is reset and the same revision
        // is fetched again.
        if (PropertiesManager.isTextProperty(original) && needsLargeAttributes(repository, remote)) {
            Diagnostics.getLogger().info(".gitattributes file is too large, trying to turn some features off and perform detached checkout again");
            InitParameters newConf = checkoutWithAttributes(repository, original);
            checkoutInTempRepo(repository, original);
            setAutoCrlf(repository, newConf);
            resetState(repository, remote);
            runHooks(revision, listener);
        }
        notifyRemote(repository, remote);
    }

    private boolean setAutoCrlf(GitSvnRepository repo, InitParameters attributeLessProps) {
        // The autocrlf value is derived from the rewritten properties and saved to the git config.
        // It is also returned to the caller.
        boolean autoCrlf = GitSvnRepository.isCrlfConversionNeeded(attributeLessProps);
        ConfigAdapter configAdapter = repo.getGitConfig();
        configAdapter.setBoolean("core", null, "autocrlf", autoCrlf);
        configAdapter.save();
        return autoCrlf;
    }

    private void checkoutInTempRepo(@NotNull GitSvnRepository repo,
                                    @NotNull InitParameters attributeLessProps) {
        // Opens the repository located at the parent of the work directory. The finally block
        // closes it even if writing the settings throws.
        GitSvnRepository targetRepo = GitSvnRepository.open(repo.getLayout().getWorkDir().getParentFile(),
                                                  RemoteSessionHandler.DEFAULT, RepoPolicy.DEFAULT);
        try {
            checkoutWithAttributes(targetRepo, attributeLessProps);
        } finally {
            targetRepo.close();
        }
    }

    /**
     * The order matters: refreshEntries finds branches through the existing refs, so deleting the
     * matching refs must come last.
     */
    private void resetState(@NotNull GitSvnRepository repo, @NotNull SvnRemote remote) {
        clearTimestamp(remote);
        refreshEntries(repo, remote);
        deleteMatchingRefs(repo, remote);
    }

    private void deleteMatchingRefs(@NotNull GitSvnRepository repo, @NotNull SvnRemote remote) {
        BaseTree spec = remote.getRemote().getBranchSpec();
        for (GitRef ref : repo.listRefs()) {
            // Only refs that the remote's branch spec maps back to a binding are deleted. Other
            // refs stay.
            BranchBinding bindingBack = spec.findRefBinding(ref);
            if (bindingBack != null)
                RefUpdater.deleteRef(repo, ref);
        }
    }

    private void clearTimestamp(@NotNull SvnRemote remote) {
        // Stores 0 as the remote's latest revision, discarding the value recorded by the first
        // fetch.
        remote.storeLatestRevision(0);
    }

    private void refreshEntries(@NotNull GitSvnRepository repo, @NotNull SvnRemote remote) {
        BaseTree spec = remote.getRemote().getBranchSpec();
        for (GitRef gitRef : repo.listRefs()) {
            BranchBinding bindingBack = spec.findRefBinding(gitRef);
            if (bindingBack != null) {
                // Drops the stored revision map of the branch.
                remote.getBranch(gitRef).reset();
            }
        }
    }

    private void runHooks(long revision, @NotNull ProgressListener2 listener) {
    // A new fetcher is built on each call. It gets no local branch, does not follow copies,
    // follows tags, and uses checkoutMode as its file filter. Its revision and base revision are
    // both set to the given revision.
    final GluedRevisionFetcher task = new GluedRevisionFetcher(repository, commitId, context);
    task.setState(options.copy());
        task.setLocalBranch(null);
        task.setFollowCopies(false);
        task.setRevision(revision);
        task.setBaseRevision(revision);
        task.setFollowTags(true);
        task.setFileFilter(checkoutMode);
    task.run(listener);
  }

    private void notifyRemote(GitSvnRepository repo, SvnRemote remote) {
    FetchSettings settings = options.getSettings();
    GitRef localBranch = settings.getLocalBranchToCheckout();
        // The binding is taken from the options' checkout binding if set. Otherwise this task's
        // branch is used, and when that is null, the remote spec's fetch pattern.
        BranchBinding binding = settings.getBranchBindingToCheckout() == null ?
                branch == null ? remote.getRemote().getBranchSpec().getFetchPattern() : branch
                : settings.getBranchBindingToCheckout();
        // Bare repositories, and runs with no local branch or binding, skip the checkout.
        if (localBranch != null && binding != null && !repository.isBare()) {
      long localBranchRevisionToCheckout =
          settings.getTargetRevision() == -1 ? remote.getLastRevision() : settings.getTargetRevision();
      GluedRevisionFetcher.checkoutBranch(repo, this.commitId, localBranchRevisionToCheckout,
                                          localBranch, binding, context);
        }
    }

  private void backupRemote(SvnRemoteConfig config) {
    GitConfigFile configFile = repository.getMetadata();
    config.saveTo(repository, configFile, "backup-remote");
    configFile.save();
  }

    private void writeRemoteRef(VcsType commitId, BranchBinding binding, long timestamp, CommitHash refsHead) {
    GitConfigFile configFile = repository.getMetadata();
        // Records the commitId, binding and revision as the detached state, then the branch head
        // commit, and saves both at once.
        configFile.setDetached(commitId, binding, timestamp);
    configFile.setCommitHash(refsHead);
    configFile.save();
  }

  /**
   * Returns false whenever a step finds nothing: no commit for the spec, no .gitattributes entry
   * in the top-level tree, or no blob id. Otherwise the blob's size decides.
   */
  private static boolean needsLargeAttributes(@NotNull GitSvnRepository repo,
                                @NotNull SvnRemote remote)
  {
    BaseTree spec = remote.getRemote().getBranchSpec();
    CommitHash commit = findTargetCommit(repo, spec);
    if (commit == null)
      return false;
    CommitHash treeCommit = repo.getTreeId(commit);
    TreeNode2 tree = new TreeNode2();
    tree.readTree(repo, treeCommit, false);
    GitTreeEntry treeNode = tree.findEntry(".gitattributes");
    if (treeNode == null)
      return false;
    CommitHash blobId = treeNode.getCommit();
    if (blobId == null)
      return false;
    long size = blobSize(repo, blobId);
    return isLarge(size);
  }

  private static boolean isLarge(long size) {
    return size > largeFileThreshold;
  }

  private static long blobSize(@NotNull GitSvnRepository repo,
                               @NotNull CommitHash attrBlob)
  {
    return GitUtils.openBlobLoader(repo.getRepository(), attrBlob).getSize();
  }

  @Nullable
  private static CommitHash findTargetCommit(@NotNull GitSvnRepository repo,
                                             @NotNull BaseTree spec)
  {
    // The fetch pattern's remote ref is tried first. Failing that, the first ref from listRefs
    // that the spec maps to a binding with a resolvable commit is used, so listRefs order decides
    // between several candidates.
    BranchBinding defaultBinding = spec.getFetchPattern();
    if (defaultBinding != null) {
      CommitHash commit = repo.findRefCommit(defaultBinding.getRemoteRef());
      if (commit != null)
        return commit;
    }
    for (GitRef gitRef : repo.listRefs()) {
      BranchBinding bindingBack = spec.findRefBinding(gitRef);
      if (bindingBack != null) {
        CommitHash commit = repo.findRefCommit(bindingBack.getRemoteRef());
        if (commit != null)
          return commit;
      }
    }
    return null;
  }
}
