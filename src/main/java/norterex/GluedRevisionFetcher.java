/*
 * Pulls Subversion revisions from a remote into a Git-side repository in batches, writing each
 * batch through a chain of delta editors. execute loads processing flags from the repository
 * config and opens a remote session. fetchFrom resolves the target (HEAD when -1), fetchRange
 * derives the starting base from the last fetched revision and a persisted minimal revision, and
 * fetchWithRetry repeats runFetch after network errors. runFetch reads the log through a cursor,
 * groups entries into a CopyFromState (several revisions in glue mode, one otherwise) and replays
 * each batch as Subversion update and switch reports. Most setters write into the FetchSettings
 * held by state, so setState (called by setup) must run before them; prepare checks the required
 * collaborators.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNAuthenticationException;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.internal.wc.SVNCancellableEditor;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.util.SVNDebugLog;

/**
 * The repository field used throughout comes from AbstractCommand through the constructor's super
 * call; prepare, setup and execute override its hooks.
 */
public class GluedRevisionFetcher extends AbstractCommand {

  /**
   * Key for the remote lookup in execute and for the per-remote config values: minimal revision,
   * skip, include and exclude paths, and the property that marks a glued root.
   */
  private final VcsType root;
  /**
   * Handed to checkoutBranch, which uses it to check out the working tree after a first fetch.
   */
  private final MergeHandler finisher;

  private final SvnRemoteConfig branchTree;
  /**
   * Shared with the editors built in runFetch; its count is what the batch loop compares against
   * maxRevision.
   */
  private final TransferStats revisionCounter;
  /**
   * Applied to the glued RevisionEditor through setOption and to the branch editor through
   * setNotifier.
   */
  private RefTransferListener fileFilter;
  /**
   * Filled by loadSettings from getProcessIgnores; enables the IGNORE_PROPERTIES filter and is
   * passed to the receivers built in runFetch.
   */
  private boolean followRenames;
  /**
   * Filled from getProcessExternals; enables the EXTERNALS_PROPERTIES filter.
   */
  private boolean followBranches;
  /**
   * Filled from getProcessEols; either this or followTags enables the EOL_PROPERTIES filter.
   */
  private boolean followMerges;
  /**
   * Filled from getProcessTags; passed only to RevisionEditor and GitBranchFetcher.
   */
  private boolean followCopies;
  /**
   * Filled from getProcessOtherProperties; enables OTHER_PROPERTIES and also turns on the EOL
   * filter.
   */
  private boolean followTags;
  /**
   * Holds the FetchSettings plus an identity resolver; setMode replaces the holder itself, so
   * other code must not keep a reference to an old holder.
   */
  private BranchSettingsHolder state;
  /**
   * -1 means not known yet. It is loaded from config, filled by initMinimalRevision, raised after
   * the first batch of a full fetch and persisted through saveMinimalRevision. It also decides
   * firstFetch and the lower bound of the copy-source log queries.
   */
  private long minimalRevision;
  private PropertyRuleSet changeFilter;
  /**
   * Optional; runFetch reports to it only when it is non-null.
   */
  private ByteCountListener progressReporter;
  private AtticRefStrategy pathRewriter;
  private ConflictResolver propertyRules;
  private EditorDelegate2 logHandler;
  private NodeCache conflictPolicy;
  /**
   * Starting budget for fetchWithRetry; a null value is treated as RetryCounter.ZERO.
   */
  private RetryCounter retryPolicy;
  private TimedNameVisitor logNotifier;
  /**
   * Asked to write an entry after each batch, but only under the conditions checked at the end of
   * the batch loop.
   */
  private FileSyncStrategy revisionIndex;
  private CommitMessageFormatter2 pathFilter;
  /**
   * Latest remote revision, cached on first use and -1 until then, so HEAD stays fixed for the
   * whole command even if the server gains commits meanwhile.
   */
  private long firstRevision;
  /**
   * Compared with revisionCounter's count, not with a revision number; Long.MAX_VALUE leaves the
   * batch loop unbounded.
   */
  private long maxRevision;

  /**
   * Sets only the defaults that must hold before setup; the remaining collaborators stay null
   * until setup or the setters supply them.
   */
  public GluedRevisionFetcher(GitSvnRepository repository, VcsType type, MergeHandler mergeHandler) {
    super(repository);
    maxRevision = Long.MAX_VALUE;
    finisher = mergeHandler;
    root = type;
    branchTree = null;
    revisionCounter = new TransferStats();
    firstRevision = -1;
    retryPolicy = RetryCounter.ZERO;
    pathFilter = CommitMessageFormatter2.DEFAULT;
  }

  /**
   * A target of -1 means HEAD; any explicit target must be positive and not below the target
   * minimal revision. For example, target 100 with minimal 150 fails the second assertion.
   */
  @Override
  protected void prepare() {
    FetchSettings settings = state.getSettings();
    Diagnostics.assertTrue(settings.getTargetRevision() == -1 || settings.getTargetRevision() > 0);
    Diagnostics.assertTrue(
        settings.getTargetRevision() == -1
            || settings.getTargetRevision() >= settings.getTargetMinimalRevision());
    Diagnostics.requireNotNull(fileFilter);
    Diagnostics.requireNotNull(finisher);
    Diagnostics.requireNotNull(changeFilter);
    Diagnostics.requireNotNull(revisionIndex);
    Diagnostics.requireNotNull(pathFilter);
  }

  @Override
  public void execute(ProgressListener2 progress) {
    // Must come first because the fetch reads the processing flags and minimalRevision that it
    // fills.
    loadSettings();
    RefStore refStore = repository.getRemotes();
    if (branchTree != null) {
      fetchFrom(repository.createRemoteSession(branchTree), progress);
    } else {
      SvnRemoteConfig remoteConfig = refStore.getRemote(root);
      fetchFrom(repository.createRemoteSession(remoteConfig), progress);
    }
  }

  /**
   * setState must come first: setMode and every settings setter go through state, and setMode
   * rebuilds the holder around the settings already present.
   */
  @Override
  protected void setup() {
    setState(BranchSettingsHolder.createDefault());
    setFileFilter(RefTransferListener.NO_OP);
    setChangeFilter(PropertyRuleSet.NATIVE_EOL);
    setMode(IdentityResolver.NULL_RESOLVER);
    setPathRewriter(AtticRefStrategy.SVN_ATTIC);
    setPropertyRules(ConflictResolver.acceptAll);
    setLogHandler((EditorDelegate2) null);
    setConflictPolicy(NodeCache.DEFAULT);
    setRetryPolicy(RetryCounter.ZERO);
    setLogNotifier((TimedNameVisitor) null);
    setRevisionIndex(FileSyncStrategy.NULL_CHECKING);
    setPathFilter(CommitMessageFormatter2.DEFAULT);
  }

  /**
   * Must be called, directly or through setup, before any setter that reads state.getSettings().
   */
  public void setState(BranchSettingsHolder holder) {
    state = holder;
  }

  public void setChangeFilter(PropertyRuleSet rules) {
    changeFilter = rules;
  }

  public void setFileFilter(@NotNull RefTransferListener filter) {
    fileFilter = filter;
  }

  public void setLocalBranch(GitRef branch) {
    state.getSettings().setLocalBranchToCheckout(branch);
  }

  public void setRemoteBranch(BranchBinding binding) {
    state.getSettings().setBranchBindingToCheckout(binding);
  }

  /**
   * Turns on glue mode, in which runFetch uses RevisionEditor and collectGluedLog instead of
   * GitBranchFetcher and collectLog.
   */
  public void setRecursive(boolean enabled) {
    state.getSettings().setGlueFeature(enabled);
  }

  /**
   * -1 selects HEAD; a value above the remote's latest revision makes fetchFrom throw.
   */
  public void setRevision(long revision) {
    state.getSettings().setTargetRevision(revision);
  }

  /**
   * Becomes the lower bound that fetchRange persists and turns into the starting base.
   */
  public void setBaseRevision(long revision) {
    state.getSettings().setTargetMinimalRevision(revision);
  }

  /**
   * Writes the use-last-modified flag, which lets a full fetch start the log at the root's last
   * changed revision.
   */
  public void setFollowTags(boolean enabled) {
    state.getSettings().setUseLastModifiedRevision(enabled);
  }

  /**
   * Writes the git-svn compatible parent search flag handed to RevisionEditor and
   * GitBranchFetcher.
   */
  public void setFollowBranches(boolean enabled) {
    state.getSettings().setGitSvnCompatibleParentSearching(enabled);
  }

  /**
   * Writes the skip-UUID flag; when it is true, runFetch does not call remote.verifyUuid.
   */
  public void setFollowMerges(boolean enabled) {
    state.getSettings().setSkipUuidCheck(enabled);
  }

  public void setFollowCopies(boolean enabled) {
    state.getSettings().setCreateEmptyDirectories(enabled);
  }

  /**
   * A non-null value is passed to the branch editor as excludes and stops revisionIndex entries
   * from being written.
   */
  public void setPaths(Collection parents) {
    state.getSettings().setSubstituteMergeParents(parents);
  }

  /**
   * Passed to the branch editor in non-glue mode; any value other than -1 also stops revisionIndex
   * entries.
   */
  public void setEndRevision(long revision) {
    state.getSettings().setSubstituteRevision(revision);
  }

  public void setProgressReporter(ByteCountListener reporter) {
    progressReporter = reporter;
  }

