/*
 * Detects the standard trunk/branches/tags layout around an SVN URL by listing directories at the
 * requested revision and climbing at most two levels up. Detection tries the URL itself, then its
 * parent when the URL ends in trunk, then its grandparent when the parent ends in branches or
 * tags. It stops at the first level that holds any of the three folders. The result always keeps
 * the initial URL as the primary location, and it adds a secondary location with ref bindings only
 * when a layout was found.
 */
package norterex;

import lombok.SneakyThrows;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;
import org.tmatesoft.svn.core.io.SVNRepository;

public class SvnRepositoryLayout {

  /**
   * The revision is passed through as given, so a head location (-1) is resolved to the latest
   * revision each time a directory is listed.
   */
  @NotNull
  public static SvnRepositoryLayout detect(@NotNull SvnLocation location, @NotNull RemoteSessionHandler remoteSessionHandler) {
    return detectLayout(location.getTarget(), location.getRevision(), remoteSessionHandler);
  }

  /**
   * These name checks ignore case, so Trunk or TRUNK also match.
   */
  public static boolean isTrunk(String node) {
    return "trunk".equalsIgnoreCase(node);
  }

  public static boolean isBranches(String branches) {
    return "branches".equalsIgnoreCase(branches);
  }

  public static boolean isTags(String node) {
    return "tags".equalsIgnoreCase(node);
  }

  /**
   * Primary is never null and is always built from the initial URL; secondary is null exactly when
   * detected is false.
   */
  private final RepoLocation primary;
  private final RepoLocation secondary;
  private final boolean detected;

  private SvnRepositoryLayout(@NotNull RepoLocation primary,
                              @Nullable RepoLocation secondary,
                              boolean detected) {
    this.primary = primary;
    this.secondary = secondary;
    this.detected = detected;
  }

  @NotNull
  public SvnLocation getLocation() {
    return primary.getStorage();
  }

  @NotNull
  public BaseTree getRefs() {
    return primary.getRepository();
  }

  /**
   * Null when no checked level yielded a layout.
   */
  @Nullable
  public SvnLocation getSecondaryLocation() {
    return secondary == null ? null : secondary.getStorage();
  }

  @Nullable
  public BaseTree getSecondaryRefs() {
    return secondary == null ? null : secondary.getRepository();
  }

  public boolean isDetected() {
    return detected;
  }

  @NotNull
  private static SvnRepositoryLayout detectLayout(@NotNull SvnUrl path, long revision, @NotNull RemoteSessionHandler remoteSessionHandler) {
    // The finally block disposes the factory whether detection returns normally or throws.
    RepositoryFactory factory = RepositoryFactory.create(remoteSessionHandler);
    try {
      return detectLayoutWithSession(path, revision, factory);
    }
    finally {
      factory.dispose();
    }
  }

  @NotNull
  private static SvnRepositoryLayout detectLayoutWithSession(@NotNull SvnUrl initialUrl, long revision, @NotNull RepositoryFactory factory) {
    RepoLocation initialRef = new RepoLocation(initialUrl, BaseTree.INITIAL, initialUrl);

    RepoLocation branchRef = findBranchRefs(initialUrl, "", revision, initialUrl, factory);  // check if we have branches or trunk on our level
    if (branchRef != null) {
      return new SvnRepositoryLayout(initialRef, branchRef, true);
    }

    SvnUrl parentUrl = initialUrl.getParent(); // if it's name is trunk, we should guess parent as entry point
    // A URL with no parent cannot be climbed, so only the primary is returned.
    if (parentUrl == null) {
      return ofPrimaryOnly(initialRef);
    }
    // Example: for .../repo/trunk, the first listing finds no layout folders inside trunk, so
    // .../repo is listed instead.
    branchRef = isTrunkPath(initialUrl) ? findBranchRefs(parentUrl, "", revision, initialUrl, factory) : null;
    if (branchRef != null) {
      return new SvnRepositoryLayout(initialRef, branchRef, true);
    }

    // Example: for .../repo/branches/feature, the parent .../repo/branches ends in branches, so
    // the grandparent .../repo is listed.
    SvnUrl rootUrl = parentUrl.getParent();
    if (rootUrl == null) {
      return ofPrimaryOnly(initialRef);
    }

    branchRef = isInBranchesOrTags(parentUrl) ? findBranchRefs(rootUrl, "", revision, initialUrl, factory) : null;  // current node has a form root/branches/some-branch
    if (branchRef != null) {
      return new SvnRepositoryLayout(initialRef, branchRef, true);
    }

    return ofPrimaryOnly(initialRef);
  }

  @NotNull
  private static SvnRepositoryLayout ofPrimaryOnly(@NotNull RepoLocation primary) {
    return new SvnRepositoryLayout(primary, null, false);
  }

