/*
 * The base type for toolbar entries. It holds the size found by measure and the bounds assigned by
 * the layout, both in toolbar coordinates, and gives inert defaults for the click, popup, tooltip
 * and menu hooks that subclasses override.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class ToolbarItem {
   protected int preferredWidth;
   protected int preferredHeight;
   protected int x;
   protected int y;
   protected int width;
   protected int height;
   final ToolbarComposite toolbar;

   /**
    * Must set preferredWidth and preferredHeight; the layout calls it before reading them.
    */
   public abstract void measure(@NotNull GC gc, int scale);

   public abstract void paint(@NotNull GC gc, boolean hovered, boolean active, int scale, Color dimColor, Color selectionColor, Color borderColor);

   protected ToolbarItem(ToolbarComposite toolbar) {
      this.toolbar = toolbar;
   }

   public int getPreferredWidth() {
      return this.preferredWidth;
   }

   public int getPreferredHeight() {
      return this.preferredHeight;
   }

   public void setBounds(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   /**
    * Flexible items share the leftover horizontal space during layout.
    */
   public boolean isFlexible() {
      return false;
   }

   public boolean contains(int localX, int localY) {
      return MathUtil.inRange((long)this.x, (long)localX, (long)(this.x + this.width)) && MathUtil.inRange((long)this.y, (long)localY, (long)(this.y + this.height));
   }

   public boolean isEnabledFor(boolean horizontal) {
      return false;
   }

   /**
    * Returns whether the event was handled; PopupOpenTask ends the press only on true.
    */
   public boolean activate(int localX, int localY, boolean viaLongClick) {
      return false;
   }

   @Nullable
   public String getTooltip() {
      return null;
   }

   public void refresh() {
   }

   public boolean tryOpenPopup(int localX, int localY) {
      return false;
   }

   public boolean hasPopup() {
      return false;
   }

   public void fillMenu(MenuBuilder menuBuilder) {
   }
}
