/*
 * Identity of a GitLab project by its slash-separated path. The constructor stores the path in the
 * form toLowerCaseKey returns, and equals and hashCode compare only that stored key. The string
 * accessors return the path without its leading slash, and the namespace is its first component.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class GitLabRepositoryId
  implements RepositoryIdentity
{
  private final UnixPath repository;

  public GitLabRepositoryId(@NotNull UnixPath paramUnixPath)
  {
    if (paramUnixPath == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    // At least one segment is required, so getName and getNamespace have a component to return.
    Assertions.check(paramUnixPath.getSegments().length >= 1);
    this.repository = paramUnixPath.toLowerCaseKey();
  }

  @Override
  public String toString()
  {
    return this.repository.withoutLeadingSlash();
  }

  @Override
  public boolean equals(Object paramObject)
  {
    // Exact class comparison, so an instance of any subclass is never equal to an instance of this
    // class.
    if ((paramObject == null) || (paramObject.getClass() != GitLabRepositoryId.class)) return false;

    GitLabRepositoryId localBitbucketRepositoryId = (GitLabRepositoryId)paramObject;
    return this.repository.equals(localBitbucketRepositoryId.repository);
  }

  @Override
  public int hashCode()
  {
    return this.repository.hashCode();
  }

  @Override
  @NotNull
  public String getName() {
    String str = this.repository.getName();if (str == null) throw new IllegalStateException(String.format("@NotNull method must not return null")); return str;
  }

  @Override
  public String getOwnerName() {
    // The owner is the first path component, e.g. grp for grp/sub/app.
    return getNamespace();
  }

  @Override
  public String getId() {
    return this.repository.withoutLeadingSlash();
  }

  @Override
  public String getDisplayName() {
    return this.repository.withoutLeadingSlash();
  }

  public UnixPath toEscapedPath()
  {
    // Example: grp/sub/app becomes the single segment grp%2fsub%2fapp, with each slash written in
    // its URL-encoded form.
    return UnixPath.fromString(this.repository.withoutLeadingSlash().replace("/", "%2f"));
  }

  /**
   * The group path above the repository, e.g. "grp/sub" for "grp/sub/app".
   */
  @NotNull
  public String getParentName()
  {
    return this.repository.requireParent().withoutLeadingSlash();
  }

  @NotNull
  public String getNamespace()
  {
    // checkNotNull throws if the path has no first component.
    String str = Assertions.checkNotNull(this.repository.firstComponent()).getName();if (str == null) throw new IllegalStateException(String.format("@NotNull method must not return null")); return str;
  }
}
