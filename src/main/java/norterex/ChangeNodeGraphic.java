package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Row renderer for the comment marker of a commit row: it draws no image of its own and lets the
 * handler write the comments, while they are active.
 */
class ChangeNodeGraphic extends Renderer {
   final CommitGraphNode node;
   final ChangeHandler handler;

   ChangeNodeGraphic(CommitGraphNode node, Object value, ChangeHandler handler) {
      super(value);
      this.node = node;
      this.handler = handler;
   }

   @Override
   @Nullable
   public Image createImage(@NotNull PaintState imageKey, @NotNull Display display) {
      return null;
   }

   @Override
   public void configure(@NotNull TextAttributes attributes) {
      if (this.handler.isActive()) {
         this.handler.handle(attributes);
      }
   }
}
