/*
 * Mutable builder for ExternalEntry values. Start from empty() for defaults or from(entry) to copy
 * an existing entry, chain the setters, then call build. build checks that path and url are set
 * and that the path fits the owner before it creates the entry. Each setter changes this instance
 * and returns it, so one context holds one set of values at a time.
 */
package norterex;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

public class CallbackContext {

  private String path;
  private String owner;
  private long revision;
  private String name;
  private BaseTree depth;
  private SvnUrlResolver url;
  private BranchBinding revisionSpec;
  private VcsType pegRevision;
  private boolean relative;

  /**
   * Defaults are no owner, path, url or name, revision -1, BaseTree.INITIAL's fetch pattern and
   * depth, VcsType.SVN, and not relative. Path and url must be set before build succeeds.
   */
  public static CallbackContext empty() {
    return new CallbackContext(null, null, -1, null, BaseTree.INITIAL.getFetchPattern(), VcsType.SVN, BaseTree.INITIAL, null, false);
  }

  public static CallbackContext from(@NotNull ExternalEntry entry) {
    return new CallbackContext(entry.getOwner(), entry.getPath(), entry.getRevision(), entry.getUrl(), entry.getRevisionSpec(), entry.getPegRevision(), entry.getDepth(), entry.getName(), entry.isRelative());
  }

  private CallbackContext(String owner, String path, long revision, SvnUrlResolver url, BranchBinding revisionSpec, VcsType pegRevision, BaseTree depth, String name, boolean relative) {
    this.owner = owner;
    this.path = path;
    this.revision = revision;
    this.url = url;
    this.revisionSpec = revisionSpec;
    this.pegRevision = pegRevision;
    this.depth = depth;
    this.name = name;
    this.relative = relative;
  }

  public CallbackContext setOwner(String owner) {
    this.owner = owner;
    return this;
  }

  public CallbackContext setPath(String path) {
    this.path = path;
    return this;
  }

  public CallbackContext setUrl(SvnUrlResolver url) {
    this.url = url;
    return this;
  }

  public CallbackContext setRevision(long revision) {
    this.revision = revision;
    return this;
  }

  public CallbackContext setDepth(BaseTree depth) {
    this.depth = depth;
    return this;
  }

  public CallbackContext setName(String name) {
    this.name = name;
    return this;
  }

  public CallbackContext setRevisionSpec(BranchBinding revisionSpec) {
    this.revisionSpec = revisionSpec;
    return this;
  }

  public CallbackContext setPegRevision(VcsType pegRevision) {
    this.pegRevision = pegRevision;
    return this;
  }

  public CallbackContext setRelative(boolean relative) {
    this.relative = relative;
    return this;
  }

  /**
   * The null checks come before validate because validate calls path.length().
   */
  public ExternalEntry build() {
    Diagnostics.requireNotNull(path);
    Diagnostics.requireNotNull(url);
    validate();
    return new ExternalEntry(owner, path, revision, url, revisionSpec, pegRevision, depth, name, relative);
  }

  @SneakyThrows
  private void validate() {
    if (owner != null && !PathUtils3.isAncestor(path, owner, true)) {
      throw new CommitParseException("\"Path\" " + path + " is not subpath of \"owner\"" + owner +
              " config file format");
    }
    if (path.length() == 0) {
      throw new CommitParseException("\"Path\" " + path + " cannot be the root path because the repository cannot be its own svn submodule");
    }
  }
}
