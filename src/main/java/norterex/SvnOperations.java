/*
 * Runs Subversion-backed repository operations for the repository in a client environment:
 * fetching, pulling, committing, submodule init, update and reconfiguration, and branch deletion.
 * Static flags are read once from system properties. Each instance method follows the same
 * sequence: openOperation checks the Git version and builds CLI operations, RepositoryAccess2.open
 * opens the repository together with the session handler, and a command created from that access
 * is run with a progress listener. The access is then closed in a finally block, and any
 * GitException is mapped to a user-facing error. createConfig builds the fetch settings used by
 * pull, commitChanges and hasChanges.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.internal.wc.admin.SVNWCAccess;

public class SvnOperations {
  private static final Logger2 LOG = LoggerFactory.getLogger("norterex.operation");

  /**
   * Null when the property is absent, in which case no author mapping is loaded.
   */
  private static final String authorsFilePath = SystemProps.getStringProperty("svn.authorsfile", null);
  /**
   * Each flag below is read once at class load. The first property name wins, the second only
   * supplies the default, and true is used when neither is set.
   */
  public static final boolean processExternals = SystemProps.getBooleanProperty("svn.processExternals",
      SystemProps.getBooleanProperty("svn.process-externals", true));
  public static final boolean processIgnores = SystemProps.getBooleanProperty("svn.processIgnores",
      SystemProps.getBooleanProperty("svn.process-ignores", true));
  public static final boolean processEols = SystemProps.getBooleanProperty("svn.processEols",
      SystemProps.getBooleanProperty("svn.process-eols", true));
  public static final boolean processTags = SystemProps.getBooleanProperty("svn.processTags",
      SystemProps.getBooleanProperty("svn.process-tags", true));
  /**
   * This flag is the only one with no alternate hyphenated property name.
   */
  public static final boolean processOtherProperties = SystemProps.getBooleanProperty("svn.processOtherProperties", true);
  public static final boolean glueFeature = SystemProps.getBooleanProperty("svn.glueFeature",
      SystemProps.getBooleanProperty("svn.glue-feature", true));
  public static final boolean sendCopyFroms = SystemProps.getBooleanProperty("svn.sendCopyFroms",
      SystemProps.getBooleanProperty("svn.send-copy-froms", true));

  private final ClientEnvironment gitRepository;
  private final RemoteSessionHandler svnClient;

  public static SvnUrl toRefName(RemoteLocation remote) {
    return SvnUrl.parseDecoded(remote.toString());
  }

  public static boolean isGitVersionSupported(GitRunner version) {
    String lastVersion;
    try {
      // This line never throws; it only lets the catch below compile for an exception the next
      // call may raise without declaring it.
      if (false) throw (NorteRexException) null;
      lastVersion = version.getCachedValue();
    } catch (NorteRexException exception) {
      // A failure while reading the version is logged and counts as unsupported, so openOperation
      // then refuses to run.
      LOG.warn(exception.getMessage(), exception);
      return false;
    }

    // A null version is rejected; any other version passes unless StringUtil reports it as before
    // 1.7.2.
    return lastVersion != null && !StringUtil.isVersionBefore(lastVersion, "1.7.2");
  }

  public static WorkTreeOperations openOperation(ClientEnvironment environment, CommandListener listener, ProgressMonitor progressMonitor) throws NorteRexException {
    if (!isGitVersionSupported(environment.getGitCommand())) {
      throw new NorteRexException("The SVN integration requires at least Git version 1.7.2");
    }

    // The operations run Git through the command line, and file-system access uses the
    // environment's credentials provider.
    GitCliOperations base = new GitCliOperations(new GitCommandRunner(environment, environment.getEnvironmentFactory(), listener, progressMonitor));
    base.setFsOverride(new FileSystemProbe(environment.getCredentialsProvider()));
    return base;
  }

  public static BranchSettingsHolder createConfig() {
    // Starting from the null resolver means a missing or unparsable authors file leaves authors
    // unmapped instead of failing the operation.
    IdentityResolver identityResolver = IdentityResolver.NULL_RESOLVER;
    if (authorsFilePath != null) {
      try {
        // The file is read as UTF-8, and a parse error is only logged.
        identityResolver = AuthorMapParser.parse(new File(authorsFilePath), IdentityResolver.NULL_RESOLVER, "UTF-8", false);
      } catch (GitException e) {
        LOG.error(e.getMessage(), e);
      }
    }

    BranchSettingsHolder config = new BranchSettingsHolder(new FetchSettings(), identityResolver);

    FetchSettings settings = config.getSettings();
    // Only copy-from sending and the glue feature follow system properties; the other four
    // settings are fixed here.
    settings.setCreateEmptyDirectories(false);
    settings.setGitSvnCompatibleParentSearching(false);
    settings.setSendCopyFroms(sendCopyFroms);
    settings.setGlueFeature(glueFeature);
    settings.setSkipUuidCheck(false);
    settings.setUseLastModifiedRevision(true);

    return config;
  }

  public static boolean isSvnWorkingCopy(File folder) {
    SVNWCAccess wcAccess = SVNWCAccess.newInstance(null);
    try {
      try {
        // A successful open is taken as proof that the folder is a working copy.
        wcAccess.open(folder, false, false, false, 0, Level.FINEST);
        return true;
      } catch (SVNException exception) {
        // Any other error, or an error with no message, answers false.
        if (exception.getErrorMessage() != null) {
          if (exception.getErrorMessage().getErrorCode() == SVNErrorCode.WC_UNSUPPORTED_FORMAT) {
            // an unsupported working copy format still counts as a working copy
            return true;
          }
        }

        return false;
      }
    } finally {
      // A failure while closing is swallowed so it cannot change the answer or hide the return
      // value.
      try {
        wcAccess.close();
      } catch (SVNException e) {
        // ignore
      }
    }
  }

  public SvnOperations(@NotNull ClientEnvironment gitRepository, RemoteSessionHandler svnClient) {
    this.gitRepository = gitRepository;
    this.svnClient = svnClient;
  }

  @Nullable
  public DetachedCheckoutState getHeadState() throws NorteRexException {
    try {
      WorkTreeOperations gitOperations = openOperation(gitRepository, CommandListener.silent, ProgressMonitor.NO_OP);
      RepositoryAccess2 access = RepositoryAccess2.open(gitRepository.getRepositoryDirectory(), svnClient, gitOperations);

      try {
        return access.getRepository().getMetadata().getDetachedState();
      } finally {
        access.close();
      }
    } catch (GitException e) {
      throw ExceptionMapper.toUserError(e);
    }
  }

  public void fetch(@NotNull CommandListener listener, ProgressMonitor monitor, CancelToken token, TransferListener sizeMonitor) throws NorteRexException {
    try {
      WorkTreeOperations gitOperations = openOperation(gitRepository, listener, monitor);
      RepositoryAccess2 access = RepositoryAccess2.open(gitRepository.getRepositoryDirectory(), svnClient, gitOperations);

      try {
        // The fetch is driven by a push command with fixed flags, adjusted through
        // RepositoryCloner.applySettings. Progress, cancellation and transferred size are all
        // reported through the clone listener.
        DetachedFetchTask cloner = RepositoryCloner.applySettings(access.newPushCommand(false, true, true));

        CloneProgressListener cloneListener = new CloneProgressListener(monitor, token, sizeMonitor);
        cloner.run(cloneListener);
      } finally {
        access.close();
      }
    } catch (GitException e) {
      throw ExceptionMapper.toUserError(e);
    }
  }

  /**
   * Works like fetch, but builds an index command and installs the byte-count listener as its
   * strategy before running.
   */
  public void fetchWithSpec(@NotNull CommandListener listener, ByteCountListener transferByteter, ProgressMonitor monitor, CancelToken token, TransferListener sizeMonitor) throws NorteRexException {
    try {
      WorkTreeOperations gitOperations = openOperation(gitRepository, listener, monitor);
      RepositoryAccess2 access = RepositoryAccess2.open(gitRepository.getRepositoryDirectory(), svnClient, gitOperations);

      try {
        DetachedFetchTask fetcher = RepositoryCloner.applySettings(access.newIndexCommand());
        fetcher.setStrategy(transferByteter);
        CloneProgressListener cloneListener = new CloneProgressListener(monitor, token, sizeMonitor);
        fetcher.run(cloneListener);
      } finally {
        access.close();
      }
    } catch (GitException e) {
      throw ExceptionMapper.toUserError(e);
    }
  }

  public void fetchAll(@NotNull CommandListener listener, ProgressMonitor monitor) throws NorteRexException {
    try {
      WorkTreeOperations gitOperations = openOperation(gitRepository, listener, monitor);
      RepositoryAccess2 access = RepositoryAccess2.open(gitRepository.getRepositoryDirectory(), svnClient, gitOperations);

      try {
        DetachedFetchTask fetcher = RepositoryCloner.applySettings(access.newResetCommand());
        // This variant cannot be cancelled and reports no transfer size: it runs with
        // CancelToken.NEVER and the dummy transfer listener.
        fetcher.run(new CloneProgressListener(monitor, CancelToken.NEVER, TransferListener.DUMMY));
      } finally {
        access.close();
      }
    } catch (GitException e) {
      throw ExceptionMapper.toUserError(e);
    }
  }

  public void pull(VcsType vcsType, @NotNull CommandListener listener, ProgressMonitor monitor, CancelToken token) throws NorteRexException {
    // The token is marked cancellable before any work starts, so the caller can cancel while the
    // command runs.
    token.setCancellable(true);

    try {
      WorkTreeOperations gitOperations = openOperation(gitRepository, listener, monitor);
      RepositoryAccess2 access = RepositoryAccess2.open(gitRepository.getRepositoryDirectory(), svnClient, gitOperations);

      try {
        GitSvnRepository repository = access.getRepository();

        // A detached checkout runs the same push command that fetch uses, with no progress and
        // ignoring the token. Otherwise an import command runs with fresh settings from
        // createConfig.
        if (repository.getMetadata().getDetachedState() == DetachedCheckoutState.DETACHED_CHECKOUT) {
          DetachedFetchTask push = access.newPushCommand(false, true, true);
          push.run(ProgressListener2.NONE);
        } else {
          GluedRevisionFetcher pull = access.newImportCommand(vcsType);
          BranchSettingsHolder params = createConfig();
          pull.setState(params);
          pull.run(new CloneProgressListener(monitor, token, TransferListener.DUMMY));
        }

      } finally {
        access.close();
      }
    } catch (GitException e) {
      throw ExceptionMapper.toUserError(e);
    }
  }

  /**
   * Commits changes to the remote repository.
   */
  public void commitChanges(VcsType vcsType, @Nullable List oldRefs, @Nullable Map oldMergeCounts, boolean isLockUpdate,
                            @NotNull CommandListener listener, ProgressMonitor monitor, CancelToken token) throws NorteRexException {
    token.setCancellable(true);

    try {
      WorkTreeOperations gitOperations = openOperation(gitRepository, listener, monitor);
      RepositoryAccess2 access = RepositoryAccess2.open(gitRepository.getRepositoryDirectory(), svnClient, gitOperations);

      try {
        BranchSettingsHolder config = createConfig();
        FetchSettings settings = config.getSettings();

        // The push covers all refs, forces updates, and stops at its first failure.
        PushOperation2 push = access.newStatusCommand();
        push.setPushAll(true);
        push.setForceUpdate(true);
        // Mishaps are not ignored: the push stops at the first one.
        push.setFailFast(true);
        // Both values come from settings that createConfig sets to false just above.
        push.setDelete(settings.isSkipUuidCheck());
        push.setPrune(settings.isGitSvnCompatibleParentSearching());
        push.setVerifyMode(config.getLocation());
        // Tags are pushed along with the commits they point to, so tags on local commits are allowed.
        push.setAllowLocalCommits(true);
        push.setUpdateMode(AutoPropertyProvider.create(access.getRepository().getEolConfig()));
        GitSvnRepository repository = access.getRepository();
        List refs = new ArrayList();
        // Every tag and branch of the repository goes into the excluded list; the code below then
        // adds the specific refs to push.
        for (GitRef ref : repository.listRefs()) {
          if (ref.isTag() || ref.isBranch()) {
            refs.add(ref);
          }
        }
        push.setExcludedRefs(refs);
        // There are three cases. With no old refs, a log fetch reports refs and each mapped one is
        // added as a branch. A list holding only HEAD pushes just that ref. Any other list forces
        // the push and adds each ref as a tag or a branch.
        if (oldRefs == null) {
          LogFetchCommand oldRefsCommand = new LogFetchCommand(repository);
          oldRefsCommand.setVcsType(vcsType);
          oldRefsCommand.setRefListener(
              (source, ref, threshold, limit, flag, info, count, first, last) -> {
                if (repository.isRefMapped(ref)) {
                  push.addBranch(ref);
                }
              });

          oldRefsCommand.run(ProgressListener2.NONE);
        } else if (oldRefs.size() == 1 && oldRefs.contains(BranchName.head)) {
          push.addBranch(BranchNameConverter.toRef((BranchName) oldRefs.get(0)));
        } else {
          push.setForce(true);
          // isLockUpdate decides whether branches may be created, and only on this path.
          push.setCreatingBranch(isLockUpdate);
          for (Iterator it = oldRefs.iterator(); it.hasNext(); ) {
            BranchName oldRef = (BranchName) it.next();
            // HEAD is accepted only as the sole element, so a list mixing HEAD with other refs
            // fails this assertion.
            Assertions.check(!BranchName.head.equals(oldRef));

            // A branch name that converts to no ref fails here instead of adding null to the push.
            GitRef ref = Assertions.checkNotNull(BranchNameConverter.toRef(oldRef));
            if (oldRef.isTag()) {
              push.addTag(ref);
            } else {
              push.addBranch(ref);
            }
          }
        }

        // Each non-null count becomes the force level of its converted ref; entries whose value is
        // null are skipped.
        if (oldMergeCounts != null) {
          for (Iterator it = oldMergeCounts.keySet().iterator(); it.hasNext(); ) {
            final BranchName oldRef = (BranchName) it.next();
            Integer value = (Integer) oldMergeCounts.get(oldRef);
            if (value != null) {
              push.setForceLevel(BranchNameConverter.toRef(oldRef), value.intValue());
            }
          }
          Checks.note("I've to set translateMerges to satisfy assertion in com.miratra.svngitkit.core.operations.GsDCommit.checkParams. Why?");
          push.setForceUpdate(true);
        }

        // Progress and cancellation are reported through this listener; transfer size is not
        // tracked.
        CloneProgressListener cloneListener = new CloneProgressListener(monitor, token, TransferListener.DUMMY);
        push.run(cloneListener);
      } finally {
        access.close();
      }
    } catch (GitException e) {
      throw ExceptionMapper.toUserError(e);
    }
  }

  public void initPath(@NotNull UnixPath path, @NotNull RepoLocation refToCheckout, boolean force) throws NorteRexException {
    try {
      WorkTreeOperations gitOperations = openOperation(gitRepository, CommandListener.silent, ProgressMonitor.NO_OP);
      RepositoryAccess2 access = RepositoryAccess2.open(gitRepository.getRepositoryDirectory(), svnClient, gitOperations);

      try {
        // Pins the path to refToCheckout, so whatever location the init command asks for at that
        // path, it receives refToCheckout.
        PathPinner transformer = new PathPinner(path, refToCheckout);
        // The init parameters come straight from the five static processing flags.
        InitParameters params = new InitParameters(processExternals,
            processIgnores,
            processEols,
            processTags,
            processOtherProperties);
        SvnSubmoduleInitCommand init = access.newSubmoduleInitCommand(params, transformer);
        // Drops the first character, the leading slash, so "/lib/ext" becomes "lib/ext".
        init.setPath(path.getPath().substring(1));
        init.setForce(force);

        init.run(new CloneProgressListener(ProgressMonitor.NO_OP, CancelToken.NEVER, TransferListener.DUMMY));
      } finally {
        access.close();
      }
    } catch (GitException e) {
      throw ExceptionMapper.toUserError(e);
    }
  }

  public boolean hasChanges(@NotNull UnixPath path, boolean forcePull, boolean force, CommandListener listener, ProgressMonitor monitor, CancelToken token) throws NorteRexException {
    // The result is whether the updater reports that it changed something; cancellation is
    // possible while it runs.
    token.setCancellable(true);

    try {
      WorkTreeOperations gitOperations = openOperation(gitRepository, listener, monitor);
      RepositoryAccess2 access = RepositoryAccess2.open(gitRepository.getRepositoryDirectory(), svnClient, gitOperations);

      try {
        // EntryRewriter moves trunk, branch and tag locations in the standard tree to head
        // locations in the initial tree before the update uses them.
        SvnSubmoduleUpdater diff = access.newSubmoduleUpdater(new EntryRewriter(), forcePull,
            force);
        diff.setNotifier(createConfig());
        diff.setSubmodulePath(path.getPath().substring(1));
        // No parent is set, and relocation to a different URL is allowed.
        diff.setParent(null);
        diff.setAllowRelocate(true);

        diff.run(new CloneProgressListener(monitor, token, TransferListener.DUMMY));

        return diff.isUpdated();
      } finally {
        access.close();
      }
    } catch (GitException e) {
      throw ExceptionMapper.toUserError(e);
    }
  }

  public void setProperty(@NotNull String key, @NotNull UnixPath path, CommandListener listener) throws NorteRexException {
    try {
      WorkTreeOperations gitOperations = openOperation(gitRepository, listener, ProgressMonitor.NO_OP);
      RepositoryAccess2 access = RepositoryAccess2.open(gitRepository.getRepositoryDirectory(), svnClient, gitOperations);

      try {
        SvnSubmoduleReconfigurer reconfigure = access.newSubmoduleReconfigurer();
        reconfigure.setRecursive(true);
        // The key becomes the submodule name. The path without its leading slash is used as the
        // URL, and its normalized form is used as the path; the change is applied recursively.
        reconfigure.setName(key);
        String remotePath = path.getPath().substring(1);
        reconfigure.setUrl(remotePath);
        reconfigure.setPath(PathUtils3.normalize(remotePath));

        reconfigure.run(new CloneProgressListener(ProgressMonitor.NO_OP, CancelToken.NEVER, TransferListener.DUMMY));
      } finally {
        access.close();
      }
    } catch (GitException e) {
      throw ExceptionMapper.toUserError(e);
    }
  }

  public void addPath(@NotNull UnixPath path, CommandListener listener) throws NorteRexException {
    try {
      WorkTreeOperations gitOperations = openOperation(gitRepository, listener, ProgressMonitor.NO_OP);
      RepositoryAccess2 access = RepositoryAccess2.open(gitRepository.getRepositoryDirectory(), svnClient, gitOperations);

      try {
        SvnSubmoduleReconfigurer reconfigure = access.newSubmoduleReconfigurer();
        // The path, without its leading slash, is passed as the tag; nothing else is configured.
        reconfigure.setTag(path.getPath().substring(1));

        reconfigure.run(new CloneProgressListener(ProgressMonitor.NO_OP, CancelToken.NEVER, TransferListener.DUMMY));
      } finally {
        access.close();
      }
    } catch (GitException e) {
      throw ExceptionMapper.toUserError(e);
    }
  }

  public void removePath(@NotNull UnixPath path, CommandListener listener) throws NorteRexException {
    try {
      WorkTreeOperations gitOperations = openOperation(gitRepository, listener, ProgressMonitor.NO_OP);
      RepositoryAccess2 access = RepositoryAccess2.open(gitRepository.getRepositoryDirectory(), svnClient, gitOperations);

      try {
        SvnSubmoduleUpdateCommand remove = access.newSubmoduleUpdateCommand();
        // The submodule is identified by name, using the path without its leading slash.
        remove.setName(path.getPath().substring(1));

        remove.run(new CloneProgressListener(ProgressMonitor.NO_OP, CancelToken.NEVER, TransferListener.DUMMY));
      } finally {
        access.close();
      }
    } catch (GitException e) {
      throw ExceptionMapper.toUserError(e);
    }
  }

  public void deleteRemoteBranch(@NotNull BranchName refName, CommandListener listener) throws NorteRexException {
    try {
      WorkTreeOperations gitOperations = openOperation(gitRepository, listener, ProgressMonitor.NO_OP);
      RepositoryAccess2 access = RepositoryAccess2.open(gitRepository.getRepositoryDirectory(), svnClient, gitOperations);

      try {
        // The branch name is converted to a ref and deleted in one call, with no progress
        // reporting or cancellation.
        access.newBranchDeleteCommand(BranchNameConverter.toRef(refName)).run(new CloneProgressListener(ProgressMonitor.NO_OP, CancelToken.NEVER, TransferListener.DUMMY));
      } finally {
        access.close();
      }
    } catch (GitException e) {
      throw ExceptionMapper.toUserError(e);
    }
  }
}
