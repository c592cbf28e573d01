/*
 * Identifies a pull-request tree node by the change id of its handle. The name, URI, equality and
 * hash code all come from that change id, so two identities built from different handles with
 * equal change ids are equal.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ReviewPrIdentity implements NodeKey {
  private final RepoHandle pr;

  public static NodeKey of(@NotNull RepoHandle handle) {
    return new ReviewPrIdentity(handle);
  }

  ReviewPrIdentity(@NotNull RepoHandle pr) {
    this.pr = pr;
  }

  @Override
  public String getName() {
    return pr.getChangeId().getKey();
  }

  @Override
  public String getUri() {
    // The URI embeds the change id's string form, while getName uses its key.
    return "review-pr://" + pr.getChangeId();
  }

  @Override
  public final String toString() {
    return getUri();
  }

  @Override
  public final int hashCode() {
    return pr.getChangeId().hashCode();
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == null)
        return false;
    // Requiring the exact same class keeps equality symmetric, so an instance of a subclass is
    // never equal to this one.
    if (obj.getClass() != getClass()) 
        return false;
    ReviewPrIdentity other = (ReviewPrIdentity) obj;
    return Objects.equals(pr.getChangeId(), other.pr.getChangeId());
  }
}
