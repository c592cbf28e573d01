/*
 * Forwards a content builder's container callbacks straight to one ToolbarComposite, so building
 * replaces that toolbar's items.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DelegatingToolbarBuilder extends ToolbarContainer {
   private final ToolbarComposite toolbar;

   public DelegatingToolbarBuilder(@NotNull ToolbarComposite toolbar, boolean expandable, boolean useDefaultPopup) {
      super(expandable, useDefaultPopup);
      this.toolbar = toolbar;
      // The expandable flag also sets the toolbar's show-text switch, which decides whether items
      // with icons draw their text.
      toolbar.setShowText(expandable);
   }

   @Override
   protected void addItem(@NotNull UiAction action) {
      this.toolbar.addItem(action);
   }

   @Override
   protected void setExpanded(boolean expanded) {
      this.toolbar.addSeparator(expanded);
   }

   @Override
   protected void addButton(@NotNull Image icon, @NotNull String toolTip, @Nullable MenuFiller menuFiller) {
      this.toolbar.addButton(icon, toolTip, menuFiller);
   }

   @Override
   public void build(@NotNull ToolbarContentBuilder builder) {
      this.toolbar.clearItems();
      // Items are cleared first so a rebuild does not append to the old ones, and layout runs
      // afterwards so the new items are measured and placed.
      builder.build(this);
      this.toolbar.layout();
   }

}