  /**
   * Keeps the current FetchSettings but swaps the resolver by building a new holder, so state must
   * already be set.
   */
  public void setMode(IdentityResolver mode) {
    state = new BranchSettingsHolder(state.getSettings(), mode);
  }

  public void setPathRewriter(AtticRefStrategy rewriter) {
    pathRewriter = rewriter;
  }

  public void setPropertyRules(ConflictResolver rules) {
    propertyRules = rules;
  }

  public void setLogHandler(EditorDelegate2 handler) {
    logHandler = handler;
  }

  public void setConflictPolicy(NodeCache policy) {
    conflictPolicy = policy;
  }

  public void setRetryPolicy(RetryCounter counter) {
    retryPolicy = counter;
  }

  public void setLogNotifier(TimedNameVisitor visitor) {
    logNotifier = visitor;
  }

  public void setRevisionIndex(FileSyncStrategy strategy) {
    revisionIndex = strategy;
  }

  public void setPathFilter(CommitMessageFormatter2 filter) {
    pathFilter = filter;
  }

  /**
   * Limits the batch loop by the transfer count in revisionCounter; the check follows each batch,
   * so at least one batch runs.
   */
  public void setMaxRevision(long count) {
    maxRevision = count;
  }

  /**
   * Reloads the config on each execute so that changed flags take effect for this fetch.
   */
  private void loadSettings() {
    GitConfigFile config = repository.getMetadata();
    config.load();
    followRenames = config.getProcessIgnores();
    followBranches = config.getProcessExternals();
    followMerges = config.getProcessEols();
    followCopies = config.getProcessTags();
    followTags = config.getProcessOtherProperties();
    minimalRevision = config.getMinimalRevision(root);
  }

  @SneakyThrows
  private void fetchFrom(SvnRemote remote, ProgressListener2 progress) {
    FetchSettings settings = state.getSettings();
    // A target of -1 is logged as HEAD, any other target as its number.
    String message =
        "Fetching "
            + remote.getRemote().getUrl()
            + " up to revision="
            + (settings.getTargetRevision() == -1
                ? "HEAD"
                : Long.valueOf(settings.getTargetRevision()));
    Diagnostics.getLogger().info(message);
    // Also primes the firstRevision cache that runFetch reuses later.
    long latestRevision = initFirstRevision(remote);
    if (settings.getTargetRevision() == -1) {
      fetchRange(latestRevision, progress, remote);
    } else {
      // For example, a latest revision of 500 with target 600 throws, while target -1 fetches up
      // to 500.
      if (settings.getTargetRevision() > latestRevision) {
        throw new GitException(
            "Revision r"
                + settings.getTargetRevision()
                + " is not present at "
                + remote.getUrl());
      }
      fetchRange(settings.getTargetRevision(), progress, remote);
    }
  }

  /**
   * Reads the remote only once; every later call returns the same value.
   */
  private long initFirstRevision(SvnRemote remote) {
    if (firstRevision == -1) {
      firstRevision = remote.getLatestRevision();
    }
    return firstRevision;
  }

  /**
   * For example, with nothing fetched yet (-1 becomes 0), minimal 120 and target 200: minimalBase
   * is 119, baseRevision is 119 and baseAdjusted is true, so revisions 120 to 200 are fetched as a
   * full fetch.
   */
  private void fetchRange(long targetRevision, ProgressListener2 progress, SvnRemote remote) {
    FetchSettings settings = state.getSettings();
    long lastRevision = remote.getLastRevision();
    if (lastRevision == -1) {
      lastRevision = 0;
    }
    if (isGluedRoot()) {
      // A glued root pins the minimal revision to the target itself, so the base becomes at least
      // target minus one.
      settings.setTargetMinimalRevision(targetRevision);
    } else {
      initMinimalRevision(remote);
    }
    long minimalBase =
        settings.getTargetMinimalRevision() > 0 ? settings.getTargetMinimalRevision() - 1 : 0;
    if (settings.getTargetMinimalRevision() > 0) {
      GitConfigFile config = new GitConfigFile(repository.getLayout().getSvngitkitConfig(), repository);
      config.load();
      // Writes the config only when the stored value differs, avoiding a config write on every
      // fetch.
      if (config.getMinimalRevision(remote.getRemoteId()) != settings.getTargetMinimalRevision()) {
        config.setMinimalRevision(remote.getRemoteId(), settings.getTargetMinimalRevision());
        config.save();
      }
    }
    long baseRevision = Math.max(lastRevision, minimalBase);
    // The remote is already up to date; glued roots still continue so that the target revision is
    // replayed.
    if (baseRevision >= targetRevision) {
      if (!isGluedRoot()) {
        return;
      }
    }
    // True when the minimal revision pushed the start past what was already fetched, which
    // runFetch treats as a full fetch.
    boolean baseAdjusted = baseRevision > lastRevision;
    fetchWithRetry(baseRevision, targetRevision, progress, remote, baseAdjusted);
  }

  /**
   * Does nothing once minimalRevision is known. Otherwise it prefers the remote's minimal branch
   * revision, falls back to the configured target minimal revision, then saves the result.
   */
  private void initMinimalRevision(SvnRemote remote) {
    FetchSettings settings = state.getSettings();
    if (minimalRevision != -1) {
      return;
    }
    minimalRevision = remote.getMinBranchRevision();
    if (minimalRevision == -1) {
      minimalRevision = settings.getTargetMinimalRevision();
    }
    saveMinimalRevision(remote);
  }

  /**
   * Opens its own GitConfigFile on the svngitkit config file, not the repository metadata, and
   * writes only on a change.
   */
  private void saveMinimalRevision(SvnRemote remote) {
    GitConfigFile config = new GitConfigFile(repository.getLayout().getSvngitkitConfig(), repository);
    config.load();
    if (config.getMinimalRevision(remote.getRemoteId()) != minimalRevision) {
      config.setMinimalRevision(remote.getRemoteId(), minimalRevision);
      config.save();
    }
  }

  @SneakyThrows
  private void fetchWithRetry(long baseRevision, long targetRevision, ProgressListener2 progress, SvnRemote remote, boolean baseAdjusted) {
    NetworkException lastFailure = null;
    RetryCounter retryCounter = retryPolicy != null ? retryPolicy : RetryCounter.ZERO;
    // These one-element arrays are mutable cells shared with FlaggingRangeHandler, which records
    // progress and transfer counts while runFetch runs.
    long[] transferredTotal = new long[1];
    long[] transferredCurrent = new long[1];
    boolean[] madeProgress = new boolean[1];
    while (retryCounter.hasRemaining()) {
      try {
        if (false) throw (NetworkException) null;
        // Cleared on each attempt so that a retry is judged only by the progress that attempt
        // made.
        madeProgress[0] = false;
        runFetch(
            baseRevision,
            targetRevision,
            new FlaggingRangeHandler(this, madeProgress, progress, transferredTotal, transferredCurrent),
            remote,
            baseAdjusted);
        lastFailure = null;
        break;
      } catch (NetworkException e) {
        lastFailure = e;
        // Any progress restores the full retry budget; an attempt that fetched nothing uses up one
        // retry.
        if (madeProgress[0]) {
          retryCounter.reset();
        } else {
          retryCounter.decrement();
        }
        if (retryCounter.hasRemaining()) {
          Diagnostics.getLogger().warn("Temporary network problems, retrying", e);
        }
        // Moves the failed attempt's transfer count into the running total before the next try.
        transferredTotal[0] += transferredCurrent[0];
        transferredCurrent[0] = 0;
        // Resumes after whatever was stored before the failure instead of starting over from the
        // original base.
        baseRevision = Math.max(remote.getLastRevision(), baseRevision);
      } catch (GitException e) {
        // handleFetchError always ends by throwing, so Git errors are never retried.
        handleFetchError(targetRevision, remote, e, e);
      }
    }
    if (lastFailure != null) {
      throw lastFailure;
    }
  }

  /**
   * Walks error and then its causes. Each IssueException of kind MAYBE_ISSUE4129 triggers a
   * corruption probe: a valid corrupt revision throws ISSUE4129 with recovery steps, and a failing
   * probe throws a GitException wrapping original. When the chain ends with no such match,
   * original is rethrown.
   */
  @SneakyThrows
  private void handleFetchError(long targetRevision, SvnRemote remote, Throwable error, GitException original) {
    long corruptedRevision;
    if ((error instanceof IssueException)
        && ((IssueException) error).getKind() == IssueType.MAYBE_ISSUE4129) {
      try {
        corruptedRevision = RevisionUtils.findMinimalRevision(remote, targetRevision);
      } catch (GitException checkError) {
        throw new GitException(
            "An error occurred while checking, if Subversion repository is corrupted: "
                + checkError.getMessage(),
            original);
      }
      if (SVNRevision.isValidRevisionNumber(corruptedRevision)) {
        throw new IssueException(
            IssueType.ISSUE4129,
            "The Subversion repository is corrupted at revision r"
                + corruptedRevision
                + " because of Subversion issue http://subversion.apache.org/docs/issue4129 .\n"
                + "To prevent this error in the futureupdate your Subversion server version to 1.7.5 or to 1.6.18.\n"
                + "To recover your repository perform svnadmin dump/load procedure:\n"
                + "$ svnadmin dump path/to/svn/repository > repo.dump\n"
                + "$ svnadmin create path/for/recovered/svn/repository\n"
                + "$ svnadmin load path/for/recovered/svn/repository < repo.dump\n"
                + "After that please re-clone the repository.",
            original);
      }
    }
    Throwable cause = error.getCause();
    if (cause != null) {
      handleFetchError(targetRevision, remote, cause, original);
    } else {
      throw original;
    }
  }

