/*
 * Supplies optional min and max positions per object; create returns the inactive null
 * implementation.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface Positions {

  static Positions create()
  {
      return new NullPositions();
  }

  @Nullable
  Integer getMin(Object object);

  @Nullable
  Integer getMax(Object object);

  boolean isActive();
}
