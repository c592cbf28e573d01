/*
 * Immutable record of how a line range maps to an earlier range: a creation, an in-place change
 * with an optional alias range and removed flag, or a similarity match with a score. Instances
 * come only from the static factories, and withSimilarity and withoutAlias build new instances
 * rather than mutating an existing one.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Change {
  private final ChangeMode type;
  private final LineRange current;
  private final LineRange before;
  private final LineRange alias;
  /**
   * It can only become true through inPlace, or be copied over by withSimilarity; the other
   * factories pass false.
   */
  private final boolean removed;
  /**
   * Null unless set by similarity or withSimilarity, so a missing score stays distinct from 0.0.
   */
  private final Double similarity;

  public static Change creation(@NotNull LineRange current, @NotNull LineRange before) {
    return new Change(ChangeMode.CREATION, current, before, null, false, null);
  }

  public static Change inPlace(@NotNull LineRange current, @NotNull LineRange before,
                               @Nullable LineRange alias, boolean removed) {
    return new Change(ChangeMode.IN_PLACE, current, before, alias, removed, null);
  }

  public static Change similarity(@NotNull LineRange current, @NotNull LineRange before, double similarity) {
    return new Change(ChangeMode.SIMILARITY, current, before, null, false, similarity);
  }

  public static Change withSimilarity(@NotNull Change change, double similarity) {
    return new Change(change.type, change.current, change.before, change.alias, change.removed, similarity);
  }

  /**
   * The alias becomes the new before range, and removed and similarity are reset. For example,
   * (IN_PLACE, cur=A, before=B, alias=C) becomes (IN_PLACE, cur=A, before=C, alias=null). The
   * alias must be non-null.
   */
  public static Change withoutAlias(@NotNull Change change) {
    LineRange alias = Assertions.checkNotNull(change.alias);
    return new Change(change.type, change.current, alias, null, false, null);
  }

  /**
   * Compares the four range fields directly instead of calling LineRange.equals. Passing a null
   * range throws NullPointerException on the field access.
   */
  public static boolean isSameEntry(LineRange a, LineRange b) {
    return a.start == b.start && a.end == b.end && Objects.equals(a.path, b.path) && Objects.equals(a.commit, b.commit);
  }

  private Change(@NotNull ChangeMode type, @NotNull LineRange current, @NotNull LineRange before,
                 LineRange alias, boolean removed, Double similarity) {
    this.type = type;
    this.current = current;
    this.before = before;
    this.alias = alias;
    this.removed = removed;
    this.similarity = similarity;
  }

  @Override
  public String toString() {
    return "(type=" + type + "," +
        "cur=" + current.toString() + "," +
        "before=" + before + "," +
        "alias=" + alias + "," +
        "removed=" + removed + "," +
        "similarity=" + similarity + ")";
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null || obj.getClass() != this.getClass()) {
      return false;
    }
    Change another = (Change) obj;
    // alias is left out, so two changes that differ only in alias are equal.
    return type == another.type &&
        Objects.equals(current, another.current) &&
        Objects.equals(before, another.before) &&
        removed == another.removed &&
        Objects.equals(similarity, another.similarity);
  }

  @Override
  public int hashCode() {
    // XOR of the component hashes. removed adds 1 or 0 and a null similarity adds 0; alias is
    // excluded, which keeps this consistent with equals.
    return type.hashCode() ^ current.hashCode() ^ before.hashCode() ^ (removed ? 1 : 0) ^
        (similarity != null ? similarity.hashCode() : 0);
  }

  public ChangeMode getType() {
    return type;
  }

  @NotNull
  public LineRange getCurrent() {
    return current;
  }

  @NotNull
  public LineRange getBefore() {
    return before;
  }

  @Nullable
  public LineRange getAlias() {
    return alias;
  }

  public boolean isRemoved() {
    return removed;
  }

  public Double getSimilarity() {
    return similarity;
  }
}
