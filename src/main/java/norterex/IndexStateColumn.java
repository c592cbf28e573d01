/*
 * Supplies the text and sort order of a table column that shows each item's index status.
 * computeText and compareWithOrder receive untyped row objects and cast them to ProjectFlagged.
 * They pass through the instance overloads, which cast again to ItemDetail and call the static
 * describeState and compareStates. describeState builds the label from the index status and, for
 * conflicts, the conflict stage. compareStates orders by status ordinal and then by conflict
 * stage.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IndexStateColumn
  extends TextColumn
{
  /**
   * Returns null when the item has no index status. A CONFLICTED item with a known stage gets the
   * stage in parentheses: kind text "K" and stage text "S" give "K (S)". A conflicted item without
   * a stage, and every other kind, yields the kind's text alone.
   */
  @Nullable
  public static String describeState(@NotNull ItemDetail itemDetail)
  {
    if (itemDetail == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    IndexStatusType kind = itemDetail.getKey();
    String rawString = null;
    if (kind != null)
    {
      IndexStage conflictType = itemDetail.getExtra();
      if ((kind == IndexStatusType.CONFLICTED) && (conflictType != null))
      {
        rawString = kind.toString() + " (" + conflictType.toString() + ")";
      }
      else
      {
        rawString = kind.toString();
      }

    }
    return rawString;
  }

  /**
   * When either index status is null, the result comes straight from Comparisons.compareNulls and
   * never passes through applyOrder, so the forward flag does not move null items. Otherwise
   * statuses compare by ordinal. A tie between CONFLICTED items falls to the conflict stage, where
   * the compareNulls result is negated, so a missing stage sorts on the opposite side from a
   * missing status. Two present stages compare by their codes. The direction is applied once, to
   * the final non-null result.
   */
  public static int compareStates(@NotNull ItemDetail dataEntity, @NotNull ItemDetail requesting, boolean forward)
  {
    if (dataEntity == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    if (requesting == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    }
    IndexStatusType kindReferred = dataEntity.getKey();
    IndexStatusType kindPseudo = requesting.getKey();
    int rawObject;
    if ((kindReferred == null) || (kindPseudo == null))
    {
      rawObject = Comparisons.compareNulls(kindReferred, kindPseudo);
    }
    else
    {
      rawObject = Comparisons.compareInts(kindReferred.getOrdinal(), kindPseudo.getOrdinal());
      if ((rawObject == 0) && (kindReferred == IndexStatusType.CONFLICTED))
      {
        IndexStage targetTreeItem = dataEntity.getExtra();
        IndexStage ids = requesting.getExtra();
        rawObject = -Comparisons.compareNulls(targetTreeItem, ids);
        if ((rawObject == 0) && (targetTreeItem != null) && (ids != null)) {
          rawObject = Comparisons.compareInts(targetTreeItem.getCode(), ids.getCode());
        }
      }
      rawObject = Comparisons.applyOrder(rawObject, forward);
    }

    return rawObject;
  }

  public IndexStateColumn()
  {
    super("Index State");
  }

  @Nullable
  public String describeState(@NotNull ProjectFlagged projectFlagged)
  {
    if (projectFlagged == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    // The cast makes the call resolve to the static ItemDetail overload rather than to this
    // method.
    return describeState(((ItemDetail)projectFlagged));
  }

  public int compareStates(@NotNull ProjectFlagged flagged1, @NotNull ProjectFlagged flagged2, boolean prefer)
  {
    if (flagged1 == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    if (flagged2 == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    }

    return compareStates(((ItemDetail)flagged1), ((ItemDetail)flagged2), prefer);
  }

  @Override
  @Nullable
  public String computeText(@NotNull Object obj)
  {
    if (obj == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    return describeState(((ProjectFlagged)obj));
  }

  @Override
  public int compareWithOrder(@NotNull Object obj1, @NotNull Object obj2, boolean dec)
  {
    if (obj1 == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    if (obj2 == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    }

    return compareStates(((ProjectFlagged)obj1), ((ProjectFlagged)obj2), dec);
  }
}
