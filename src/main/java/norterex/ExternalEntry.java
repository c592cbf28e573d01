/*
 * Immutable description of one svn external: the owning directory, the full path, the pinned
 * revision, the url and the settings carried with it. fromSvnExternal builds one from SVNKit's
 * parsed form with default settings. toExternalString turns it back into SVNKit's text form, with
 * the path made relative to the owner and the url extended by the revision spec's local path.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.internal.wc.SVNExternal;
import org.tmatesoft.svn.core.wc.SVNRevision;

public class ExternalEntry {

  private final String owner;
  private final long revision;
  private final String path;
  private final String name;
  private final BranchBinding revisionSpec;
  private final BaseTree depth;
  private final SvnUrlResolver url;
  private final VcsType pegRevision;
  private final boolean relative;

  public static ExternalEntry fromSvnExternal(@NotNull String owner, @NotNull SVNExternal svnExternal, boolean relative) {
    // Stores the path joined onto owner; getFullPath later relativizes it back against owner.
    final String path = PathUtils3.joinPaths(owner, svnExternal.getPath());
    final long revision = svnExternal.getRevision().getNumber();
    final String url = svnExternal.getUnresolvedUrl();
    return new ExternalEntry(owner, path, revision, new SvnUrlResolver(url), BaseTree.INITIAL.getFetchPattern(), VcsType.SVN, BaseTree.INITIAL, null, relative);
  }

  ExternalEntry(String owner, String path, long revision, SvnUrlResolver url, BranchBinding revisionSpec, VcsType pegRevision, BaseTree depth, String name, boolean relative) {
    this.owner = owner;
    this.path = path;
    this.url = url;
    this.revision = revision;
    this.revisionSpec = revisionSpec;
    this.name = name;
    this.pegRevision = pegRevision;
    this.depth = depth;
    this.relative = relative;
  }

  public String getFullPath() {
    return PathUtils3.tryRelativize(owner, path);
  }

  public SvnUrlResolver getResolvedUrl() {
    return url.appendPath(revisionSpec.getLocal());
  }

  public long getRevision() {
    return revision;
  }

  public String getPath() {
    return path;
  }

  public String getOwner() {
    return owner;
  }

  /**
   * An unnamed entry reads as "<no name>", so this never returns null.
   */
  public String getName() {
    return name == null ? "<no name>" : name;
  }

  public BaseTree getDepth() {
    return depth;
  }

  public BranchBinding getRevisionSpec() {
    return revisionSpec;
  }

  public SvnUrlResolver getUrl() {
    return url;
  }

  public VcsType getPegRevision() {
    return pegRevision;
  }

  public boolean isRelative() {
    return relative;
  }

  /**
   * Without an owner, the parent directory of path is used instead.
   */
  public String getEffectiveOwner() {
    Diagnostics.requireNotNull(path);
    return owner == null ? PathUtils3.getParentPath(path) : owner;
  }

  public String toExternalString() {
    // Passes BASE and then the stored revision number as the two revisions, with the three flags
    // true, false, true.
    final SVNExternal svnExternal = new SVNExternal(getFullPath(), getResolvedUrl().toString(), SVNRevision.BASE, SVNRevision.create(revision), true, false, true);
    return svnExternal.toString();
  }
}
