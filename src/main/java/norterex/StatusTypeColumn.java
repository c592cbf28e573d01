/*
 * Table column headed State that shows and sorts file changes by the type of their commit.
 * computeText and compareWithOrder take plain objects, cast them to FileChange and delegate to
 * describe and compare. Both of those read the type through stateOf.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StatusTypeColumn extends TextColumn {

  public StatusTypeColumn() {
    super("State");
  }

  @Nullable
  public String describe(
    @NotNull
    FileChange fileChange
  ) {
    if (fileChange == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    } else {
      StatusType status = this.stateOf(fileChange);
      // A change with no type shows no text (null) rather than a string.
      return status == null ? null : status.toString();
    }
  }

  public int compare(
    @NotNull
    FileChange a,
    @NotNull
    FileChange b,
    boolean sorted
  ) {
    if (a == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    } else if (b == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    } else {
      StatusType stateA = this.stateOf(a);
      StatusType stateB = this.stateOf(b);
      // The null comparison is negated, reversing compareNulls' own placement of typed against
      // untyped entries. Two typed entries tie at this step and fall through to the ordinal
      // comparison.
      int result = -Comparisons.compareNulls(stateA, stateB);
      if (result == 0 && stateA != null && stateB != null) {
        result = Comparisons.compareInts(stateA.getOrdinal(), stateB.getOrdinal());
      }

      // applyOrder comes last, so sorted acts on the whole result, the null step included.
      return Comparisons.applyOrder(result, sorted);
    }
  }

  @Nullable
  private StatusType stateOf(
    @NotNull
    FileChange change
  ) {
    if (change == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    } else {
      // getCommit must return a non-null commit here; otherwise this call throws
      // NullPointerException.
      return change.getCommit().getType();
    }
  }

  @Override
  @Nullable
  public String computeText(
    @NotNull
    Object change
  ) {
    if (change == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    } else {
      // An argument that is not a FileChange fails the cast.
      return this.describe((FileChange)change);
    }
  }

  @Override
  public int compareWithOrder(
    @NotNull
    Object a,
    @NotNull
    Object b,
    boolean sorted
  ) {
    if (a == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    } else if (b == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    } else {
      return this.compare((FileChange)a, (FileChange)b, sorted);
    }
  }
}
