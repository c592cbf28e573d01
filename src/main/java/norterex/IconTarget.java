/*
 * Receiver that GravatarCache calls on the UI thread with loading and resolved icons.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface IconTarget {
   void setImage(@NotNull CachedIcon icon);
}