  /**
   * Both revisions must be non-negative. For firstFetch, a minimalRevision of -1 gives a threshold
   * of 1, so a remote whose last revision is 0 is a first fetch; minimal 120 with last 50 is also
   * one.
   */
  @SneakyThrows
  private void runFetch(long baseRevision, long targetRevision, ProgressListener2 progress, SvnRemote remote, boolean baseAdjusted) {
    Diagnostics.assertTrue(targetRevision >= 0);
    Diagnostics.assertTrue(baseRevision >= 0);
    long latestFetched = remote.getLastRevision();
    boolean firstFetch = latestFetched < Math.max(1, minimalRevision);
    Diagnostics.getLogger()
        .debug(
            "Running fetch: baseRevision="
                + baseRevision
                + ", targetRevision="
                + targetRevision
                + ", latestFetchedRevision="
                + latestFetched
                + ", minimalRevision="
                + minimalRevision
                + ", firstFetch="
                + firstFetch);
    FetchSettings settings = state.getSettings();
    if (!settings.isSkipUuidCheck()) {
      remote.verifyUuid();
    }
    GitUtils.checkSvnUuid(remote);
    SvnRemoteConfig remoteConfig = remote.getRemote();
    BaseTree tree = remoteConfig.getBranchSpec();
    // Its filter collects the EditFlag settings added below; the editors receive that filter and
    // it is also passed into log collection.
    DelegatingEditor delegatingEditor = new DelegatingEditor(remote, remoteConfig.getBranchSpec(), progress, revisionCounter);
    // Leaving this block by break means the log was exhausted: check out and store the target revision.
    fetchLoop:
    {
      try {
        String relativePath = remote.getRelativePath();
        ChangeReceiver changeReceiver;
        RevisionEditor revisionEditor;
        BranchEditor branchEditor;
        // Glue mode uses a RevisionEditor as the change receiver. Otherwise RevisionEditor2
        // receives the changes and a GitBranchFetcher wraps it, so exactly one of revisionEditor
        // and branchEditor is null.
        if (settings.isGlueFeature()) {
          branchEditor = null;
          revisionEditor = new RevisionEditor(repository, remote, delegatingEditor.getFilter(), settings.isGitSvnCompatibleParentSearching(), followRenames, followBranches, followMerges, followTags, followCopies, relativePath, revisionCounter);
          changeReceiver = revisionEditor;
        } else {
          changeReceiver = new RevisionEditor2(repository, remote, delegatingEditor.getFilter(), followRenames, followBranches, followMerges, followTags);
          revisionEditor = null;
          branchEditor = new GitBranchFetcher(changeReceiver, repository, remote, settings.isGitSvnCompatibleParentSearching(), relativePath, followCopies, revisionCounter);
        }
        changeReceiver.setCallback(changeFilter);
        if (!settings.isGlueFeature()) {
          branchEditor.setRevision(settings.getSubstituteRevision());
          branchEditor.setExcludes(settings.getSubstituteMergeParents());
        }
        // Property filters follow the config flags, while copies, files and directories are always
        // processed.
        if (followRenames) {
          delegatingEditor.addFilter(EditFlag.IGNORE_PROPERTIES);
        }
        if (followBranches) {
          delegatingEditor.addFilter(EditFlag.EXTERNALS_PROPERTIES);
        }
        if (followMerges || followTags) {
          delegatingEditor.addFilter(EditFlag.EOL_PROPERTIES);
        }
        delegatingEditor.addFilter(EditFlag.COPIES);
        delegatingEditor.addFilter(EditFlag.FILES);
        delegatingEditor.addFilter(EditFlag.DIRECTORIES);
        if (followTags) {
          delegatingEditor.addFilter(EditFlag.OTHER_PROPERTIES);
        }
        // Per-root skip, include and exclude paths from the repository metadata narrow what is
        // fetched.
        delegatingEditor.addFilter(
            new SkipPathMatcher(repository.getMetadata().getSkipPaths(root)));
        delegatingEditor.addFilter(
            Matchers.create(
                repository.getMetadata().getIncludePaths(root),
                repository.getMetadata().getExcludePaths(root)));
        ExternalsEditor externalsEditor = new ExternalsEditor(changeReceiver, repository, remote, delegatingEditor.getFilter(), followRenames, followBranches, followMerges, followTags);
        ReceivingFileEditor receivingFileEditor = new ReceivingFileEditor(changeReceiver, repository, remote, delegatingEditor.getFilter(), progress, revisionCounter, followRenames, followBranches, followMerges, followTags);
        // Both editors receive content; the editor for the current mode is attached as a listener
        // after them.
        delegatingEditor.addListener(externalsEditor);
        delegatingEditor.insertListener(receivingFileEditor);
        if (settings.isGlueFeature()) {
          delegatingEditor.addListener(revisionEditor);
        } else {
          delegatingEditor.addListener(branchEditor);
        }
        // Glued roots never treat the root as already opened; otherwise it counts as opened only
        // when the root itself is bound to a branch that already has a mapped ref.
        if (isGluedRoot()) {
          delegatingEditor.setRootOpened(false);
        } else {
          BranchBinding rootBinding = tree.findFetchBinding("");
          if (rootBinding != null && repository.findMappedRef(rootBinding.getRemoteRef()) != null) {
            delegatingEditor.setRootOpened(true);
          }
        }
        long currentBase = baseRevision;
        SVNRepository svnRepository = remote.getRepository();
        // First revision to read: base 119 with target 200 gives 120, and when the base has
        // reached the target, as for glued roots, it is the target itself.
        long startRevision = Math.min(baseRevision + 1, targetRevision);
        SVNDirEntry startEntry = svnRepository.info("", startRevision);
        if (startEntry != null && startEntry.getKind() == SVNNodeKind.FILE) {
          throw new GitException("Cannot fetch " + remote.getUrl() + " : it points to a file");
        }
        // True when the root exists at startRevision. If it does not exist there and is also
        // missing at the target, there is nothing to fetch, and the finally block still runs.
        boolean zero = startEntry != null;
        if (!zero) {
          SVNDirEntry targetEntry = svnRepository.info("", targetRevision);
          if (targetEntry == null) {
            return;
          }
          if (targetEntry.getKind() == SVNNodeKind.FILE) {
            throw new GitException("Cannot fetch " + remote.getUrl() + " : it points to a file");
          }
        }
        // A first fetch, a moved base or a glued root replays the state from scratch instead of
        // diffing against the base.
        boolean fullFetch = (firstFetch || baseAdjusted) || isGluedRoot();
        // With last-modified enabled on a full fetch, the log starts at the revision where the
        // root last changed as of startRevision, rather than at startRevision.
        long logStart = startEntry != null && settings.isUseLastModifiedRevision() && fullFetch ? startEntry.getRevision() : startRevision;
        MutableLogEntryIterable mutableLogEntryIterable = remote.createFetchContext(logStart, targetRevision, minimalRevision, initFirstRevision(remote), state.getLocation(), fullFetch);
        // Start from an empty tree when the root was missing at the start or on a full fetch; the
        // flag is cleared after the first batch.
        boolean startEmpty = !zero || fullFetch;
        MutableLogEntryCursor cursor = mutableLogEntryIterable.open();
        LongRange literal = null;
        do {
          progress.onFinish();
          CopyFromState allow;
          if (settings.isGlueFeature()) {
            allow = collectGluedLog(cursor, revisionEditor, tree, fullFetch, literal, delegatingEditor.getFilter());
          } else {
            allow = collectLog(cursor, branchEditor, tree, fullFetch, literal, delegatingEditor.getFilter());
          }
          if (allow == null) {
            break fetchLoop;
          }
          // Only on the first, full batch of a non-glued root: raise the minimal revision to the
          // batch's minRevision plus one, and persist it if positive.
          if (minimalRevision < allow.minRevision + 1 && fullFetch && !isGluedRoot()) {
            minimalRevision = allow.minRevision + 1;
            if (minimalRevision > 0) {
              saveMinimalRevision(remote);
            }
          }
          literal = allow.pathInfo;
          // The base for the batch report. An empty start uses the batch's own sourceRevision;
          // otherwise it uses minRevision or, when that is -1, the previous batch's revision.
          long batchBase = startEmpty ? allow.sourceRevision : (allow.minRevision != -1) ? allow.minRevision : currentBase;
          // Copy-from hints are dropped when the range of entries with unresolvable copy sources
          // overlaps the half-open range from batchBase to the target.
          if (literal != null
              && new LongRange(batchBase, RangeBound.EXCLUDING, targetRevision, RangeBound.INCLUDING, Long.MAX_VALUE).overlaps(literal)) {
            allow.sendCopyFrom = false;
          }
          // Copy-from is sent only for incremental batches, and only when the setting allows it.
          allow.sendCopyFrom = allow.sendCopyFrom && settings.isSendCopyFroms() && !startEmpty && !fullFetch;
          if (progressReporter != null) {
            // Progress is measured from the configured minimal revision, or from 0 when none is
            // set.
            long minimal = repository.getMetadata().getMinimalRevision(root);
            progressReporter.onTransferred(minimal != -1 ? minimal : 0, batchBase, targetRevision);
          }
          long previousBase = currentBase;
          delegatingEditor.setBaseRevision(currentBase);
          // The base given to delegatingEditor just before this call is used for the batch;
          // currentBase moves only after the batch succeeds.
          applyBatch(allow, remote, tree, delegatingEditor, batchBase, startEmpty, relativePath, progress);
          // Clears the glued entries so that the next collectGluedLog starts with an empty
          // revision list, which its first-fetch acceptance check reads.
          flushGluedEditor(revisionEditor);
          // Later batches are incremental diffs on top of this one.
          fullFetch = false;
          startEmpty = false;
          currentBase = allow.sourceRevision;
          // Stored per batch, so an interrupted fetch resumes after the last finished batch.
          updateRevision(remote, allow.sourceRevision);
          // For example, a range of 10 to 30 after a batch ending at r20 becomes 21 to 30; after a
          // batch ending at r30 it is dropped.
          if (literal != null) {
            if (literal.getEnd() <= allow.sourceRevision) {
              literal = null;
            } else {
              literal = new LongRange(Math.max(literal.getStart(), allow.sourceRevision + 1), RangeBound.INCLUDING, literal.getEnd(), RangeBound.INCLUDING, Long.MAX_VALUE);
            }
          }
          // Both values are clamped so that neither can go negative.
          progress.onProgress(Math.max(0, allow.sourceRevision - baseRevision), Math.max(0, targetRevision - baseRevision));
          // Index entries are written only for ordinary fetches: a working tree exists, no
          // substitute parents or revision are set, and the conflict policy is the default.
          if (!repository.isBare()
              && settings.getSubstituteMergeParents() == null
              && settings.getSubstituteRevision() == -1
              && (conflictPolicy == null || conflictPolicy == NodeCache.DEFAULT)) {
            revisionIndex.writeEntry(repository.getGitCommand(), repository.getLayout().getWorkDir(), previousBase, allow.sourceRevision, revisionCounter);
          }
        } while (revisionCounter.getCount() <= maxRevision);
      } catch (SVNException e) {
        throw GitException.wrap(e);
      } finally {
        // Runs on every exit, including the early return and exceptions, so pending editor work is
        // always finished.
        if (delegatingEditor != null) {
          delegatingEditor.finishPending();
        }
      }
      return;
    }
    // An explicit binding wins over the layout's default fetch pattern.
    BranchBinding binding = settings.getBranchBindingToCheckout() == null
        ? tree.getFetchPattern()
        : settings.getBranchBindingToCheckout();
    GitRef ref = settings.getLocalBranchToCheckout();
    // Checkout happens only after a first fetch into a non-empty repository that has both a
    // binding and a local branch.
    if (firstFetch && binding != null && ref != null && !repository.isEmptyRepository()) {
      checkoutBranch(repository, root, targetRevision, ref, binding, finisher);
    }
    // Records the target even when the last batch ended below it, since the log up to the target
    // has been read.
    updateRevision(remote, targetRevision);
  }

