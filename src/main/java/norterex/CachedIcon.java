/*
 * Pairs an avatar image with an optional click-target URL; GravatarCache caches these and hands
 * them to icon targets.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.Nullable;

public final class CachedIcon {
   public final Image image;
   @Nullable
   public final String url;

   public CachedIcon(Image image, @Nullable String url) {
      this.image = image;
      this.url = url;
   }
}
