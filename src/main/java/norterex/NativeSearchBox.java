/*
 * Builds the search field as one platform text widget with the search and cancel icon styles.
 * Selecting the search icon opens the popup menu from the listener, and the hint message is shown
 * only while the box is enabled.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

final class NativeSearchBox extends SearchBox {
   /**
    * Kept so updateEnabledState can restore the hint after blanking it.
    */
   private String hint;

   public NativeSearchBox() {
   }

   @Override
   protected Control createControl(@NotNull String message, boolean bordered, int width, @NotNull Composite composite) {
      if (message == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (composite == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else {
         this.hint = message;
         int style = SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH;
         this.textField = new Text(composite, style);
         this.textField.setMessage(message);
         // Only events whose detail is the search icon open the menu; other details are ignored.
         this.textField.addListener(14, (event) -> {
            if (event.detail == SWT.ICON_SEARCH) {
               PopupMenus.showMenuForControl(this.textField, this.listener);
            }

         });
         Point point = Layouts.computeSizeDefault(this.textField);
         // Width becomes at least three times the height, so 40 by 22 becomes 66 by 22; a larger
         // requested width then wins.
         point.x = Math.max(point.x, point.y * 3);
         Layouts.storePreferredSize(this.textField, new Point(Math.max(width, point.x), point.y));
         return this.textField;
      }
   }

   @Override
   protected void updateEnabledState() {
      super.updateEnabledState();
      // Blanks the hint while disabled.
      this.textField.setMessage(this.isEnabledState() ? this.hint : "");
   }
}
