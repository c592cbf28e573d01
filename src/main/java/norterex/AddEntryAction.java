package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * Saves the current pattern into the history; enabled only while it is not saved yet.
 */
final class AddEntryAction extends UiAction {
   public static final Accelerator shortcut;
   private final FilterController searchBox;

   public AddEntryAction(@NotNull FilterController controller, SearchBox box) {
      if (controller == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         this.searchBox = controller;
         this.setName(UiTexts.getSavePatternLabel());
         this.setToolTip(UiTexts.getSavePatternTip());
         this.setKeystroke(shortcut);
         controller.addObserver((source) -> {
            this.refreshEnabled();
         });
         box.addAction(this);

         this.refreshEnabled();
      }
   }

   @Override
   protected boolean canEnable() {
      if (!super.canEnable()) {
         return false;
      } else {
         String pattern = searchBox.getPattern();
         SearchHistory history = searchBox.getHistory();
         // Mirror of RemoveEntryAction: at most one of the two is enabled for a given pattern.
         return pattern != null && history != null && !history.getPatterns().contains(pattern);
      }
   }

    @Override
    protected void getIndex() {
        SearchHistory history = searchBox.getHistory();
        String pattern = searchBox.getPattern();
        if (history != null && pattern != null) {
            // addPattern moves it to the front and may drop the oldest entry beyond 10.
            history.addPattern(pattern);
            searchBox.notifyChanged();
        }
    }

   static {
      shortcut = Accelerator.of(SWT.MOD1, 16777259);
   }
}
