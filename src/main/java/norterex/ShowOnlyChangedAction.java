package norterex;

/**
 * Check item that switches whether the author is shown only when it differs from the previous
 * row's.
 */
class ShowOnlyChangedAction extends UiAction {
   private final ColumnSet columns;

   public ShowOnlyChangedAction(ColumnSet columns) {
      this.columns = columns;
      this.setName("Show Author Only If Changed");
      this.setSelectable(true);
      this.setSelected(this.columns.isAuthorOnlyIfChanged());
   }

   @Override
   protected void executeAction() {
      this.columns.setAuthorOnlyIfChanged(!this.columns.isAuthorOnlyIfChanged());
   }
}
