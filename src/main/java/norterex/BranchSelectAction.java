/*
 * A radio-style menu action that, when run, sets the author display option to the mode it was
 * built with. It starts selected when that mode is already the current one.
 */
package norterex;

class BranchSelectAction extends UiAction {
   private final LogSortMode ref;
   private final AuthorDisplayOptions view;

   public BranchSelectAction(String name, LogSortMode mode, AuthorDisplayOptions options) {
      this.ref = mode;
      this.view = options;
      this.setName(name);
      this.setSelectable(true);
      this.setRadioStyle(true);
      this.setSelected(this.view.getAuthorDisplay() == this.ref);
   }

   @Override
   protected void executeAction() {
      this.view.setAuthorDisplay(this.ref);
   }
}
