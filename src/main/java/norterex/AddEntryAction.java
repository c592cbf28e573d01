/*
 * Saves the search box's current text as a pattern in the selected search history. It is enabled
 * only when there is text, a history is selected and the text is not already saved, and a fixed
 * shortcut triggers it from the text field.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

final class AddEntryAction extends UiAction {
   public static final Accelerator shortcut;
   private final AbstractField searchBox;

   public AddEntryAction(@NotNull AbstractField controller, SearchBox box) {
      if (controller == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         this.searchBox = controller;
         this.setName(UiTexts.getSavePatternLabel());
         this.setToolTip(UiTexts.getSavePatternTip());
         this.setKeystroke(shortcut);
         // Re-checks enablement on every field change, so the action follows both edits and
         // selection.
         controller.addListener((source) -> {
            this.refreshEnabled();
         });
         // Hands the action to the search box, which registers it on its text field so the
         // shortcut works there.
         box.addAction(this);

         // Sets the initial state before any change event arrives.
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
         // Example: text foo with saved patterns [foo, bar] gives false, and text baz gives true.
         return pattern != null && history != null && !history.getPatterns().contains(pattern);
      }
   }

    @Override
    protected void executeAction() {
        SearchHistory history = searchBox.getSelected();
        String pattern = searchBox.getText();
        if (history != null && pattern != null) {
            history.addPattern(pattern);
            // Refresh runs after adding, since addPattern moves the pattern to the front and may
            // drop the oldest entry.
            searchBox.refresh();
        }
    }

   static {
      shortcut = Accelerator.of(SWT.MOD1, 16777259);
   }
}
