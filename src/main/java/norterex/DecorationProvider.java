/*
 * Adds to a text provider a lookup of an optional drawable for each element.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DecorationProvider extends TextProvider {
  @Nullable
  Drawable isValid(@NotNull Object element);
}
