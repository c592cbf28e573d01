/*
 * Holds a submodule URL either as a parsed absolute SvnUrl or as raw relative text; the
 * constructors set exactly one of the two. Relative text uses svn:externals prefixes: ^/ for
 * repository-relative, // for scheme-relative, / for server-root-relative, or none for relative to
 * the owner. resolveUrl checks that the URLs each form needs are present, then lets SVNKit's
 * SVNExternal resolve the text against the repository root and the owner's URL. Equality and
 * hashing compare the string form, so relative and absolute spellings of one location are unequal.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;
import org.tmatesoft.svn.core.internal.wc.SVNExternal;
import org.tmatesoft.svn.core.wc.SVNRevision;

public class SvnUrlResolver {

  private final String relativePath;
  private final SvnUrl absoluteUrl;

  /**
   * Produces the ^/<path> form only when url lies under parent's base and a relative path can be
   * computed; in every other case url stays absolute.
   */
  public static SvnUrlResolver fromParent(SvnUrl url, SvnUrl parent) {

    if (parent == null) {
      return new SvnUrlResolver(url);
    }

    if (!PathUtils3.isWithinSameBase(parent, url)) {
      return new SvnUrlResolver(url);
    }

    String relative = PathUtils3.relativePathBetween(parent, url);
    if (relative == null) {
      return new SvnUrlResolver(url);
    }

    return new SvnUrlResolver(("^/" + relative));

  }

  public SvnUrlResolver(SvnUrl absoluteUrl) {
    relativePath = null;
    this.absoluteUrl = absoluteUrl;
  }

  /**
   * Text that SvnUrl.isUrl accepts is parsed as an absolute URL; any other text is kept verbatim
   * as relative.
   */
  public SvnUrlResolver(String relativePath) {
    if (isAbsoluteUrl(relativePath)) {
      absoluteUrl = SvnUrl.parseEncoded(relativePath);
      this.relativePath = null;
    } else {
      this.relativePath = relativePath;
      this.absoluteUrl = null;
    }
  }

  @Override
  public String toString() {
    return relativePath == null ? absoluteUrl.toString() : relativePath;
  }

  @Override
  public int hashCode() {
    return toString().hashCode();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    SvnUrlResolver that = (SvnUrlResolver) o;

    return toString().equals(that.toString());

  }

  public boolean isAbsolute() {
    return absoluteUrl != null;
  }

  /**
   * True for relative text with none of the ^/, // or / prefixes, such as "../lib".
   */
  private boolean isPlainRelative() {
    return isRelative() && !isRepositoryRelative() && !isNetworkRelative() && !isRootRelative();
  }

  /**
   * The prefix is split off first, so joining works only on the path part; for example, "^/a" plus
   * "b" joins "a" with "b" and puts "^/" back in front.
   */
  public SvnUrlResolver appendPath(String newPath) {

    if (isAbsolute()) {
      return new SvnUrlResolver(absoluteUrl.appendPath(newPath, false));
    }

    String prefix = prefixOf(relativePath);
    String existing = relativePath.substring(prefix.length());
    String joined = PathUtils3.joinPaths(existing, newPath);
    return new SvnUrlResolver(prefix + joined);
  }

  @NotNull
  public SvnUrl resolveUrl(@NotNull final RemoteUrlResolver remote, @Nullable final String owner) throws CommitParseException {

    if (isAbsolute()) {
      return absoluteUrl;
    }

    if (!isRelative()) {
      throw new IllegalStateException("submodule url can be either absolute or relative");
    }

    return resolveRelative(remote, owner);

  }

  @Nullable
  public String relativePathTo(@NotNull SvnUrlResolver resolveUrl) {

    if (isAbsolute() != resolveUrl.isAbsolute()) {
      return null;
    }

    if (isAbsolute()) {
      if (PathUtils3.isWithinSameBase(absoluteUrl, resolveUrl.absoluteUrl)) {
        return PathUtils3.relativePathBetween(absoluteUrl, resolveUrl.absoluteUrl);
      }
      return null;
    }

    if (SVNPathUtil.isAncestor(relativePath, resolveUrl.relativePath)) {
      return SVNPathUtil.getPathAsChild(relativePath, resolveUrl.relativePath);
    }

    return null;
  }

  @NotNull
  private SvnUrl resolveRelative(final RemoteUrlResolver remote, final String owner) {

    Diagnostics.assertTrue(isRelative());

    // These forms resolve against the owner's directory URL, which is the remote URL with the
    // owner appended, so both must be present.
    if (isRootRelative() || isPlainRelative() || isRepositoryRelative()) {
      ensureRepositoryUrl(remote);
      ensureOwner(owner);
    }

    // The // and ^/ forms are resolved against the repository root taken from the remote's
    // resolved URL.
    if (isNetworkRelative() || isRepositoryRelative()) {
      ensureRootUrl(remote);
    }

    // joinUrl gives null when the owner is missing, which only the // form allows through the
    // checks above.
    return resolveExternal(remote.getResolvedUrl(), joinUrl(owner, remote.getRemoteUrl()));

  }

  @NotNull
  private SvnUrl resolveExternal(SvnUrl rootUrl, SvnUrl repoUrl) {
    // Built only to reuse SVNKit's URL resolution for relativePath, with an empty path and HEAD
    // revisions; the root and owner URLs are passed to resolveURL.
    SVNExternal ext = new SVNExternal("",
                                      relativePath,  // url
                                      SVNRevision.HEAD,
                                      SVNRevision.HEAD,
                                      false,
                                      false,
                                      true);

    try {
      return SvnUrl.wrap(
          ext.resolveURL(rootUrl == null ? null : rootUrl.getSvnUrl(), repoUrl == null ? null : repoUrl.getSvnUrl()));
    } catch (SVNException e) {
      return translateError(e);
    }
  }

  @Nullable
  private SvnUrl joinUrl(String owner, SvnUrl repoUrl) {
    return repoUrl != null && owner != null ? repoUrl.appendPath(owner) : null;
  }

  private void ensureOwner(@Nullable final String owner) {
    if (owner == null) {
      ownerRequired();
    }
  }

  private void ensureRootUrl(@NotNull final RemoteUrlResolver remote) {
    if (remote.getResolvedUrl() == null) {
      rootUnavailable(remote);
    }
  }

  private void ensureRepositoryUrl(@NotNull final RemoteUrlResolver remote) {
    if (remote.getRemoteUrl() == null) {
      cannotSuggestRepository();
    }
  }

  /**
   * This and the three helpers below always throw; the SvnUrl return type only lets callers use
   * them where a value is expected.
   */
  private SvnUrl translateError(Exception e) {
    throw sneakyThrow(new CommitParseException("Unable to translate relative url \"" + relativePath + "\": " + e.getMessage()));
  }

  private SvnUrl ownerRequired() {
    throw sneakyThrow(new CommitParseException("You should specify \"owner\" to use relative url " + relativePath));
  }

  private SvnUrl cannotSuggestRepository() {
    throw sneakyThrow(new CommitParseException("Unable to resolve " + relativePath + " : can't suggest the repository url, check the configuration"));
  }

  private SvnUrl rootUnavailable(RemoteUrlResolver remote) {
    throw sneakyThrow(new GitException("Unable to resolve " + relativePath + " : can't obtain the repository's root url, check the network connection" +
                           (remote.getRemoteUrl() != null ? " to " + remote.getRemoteUrl() : "")));
  }

  /**
   * Exactly one leading slash; text starting with "//" counts as network-relative instead.
   */
  private boolean isRootRelative() {
    return isRelative() && relativePath.startsWith("/") && !relativePath.startsWith("//");
  }

  private boolean isNetworkRelative() {
    return isRelative() && relativePath.startsWith("//");
  }

  private boolean isRepositoryRelative() {
    return isRelative() && relativePath.startsWith("^/");
  }

  private boolean isRelative() {
    return !isAbsolute();
  }

  /**
   * "^/" is tested before "//", and "//" before "/", so the longest matching prefix wins; text
   * with none of them gets "".
   */
  @NotNull
  private static String prefixOf(String relativePath) {
    if (relativePath.startsWith("^/")) {
      return "^/";
    } else if (relativePath.startsWith("//")) {
      return "//";
    } else if (relativePath.startsWith("/")) {
      return "/";
    }

    return "";
  }

  private static boolean isAbsoluteUrl(String relativePath) {
    return SvnUrl.isUrl(relativePath);
  }

  // Throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
