/*
 * Builds the search field from three widgets in one panel: a search icon label, a text field and a
 * clear icon label, placed on a single grid row. The text background is a color one red step away
 * from a system color, and the panel releases it. Clicking the search icon opens the popup menu
 * from the listener, clicking the clear icon empties the text, and the clear icon is enabled only
 * while the field has text.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

final class CustomSearchBox extends SearchBox {
   /**
    * Both labels are assigned in createControl, and updateEnabledState needs them set before it
    * runs.
    */
   private Label searchIcon;
   private Label clearIcon;

   public CustomSearchBox() {
   }

   @Override
   protected Control createControl(@NotNull String message, boolean bordered, int width, @NotNull Composite composite) {
      if (message == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (composite == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else {
         // Border only when bordered; otherwise 1-unit padding rows and a trailing column are
         // added to the grid below.
         int style = bordered ? SWT.BORDER : SWT.NONE;
         Composite panel = new Composite(composite, style);
         ThemeHelper.setSkinClass("search", panel);
         this.searchIcon = new Label(panel, SWT.NONE);
         this.searchIcon.setImage(IconRegistry.getSearchIcon());
         Color systemColor = composite.getDisplay().getSystemColor(25);
         int val1 = systemColor.getRed();
         // slightly different red so the text background differs from the system color
         int val2 = val1 > 0 ? val1 - 1 : val1 + 1;
         // The color is created here and released by the panel listener below. Red 0 becomes 1 and
         // red 200 becomes 199, so the channel stays within 0 to 255.
         Color listenercolor = new Color(composite.getDisplay(), val2, systemColor.getGreen(), systemColor.getBlue());
         // Frees the color when the panel fires event 12, tying the color's lifetime to the
         // panel's listener.
         panel.addListener(12, (event) -> {
            listenercolor.dispose();
         });
         // Stores into the inherited textField, which all base class methods use afterwards.
         this.textField = WidgetFactory.createMultiLineTextWithStyle(panel, SWT.NONE);
         this.textField.setMessage(message);
         this.textField.setBackground(listenercolor);
         Layouts.cachePreferredSize(this.textField);
         Image clearimage = IconRegistry.getSearchClearIcon();
         this.clearIcon = new Label(panel, SWT.NONE);
         this.clearIcon.setImage(clearimage);
         // The panel copies the field's background and forces inheritance, so both icons share it.
         panel.setBackground(this.textField.getBackground());
         panel.setBackgroundMode(SWT.INHERIT_FORCE);
         // Must run after both labels exist, since this class's override touches them.
         this.updateEnabledState();
         // Re-runs the enablement update on each event 24 from the field, keeping the clear icon
         // in step with the text.
         this.textField.addListener(24, (event) -> {
            this.updateEnabledState();
         });
         this.searchIcon.addListener(3, (event) -> {
            // The menu comes from the listener given to setListener.
            PopupMenus.showMenuForControl(this.searchIcon, this.listener);
         });
         this.clearIcon.addListener(3, (event) -> {
            this.textField.setText("");
         });
         // Spacing scales with this factor: with factor 2 the gaps become 10 and the grow column's
         // argument becomes 40.
         int margin = DpiUtil.getDpiFactor(panel);
         GridLayoutHelper layout = GridLayoutHelper.createGrid(panel);
         if (!bordered) {
            layout.addRowFixed(1);
         }

         // The single content row; unbordered boxes get a 1-unit row above and below it.
         int row = layout.addRowFixed();
         if (!bordered) {
            layout.addRowFixed(1);
         }

         layout.placeWithFlags(this.searchIcon, row, layout.addColumnScaled(), false, true, false, true);
         layout.addColumnScaled(5 * margin);
         layout.placeWithFlags(this.textField, row, layout.addColumnGrow(20 * margin), false, true, false, true);
         layout.addColumnScaled(5 * margin);
         layout.placeWithFlags(this.clearIcon, row, layout.addColumnScaled(), false, true, false, true);
         if (!bordered) {
            layout.addColumnScaled(1);
         }

         // The stored preferred width is at least the requested width. Example: width 200 with a
         // default size of 150 by 20 stores 200 by 20.
         Point p = Layouts.getSizeDefault(this.textField);
         Layouts.storePreferredSize(this.textField, new Point(Math.max(width, p.x), p.y));
         return panel;
      }
   }

   /**
    * Extends the base enablement. The search icon follows the enabled flag, while the clear icon
    * follows only whether the field holds text, whatever the enabled flag.
    */
   @Override
   protected void updateEnabledState() {
      super.updateEnabledState();
      boolean enabled = this.isEnabledState();
      this.searchIcon.setEnabled(enabled);
      this.clearIcon.setEnabled(this.textField.getText().length() > 0);
   }
}
