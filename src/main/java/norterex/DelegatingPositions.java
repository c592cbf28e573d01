/*
 * Wraps another Positions and forwards every call unchanged, giving subclasses a base in which to
 * override single methods.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class DelegatingPositions implements Positions {

  /**
   * Not checked for null, so a null delegate fails with NullPointerException on the first
   * forwarded call.
   */
  private final Positions delegate;

  public DelegatingPositions(Positions delegate)
  {
      this.delegate = delegate;
  }

  @Override
  public boolean isActive()
  {
      return this.delegate.isActive();
  }

  @Override
  @Nullable
  public Integer getMin(Object object)
  {
      return this.delegate.getMin(object);
  }

  @Override
  @Nullable
  public Integer getMax(Object object)
  {
      return this.delegate.getMax(object);
  }
}
