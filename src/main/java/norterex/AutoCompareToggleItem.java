/*
 * Checkable menu item that flips the panel's ignore-whitespace setting and shows that setting as
 * its check mark.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class AutoCompareToggleItem extends ContextAction<ChangeFilterModel> {
   private final ConflictMergePanel controller;

   public AutoCompareToggleItem(final @NotNull ChangeFilterModel grid, final @NotNull ConflictMergePanel controller) {
      super(grid);
      this.controller = controller;
      this.setSelectable(true);
      this.register();
   }

   protected boolean isApplicableTo(final @NotNull ChangeFilterModel grid) {
      return true;
   }

   protected void performOn(final @NotNull ChangeFilterModel grid) {
      // The selection is cleared before the toggle, so no selection from the previous comparison
      // stays active.
      this.controller.clearSelection();
      this.controller.setIgnoringWhitespace(!this.controller.isIgnoringWhitespace());
   }

   @Override
   public void contextChanged() {
      super.contextChanged();
      // The panel is re-read on every context change, so the check mark also follows changes made
      // elsewhere.
      this.setSelected(this.controller.isIgnoringWhitespace());
   }
}
