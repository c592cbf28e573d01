/*
 * Immutable pairing of an SVN URL with a revision, where -1 stands for the head revision; equality
 * and hashing cover both parts.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class SvnLocation {

  @NotNull
  public static SvnLocation ofHead(@NotNull SvnUrl target) {
    return new SvnLocation(target, -1);
  }

  @NotNull
  public static SvnLocation ofRevision(@NotNull SvnUrl target, long revision) {
    return new SvnLocation(target, revision);
  }

  private final SvnUrl target;
  private final long revision;

  private SvnLocation(@NotNull SvnUrl target, long revision) {
    this.target = target;
    this.revision = revision;
  }

  @NotNull
  public SvnUrl getTarget() {
    return target;
  }

  public long getRevision() {
    return revision;
  }

  @Override
  public String toString() {
    // Head locations print as the bare URL, while pinned ones append the revision, e.g. url@42.
    if (revision == -1) {
      return target.toString();
    }

    return target + "@" + revision;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    SvnLocation that = (SvnLocation)o;

    if (revision != that.revision) return false;
    if (!target.equals(that.target)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = target.hashCode();
    // Folds the 64-bit revision into an int by XORing its two halves, then combines it with the
    // target hash so that equal locations hash alike.
    result = 31 * result + (int)(revision ^ (revision >>> 32));
    return result;
  }
}
