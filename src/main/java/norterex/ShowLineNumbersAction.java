/*
 * Checkable action that mirrors and toggles a BlameViewPanel's show-line-numbers setting. Its
 * checked state is set from the panel at construction and is updated whenever the panel's event
 * bus reports the "show-line-numbers" key, so changes made elsewhere show up here too.
 */
package norterex;

class ShowLineNumbersAction extends UiAction {
   private final BlameViewPanel settings;

   public ShowLineNumbersAction(BlameViewPanel settings) {
      this.settings = settings;
      this.setSelectable(true);
      this.setSelected(settings.getShowLineNumbers());
      settings.getEventBus().subscribe((changedKeys) -> {
         this.setSelected(settings.getShowLineNumbers());
      }, "show-line-numbers");
   }

   @Override
   protected void executeAction() {
      // Running the action only flips the setting. The subscription then updates the checked
      // state.
      this.settings.setShowLineNumbers(!this.settings.getShowLineNumbers());
   }
}
