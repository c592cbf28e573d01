/*
 * A DateFormatBase that also accepts and removes DateChangeListener registrations.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface DateFormatter extends DateFormatBase
{
  void addListener(@NotNull DateChangeListener listener);
  void removeListener(@NotNull DateChangeListener listener);
}