  @Nullable
  @SneakyThrows
  private static RepoLocation findBranchRefs(@NotNull SvnUrl parentUrl, @NotNull String path, long revision, @NotNull SvnUrl initialUrl, @NotNull RepositoryFactory factory) {
    List<SVNDirEntry> parentEntries;
    try {
      parentEntries = listDirectory(parentUrl, path, revision, factory);
    }
    catch (SVNException e) {
      // An authorization failure is logged and treated as no layout at this level, so detection
      // moves on or falls back; any other SVN error is rethrown wrapped.
      SVNErrorMessage errorMessage = e.getErrorMessage();
      if (errorMessage != null && errorMessage.getErrorCode() == SVNErrorCode.RA_NOT_AUTHORIZED) {
        Diagnostics.getLogger().error(e.getMessage(), e);
        return null;
      }

      throw GitException.wrap(e);
    }

    String trunk = null;
    String tags = null;
    String branches = null;

    // A later match overwrites an earlier one, so if two directories differ only in case, the last
    // one listed wins; files with these names are ignored.
    for (SVNDirEntry entry : parentEntries) {
      if (isTrunkEntry(entry)) {
        trunk = entry.getName();
        continue;
      }

      if (isTagEntry(entry)) {
        tags = entry.getName();
        continue;
      }

      if (isBranchEntry(entry)) {
        branches = entry.getName();
      }
    }

    // Finding none of the three folders means this level is not a layout root.
    if (trunk == null && branches == null && tags == null) {
      return null;
    }

    // Once any one folder exists, the missing ones default to their lowercase names so that all
    // three bindings can still be built.
    if (trunk == null) {
      trunk = "trunk";
    }

    if (tags == null) {
      tags = "tags";
    }

    if (branches == null) {
      branches = "branches";
    }

    // Bindings keep the folder names as found, e.g. a Trunk folder maps to refs/remotes/svn/Trunk,
    // while the branch and tag ref spaces use fixed lowercase names.
    BranchBinding trunkBinding = new BranchBinding(trunk, "refs/remotes/svn/" + trunk);
    BranchBinding branchesBinding = new BranchBinding(branches + "/*", "refs/remotes/svn/branches/*");
    BranchBinding tagsBinding = new BranchBinding(tags + "/*", "refs/remote-tags/svn/tags/*");

    BaseTree repo = new BaseTree(trunkBinding, branchesBinding, tagsBinding);
    return new RepoLocation(parentUrl, repo, initialUrl);
  }

  @NotNull
  @SneakyThrows
  private static List<SVNDirEntry> listDirectory(SvnUrl parentUrl, @NotNull String path, long revision, @NotNull RepositoryFactory factory) throws SVNException {
    ArrayList<SVNDirEntry> parentEntries = new ArrayList<>();

    SVNRepository svnRepository = factory.createRepository(parentUrl, true);

    // A revision of -1 is replaced by the session's latest revision before listing.
    long rev = revision == -1 ? svnRepository.getLatestRevision() : revision;

    // The empty path lists parentUrl itself, filling parentEntries while the returned node kind is
    // checked.
    SVNNodeKind nodeKind = svnRepository.getDir(path, rev, false, parentEntries).getKind();

    // Any non-directory kind aborts with ServerSideFileException carrying the decoded URL.
    if (nodeKind != SVNNodeKind.DIR) { // Check if it's a file
      throw new ServerSideFileException(parentUrl.toDecodedString());
    }
    return parentEntries;
  }

  private static boolean isTrunkPath(@NotNull SvnUrl url) {
    // Compares only the last path segment, e.g. /repo/trunk yields trunk.
    return isTrunk(SVNPathUtil.tail(url.getSvnUrl().getPath()));
  }

  private static boolean isInBranchesOrTags(@NotNull SvnUrl url) {
    String path = url.getSvnUrl().getPath();
    // Requires a parent path to exist and the last segment to be branches or tags, ignoring case.
    return SVNPathUtil.removeTail(path) != null && (isBranches(SVNPathUtil.tail(path)) || isTags(SVNPathUtil.tail(path)));
  }

  private static boolean isTrunkEntry(@NotNull SVNDirEntry entry) {
    String name = entry.getName();
    return isDirectory(entry) && isTrunk(name);
  }

  private static boolean isBranchEntry(@NotNull SVNDirEntry entry) {
    String name = entry.getName();
    return isDirectory(entry) && isBranches(name);
  }

  private static boolean isTagEntry(@NotNull SVNDirEntry entry) {
    String name = entry.getName();
    return isDirectory(entry) && isTags(name);
  }

  private static boolean isDirectory(@NotNull SVNDirEntry entry) {
    return entry.getKind() == SVNNodeKind.DIR;
  }
}
