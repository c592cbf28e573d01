/*
 * Callback that adds entries to a menu through a MenuBuilder.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface MenuFiller {
   void fillMenu(@NotNull MenuBuilder builder);
}
