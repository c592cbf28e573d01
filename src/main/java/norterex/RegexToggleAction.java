/*
 * Checkable action that toggles regular-expression matching for the search. While a history is
 * selected the flag lives in that history; without one the action keeps its own flag. Each run
 * flips the flag, refreshes the box and searches again.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class RegexToggleAction extends UiAction {
   private final AbstractField searchBox;
   /**
    * Used only while no history is selected.
    */
   private boolean regexEnabled;

   public RegexToggleAction(@NotNull AbstractField searchBox) {
      if (searchBox == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         this.searchBox = searchBox;
         this.setName("Regular Expressions");
         this.setToolTip("Interpret the search pattern as regular expression.");
         this.setSelectable(true);
         // Refreshes the check mark on each field change, since a different history may now be
         // selected.
         searchBox.addListener((source) -> {
            this.updateChecked();
         });
         this.updateChecked();
      }
   }

    @Override
    protected void executeAction() {
        SearchHistory history = searchBox.getSelected();
        // Example: a history with regular expressions off turns them on and the local flag copies
        // that value; without a history only the local flag flips.
        this.regexEnabled = history != null ? !history.isRegularExpressions() : !this.regexEnabled;
        if (history != null) {
            history.setRegularExpressions(this.regexEnabled);
        }
        searchBox.refresh();
        // Runs a new search so results follow the new mode.
        searchBox.search(true);
    }

   public boolean isChecked() {
      SearchHistory history = searchBox.getSelected();
      return history != null ? history.isRegularExpressions() : this.regexEnabled;
   }

   private void updateChecked() {
      SearchHistory history = searchBox.getSelected();
      this.setSelected(history != null ? history.isRegularExpressions() : this.regexEnabled);
   }
}
