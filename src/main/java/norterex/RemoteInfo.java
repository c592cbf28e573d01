/*
 * Reads a repository's Git config and its SVN link store into one snapshot of remotes, branch
 * sections, SVN work trees and SVN-tracked branches, then answers upstream, fetch and push
 * questions from that snapshot. The static loaders open or receive a repository and parse the
 * remote sections, branch sections and push defaults. For a non-bare repository they also open the
 * SVN side to collect work trees and branch links, then call the private constructor. Most
 * instance lookups only scan the lists copied in at construction, so a snapshot does not see later
 * config changes; upstreamOf and setUpstream build a fresh snapshot on each call. The NorteRexId
 * helpers work on the repository's StoredConfig and need no snapshot.
 */
package norterex;

import lombok.SneakyThrows;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.MessageDigest;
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
import java.util.UUID;

import com.miratra.q.core.prop.BooleanProperty;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.transport.RemoteConfig;
import org.eclipse.jgit.util.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extracted remote configuration from a Git or VCS config.
 */
public class RemoteInfo {
  /**
   * Logs the steps of resolvePush and warns when a configured remote name has no matching remote
   * section.
   */
  public final static Logger2 LOG = LoggerFactory.getLogger("norterex.repository.remoteinfo");

  /**
   * Its getValue() is queried inside the push-spec loop on each resolvePush call, rather than
   * copied into a field here.
   */
  private static final BooleanProperty onlyToFirstMatchingTarget = new OnlyToFirstMatchingTargetOption();

  /**
   * Null when HEAD is not on a local branch.
   */
  private final BranchName currentBranch;
  /**
   * Core settings from the SVN metadata; null for a bare repository or when the ref mapping has no
   * visible refs.
   */
  private final FlagOptions workTreeInfo;
  /**
   * True only when push.default is "current" or "matching"; resolvePush then falls back to a
   * same-name target when no push refspec matches.
   */
  private final boolean pushDefaultSimple;
  /**
   * The remote named by remote.pushDefault; null when the key is unset or names an unknown remote.
   */
  private final RemoteRef pushDefaultRemote;
  /**
   * Only remotes that have a url, in the order getSubsections returned them.
   */
  private final List<RemoteRef> remotes;
  /**
   * Branch sections whose remote is "." or a known remote; they hold the same RemoteRef instances
   * as remotes, which branchesOf relies on.
   */
  private final List<RemoteEntryConfig> branchEntries;
  /**
   * One entry per SVN remote config found in the work tree.
   */
  private final List<SvnRemoteEntry> workTrees;
  /**
   * SVN links of local branches whose VcsType has a matching work tree entry.
   */
  private final List<TrackingEntry> trackedBranches;
  /**
   * The SVN ref mapping; it stays the empty mapping for bare repositories or when there are no SVN
   * remotes.
   */
  private final SvnRefMapping refStore;