  /**
   * Glued roots store the exact value with storeLatestRevision; other remotes go through
   * ensureRevisionAtLeast.
   */
  protected void updateRevision(SvnRemote remote, long revision) {
    if (isGluedRoot()) {
      remote.storeLatestRevision(revision);
    } else {
      remote.ensureRevisionAtLeast(revision);
    }
  }

  /**
   * Recomputed on every call from a repository property for root.
   */
  private boolean isGluedRoot() {
    return repository.hasPropertyValue(root);
  }

  /**
   * revisionEditor is null outside glue mode, which is why the setting is checked.
   */
  private void flushGluedEditor(RevisionEditor revisionEditor) {
    if (state.getSettings().isGlueFeature()) {
      revisionEditor.clearEntries();
    }
  }

  /**
   * The branch-by-branch path applies only to an empty-start batch of a non-glued, non-simple
   * layout with a minimal revision above 1 and the optimize flag set. It is used only if
   * updateGluedCopies finds branches. On failure the batch state is dumped and the exception is
   * rethrown unchanged.
   */
  private void applyBatch(CopyFromState copyFromState, SvnRemote remote, BaseTree tree, DeltaEditor deltaEditor, long baseRevision, boolean startEmpty, String relativePath, ProgressListener2 progress) throws GitException, SVNException {
    try {
      if (state.getSettings().isOptimizeMinimalRevisionFetch()
          && minimalRevision > 1
          && startEmpty
          && !isGluedRoot()
          && !tree.isSimpleLayout()
          && updateGluedCopies(remote, tree, deltaEditor, copyFromState.sendCopyFrom, copyFromState.copyFromMap, copyFromState.sourceRevision, baseRevision, startEmpty, relativePath, progress)) {
        return;
      }
      updateChanges(remote, tree, deltaEditor, copyFromState.sendCopyFrom, copyFromState.copyFromMap, copyFromState.sourceRevision, baseRevision, startEmpty, relativePath, progress);
    } catch (GitException e) {
      copyFromState.dump();
      throw e;
    } catch (SVNException e) {
      copyFromState.dump();
      throw e;
    }
  }

  /**
   * Gathers consecutive log entries into one glued batch. Entries without layout changes on an
   * incremental fetch are consumed but not added. The first rejected entry is written back to the
   * cursor and ends the batch, so it can lead the next one. Returns null when no entry changed the
   * layout; otherwise parentRevision is the first glued revision minus one, or -1 if an entry
   * touched the root or that revision is 0 or below.
   */
  private CopyFromState collectGluedLog(MutableLogEntryCursor cursor, RevisionEditor revisionEditor, BaseTree tree, boolean firstFetch, LongRange pathInfo, EditFlag editFlag) {
    boolean isUseful = true;
    // Accumulates every accepted entry's changes; its maximum revision becomes the batch's
    // revision in the returned state.
    ChangeList changeList = new ChangeList();
    boolean allResolved = true;
    List logEntries = new ArrayList();
    while (cursor.hasNext()) {
      ChangeSource changeSource = (ChangeSource) cursor.next();
      Diagnostics.getLogger().debug("Processing log entry for r" + changeSource.getTimeMillis());
      if (changeSource.isDirty()) {
        Diagnostics.getLogger().debug("The log entry has unresolvable copy source");
        if (pathInfo == null) {
          // For example, a range of 5 to 5 and a dirty entry at r9 widen the range to 5 to 9.
          pathInfo = new LongRange(changeSource.getTimeMillis(), RangeBound.INCLUDING, changeSource.getTimeMillis(), RangeBound.INCLUDING, Long.MAX_VALUE);
        } else if (!pathInfo.contains(changeSource.getTimeMillis())) {
          pathInfo = new LongRange(Math.min(pathInfo.getStart(), changeSource.getTimeMillis()), RangeBound.INCLUDING, Math.max(pathInfo.getEnd(), changeSource.getTimeMillis()), RangeBound.INCLUDING, Long.MAX_VALUE);
        }
      }
      if (!RevisionUtils.hasChangesInLayout(changeSource, tree) && !firstFetch) {
        Diagnostics.getLogger().debug("The log entry doesn't for have changes within layout \"" + tree + "\"");
      } else {
        Diagnostics.getLogger().debug("The log entry has changes within layout \"" + tree + "\"");
        isUseful = false;
        boolean acceptable;
        if (firstFetch) {
          Diagnostics.getLogger().debug("\"First\" fetch");
          // A first fetch takes only one revision per batch.
          acceptable = revisionEditor.revisions().length == 0;
        } else {
          Diagnostics.getLogger().debug("\"Normal\" fetch");
          acceptable = true;
        }
        if (acceptable) {
          Diagnostics.getLogger().debug("Checking that the log entry doesn't change any branch");
          // Because touchesNoBranch accepts anything while changeList is empty, a branch-changing
          // entry can only start a batch.
          acceptable = touchesNoBranch(changeList, changeSource, tree);
        }
        if (acceptable) {
          Diagnostics.getLogger().debug("Checking that the log entry is not copied from another glued revision");
          acceptable = !isCopiedFromGlued(logEntries, changeSource);
        }
        if (acceptable) {
          Diagnostics.getLogger().debug("Checking that the log entry change is distinguishable");
          acceptable = changeList.tryMerge(changeSource);
        }
        if (!acceptable) {
          Diagnostics.getLogger().debug("The log entry is not good, postpone it");
          cursor.write(changeSource);
          break;
        } else {
          Diagnostics.getLogger().debug("The log entry is good, take it");
          revisionEditor.addEntry(changeSource);
          logEntries.add(changeSource);
          // A single entry with unresolved copies marks the whole batch as unresolved.
          allResolved = allResolved && !hasUnresolvedChange(changeSource, tree, editFlag);
          // The editor options are reapplied for each accepted entry.
          revisionEditor.setRecursive(firstFetch);
          revisionEditor.setFilter(logHandler);
          revisionEditor.setNotifier(pathRewriter);
          revisionEditor.setSink(propertyRules);
          revisionEditor.setObserver(conflictPolicy);
          revisionEditor.setCallbackSet(pathFilter);
        }
      }
      // Each consumed entry reports its copies to logNotifier, including entries outside the
      // layout; the postponed entry does not, because the break skips this line.
      RevisionUtils.notifyCopies(tree, changeSource, logNotifier);
    }
    if (isUseful) return null;
    long[] revisions = revisionEditor.revisions();
    StringBuilder sb = new StringBuilder("Glued ");
    sb.append(revisions.length).append(" revisions: ");
    for (int i = 0; i < revisions.length; i++) {
      sb.append(revisions[i]);
      if (i != revisions.length - 1) {
        sb.append(',').append(' ');
      }
    }
    Diagnostics.getLogger().verbose(sb.toString());
    revisionEditor.setOption(fileFilter);
    boolean anyRoot = anyRootPath(logEntries);
    // For example, glued revisions 40, 41 and 42 with no root change give a parentRevision of 39.
    long parentRevision = (anyRoot || revisions[0] <= 0) ? -1 : revisions[0] - 1;
    return new CopyFromState(this, allResolved, changeList.getMaxRevision(), changeList, logEntries, parentRevision, pathInfo);
  }

