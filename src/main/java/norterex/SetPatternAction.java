/*
 * Action named after one pattern; running it puts that pattern into the search field. The pattern
 * doubles as the label, so it appears exactly as written.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SetPatternAction extends UiAction {
   private final AbstractField searchBox;
   private final String pattern;

   public SetPatternAction(@NotNull AbstractField searchBox, String pattern) {
      if (searchBox == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         this.searchBox = searchBox;
         this.pattern = pattern;
         this.setName(pattern);
      }
   }

    @Override
    protected void executeAction() {
        searchBox.setText(pattern);
    }
}
