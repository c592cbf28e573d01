package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Row colours for the details table. Lines without a counterpart are drawn gray, and only the
 * single selected line is highlighted.
 */
class DetailsRenderer extends ShadedRowColors<LineHistoryEntry> {
   /**
    * Table color scheme
    */
   private final ThemeColors2 colorScheme;

   /**
    * Display instance.
    */
   @NotNull
   private final Display      display;

   private LineHistoryEntry selected;

   /**
    * Constructor.
    *
    * @param colorScheme color scheme
    * @param display     current display instance
    */
   DetailsRenderer(@NotNull ThemeColors2 colorScheme, @NotNull Display display) {
      super (colorScheme);

      this.colorScheme = colorScheme;
      this.display = display;
   }

   @Override
   protected Color getRowColor(LineHistoryEntry change) {
      // When getLine returns non-null, the result is null, which means the default row colour is
      // used.
      return change.getLine() != null
             ? null
             : this.display.getSystemColor( SWT.COLOR_GRAY);
   }

   @Override
   protected Color getBackgroundColor(LineHistoryEntry change) {
      return this.colorScheme.getHighlightColor();
   }

   @Override
   protected Color getNodeColor(@NotNull LineHistoryEntry node) {
      return null;
   }

   @Override
   protected void resetColors() { }

   @Override
   protected boolean isHighlighted(LineHistoryEntry node, boolean elapsed) {
      // Lines are compared by identity, so the selected object must be the same line instance that
      // is in the table's content.
      return node == this.selected;
   }

   public void setSelected(@Nullable LineHistoryEntry node) {
      this.selected = node;
   }
}
