/*
 * A toolbar button that opens a menu; the layout uses an instance of it as the overflow button.
 * Its menu first lists what the toolbar's items contribute through applyToItems and then, when one
 * is given, the caller's own filler. A shared toolbar setting decides whether the menu opens on
 * press or on click.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.Nullable;

class PopupToolbarItem extends ToolbarItemBase {
   private final Image icon;
   private final String text;
   private final String tooltip;
   private final MenuFiller menuBuilder;
   private final boolean noMenu;
   final ToolbarComposite toolbar;

   public PopupToolbarItem(final ToolbarComposite toolbar, @Nullable Image icon, @Nullable String text, String tooltip, @Nullable MenuFiller menuFiller) {
      super(toolbar);
      this.toolbar = toolbar;
      this.icon = icon;
      this.text = text;
      this.tooltip = tooltip;
      // This is recorded so the layout can leave out or hide a button that has no extra menu of
      // its own.
      this.noMenu = menuFiller == null;
      this.menuBuilder = (builder) -> {
         this.toolbar.applyToItems(builder);
         if (menuFiller != null) {
            builder.refreshDirty();
            menuFiller.fillMenu(builder);
         }

      };
   }

   @Override
   @Nullable
   protected Image getIcon() {
      return this.icon;
   }

   @Override
   @Nullable
   protected String getText() {
      return this.text;
   }

   @Override
   @Nullable
   public String getTooltip() {
      return this.tooltip;
   }

   @Override
   protected int computeWidth(int w, int h) {
      // A text-only button keeps its natural width instead of being widened to at least its
      // height.
      return this.icon != null ? super.computeWidth(w, h) : w;
   }

   @Override
   public boolean tryOpenPopup(int localX, int localY) {
      if (ToolbarComposite.propDescB.getValue()) {
         // In a horizontal toolbar the menu's y is the item height; in a vertical one it is this
         // item's bottom edge.
         this.toolbar.showMenu(this.menuBuilder, this.x, this.toolbar.horizontal ? this.height : this.y + this.height);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public boolean activate(int localX, int localY, boolean viaLongClick) {
      if (!ToolbarComposite.propDescB.getValue()) {
         this.toolbar.showMenu(this.menuBuilder, this.x, this.toolbar.horizontal ? this.height : this.y + this.height);
         return false;
      } else {
         return true;
      }
   }

   @Override
   public boolean hasPopup() {
      return true;
   }

   @Override
   public void fillMenu(MenuBuilder menuBuilder) {
      this.menuBuilder.fillMenu(menuBuilder);
   }

   @Override
   public String toString() {
      return "Popup " + this.tooltip;
   }

   public boolean isMenuless() {
      return this.noMenu;
   }
}
