/*
 * Base for row renderers. Each keeps one data object fixed at construction and supplies an
 * optional image and text attribute settings.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Renderer {

  /**
   * Set once by the subclass constructor and never changed afterwards.
   */
  private final Object data;

  @Nullable
  public abstract Image createImage(@NotNull PaintState imageKey, @NotNull Display display);

  public abstract void configure(@NotNull TextAttributes attributes);

  public Object getData()
  {
      return this.data;
  }

  protected Renderer(Object data)
  {
      this.data = data;
  }
}
