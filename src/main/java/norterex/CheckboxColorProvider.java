/*
 * Extends the item source with an optional color per element, chosen from the element together
 * with its tri-state.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CheckboxColorProvider extends ItemSource2 {
  @Nullable Color getItemColor(@NotNull final Object element, @NotNull TriState2 state);
}