  /**
   * An empty set of remotes.
   */
  @NotNull
  public static RemoteInfo empty() {
    // Uses no current branch, no push default and pushDefaultSimple false, so resolveFetch and
    // resolvePush on this instance both return null for lack of any remote.
    final RemoteInfo t = new RemoteInfo(null, Collections.<RemoteRef>emptyList(), Collections.<RemoteEntryConfig>emptyList(), Collections.<SvnRemoteEntry>emptyList(),
        Collections.<TrackingEntry>emptyList(), SvnRefMapping.empty(), null, false, null);
    if (t == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return t;
  }

  /**
   * Loads the remote information from a repository handle.
   */
  @NotNull
  public static RemoteInfo fromHandle(final GitRepositoryHandle repositoryHandle, final GitConfigReader configReader) {
    // The handle keeps ownership of its repository, so unlike fromDirectory nothing is closed
    // here.
    final RemoteInfo t = fromRepository(repositoryHandle.getRepository(), configReader);
    if (t == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return t;
  }

  /**
   * Loads the remote information from the repository at the given directory.
   */
  @NotNull
  @SneakyThrows
  public static RemoteInfo fromDirectory(final File directory, final GitConfigReader configReader) {
    // This method opens the repository itself, so it also closes it in the finally block, even
    // when reading fails. An open failure is wrapped in NorteRexException.
    final Repository repository;
    try {
      repository = GitRepositoryHandle.open(directory, configReader.getFS());
    } catch (final IOException e) {
      throw new NorteRexException(e);
    }
    try {
      final RemoteInfo t = fromRepository(repository, configReader);
      if (t == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
      return t;
    } finally {
      repository.close();
    }
  }

  /**
   * Loads the remote information from a JGit repository.
   */
  @NotNull
  @SneakyThrows
  public static RemoteInfo fromRepository(final Repository repository, final GitConfigReader configReader) {
    // These are assigned inside the try so they can stay final; an IOException while reading
    // config aborts the whole load.
    final List<RemoteRef> remotes;
    final List<RemoteEntryConfig> branchEntries;
    final RemoteRef pushRemote;
    final boolean pushDefaultSimple;

    try {
      final StoredConfig config = GitRepositoryHandle.getStoredConfig(repository);

      // A remote without a url key is skipped entirely, so it is missing from both the result and
      // the name map, and any branch section naming it is dropped below.
      final Set<String> subsections = config.getSubsections("remote");
      remotes = new ArrayList<RemoteRef>();
      final Map<String, RemoteRef> remoteNameToEntries = new HashMap<String, RemoteRef>();
      for (final String name : subsections) {
        final String urlString = config.getString("remote", name, "url");
        if (urlString == null) {
          continue;
        }

        final RemoteLocation url = RemoteLocation.parse(urlString);
        final String pushUrlString = config.getString("remote", name, "pushurl");
        // pushurl is optional; it stays null when the key is absent.
        final RemoteLocation pushUrl = pushUrlString != null ? RemoteLocation.parse(pushUrlString) : null;
        // getStringList returns every value of a multi-valued key in file order and an empty array
        // when the key is unset, so a remote without fetch or push lines gets empty spec lists.
        final String[] fetchRefSpecsStrings = config.getStringList("remote", name, "fetch");
        final String[] pushRefSpecsStrings = config.getStringList("remote", name, "push");
        final boolean mirror = config.getBoolean("remote", name, "mirror", false);
        // The smartgitid value becomes the RemoteRef's source name, which findRemoteByNorteRexId
        // later matches against.
        final String sourceName = config.getString("remote", name, "smartgitid");

        final RemoteRef entry = new RemoteRef(name, url, pushUrl, toRefSpecs(fetchRefSpecsStrings), toRefSpecs(pushRefSpecsStrings), mirror, sourceName);
        // The map serves the by-name lookups below, while the list keeps the section order.
        remoteNameToEntries.put(name, entry);
        remotes.add(entry);
      }

      final Set<String> branchNames = config.getSubsections("branch");
      branchEntries = new ArrayList<RemoteEntryConfig>();
      for (final String name : branchNames) {
        final BranchName localBranch = BranchName.branch(name);
        // A section without branch.<name>.remote counts as pointing at origin, so it is kept only
        // if an origin remote with a url exists.
        String remoteName = config.getString("branch", name, "remote");
        if (remoteName == null) {
          remoteName = Constants.DEFAULT_REMOTE_NAME;
        }
        final RemoteRef remote;
        final boolean symbolicOnly;
        // The remote value "." means the upstream is a branch of this same repository. There is no
        // remote object, and the entry is marked symbolic, which makes resolvePush return null for
        // it.
        if (".".equals(remoteName)) {
          remote = null;
          symbolicOnly = true;
        } else {
          remote = findRemoteByName(remoteName, remoteNameToEntries);
          // A section naming an unknown remote is skipped; findRemoteByName has already logged a
          // warning.
          if (remote == null) {
            continue;
          }
          symbolicOnly = false;
        }
        final String merge = config.getString("branch", name, "merge");
        final String pushRemoteName = config.getString("branch", name, "pushRemote");
        // toBooleanOrNull gives null for a missing or unrecognised rebase value, so "not
        // configured" stays distinct from false.
        final Boolean rebaseOnPull = StringUtils.toBooleanOrNull(config.getString("branch", name, "rebase"));

        // Without a merge key, remoteBranch, rawUpstream and upstream all stay null.
        final BranchName remoteBranch = merge != null ? BranchName.of(merge) : null;
        final BranchName rawUpstream = merge != null ? BranchName.of(merge) : null;
        // For remote "." the upstream is the local branch named by the merge ref's title.
        // Otherwise it is the merge ref's bare name placed under the remote, for example
        // BranchName.remoteBranch("origin", …) for remote origin.
        final BranchName upstream = remoteName != null && merge != null
          ? remoteName.equals(".") ? BranchName.branch(rawUpstream.getTitle()) : BranchName.remoteBranch(remoteName, rawUpstream.bareNameInRemote())
          : rawUpstream;
        // Only keep the tracking branch if it exists in the repository:
        final BranchName trackingBranch = upstream != null
          ? upstream.isBranchOrRemote() && repository.resolve(upstream.refName()) != null
            ? upstream
            : null
          : null;

        // pushRemote is optional. A missing key gives null silently, and an unknown name gives
        // null with a warning.
        final RemoteRef branchPushRemote = findRemoteByName(pushRemoteName, remoteNameToEntries);

        branchEntries.add(new RemoteEntryConfig(name, localBranch, remote, symbolicOnly, trackingBranch, upstream, remoteBranch, rebaseOnPull, branchPushRemote));
      }

      final String push = config.getString("push", null, "default");
      // Any other value, including unset or "simple", leaves this false.
      pushDefaultSimple = "current".equals(push) || "matching".equals(push);
      // remote.pushDefault has no subsection, hence the null argument; an unset or unknown name
      // yields null.
      pushRemote = findRemoteByName(config.getString("remote", null, "pushDefault"), remoteNameToEntries);
    } catch (final IOException e) {
      throw new NorteRexException(e);
    }

    // These remain empty, and refStore remains the empty mapping, for a bare repository.
    final List<TrackingEntry> trackedBranches = new ArrayList<TrackingEntry>();
    final List<SvnRemoteEntry> workTrees = new ArrayList<SvnRemoteEntry>();
    SvnRefMapping refStore = SvnRefMapping.empty();
    final FlagOptions workTreeInfo;

    // Only a repository with a work tree is opened on the SVN side.
    if (!repository.isBare()) {
      try {
        // Opened on the work tree; the inner finally closes it after the work trees, links and
        // settings have been read.
        final GitSvnRepository vcsRepository = GitSvnRepository.open(repository.getWorkTree(), RemoteSessionHandler.DEFAULT, new FileSystemProbe(configReader));
        try {
          {
            final Collection<SvnRemoteConfig> configs = vcsRepository.getRemotes().getRemotes();
            final Map<VcsType, SvnRemoteEntry> workTreesByType = new HashMap<VcsType, SvnRemoteEntry>();
            for (final SvnRemoteConfig svnRemoteConfig : configs) {
              final VcsType vcsType = svnRemoteConfig.getName();
              // Each SVN remote config yields one work tree entry, keyed by its VcsType so that
              // branch links can find their entry below.
              final SvnRemoteEntry workTree = new SvnRemoteEntry(vcsType, RemoteLocation.parse(svnRemoteConfig.getUrl().toString()), vcsRepository.getRemoteFor(vcsType));
              workTreesByType.put(vcsType, workTree);
              workTrees.add(workTree);
            }
            // The link store is loaded only when SVN remotes exist; otherwise the empty mapping is
            // kept.
            refStore = vcsRepository.hasRemotes() ? SvnRefMapping.load(vcsRepository, null, ProgressListener2.NONE) : SvnRefMapping.empty();
            for (final GitRef ref : visibleBranches(refStore)) {
              final BranchName branchReference = RefNames.toBranch(ref);
              // Only local branches are linked; other visible refs are ignored.
              if (!branchReference.isBranch()) {
                continue;
              }
              final GitRef remoteRef = refStore.targetOf(ref);
              final VcsType vcsType = refStore.vcsTypeOf(ref);
              final boolean tracking = refStore.isTracked(ref);
              final BranchName upstream = RefNames.toBranch(remoteRef);
              // As in the Git case, the tracking branch is kept only when the link is marked
              // tracked and its target resolves in the repository. upstream keeps the raw link
              // target either way.
              final BranchName trackingBranch = tracking
                ? upstream.isBranchOrRemote() && repository.resolve(upstream.refName()) != null
                  ? upstream
                  : null
                : null;

              final SvnRemoteEntry entry = workTreesByType.get(vcsType);
              // A link whose VcsType has no configured SVN remote is dropped.
              if (entry == null) {
                continue;
              }
              trackedBranches.add(new TrackingEntry(branchReference, entry, trackingBranch, vcsType, upstream));
            }
          }

          // Core settings are read only when at least one visible ref exists; otherwise
          // workTreeInfo stays null.
          workTreeInfo = visibleBranches(refStore).size() > 0
              ? FlagOptions.fromOptions(visibleBranches(refStore).size() > 0 ? vcsRepository.getMetadata().getCoreSettings() : null) : null;
        } finally {
          vcsRepository.close();
        }
      } catch (Throwable e) {
        throw new NorteRexException(e);
      }
    } else {
      workTreeInfo = null;
    }

    final String refName;
    try {
      // getFullBranch returns the full ref HEAD points at, such as refs/heads/main. It returns a
      // commit id for a detached HEAD, and null when HEAD cannot be resolved.
      refName = repository.getFullBranch();
    } catch (IOException e) {
      throw new NorteRexException(e);
    }
    BranchName currentBranch = refName != null ? BranchName.of(refName) : null;
    // Anything BranchName does not classify as a local branch, such as a detached HEAD's commit
    // id, gives a null current branch.
    if (currentBranch != null && !currentBranch.isBranch()) {
      currentBranch = null;
    }
    final RemoteInfo t = new RemoteInfo(currentBranch, remotes, branchEntries, workTrees, trackedBranches, refStore, workTreeInfo, pushDefaultSimple, pushRemote);
    if (t == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return t;
  }

  /**
   * Keeps the refs from listRefs(true) whose remote part is absent or matches the name of the
   * ref's VcsType, and removes the others through the iterator from the set listRefs returned.
   * Each call repeats the listing and the scan.
   */
  public static Set<GitRef> visibleBranches(SvnRefMapping refStore) {
    final Set<GitRef> refs = refStore.listRefs(true);
    for (final Iterator<GitRef> iterator = refs.iterator(); iterator.hasNext(); ) {
      final GitRef ref = iterator.next();
      final VcsType vcsType = refStore.vcsTypeOf(ref);
      final NamedItem remoteName = RefNames.toBranch(ref).remote();
      // For example, a ref whose remote part is "x" is removed unless NamedItem.sameName matches
      // "x" with its VcsType's string; refs with no remote part always stay.
      if (remoteName != null && !NamedItem.sameName(new NamedItem(vcsType.toString()), remoteName)) {
        iterator.remove();
      }
    }
    return refs;
  }

  /**
   * Returns the upstream of the given local branch, if any.
   */
  @Nullable
  public static BranchName upstreamOf(@NotNull final BranchName localBranch, @NotNull final ClientEnvironment repository) {
    if (localBranch == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (repository == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    // Builds a complete snapshot, including the SVN side, on every call. Git branch sections win
    // over SVN links because findTrackingTarget checks them first.
    final RemoteInfo remoteInfo = RemoteInfo.fromHandle(repository.getGitRepo(), repository.getCredentialsProvider());
    final TrackingConfig trackedBranch = remoteInfo.findTrackingTarget(localBranch);
    return trackedBranch != null ? trackedBranch.getTargetRef() : null;
  }

  /**
   * Sets or removes the upstream of the given local branch.
   */
  public static void setUpstream(@NotNull final BranchName localBranch, @Nullable final BranchName upstream, @NotNull final CommandListener commandListener, @NotNull final ClientEnvironment repository) throws NorteRexException {
    if (localBranch == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (commandListener == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    if (repository == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    }
    // A fresh snapshot is read so that the branch's current VcsType in the link store decides the
    // path; a null VcsType means the branch has no SVN link.
    final RemoteInfo remoteInfo = RemoteInfo.fromHandle(repository.getGitRepo(), repository.getCredentialsProvider());
    final VcsType vcsType = remoteInfo.refStore.vcsTypeOf(RefNames.toRef(localBranch));
    // When removing, a linked branch is passed to registerRef in the SVN store. Its Git branch
    // section is removed whether or not it was linked.
    if (upstream == null) {
      if (vcsType != null) {
        try {
          repository.getSvnRepository().registerRef(RefNames.toRef(localBranch));
        } catch (GitException e) {
          throw ExceptionMapper.toUserError(e);
        }
      }
      repository.getBranchConfigRemover().removeBranchConfig(localBranch);
      return;
    }
    final NamedItem remoteName = upstream.remote();
    // && binds tighter than ||, so both alternatives need a non-null VcsType: either the upstream
    // is a remote-tracking name, or its remote part matches the VcsType's name.
    if (upstream.isRemoteTracking(false) && vcsType != null || vcsType != null && remoteName != null && NamedItem.sameName(new NamedItem(vcsType.toString()), remoteName)) {
      try {
        repository.getSvnRepository().linkRefs(RefNames.toRef(localBranch), vcsType, RefNames.toRef(upstream));
      } catch (GitException e) {
        throw ExceptionMapper.toUserError(e);
      }
      // The Git section is removed so that it cannot take precedence over the new SVN link in
      // findTrackingTarget.
      repository.getBranchConfigRemover().removeBranchConfig(localBranch);
    } else {
      // The same raw list is passed as both collection arguments, so every collected ref lands in
      // one list.
      final ArrayList refs = new ArrayList();
      BranchRefs2.collectRefs(null, refs, refs, repository.getGitRepo().getRepository());
      // An upstream that is not among the repository's refs is only logged; nothing is written and
      // no exception is thrown.
      if (!RefTarget.refsOf(refs).contains(upstream)) {
        commandListener.logInfo("Could not configure tracking, as '" + upstream.getTitle() + "' does not exist.");
      } else {
        repository.getBranchUpstreamSetter().setUpstream(localBranch, upstream, commandListener);
      }
    }
  }

  @Nullable
  public static NorteRexId readNorteRexId(@NotNull final Describable2 remote, @NotNull final StoredConfig config) {
    if (remote == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (config == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    // Reads the key remote.<description>.norterexID; an absent key yields null.
    final String idString = config.getString("remote", remote.getDescription(), "norterexID");
    return idString != null ? new NorteRexId(idString) : null;
  }

  public static void writeNorteRexId(@NotNull final Describable2 remote, @NotNull final NorteRexId id, @NotNull final StoredConfig config) {
    if (remote == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (id == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    if (config == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    // This only changes the in-memory StoredConfig; the caller must call save() to persist it, as
    // getOrCreateNorteRexId does.
    config.setString("remote", remote.getDescription(), "norterexID", id.toString());
  }

  @Nullable
  public static NorteRexId readNorteRexIdFromHandle(@NotNull final Describable2 remote, @NotNull final GitRepositoryHandle repositoryHandle) {
    if (remote == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (repositoryHandle == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    return readNorteRexId(remote, repositoryHandle.getConfig());
  }

  @NotNull
  @SneakyThrows
  public static NorteRexId getOrCreateNorteRexId(@NotNull final Describable2 remote, @NotNull final GitRepositoryHandle repositoryHandle) {
    if (remote == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (repositoryHandle == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    // An id that already exists is returned without writing or saving the config.
    final StoredConfig config = repositoryHandle.getConfig();
    final NorteRexId existingId = readNorteRexId(remote, config);
    if (existingId != null) {
      final NorteRexId t = existingId;
      if (t == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
      return t;
    }

    // Gathers the ids of all configured remotes so that the new id cannot repeat one of them.
    final Set<NorteRexId> existingIds = new HashSet<NorteRexId>();
    NorteRexId id;
    try {
      // getAllRemoteConfigs can throw URISyntaxException for a malformed remote URL; that case is
      // wrapped below like an I/O failure.
      final List<RemoteConfig> remotes = RemoteConfig.getAllRemoteConfigs(config);
      for (final RemoteConfig remoteConfig : remotes) {
        final NorteRexId id1 = readNorteRexId(new NamedItem(remoteConfig.getName()), config);
        if (id1 != null) {
          existingIds.add(id1);
        }
      }

      // Each attempt hashes a random UUID string with SHA-1 and keeps the first 8 of the 40 hex
      // digits. On a clash with an existing id it draws again, so the loop ends at the first
      // unused id.
      do {
        id = new NorteRexId(sha1Id(UUID.randomUUID().toString().getBytes()).getName().substring(0, 8));
      } while (existingIds.contains(id));
      writeNorteRexId(remote, id, config);

      // Persists the new id to the config file; an I/O failure here surfaces as NorteRexException.
      config.save();
    } catch (URISyntaxException e) {
      throw new NorteRexException(e);
    } catch (IOException e) {
      throw new NorteRexException(e);
    }
    final NorteRexId t = id;
    if (t == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return t;
  }

  private RemoteInfo(@Nullable final BranchName currentBranch, @NotNull final List<RemoteRef> remotes, @NotNull final List<RemoteEntryConfig> branchEntries, @NotNull final List<SvnRemoteEntry> workTrees, @NotNull final List<TrackingEntry> trackedBranches, @NotNull final SvnRefMapping refStore, @Nullable final FlagOptions workTreeInfo, final boolean pushDefaultSimple, @Nullable final RemoteRef pushDefaultRemote) {
    if (remotes == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    if (branchEntries == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    if (workTrees == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    }
    if (trackedBranches == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
    }
    if (refStore == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
    }
    this.currentBranch = currentBranch;
    this.workTreeInfo = workTreeInfo;
    this.pushDefaultSimple = pushDefaultSimple;
    this.pushDefaultRemote = pushDefaultRemote;
    // The lists are copied, so later changes to the caller's lists do not reach this object;
    // refStore is kept as given.
    this.remotes = new ArrayList<RemoteRef>(remotes);
    this.branchEntries = new ArrayList<RemoteEntryConfig>(branchEntries);
    this.workTrees = new ArrayList<SvnRemoteEntry>(workTrees);
    this.trackedBranches = new ArrayList<TrackingEntry>(trackedBranches);
    this.refStore = refStore;
  }

  /**
   * @return the currently checked out branch or null, if detached
   */
  @Nullable
  public BranchName getCurrentBranch() {
    return currentBranch;
  }

  public List<RemoteRef> getRemotes() {
    // Unmodifiable view over the private copy; callers cannot add or remove remotes through it.
    return Collections.unmodifiableList(remotes);
  }

  /**
   * @return the "origin" remote or null
   */
  @Nullable
  public RemoteRef getOriginRemote() {
    // Matches only the exact name "origin", which is JGit's default remote name.
    for (RemoteRef remote : remotes) {
      if (Constants.DEFAULT_REMOTE_NAME.equals(remote.getName()))
        return remote;
    }
    return null;
  }

  public List<SvnRemoteEntry> getWorkTrees() {
    return Collections.unmodifiableList(workTrees);
  }

  /**
   * The local branches that track a branch of an SVN remote.
   */
  public List<TrackingEntry> getTrackedBranches() {
    return Collections.unmodifiableList(trackedBranches);
  }

  /**
   * The branch sections of the Git config.
   */
  public List<RemoteEntryConfig> branchEntries() {
    return Collections.unmodifiableList(branchEntries);
  }

  @Nullable
  public RemoteRef findRemote(final Describable2 remoteName) {
    // Compares the description with remote names exactly. A null remoteName throws
    // NullPointerException.
    for (final RemoteRef remote : remotes) {
      if (remoteName.getDescription().equals(remote.getName())) {
        return remote;
      }
    }
    return null;
  }

  @Nullable
  public RemoteRef findRemoteByNorteRexId(@NotNull final String norteRexId) {
    if (norteRexId == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // Compares with each remote's source name, which fromRepository reads from the remote's
    // smartgitid key.
    for (final RemoteRef remote : remotes) {
      if (Objects.equals(norteRexId, remote.getSourceName())) {
        return remote;
      }
    }
    return null;
  }

  /**
   * @param branch a local branch
   * @return a local tracking configuration or null
   */
  @Nullable
  public RemoteEntryConfig findBranchEntry(final BranchName branch) {
    // Branches are compared with equals, and the first matching section wins.
    for (final RemoteEntryConfig entry : branchEntries) {
      if (entry.getRef().equals(branch)) {
        return entry;
      }
    }
    return null;
  }

  public boolean hasLocalBranch(@NotNull final BranchName branch) {
    if (branch == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // Answers from the SVN ref mapping's visible refs, not from the Git branch sections, and
    // repeats visibleBranches on each call.
    for (GitRef ref : visibleBranches(refStore)) {
      final BranchName branchReference = RefNames.toBranch(ref);
      if (branchReference.equals(branch)) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param branch a local branch
   * @return a svn tracking config or null
   */
  @Nullable
  public TrackingEntry findTrackedBranch(final BranchName branch) {
    // First match wins; only SVN links are searched here.
    for (final TrackingEntry entry : trackedBranches) {
      if (entry.getRef().equals(branch)) {
        return entry;
      }
    }
    return null;
  }

  /**
   * Returns the branch entry or svn tracking entry for the given local branch, if any.
   * @param ref a local branch
   * @return a resolved tracking entry
   */
  @Nullable
  public TrackingConfig findTrackingTarget(final BranchName ref) {
    // Git branch sections are searched before SVN links, so a branch present in both resolves to
    // its Git section.
    for (final RemoteEntryConfig entry : branchEntries) {
      if (entry.getRef().equals(ref)) {
        return entry;
      }
    }
    for (final TrackingEntry entry : trackedBranches) {
      if (entry.getRef().equals(ref)) {
        return entry;
      }
    }
    return null;
  }

  /**
   * Returns the tracking entries for a corresponding remote.
   */
  public List branchesOf(@NotNull final RemoteRef remote) {
    if (remote == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    final List entries = new ArrayList();
    for (final RemoteEntryConfig entry : branchEntries) {
      // Uses identity comparison, so only RemoteRef objects taken from this same snapshot match.
      // An equal RemoteRef from another snapshot yields an empty list.
      if (entry.getMapping() == remote) {
        entries.add(entry);
      }
    }
    return entries;
  }

  /**
   * Returns the tracking entries for a corresponding work tree.
   */
  public List trackedBranchesOf(final SvnRemoteEntry workTree) {
    final List entries = new ArrayList();
    for (final TrackingEntry entry : trackedBranches) {
      // Keeps the links whose stored VcsType equals the work tree's getRepository() value.
      if (entry.getRemoteObjectId().equals(workTree.getRepository())) {
        entries.add(entry);
      }
    }
    return entries;
  }

  /**
   * Returns the tracking entries for the given remote or work tree.
   */
  public List relatedBranches(@NotNull final RemoteEntry2 remoteEntry) {
    if (remoteEntry == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (remoteEntry instanceof SvnRemoteEntry) {
      // Returns a fresh copy typed as a list of Object, so callers can modify it freely.
      return new ArrayList<Object>(trackedBranchesOf((SvnRemoteEntry)remoteEntry));
    }
    // Any entry that is not a SvnRemoteEntry must be a RemoteRef; anything else throws
    // ClassCastException.
    return new ArrayList<Object>(branchesOf((RemoteRef)remoteEntry));
  }

  @Nullable
  public SvnRemoteEntry findWorkTree(final String name) {
    for (final SvnRemoteEntry t : workTrees) {
      // A null name throws NullPointerException.
      if (name.equals(t.getName())) {
        return t;
      }
    }
    return null;
  }

  @NotNull
  public SvnRefMapping getRefStore() {
    final SvnRefMapping t = refStore;
    if (t == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return t;
  }

  /**
   * @return the work tree info or null
   */
  @Nullable
  public FlagOptions getWorkTreeInfo() {
    return workTreeInfo;
  }

  @Nullable
  public BranchName findUpstream(@NotNull final BranchName ref) {
    if (ref == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // Performs the same lookup as the static upstreamOf, but against this snapshot and without
    // rereading the repository.
    final TrackingConfig trackingTarget = findTrackingTarget(ref);
    return trackingTarget != null ? trackingTarget.getTargetRef() : null;
  }

  @Nullable
  public BlockSplit resolveFetch(@NotNull final BranchName ref, @Nullable final Describable2 getDefaultRemote, final boolean simpleStrategy) {
    if (ref == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // local tracking config:
    BranchName upstream;
    // The remote is chosen as the branch section's remote, else the caller's default remote by
    // name, else origin; with none of them, null is returned.
    final RemoteEntryConfig branchEntry = findBranchEntry(ref);
    RemoteRef remote = branchEntry != null ? branchEntry.getMapping() : null;
    if (remote == null) {
      if (getDefaultRemote != null) {
        remote = findRemote(getDefaultRemote);
      }
      if (remote == null) {
        remote = getOriginRemote();
      }
      if (remote == null) {
        return null;
      }
    }

    // fetch tracking refs:
    upstream = branchEntry != null ? branchEntry.getFallbackSpec() : null;
    // Without a value from the branch section, every fetch refspec of the remote is expanded for
    // ref. The loop never breaks, so when several specs match, the last one wins.
    if (upstream == null) {
      final List fetchSpecs = remote.getParents();
      for (int i = 0, specsLength = fetchSpecs.size(); i < specsLength; i++) {
        final CgRefSpec spec = (CgRefSpec)fetchSpecs.get(i);
        final BranchName expandedRef = spec.expandRef(ref);
        if (expandedRef != null) {
          upstream = expandedRef;
        }
      }
    }
    // With simpleStrategy false, the upstream is restated as a remote branch under the chosen
    // remote's description, keeping only its bare name; with true it stays as expanded.
    if (upstream != null && !simpleStrategy) {
      upstream = BranchName.remoteBranch(remote.getDescription(), upstream.bareNameInRemote());
    }
    // The upstream may still be null here while the remote is set, when no fetch spec matched.
    return new BlockSplit(upstream, remote);
  }

  @Nullable
  public BlockSplit resolvePush(@NotNull final BranchName branch, @Nullable final Describable2 defaultRemoteName, final boolean pushAll, final boolean pushToSameBranchOnRemote) {
    if (branch == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // local tracking config:
    final RemoteEntryConfig branchEntry = findBranchEntry(branch);
    // A branch whose section uses "." as remote pushes nowhere, so null is returned before any
    // remote is chosen.
    if (branchEntry != null && branchEntry.isSymbolic()) {
      return null;
    }

    // Remote precedence: the remote from getTagMapping, then remote.pushDefault, then the remote
    // from getMapping, then the caller's default name, then origin.
    RemoteRef pushToRemote = branchEntry != null ? branchEntry.getTagMapping() : null;
    LOG.info("Raw push remote: " + (pushToRemote != null ? pushToRemote.getName() : "<null>"));

    final RemoteRef remote = branchEntry != null ? branchEntry.getMapping() : null;

    if (pushToRemote == null) {
      pushToRemote = pushDefaultRemote;
      LOG.info("Push remote (after applying default): " + (pushToRemote != null ? pushToRemote.getName() : "<null>"));
    }

    final RemoteRef remoteEntry;
    if (pushToRemote != null) {
      remoteEntry = pushToRemote;
    } else if (remote != null) {
      remoteEntry = remote;
    } else {
      RemoteRef newRemoteEntry = null;
      if (defaultRemoteName != null) {
        newRemoteEntry = findRemote(defaultRemoteName);
      }
      if (newRemoteEntry == null) {
        newRemoteEntry = getOriginRemote();
      }
      if (newRemoteEntry == null) {
        LOG.info("No remote entry");
        return null;
      }
      remoteEntry = newRemoteEntry;
    }

    LOG.info("Remote entry: " + remoteEntry.getName());

    // push ref specs:
    final List<BranchName> rawTargetRefs;
    {
      final List<BranchName> result = new ArrayList<BranchName>();
      // Each push refspec of the chosen remote is expanded for the branch. With pushAll the same
      // spec is also expanded for the wildcard branch, so one spec can add two targets. With the
      // option on, the first target added ends the loop.
      for (CgRefSpec spec : remoteEntry.getExtras()) {
        final BranchName targetRef = spec.expandRef(branch);
        if (targetRef != null) {
          result.add(targetRef);
          if (onlyToFirstMatchingTarget.getValue()) {
            break;
          }
        }
        // Without pushAll, a spec contributes at most its direct expansion.
        if (!pushAll) {
          continue;
        }

        final BranchName wildcardTargetRef = spec.expandRef(BranchName.WILDCARD);
        if (wildcardTargetRef == null) {
          continue;
        }
        result.add(wildcardTargetRef);
        if (onlyToFirstMatchingTarget.getValue()) {
          break;
        }
      }
      rawTargetRefs = result;
    }
    LOG.info("Raw targets: " + rawTargetRefs);

    // When no refspec matched and push.default is current or matching, the branch pushes to the
    // same name. For example, branch main on origin with pushToSameBranchOnRemote false gives the
    // single target BranchName.remoteBranch("origin", main's bare name), before the branch section
    // is consulted.
    if (rawTargetRefs.isEmpty()) {
      if (pushDefaultSimple) {
        final BranchName targetOnSameRemote = pushToSameBranchOnRemote ? branch : BranchName.remoteBranch(remoteEntry.getDescription(), branch.bareNameInRemote());
        LOG.info("Targets (pushToSameBranchOnRemote): " + targetOnSameRemote);
        return new BlockSplit(Collections.singletonList(targetOnSameRemote), remoteEntry);
      }
      // Without that fallback and without a branch section there is no target to push to, so null
      // is returned.
      if (branchEntry == null) {
        LOG.info("Targets (branchEntry == null): <null>");
        return null;
      }
      // The merge ref, the branch on the remote: the raw targets are names on the remote side.
      final BranchName fallbackSpec = branchEntry.getPushSpec();
      // If getPushSpec is null as well, an empty target list is returned together with the remote,
      // not null.
      if (fallbackSpec != null) {
        rawTargetRefs.add(fallbackSpec);
      }
    }

    final List<BranchName> resolvedTargetRefs;
    // Unless the caller asks to keep the raw names, each target is restated as a remote branch
    // under the chosen remote's description, keeping only its bare name.
    if (!pushToSameBranchOnRemote) {
      final List<BranchName> result = new ArrayList<BranchName>();
      for (final BranchName rawTargetRef : rawTargetRefs) {
        result.add(BranchName.remoteBranch(remoteEntry.getDescription(), rawTargetRef.bareNameInRemote()));
      }
      resolvedTargetRefs = result;
    } else {
      resolvedTargetRefs = rawTargetRefs;
    }

    LOG.info("Targets: " + resolvedTargetRefs);

    return new BlockSplit(resolvedTargetRefs, remoteEntry);
  }


  @Nullable
  public RemoteRef getPushDefaultRemote() {
    return pushDefaultRemote;
  }

  /**
   * Parses the strings in config order; any exception from CgRefSpec.parse propagates and aborts
   * the load.
   */
  private static List<CgRefSpec> toRefSpecs(final String[] strings) {
    final List<CgRefSpec> result = new ArrayList<CgRefSpec>();
    for (final String string : strings) {
      result.add(CgRefSpec.parse(string));
    }
    return result;
  }

  @Nullable
  private static RemoteRef findRemoteByName(@Nullable final String name, @NotNull final Map<String, RemoteRef> remoteNameToEntries) {
    if (remoteNameToEntries == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    // A missing setting is normal and returns null silently; a name that is set but unknown also
    // returns null, with a warning.
    if (name == null) {
      return null;
    }
    final RemoteRef ref = remoteNameToEntries.get(name);
    if (ref == null) {
      LOG.warn("Could not find remote entry for '" + name + "'");
    }
    return ref;
  }

  private static ObjectId sha1Id(final byte[] data) {
    MessageDigest commitDigest;
    // JGit's newMessageDigest is a SHA-1 digest. ObjectId.fromRaw turns its 20 bytes into an id
    // whose getName gives 40 hex digits.
    commitDigest = Constants.newMessageDigest();
    commitDigest.update(data);
    return ObjectId.fromRaw(commitDigest.digest());
  }
}
