package norterex;

/**
 * One radio item per author style; it starts selected when its style matches the current one.
 */
class OptionSelectAction extends UiAction {
   private final AuthorStyle style;
   private final ColumnSet columns;

   public OptionSelectAction(String name, AuthorStyle style, ColumnSet columns) {
      this.style = style;
      this.columns = columns;
      this.setName(name);
      this.setSelectable(true);
      this.setRadioStyle(true);
      this.setSelected(this.columns.getAuthorStyle() == this.style);
   }

   @Override
   protected void executeAction() {
      this.columns.setAuthorStyle(this.style);
   }
}
