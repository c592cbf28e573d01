/*
 * Renderer for rows with no image or text styling of their own. It keeps the row's commit as its
 * data, createImage always returns null, and configure leaves the attributes unchanged.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlaceholderRenderer extends Renderer {

  public PlaceholderRenderer(RowKey key)
  {
      // The key's row, the commit of its graph node, becomes the renderer data.
      super(key.getIndex().getCommit());
  }

  @Override
  @Nullable
  public Image createImage(@NotNull PaintState key, @NotNull Display imageKey)
  {
      if (key == null) {
          throw new IllegalArgumentException(
              String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (imageKey == null) {
          throw new IllegalArgumentException(
              String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else {
          // Callers must handle the null image, as the @Nullable return allows.
          return null;
      }
  }

  @Override
  public void configure(@NotNull TextAttributes image) {

      if (image == null) {
          throw new IllegalArgumentException(
              String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }
  }
}
