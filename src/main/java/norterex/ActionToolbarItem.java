/*
 * Adapts a UiAction into a toolbar button whose icon, text, enabled and highlighted state and
 * tooltip are read from the action on each call. When the action supplies details, they become a
 * drop-down menu opened by a press in the arrow area or by a long click. A plain click performs
 * the action.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ActionToolbarItem extends ToolbarItemBase {
   private final UiAction action;
   private final MenuFiller popupMenu;
   final ToolbarComposite toolbar;

   public ActionToolbarItem(final ToolbarComposite toolbar, @NotNull UiAction action) {
      super(toolbar);
      this.toolbar = toolbar;
      this.action = action;
      // This is null when the action has no details, and that null turns off the popup arrow, the
      // arrow-area press and the long-click menu.
      this.popupMenu = action.getDetails();
   }

   @Override
   @Nullable
   protected Image getIcon() {
      return this.action.getIcon();
   }

   @Override
   protected String getText() {
      return this.action.getIconText();
   }

   @Override
   protected boolean isEnabled() {
      return this.action.isEnabled();
   }

   @Override
   protected boolean isHighlighted() {
      // An action that is selected but not selectable is not drawn highlighted.
      return this.action.isSelectable() && this.action.isSelected();
   }

   @Override
   protected boolean hasPopupArrow() {
      return this.popupMenu != null;
   }

   @Override
   public String toString() {
      return this.action.getName();
   }

   @Override
   @Nullable
   public String getTooltip() {
      return this.action.getFullToolTip();
   }

   @Override
   public boolean tryOpenPopup(int localX, int localY) {
      // The menu opens only for a press right of arrowWidth and below textY, both set while
      // measuring and painting, and only while the long-click-only setting is off. Returning true
      // tells the listener to drop the press, so no click or long click follows.
      if (this.popupMenu != null && localX >= this.x + this.arrowWidth && localY >= this.y + this.textY && !ToolbarComposite.longClickPopupOnlyDesc.getValue()) {
         this.toolbar.showMenu(this.popupMenu, this.x, this.height);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public boolean activate(int localX, int localY, boolean viaLongClick) {
      if (viaLongClick) {
         // A long click on an action without details returns false, so the caller leaves its press
         // state in place.
         if (this.popupMenu == null) {
            return false;
         } else {
            this.toolbar.showMenu(this.popupMenu, this.x, this.height);
            return true;
         }
      } else {
         this.action.performWithoutWidget();
         return true;
      }
   }

   @Override
   public void refresh() {
      // Called as the item is removed: the toolbar's property listener, added in addItem, is detached.
      this.action.removePropertyListener(this.toolbar.propertyListener);
   }

   @Override
   public boolean hasPopup() {
      return true;
   }

   @Override
   public void fillMenu(MenuBuilder menuBuilder) {
      menuBuilder.addNonDefault(this.action);
      if (this.popupMenu != null) {
         menuBuilder.addLabel("Popup:");
         this.popupMenu.fillMenu(menuBuilder);
         menuBuilder.refreshDirty();
      }

   }
}