  /**
   * Returns true when any copy in the entry takes its source from the batch's first revision or
   * later; for example, a batch starting at r40 rejects an entry that copies from r41. An empty
   * batch never rejects.
   */
  private boolean isCopiedFromGlued(List list, ChangeSource changeSource) {
    if (list.size() == 0) {
      return false;
    }
    long startRevision = ((ChangeSource) list.get(0)).getTimeMillis();
    ChangeList changeList = changeSource.getCommitRef();
    for (String key : (Set<String>) changeList.getEntryPaths()) {
      ChangeEntry2 entry = changeList.getEntry(key);
      if (entry.hasCopyFromPath()) {
        String copyFromPath = entry.getCopyFromPath();
        long revision = entry.getCopyFromRevision();
        if (copyFromPath != null) {
          if (revision != -1) {
            if (revision >= startRevision) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Returns the first entry that changes the layout, or any entry on a first fetch, as a
   * single-entry batch. Skipped entries still report their copies and count toward allResolved.
   * Returns null when the cursor runs out.
   */
  private CopyFromState collectLog(MutableLogEntryCursor cursor, BranchEditor branchEditor, BaseTree tree, boolean firstFetch, LongRange pathInfo, EditFlag editFlag) {
    boolean allResolved = true;
    while (cursor.hasNext()) {
      ChangeSource changeSource = (ChangeSource) cursor.next();
      Diagnostics.getLogger().debug("Processing log entry for r" + changeSource.getTimeMillis());
      boolean skipped = !RevisionUtils.hasChangesInLayout(changeSource, tree) && !firstFetch;
      allResolved = allResolved && !hasUnresolvedChange(changeSource, tree, editFlag);
      if (skipped) {
        Diagnostics.getLogger().debug("The log entry doesn't for have changes within layout \"" + tree + "\"");
      } else {
        branchEditor.setFilter(changeSource);
        branchEditor.setRecursive(firstFetch);
        branchEditor.setCallback(pathRewriter);
        branchEditor.setPolicy(propertyRules);
        branchEditor.setNotifier(fileFilter);
        branchEditor.setVisitor(logHandler);
        branchEditor.setReporter(conflictPolicy);
        branchEditor.setLogger(pathFilter);
      }
      RevisionUtils.notifyCopies(tree, changeSource, logNotifier);
      if (!skipped) {
        boolean rootChanged = hasRootPath(changeSource);
        // For example, r57 that does not touch the root gives a parentRevision of 56.
        long parentRevision = (!rootChanged && changeSource.getTimeMillis() > 0) ? changeSource.getTimeMillis() - 1 : -1;
        return new CopyFromState(
            this,
            allResolved,
            changeSource.getTimeMillis(),
            changeSource.getCommitRef(),
            Collections.singletonList(changeSource),
            parentRevision,
            pathInfo);
      }
    }
    return null;
  }

  /**
   * An empty change list accepts anything; otherwise the entry is rejected if any of its paths is
   * itself a branch.
   */
  private boolean touchesNoBranch(ChangeList changeList, ChangeSource changeSource, BaseTree tree) {
    if (changeList.isEmpty()) {
      return true;
    }
    for (String path : (Set<String>) changeSource.getCommitRef().getEntryPaths()) {
      if (tree.findFetchBinding(path) != null) {
        return false;
      }
    }
    return true;
  }

  /**
   * The empty path stands for the remote root.
   */
  private boolean hasRootPath(@NotNull ChangeSource changeSource) {
    for (String path : (Set<String>) changeSource.getCommitRef().getEntryPaths()) {
      if (path.length() == 0) {
        return true;
      }
    }
    return false;
  }

  private boolean anyRootPath(@NotNull Collection collection) {
    Iterator it = collection.iterator();
    while (it.hasNext()) {
      ChangeSource changeSource = (ChangeSource) it.next();
      if (hasRootPath(changeSource)) {
        return true;
      }
    }
    return false;
  }

  /**
   * True for a dirty entry or for any copy the layout cannot map. That covers a source outside
   * every remote binding, a copy from a branch to a non-branch path, a target outside every remote
   * binding, and a source, or one of its ancestors within the branch, matched by editFlag.
   */
  private boolean hasUnresolvedChange(ChangeSource changeSource, BaseTree tree, EditFlag editFlag) {
    if (changeSource.isDirty()) return true;
    ChangeList changeList = changeSource.getCommitRef();
    for (String path : (Set<String>) changeList.getEntryPaths()) {
      ChangeEntry2 entry = changeList.getEntry(path);
      String copyFromPath = entry.getCopyFromPath();
      if (copyFromPath != null) {
        BranchBinding findBindingForRemote = tree.findRemoteBinding(copyFromPath);
        if (findBindingForRemote != null) {
          if (tree.findFetchBinding(copyFromPath) != null && tree.findFetchBinding(path) == null) {
            return true;
          }
          if (tree.findRemoteBinding(path) == null) {
            return true;
          }
          String stripLocalPrefix = findBindingForRemote.stripLocalPrefix(copyFromPath);
          if (editFlag.matchesFile(findBindingForRemote, stripLocalPrefix, true)) {
            return true;
          }
          for (String ancestor : (Iterable<String>) PathUtils3.subPathSegments(stripLocalPrefix, 1, false)) {
            if (editFlag.matchesDir(findBindingForRemote, ancestor, false)) {
              return true;
            }
          }
        } else {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Order matters: the ref is moved to the remote ref's object before HEAD points at it, and
   * tracking is recorded before the working tree is checked out.
   */
  @SneakyThrows
  static void checkoutBranch(@NotNull GitSvnRepository repo, @NotNull VcsType type, long revision, @NotNull GitRef branch, @NotNull BranchBinding binding, @NotNull MergeHandler mergeHandler) {
    Diagnostics.getLogger().info("Checking out " + binding.getRemoteRef() + " as " + branch + " to the working tree");
    RefUpdater.updateRef(repo, branch, repo.findRefObject(binding.getRemoteRef()), true);
    RefUpdater.setHead(repo, branch);
    Diagnostics.getLogger().info("Setting  " + branch + " to track " + binding.getRemoteRef());
    repo.setRefProperty(branch, type, binding);
    try {
      if (false) throw (IOException) null;
      mergeHandler.checkoutRef(repo, RefOrCommitId.DEFAULT, true);
    } catch (IOException e) {
      throw GitException.wrap(e);
    }
  }

  /**
   * An empty start reports the root at the batch revision with no content. Otherwise the root is
   * reported at baseRevision and collectUpdates adds per-path states. The collected switches run
   * after the main update, each through its own report.
   */
  private void updateChanges(SvnRemote remote, BaseTree tree, DeltaEditor deltaEditor, boolean sendCopyFrom, ChangeList changeList, long revision, long baseRevision, boolean startEmpty, @NotNull String relativePath, ProgressListener2 progress) throws GitException, SVNException {
    ReportPathCollector reportPathCollector = new ReportPathCollector();
    reportPathCollector.setPath("", startEmpty ? revision : baseRevision, startEmpty, SVNDepth.INFINITY);
    Set switches = new HashSet();
    HashSet deletions = new HashSet();
    if (!startEmpty) {
      collectUpdates(remote, tree, reportPathCollector, switches, deletions, revision, baseRevision, changeList, true);
    } else {
      collectRootEntries(remote, tree, reportPathCollector, revision);
    }
    // The prefix editor is used only when the remote sits below the repository root.
    runUpdate(
        remote, relativePath.length() == 0 ? deltaEditor : new UrlPrefixEditor(deltaEditor, relativePath), sendCopyFrom, deletions, revision, reportPathCollector, progress);
    Iterator it = switches.iterator();
    while (it.hasNext()) {
      ChangeEntry2 entry = (ChangeEntry2) it.next();
      switchBranch(
          remote, deltaEditor, reportPathCollector, revision, entry.getPath(), entry.getCopyFromPath(), entry.getCopyFromRevision(), progress);
    }
  }

  /**
   * Returns false when no branch exists at the revision. The first branch is sent in full, and
   * each other branch is switched from an already written branch, so the server sends differences
   * against it. Auto-update is turned off for the switches and back on afterwards, and every
   * listed branch must end up written.
   */
  private boolean updateGluedCopies(SvnRemote remote, BaseTree tree, DeltaEditor deltaEditor, boolean sendCopyFrom, ChangeList changeList, long revision, long baseRevision, boolean startEmpty, @NotNull String relativePath, ProgressListener2 progress) throws GitException, SVNException {
    List listBranches = listBranches(remote, tree, revision);
    if (listBranches == null) return false;
    if (listBranches.size() == 0) return false;
    String firstBranch = (String) listBranches.get(0);
    updateBranch(remote, deltaEditor, sendCopyFrom, revision, progress, firstBranch);
    HashMap copySources = new HashMap();
    HashMap copyRevisions = new HashMap();
    resolveCopySources(remote, listBranches, revision, copySources, copyRevisions);
    HashSet done = new HashSet();
    done.add(firstBranch);
    ReportPathCollector reportPathCollector = new ReportPathCollector();
    remote.setAutoUpdate(false);
    for (int i = 1; i < listBranches.size(); i++) {
      // Returns null only when no listed branch is left pending.
      StringPair findBestSource = pickPair(firstBranch, listBranches, done, copySources, copyRevisions);
      if (findBestSource == null) {
        break;
      }
      switchBranch(remote, deltaEditor, reportPathCollector, revision, findBestSource.first, findBestSource.second, revision, progress);
      done.add(findBestSource.first);
    }
    remote.setAutoUpdate(true);
    Diagnostics.assertEquals(done.size(), listBranches.size());
    return true;
  }

  /**
   * Searches pending branches that have a known copy source and revision for an already written
   * partner. With sameSource, only partners copied from the same source qualify. In closest mode
   * the partner with the nearest copy revision wins: a branch copied at r100 prefers a done branch
   * copied at r90 over one copied at r120. Without closest, a pending branch whose own copy source
   * is already done is paired with that source at once.
   */
  private StringPair findBestPair(List branches, Set done, Map copySources, Map copyRevisions, boolean sameSource, boolean closest) {
    String bestBranch = null;
    String bestSource = null;
    long bestDistance = Long.MAX_VALUE;
    Iterator it = branches.iterator();
    while (it.hasNext()) {
      String branch = (String) it.next();
      if (!done.contains(branch)) {
        String copySource = (String) copySources.get(branch);
        Long copyRevision = (Long) copyRevisions.get(branch);
        if (copySource != null) {
          if (copyRevision != null) {
            Iterator entryIt = copyRevisions.entrySet().iterator();
            while (entryIt.hasNext()) {
              Map.Entry entry = (Map.Entry) entryIt.next();
              String candidate = (String) entry.getKey();
              Long candidateRevision = (Long) entry.getValue();
              if (sameSource) {
                String candidateSource = (String) copySources.get(candidate);
                if (candidateSource == null || !candidateSource.equals(copySource)) {
                  continue;
                }
              }
              if (done.contains(candidate)) {
                long distance;
                if (candidateRevision == null) {
                  distance = Long.MAX_VALUE;
                } else {
                  distance = Math.abs(copyRevision.intValue() - candidateRevision.intValue());
                }
                if (!closest || distance < bestDistance) {
                  bestBranch = branch;
                  bestSource = candidate;
                  bestDistance = distance;
                }
              }
            }
            if (!closest && done.contains(copySource)) {
              return new StringPair(branch, copySource);
            }
            continue;
          }
        }
        continue;
      }
    }
    if (bestBranch == null) {
      return null;
    }
    return new StringPair(bestBranch, bestSource);
  }

  /**
   * Tries, in order: the nearest partner with the same copy source, any partner with the same
   * source, the nearest partner overall, and finally the first branch itself for the first pending
   * branch.
   */
  private StringPair pickPair(String firstBranch, List branches, Set done, Map copySources, Map copyRevisions) {
    StringPair findBestPair = findBestPair(branches, done, copySources, copyRevisions, true, true);
    if (findBestPair != null) return findBestPair;
    findBestPair = findBestPair(branches, done, copySources, copyRevisions, true, false);
    if (findBestPair != null) return findBestPair;
    findBestPair = findBestPair(branches, done, copySources, copyRevisions, false, true);
    if (findBestPair != null) return findBestPair;
    Iterator it = branches.iterator();
    while (it.hasNext()) {
      String branch = (String) it.next();
      if (!done.contains(branch)) {
        return new StringPair(branch, firstBranch);
      }
    }
    return null;
  }

  /**
   * For each branch, reads the earliest log entry with strict node history from max(1,
   * minimalRevision) up to revision. If that entry copies the branch from a path under the remote,
   * it records the source relative to the remote and the copy revision. Branches that fail
   * authentication are removed from branches and from both maps. Copy sources that pointed at them
   * are redirected to the default binding's local path if it is still listed, otherwise to the
   * first remaining branch.
   */
  private void resolveCopySources(SvnRemote remote, List branches, long revision, Map copySources, Map copyRevisions) throws SVNException, GitException {
    SVNLogEntryPath logEntryPath;
    String relativePath = remote.getRelativePath();
    HashSet unavailable = new HashSet();
    SVNRepository svnRepository = remote.getRepository();
    Iterator it = branches.iterator();
    while (it.hasNext()) {
      String branch = (String) it.next();
      List logEntries = new ArrayList();
      try {
        svnRepository.log(
            new String[] {branch}, Math.max(1, minimalRevision), revision, true, true, 1, new LogEntryCollector(this, logEntries));
      } catch (SVNAuthenticationException e) {
        Diagnostics.getLogger().info("Branch \"" + branch + "\" is not available, skip it");
        unavailable.add(branch);
      }
      if (logEntries.size() != 0) {
        logEntryPath =
            (SVNLogEntryPath)
                ((SVNLogEntry) logEntries.get(0))
                    .getChangedPaths()
                    .get("/" + PathUtils3.joinPaths(relativePath, branch));
        if (logEntryPath != null) {
          String copyPath = logEntryPath.getCopyPath();
          if (copyPath != null) {
            // Drops the leading slash of the repository path before comparing it with the remote's
            // relative path.
            String sourcePath = copyPath.substring("/".length());
            if (PathUtils3.isAncestor(sourcePath, relativePath, true)) {
              String sourceBranch = PathUtils3.tryRelativize(relativePath, sourcePath);
              copyRevisions.put(branch, Long.valueOf(logEntryPath.getCopyRevision()));
              copySources.put(branch, sourceBranch);
            }
          }
        }
      }
    }
    if (unavailable.size() > 0) {
      Iterator unavailableIt = unavailable.iterator();
      while (unavailableIt.hasNext()) {
        String branch = (String) unavailableIt.next();
        branches.remove(branch);
        copySources.remove(branch);
        copyRevisions.remove(branch);
      }
      BranchBinding defaultBinding = remote.getRemote().getBranchSpec().getFetchPattern();
      String local = defaultBinding == null ? null : defaultBinding.getLocal();
      String replacement = local;
      if (local != null) {
        if (!branches.contains(replacement)) {
          replacement = null;
        }
      }
      if (replacement == null) {
        replacement = (String) branches.get(0);
      }
      Iterator entryIt = copySources.entrySet().iterator();
      while (entryIt.hasNext()) {
        Map.Entry entry = (Map.Entry) entryIt.next();
        if (unavailable.contains(entry.getValue())) {
          entry.setValue(replacement);
        }
      }
    }
  }

  /**
   * Reports each path segment leading to branch at revision and the branch itself as absent, so
   * the update sends the whole branch as new content.
   */
  private void updateBranch(SvnRemote remote, DeltaEditor deltaEditor, boolean sendCopyFrom, long revision, ProgressListener2 progress, String branch) throws SVNException, GitException {
    ReportPathCollector reportPathCollector = new ReportPathCollector();
    Iterator it = PathUtils3.subPathSegments(branch, 0, false).iterator();
    while (it.hasNext()) {
      String ancestor = (String) it.next();
      reportPathCollector.setPath(ancestor, revision);
    }
    reportPathCollector.deletePath(branch);
    runUpdate(remote, deltaEditor, sendCopyFrom, Collections.emptySet(), revision, reportPathCollector, progress);
  }

  /**
   * Reports the copy source at copyFromRevision as a full tree and updates it towards path at
   * revision, so the server sends only the differences. The pending entry queued on the deferring
   * editor carries the copy source for path.
   */
  private void switchBranch(SvnRemote remote, DeltaEditor deltaEditor, ReportPathCollector reportPathCollector, long revision, String path, String copyFromPath, long copyFromRevision, ProgressListener2 progress) throws SVNException, GitException {
    Diagnostics.requireNotNull(copyFromPath);
    // The collector is shared across switches, so any earlier state is cleared first.
    reportPathCollector.clear();
    reportPathCollector.setPath("", copyFromRevision, false, SVNDepth.INFINITY);
    DeferringEditor deferringEditor = new DeferringEditor(deltaEditor);
    PrefixedEditor prefixedEditor = new PrefixedEditor(deferringEditor, path);
    ISVNEditor svnEditor =
        SVNCancellableEditor.newInstance(
            new EditorAdapter(prefixedEditor),
            new ProgressSvnCanceller(progress),
            SVNDebugLog.getDefaultLog());
    deferringEditor.addPending(path, false, true, copyFromPath, copyFromRevision);
    SvnUrl svnUrl = remote.getUrl().appendPath(path, false);
    SVNRepository sourceRepository = remote.createRepository(copyFromPath, true);
    reportPathCollector.writeTo(Diagnostics.getLogger());
    Diagnostics.getLogger().verbose("Switch from " + sourceRepository.getLocation() + " to " + svnUrl);
    try {
      sourceRepository.update(svnUrl.getSvnUrl(), revision, null, SVNDepth.INFINITY, reportPathCollector, svnEditor);
    } catch (SVNException e) {
      // A path syntax error is ignored when the copy source is not a directory.
      if (e.getErrorMessage().getErrorCode() != SVNErrorCode.FS_PATH_SYNTAX
          || isDirectory(remote, copyFromPath, copyFromRevision)) {
        throw e;
      }
    }
  }

  /**
   * Deletions are queued on the deferring editor before the update runs; the canceller lets the
   * progress listener stop the transfer.
   */
  private void runUpdate(SvnRemote remote, DeltaEditor deltaEditor, boolean sendCopyFrom, Set deletions, long revision, ReportPathCollector reportPathCollector, ProgressListener2 progress) throws SVNException, GitException {
    reportPathCollector.writeTo(Diagnostics.getLogger());
    DeferringEditor deferringEditor = new DeferringEditor(deltaEditor);
    Iterator it = deletions.iterator();
    while (it.hasNext()) {
      deferringEditor.addPending((ChangeEntry2) it.next());
    }
    ISVNEditor svnEditor =
        SVNCancellableEditor.newInstance(
            new EditorAdapter(deferringEditor),
            new ProgressSvnCanceller(progress),
            SVNDebugLog.getDefaultLog());
    remote.getRepository().update(revision, null, SVNDepth.INFINITY, sendCopyFrom, reportPathCollector, svnEditor);
  }

  /**
   * Turns a batch's top-level changes into a report. Ancestors of relevant and branch paths are
   * reported at the new revision. Deleted branches, and branches under deleted containers as of
   * the base, become deletions. Non-branch containers that gain or replace branches produce
   * switches from a copy source or the latest branch, or full sends. Branch paths themselves are
   * switched, deleted, sent in full or reported at the base. The branch list at baseRevision is
   * read lazily, at most once per call.
   */
  private ReportPathCollector collectUpdates(@NotNull SvnRemote remote, @NotNull BaseTree tree, @NotNull ReportPathCollector reportPathCollector, @NotNull Set switches, @NotNull Set deletions, long revision, long baseRevision, @NotNull ChangeList changeList, boolean useLatestBranch) throws GitException {
    List listBranches = null;
    Set topLevelChanges =
        topLevelChanges(filterByLayout(changeList, tree));
    Iterator changeIt = topLevelChanges.iterator();
    while (changeIt.hasNext()) {
      ChangeEntry2 entry = (ChangeEntry2) changeIt.next();
      if (isRelevant(entry) || tree.findFetchBinding(entry.getPath()) != null) {
        Iterator ancestorIt =
            PathUtils3.subPathSegments(entry.getPath(), 0, false)
                .iterator();
        while (ancestorIt.hasNext()) {
          reportPathCollector.setPath((String) ancestorIt.next(), revision);
        }
      }
    }
    Iterator deletedIt = topLevelChanges.iterator();
    while (deletedIt.hasNext()) {
      ChangeEntry2 entry = (ChangeEntry2) deletedIt.next();
      if (entry.isDeleted()) {
        if (tree.findFetchBinding(entry.getPath()) != null) {
          deletions.add(entry);
        } else {
          // A deleted container takes every branch it held at the base revision with it.
          try {
            List branchesUnder = listBranchesUnder(remote, tree, entry.getPath(), baseRevision);
            if (branchesUnder != null) {
              Iterator branchIt = branchesUnder.iterator();
              while (branchIt.hasNext()) {
                deletions.add(new ChangeEntry2((String) branchIt.next(), baseRevision, 'D', false));
              }
            }
          } catch (SVNException e) {
            throw GitException.wrap(e);
          }
        }
      }
    }
    Iterator containerIt = topLevelChanges.iterator();
    while (containerIt.hasNext()) {
      ChangeEntry2 entry = (ChangeEntry2) containerIt.next();
      if (isRelevant(entry) && !entry.isDeleted() && tree.findFetchBinding(entry.getPath()) == null) {
        if (entry.isAdd() || entry.isModified()) {
          Diagnostics.requireNotNull(entry.hasCopyFromPath());
          try {
            List branchesUnder = listBranchesUnder(remote, tree, entry.getPath(), revision);
            if (branchesUnder != null) {
              Iterator branchIt = branchesUnder.iterator();
              while (branchIt.hasNext()) {
                String branch = (String) branchIt.next();
                BranchBinding binding = null;
                // For example, a container "branches" copied from "old" maps branch "branches/x"
                // to the binding of "old/x"; that binding is kept only if the path was a directory
                // at the copy revision.
                if (entry.isCopied()) {
                  binding =
                      tree.findFetchBinding(
                          PathUtils3.joinPaths(
                              entry.getRawCopyFromPath(), PathUtils3.tryRelativize(entry.getPath(), branch)));
                }
                long copyFromRevision = entry.getCopyFromRevision();
                if (binding != null && !isDirectoryAt(remote, binding.getLocal(), copyFromRevision)) {
                  binding = null;
                }
                // Without a usable copy source, the newest branch at the base (the last in the
                // list) serves as switch source at baseRevision.
                if (binding == null && useLatestBranch) {
                  if (listBranches == null) {
                    listBranches = listBranches(remote, tree, baseRevision);
                  }
                  if (listBranches.size() > 0) {
                    binding = tree.findFetchBinding((String) listBranches.get(listBranches.size() - 1));
                    copyFromRevision = baseRevision;
                  }
                }
                if (binding != null) {
                  switches.add(new ChangeEntry2(branch, binding != null ? revision : -1, binding == null ? null : binding.getLocal(), copyFromRevision, 'A', false));
                } else {
                  // No source was found, so the branch is reported absent and its full content is
                  // sent.
                  Iterator ancestorIt = PathUtils3.subPathSegments(branch, PathUtils3.countSegments(entry.getPath()), false).iterator();
                  while (ancestorIt.hasNext()) {
                    String ancestor = (String) ancestorIt.next();
                    reportPathCollector.setPath(ancestor, revision);
                  }
                  reportPathCollector.deletePath(branch);
                }
              }
            }
          } catch (SVNException e) {
            throw GitException.wrap(e);
          }
        } else if (entry.isReplaced()) {
          try {
            // A replaced container is compared by its branch sets: branches found only in the old
            // set are deleted, new ones are switched from a source branch or sent in full, and
            // kept ones are reported at the base revision.
            Set oldBranches = new HashSet(listBranchesUnder(remote, tree, entry.getPath(), baseRevision));
            Set newBranches = new HashSet(listBranchesUnder(remote, tree, entry.getPath(), revision));
            Set removedBranches = new HashSet(oldBranches.size());
            Set addedBranches = new HashSet(newBranches.size());
            Set keptBranches = new HashSet(oldBranches.size());
            removedBranches.addAll(oldBranches);
            removedBranches.removeAll(newBranches);
            addedBranches.addAll(newBranches);
            addedBranches.removeAll(oldBranches);
            keptBranches.addAll(oldBranches);
            keptBranches.removeAll(removedBranches);
            Iterator removedIt = removedBranches.iterator();
            while (removedIt.hasNext()) {
              deletions.add(new ChangeEntry2((String) removedIt.next(), baseRevision, 'D', false));
            }
            String sourceBranch = null;
            if (useLatestBranch) {
              if (oldBranches.size() > 0) {
                // The first old branch serves as the switch source whenever the container held any
                // branch before.
                sourceBranch = (String) oldBranches.iterator().next();
              }
              if (sourceBranch == null) {
                if (listBranches == null) {
                  listBranches = listBranches(remote, tree, baseRevision);
                }
                if (listBranches.size() > 0) {
                  sourceBranch = (String) listBranches.get(listBranches.size() - 1);
                }
              }
            }
            if (sourceBranch == null) {
              Iterator addedIt = addedBranches.iterator();
              while (addedIt.hasNext()) {
                String added = (String) addedIt.next();
                Iterator ancestorIt = PathUtils3.subPathSegments(added, PathUtils3.countSegments(entry.getPath()), false).iterator();
                while (ancestorIt.hasNext()) {
                  String ancestor = (String) ancestorIt.next();
                  reportPathCollector.setPath(ancestor, revision);
                }
                reportPathCollector.deletePath(added);
              }
            } else {
              BranchBinding findBinding = tree.findFetchBinding(sourceBranch);
              Diagnostics.requireNotNull(findBinding);
              Iterator addedIt = addedBranches.iterator();
              while (addedIt.hasNext()) {
                String added = (String) addedIt.next();
                switches.add(new ChangeEntry2(added, findBinding != null ? revision : -1, findBinding != null ? findBinding.getLocal() : null, baseRevision, 'A', false));
              }
            }
            Iterator keptIt = keptBranches.iterator();
            while (keptIt.hasNext()) {
              String kept = (String) keptIt.next();
              Iterator ancestorIt = PathUtils3.subPathSegments(kept, PathUtils3.countSegments(entry.getPath()), false).iterator();
              while (ancestorIt.hasNext()) {
                String ancestor = (String) ancestorIt.next();
                reportPathCollector.setPath(ancestor, revision);
              }
              reportPathCollector.setPath(kept, baseRevision);
            }
          } catch (SVNException e) {
            throw GitException.wrap(e);
          }
        }
      }
    }
    // This pass handles the branch paths themselves; non-branch entries were handled by the
    // earlier passes.
    Iterator branchChangeIt = topLevelChanges.iterator();
    while (branchChangeIt.hasNext()) {
      ChangeEntry2 entry = (ChangeEntry2) branchChangeIt.next();
      if (tree.findFetchBinding(entry.getPath()) == null) {
        continue;
      } else if (isRelevant(entry)) {
        if (entry.isDeleted()) {
          deletions.add(entry);
        } else if (entry.isAdd() || entry.isModified()) {
          boolean isCopied = entry.isCopied();
          // A copy counts only when its source is also a branch; in that case the entry itself
          // becomes a switch.
          if (isCopied) {
            isCopied = tree.findFetchBinding(entry.getCopyFromPath()) != null;
          }
          if (isCopied) {
            switches.add(entry);
          } else {
            try {
              String sourceBranch = null;
              if (useLatestBranch && isDirectoryAt(remote, entry.getPath(), revision)) {
                if (listBranches == null) {
                  listBranches = listBranches(remote, tree, baseRevision);
                }
                if (listBranches.size() > 0) {
                  sourceBranch = (String) listBranches.get(listBranches.size() - 1);
                }
              }
              if (sourceBranch != null) {
                BranchBinding findBinding = tree.findFetchBinding(sourceBranch);
                Diagnostics.requireNotNull(findBinding);
                switches.add(new ChangeEntry2(entry.getPath(), findBinding != null ? revision : -1, findBinding == null ? null : findBinding.getLocal(), baseRevision, 'A', false));
              } else {
                reportPathCollector.deletePath(entry.getPath());
              }
            } catch (SVNException e) {
              throw GitException.wrap(e);
            }
          }
        } else if (entry.isReplaced()) {
          // Reported at the base so that the server sends the difference.
          reportPathCollector.setPath(entry.getPath(), baseRevision);
        }
      } else if (entry.isAdd()) {
        try {
          String sourceBranch = null;
          if (useLatestBranch && isDirectoryAt(remote, entry.getPath(), revision)) {
            if (listBranches == null) {
              listBranches = listBranches(remote, tree, baseRevision);
            }
            if (listBranches.size() > 0) {
              sourceBranch = (String) listBranches.get(listBranches.size() - 1);
            }
          }
          if (sourceBranch != null) {
            BranchBinding findBinding = tree.findFetchBinding(sourceBranch);
            Diagnostics.requireNotNull(findBinding);
            switches.add(new ChangeEntry2(entry.getPath(), findBinding != null ? revision : -1, findBinding == null ? null : findBinding.getLocal(), baseRevision, 'A', false));
          } else {
            reportPathCollector.deletePath(entry.getPath());
          }
        } catch (SVNException e) {
          throw GitException.wrap(e);
        }
      } else if (entry.isModified()) {
        // A plain modification of a branch path is diffed against the base.
        reportPathCollector.setPath(entry.getPath(), baseRevision);
      }
    }
    return reportPathCollector;
  }

  /**
   * With 1 to 16 branches, the root is reported present and each branch empty, so only branch
   * contents are sent. Otherwise the caller's empty-root report stays, and the whole tree is sent.
   */
  private ReportPathCollector collectRootEntries(SvnRemote remote, BaseTree tree, ReportPathCollector reportPathCollector, long revision) throws GitException, SVNException {
    List listBranchesUnder = listBranchesUnder(remote, tree, "", revision);
    if (listBranchesUnder != null) {
      if (listBranchesUnder.size() != 0 && listBranchesUnder.size() <= 16) {
        reportPathCollector.setPath("", revision, false, SVNDepth.INFINITY);
        Iterator it = listBranchesUnder.iterator();
        while (it.hasNext()) {
          String branch = (String) it.next();
          reportPathCollector.setPath(branch, revision, true, SVNDepth.INFINITY);
        }
      }
    }
    return reportPathCollector;
  }

  /**
   * Keeps entries matching a binding and turns a change inside a branch into an 'M' entry on that
   * branch's local path, unless the branch already has its own entry. For example, with "trunk"
   * bound, a change at "trunk/src/a.c" becomes "trunk" with kind M.
   */
  @NotNull
  private static ChangeList filterByLayout(@NotNull ChangeList changeList, @NotNull BaseTree tree) {
    ChangeList filtered = new ChangeList();
    for (String key : (Set<String>) changeList.getEntryPaths()) {
      ChangeEntry2 entry = changeList.getEntry(key);
      if (tree.matchesAnyBinding(key, false)) {
        filtered.addEntry(entry);
      } else {
        BranchBinding binding = tree.findRemoteBinding(key);
        if (binding != null && changeList.getEntry(binding.getLocal()) == null) {
          filtered.addEntry(new ChangeEntry2(binding.getLocal(), entry.getRevision(), 'M', false));
        }
      }
    }
    return filtered;
  }

  /**
   * Keeps only the outermost changes. An entry under an already kept relevant ancestor is dropped,
   * and a newly kept relevant entry removes the map keys that PathUtils3.isAncestor matches
   * against its path. Non-relevant entries never cover anything.
   */
  @NotNull
  private static Set topLevelChanges(@NotNull ChangeList changeList) {
    Map map = new HashMap();
    Iterator pathIt = changeList.getEntryPaths().iterator();
    while (pathIt.hasNext()) {
      String path = (String) pathIt.next();
      ChangeEntry2 entry = changeList.getEntry(path);
      boolean covered = false;
      Iterator ancestorIt =
          PathUtils3.subPathSegments(path, 0, false)
              .iterator();
      while (ancestorIt.hasNext()) {
        ChangeEntry2 ancestor = (ChangeEntry2) map.get((String) ancestorIt.next());
        if (ancestor != null && isRelevant(ancestor)) {
          covered = true;
          break;
        }
      }
      if (!covered) {
        map.put(path, entry);
        if (isRelevant(entry)) {
          Iterator mapIt = map.entrySet().iterator();
          while (mapIt.hasNext()) {
            if (PathUtils3.isAncestor((String) ((Map.Entry) mapIt.next()).getKey(), path, true)) {
              mapIt.remove();
            }
          }
        }
      }
    }
    return new HashSet(map.values());
  }

  /**
   * Replaced, deleted and copied entries get structural handling in collectUpdates; plain
   * additions and modifications do not cover their descendants.
   */
  private static boolean isRelevant(@NotNull ChangeEntry2 entry) {
    return entry.isReplaced() || entry.isDeleted() || entry.hasCopyFromPath();
  }

  /**
   * Failures are logged and count as not a directory, which makes switchBranch ignore the path
   * syntax error.
   */
  private boolean isDirectory(SvnRemote remote, String path, long revision) {
    try {
      if (false) throw (GitException) null;
      return remote.getRepository().checkPath(path, revision) == SVNNodeKind.DIR;
    } catch (SVNException e) {
      Diagnostics.getLogger().warn("Unable to check whether " + path + " is a file or directory: " + e.getMessage(), e);
      return false;
    } catch (GitException e) {
      Diagnostics.getLogger().warn("Unable to check whether " + path + " is a file or directory: " + e.getMessage(), e);
      return false;
    }
  }

  /**
   * Unlike isDirectory, this lets errors propagate to the caller.
   */
  private static boolean isDirectoryAt(SvnRemote remote, String path, long revision) throws SVNException, GitException {
    return remote.getRepository().checkPath(path, revision) == SVNNodeKind.DIR;
  }

  @Nullable
  private static List listBranches(@NotNull SvnRemote remote, @NotNull BaseTree tree, long revision) throws SVNException, GitException {
    return listBranchesUnder(remote, tree, "", revision);
  }

  /**
   * Breadth-first walk from path at revision. A subdirectory with its own fetch binding is
   * recorded, and one that could contain a binding is queued for descent. Returns an empty list
   * when path is not a directory.
   */
  @NotNull
  private static List listBranchesUnder(@NotNull SvnRemote remote, @NotNull BaseTree tree, String path, long revision) throws SVNException, GitException {
    Queue pending = new LinkedList();
    List branches = new ArrayList();
    if (isDirectoryAt(remote, path, revision)) {
      pending.add(path);
    }
    while (pending.size() > 0) {
      Iterator it = listSubdirectories(remote, (String) pending.remove(), revision).iterator();
      while (it.hasNext()) {
        String subdirectory = (String) it.next();
        if (tree.findFetchBinding(subdirectory) != null) {
          branches.add(subdirectory);
        }
        if (tree.matchesAnyBinding(subdirectory, true)) {
          pending.add(subdirectory);
        }
      }
    }
    return branches;
  }

  @NotNull
  @SneakyThrows
  private static List listSubdirectories(SvnRemote remote, String path, long revision) {
    List subdirectories = new ArrayList();
    SVNRepository svnRepository = remote.getRepository();
    try {
      Diagnostics.getLogger().info("Getting content of \"" + path + "\" directory at revision " + revision);
      Collection<SVNDirEntry> dir = svnRepository.getDir(path, revision, null, (Collection) null);
      if (dir != null) {
        for (SVNDirEntry dirEntry : dir) {
          if (dirEntry.getKind() == SVNNodeKind.DIR) {
            subdirectories.add(PathUtils3.joinPaths(path, dirEntry.getRelativePath()));
          }
        }
      }
    } catch (SVNException e) {
      if (e.getErrorMessage().getErrorCode() == SVNErrorCode.FS_NOT_FOUND) {
        return Collections.emptyList();
      }
      throw GitException.wrap(e);
    }
    return subdirectories;
  }
}
