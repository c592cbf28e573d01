package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Filter accepting or rejecting {@link ActionTarget}s.
 * <p/>
 * Hidden {@link ActionTarget}s are rejected unless {@link #isShowingHidden()} returns <code>true</code>;
 * all others are evaluated by {@link #matches(ActionTarget)}.
 */
public abstract class ItemFilter extends TargetFilter
{

  /**
   * Evaluates if an item is accepted.
   * <p/>
   * @param target the item to evaluate
   * @return <code>true</code> to accept the item; <code>false</code> to reject it
   */
  protected abstract boolean matches(@NotNull ActionTarget target);

  protected ItemFilter(@NotNull ActionTarget owner)
  {
    super(owner);
    if (owner == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
  }

  /**
   * Final so that the hidden-item rule can't be bypassed by subclasses.
   */
  @Override
  protected final boolean acceptsItem(@NotNull ActionTarget target)
  {
    if (target == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // hidden targets are only evaluated when showing hidden ones
    if (target.isHidden() && !isShowingHidden())
      return false;

    // check the filter
    return matches(target);
  }

  /**
   * If <code>true</code> hidden {@link ActionTarget}s will be passed to {@link #matches(ActionTarget)}.
   * <p/>
   * Default implementation returns <code>false</code>.
   */
  protected boolean isShowingHidden()
  {
    return false;
  }

  @Override
  @SuppressWarnings("ConstantConditions")
  protected boolean accepts(@NotNull Object entry)
  {
    if (entry == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // Entries that aren't ActionTargets throw ClassCastException.
    return acceptsItem((ActionTarget)entry);
  }
}
