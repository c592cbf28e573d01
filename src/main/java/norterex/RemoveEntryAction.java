/*
 * Removes the search box's current text from the selected history's patterns. It is enabled only
 * when the text is already stored there, and a fixed shortcut triggers it from the text field.
 * Unlike AddEntryAction, it also runs a new search after removing.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

final class RemoveEntryAction extends UiAction {
   private static final Accelerator shortcut;
   private final AbstractField searchBox;

   public RemoveEntryAction(@NotNull AbstractField searchBox, SearchBox box) {
      if (searchBox == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         this.searchBox = searchBox;
         this.setName(UiTexts.getRemovePatternLabel());
         this.setToolTip(UiTexts.getRemovePatternTip());
         this.setKeystroke(shortcut);
         // Re-checks enablement on each field change.
         searchBox.addListener((source) -> {
            this.refreshEnabled();
         });
         // Registers the action on the search box's text field so the shortcut works there.
         box.addAction(this);

         this.refreshEnabled();
      }
   }

   @Override
   protected boolean canEnable() {
      if (!super.canEnable()) {
         return false;
      } else {
         String pattern = searchBox.getText();
         SearchHistory history = searchBox.getSelected();
         // Example: text foo with saved patterns [foo, bar] gives true; text baz gives false.
         return pattern != null && history != null && history.getPatterns().contains(pattern);
      }
   }

    @Override
    protected void executeAction() {
        SearchHistory history = searchBox.getSelected();
        String pattern = searchBox.getText();
        if (history != null && pattern != null) {
            // removePattern drops every copy, and refresh shows the shorter list before the search
            // runs.
            history.removePattern(pattern);
            searchBox.refresh();
            searchBox.search(false);
        }
    }

   static {
      shortcut = Accelerator.of(SWT.MOD1, 16777261);
   }
}
