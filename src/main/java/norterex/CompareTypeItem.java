/*
 * Radio menu item bound to one CompareType. Choosing it sets the panel's configured mode, and its
 * check mark follows the displayed mode.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CompareTypeItem extends ContextAction<ChangeFilterModel> {
   private final CompareType compareType;
   private final ConflictMergePanel controller;

   public CompareTypeItem(final @NotNull ChangeFilterModel grid, final @NotNull CompareType compareType, final @NotNull ConflictMergePanel controller) {
      super(grid);
      this.controller = controller;
      this.compareType = compareType;
      this.setRadioStyle(true);
      this.setSelectable(true);
      this.register();
   }

   @Override
   protected boolean isApplicableTo(final @NotNull ChangeFilterModel grid) {
      return true;
   }

   @Override
   protected void performOn(final @NotNull ChangeFilterModel grid) {
      // The selection is cleared before the mode switch, so no selection from the old comparison
      // remains.
      this.controller.clearSelection();
      this.controller.setMode(this.compareType);
   }

   @Override
   public void contextChanged() {
      super.contextChanged();
      // Compares against the displayed mode rather than the configured one, because CompareLoader
      // may display another type when auto-selecting.
      this.setSelected(this.controller.getDisplayedMode() == this.compareType);
   }
}
