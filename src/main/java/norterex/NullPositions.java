/*
 * A Positions that is never active and has no bounds; both getters return null for every object.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

final class NullPositions implements Positions {

  @Override
  public boolean isActive()
  {
      return false;
  }

  @Override
  @Nullable
  public Integer getMin(Object object)
  {
      return null;
  }

  @Override
  @Nullable
  public Integer getMax(Object object)
  {
      return null;
  }
}
