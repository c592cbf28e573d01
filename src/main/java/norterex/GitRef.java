/*
 * Immutable wrapper for a Git ref name, compared by that name alone. Factories prefix branch and
 * tag names and reject any name not starting with "refs/", except "HEAD", which always maps to the
 * single HEAD instance; the queries classify a ref purely by its name's prefix.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class GitRef {
  public static final GitRef HEAD = new GitRef("HEAD");
  public static final GitRef MASTER = forBranch("master");
  public static final GitRef STASH = forFullName("refs/stash");

  private final String name;

  @NotNull
  public static GitRef forBranch(@NotNull String branch) {
    Diagnostics.requireNotNull((Object)branch);
    // A branch "dev" becomes "refs/heads/dev"; the name "HEAD" yields the shared HEAD instance.
    if ("HEAD".equals(branch))
      return HEAD;
    else
      return forFullName("refs/heads/" + branch);
  }

  @NotNull
  static GitRef resolve(@NotNull String refname) {
    // The incoming name is decoded with PathUtils3 first, the reverse of the encoding getRefType
    // applies.
    return forFullName(decodeRefName(refname));
  }
  
  @NotNull
  public static GitRef forFullName(@NotNull String name) {
    Diagnostics.requireNotNull((Object)name);
    // Since the private constructor gets "HEAD" only from the HEAD field, every ref named "HEAD"
    // is that one instance, which getBranchName relies on with ==.
    if (name.equals("HEAD"))
      return HEAD;
    // A name like "heads/dev" lacks the "refs/" prefix and fails this assertion.
    Diagnostics.assertTrue(isRefName(name), "Invalid ref " + name);
    return new GitRef(name);
  }

  @NotNull
  public static GitRef forTag(@NotNull String tagName) {
    return forFullName("refs/tags/" + tagName);
  }

  public static boolean isRefName(@NotNull String s) {
    return s.startsWith("refs/");
  }
  
  private GitRef(@NotNull String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return getName();
  }

  @Override
  public int hashCode() {
    return this.name.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if ((obj == null) || (getClass() != obj.getClass())) {
      return false;
    }
    GitRef oe = (GitRef)obj;
    if (!this.name.equals(oe.name)) {
      return false;
    }
    return true;
  }

  @NotNull
  public String getName() {
    return this.name;
  }
  
  @NotNull
  public GitRefName getRefType(){
    // The name is encoded with PathUtils3 before GitRefName parses it.
    return GitRefName.of(encodeRefName(getName()));
  }

  @NotNull
  public String getBranchName() {
    Diagnostics.assertTrue(isBranch());
    if (this == HEAD) {
      return HEAD.getName();
    }
    // "refs/heads/feature/x" gives "feature/x"; HEAD, which isBranch accepts, returns its own
    // name.
    return getName().substring("refs/heads/".length());
  }

  @NotNull
  public String getTagName() {
    Diagnostics.assertTrue(isTag());
    return this.name.substring("refs/tags/".length());
  }

  public boolean isBranch() {
    return (getName().equals("HEAD")) || (getName().startsWith("refs/heads/"));
  }

  public boolean isTag() {
    return getName().startsWith("refs/tags/");
  }

  /**
   * Whether this ref lies under "refs/remotes/". With includeHead false, a remote's HEAD such as
   * "refs/remotes/origin/HEAD" does not count.
   */
  public boolean isRemoteTracking(boolean includeHead) {
    if (!getName().startsWith("refs/remotes/")) {
      return false;
    }
    return includeHead || !isRemoteHead();
  }

  /**
   * Whether this is the HEAD of a remote, for example "refs/remotes/origin/HEAD".
   */
  public boolean isRemoteHead() {
    return getName().startsWith("refs/remotes/") && getName().endsWith("/HEAD");
  }

  @NotNull
  private static String encodeRefName(String ref) {
    return PathUtils3.encodePath(ref);
  }

  @NotNull
  private static String decodeRefName(String refname) {
    return PathUtils3.decodePath(refname);
  }
}
