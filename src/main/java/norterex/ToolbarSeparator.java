/*
 * A gap item in the toolbar. A fixed separator draws a dimmed vertical line at its center, inset
 * by the padding. A stretching one draws nothing and takes a share of the spare width in the
 * layout.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

final class ToolbarSeparator extends ToolbarItem {
   private final boolean stretch;
   final ToolbarComposite toolbar;

   public ToolbarSeparator(ToolbarComposite toolbar, boolean stretch) {
      super(toolbar);
      this.toolbar = toolbar;
      this.stretch = stretch;
   }

   @Override
   public String toString() {
      return this.stretch ? "<-->" : "|";
   }

   @Override
   public void measure(@NotNull GC gc, int scale) {
      // Ten units square per scale unit, before any flexible width is added.
      this.preferredWidth = 10 * scale;
      this.preferredHeight = 10 * scale;
   }

   @Override
   public boolean isFlexible() {
      return this.stretch;
   }

   @Override
   public void paint(@NotNull GC gc, boolean hovered, boolean active, int scale, Color dimColor, Color selectionColor, Color borderColor) {
      if (!this.stretch) {
         int centerX = this.x + this.width / 2;
         int spacing = this.toolbar.getPadding() * scale;
         Color oldFgColor = gc.getForeground();
         gc.setForeground(dimColor);
         ToolbarComposite.drawVerticalLine(gc, centerX, this.y + spacing, this.y + this.height - spacing);
         gc.setForeground(oldFgColor);
      }
   }

   @Override
   public void fillMenu(MenuBuilder menuBuilder) {
      // In a menu built from the items it adds no entry, only the builder's refreshDirty call.
      menuBuilder.refreshDirty();
   }
}
